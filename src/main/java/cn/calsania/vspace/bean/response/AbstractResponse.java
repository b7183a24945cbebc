/*
 * Base for response types, holding the shared integer status code.
 */
package cn.calsania.vspace.bean.response;

/**
 * 接口返回的公共部分，code为0表示成功
 */
public abstract class AbstractResponse {

	private int code;

	public int getCode() {
		return code;
	}
}
