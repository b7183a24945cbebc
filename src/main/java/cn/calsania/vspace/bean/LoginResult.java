/*
 * Carries the user token from a login response; toString includes the token in its text.
 */
package cn.calsania.vspace.bean;

/**
 * 登录接口返回的结果
 */
public class LoginResult {

	private String userToken;

	public String getUserToken() {
		return userToken;
	}

	@Override
	public String toString() {
		return "LoginResult{userToken='" + userToken + "'}";
	}
}
