/*
 * One server address entry holding a url, a domain and a priority, all set once in the
 * constructor; only url and domain have getters.
 */
package cn.calsania.vspace.bean;

/**
 * 动态服务器地址
 */
public class DynamicBean {

	private String url;
	private String domain;
	private int priority;

	public DynamicBean(String url, String domain, int priority) {
		this.url = url;
		this.domain = domain;
		this.priority = priority;
	}

	public String getUrl() {
		return url;
	}

	public String getDomain() {
		return domain;
	}
}
