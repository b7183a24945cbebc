/*
 * Response type carrying a list of AppGame packages on top of AbstractResponse.
 */
package cn.calsania.vspace.bean.response;

import cn.calsania.vspace.bean.AppGame;

import java.util.ArrayList;
import java.util.List;

public class AppsResponse extends AbstractResponse {

	private List<AppGame> packages;

	/**
	 * Leaves packages null until setPackages is called.
	 */
	public AppsResponse() {
		super();
	}

	public AppsResponse(List<AppGame> packages) {
		super();
		this.packages = packages;
	}
	
	/**
	 * Wraps one AppGame in a new one-element list; a null argument still gives a list of size 1
	 * holding null.
	 */
	public AppsResponse(AppGame packageBean) {
		super();
		List<AppGame> packages = new ArrayList<AppGame>();
		packages.add(packageBean);
		this.packages = packages;
	}

	public List<AppGame> getPackages() {
		return packages;
	}

	public void setPackages(List<AppGame> packages) {
		this.packages = packages;
	}

}
