/*
 * Pairs a LoginResult with a cookie string so both travel as one value, with plain accessors and a
 * toString that prints both.
 */
package cn.calsania.vspace.bean;

public class LoginResultWrapper {

	private LoginResult loginResult;
	private String cookie;

	/**
	 * Leaves both fields null for code that fills them through the setters.
	 */
	public LoginResultWrapper() {
		super();
	}

	public LoginResultWrapper(LoginResult loginResult, String cookie) {
		super();
		this.loginResult = loginResult;
		this.cookie = cookie;
	}

	public LoginResult getLoginResult() {
		return loginResult;
	}

	public void setLoginResult(LoginResult loginResult) {
		this.loginResult = loginResult;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	@Override
	public String toString() {
		return "LoginResultWrapper{" +
				"loginResult=" + loginResult +
				", cookie='" + cookie + '\'' +
				'}';
	}
}
