package com.lorletec.tv.sdk.account;

/**
 * 用户账号信息
 */
public class Account {

	/**
	 * RuYouLoginDialog fills these fields from the login answer and saves them in user-cfg.
	 */
	public String accessToken;

	public String uuid;

	public String nickName;

	public boolean isBind;

	@Override
	public String toString() {
		return "Account{uuid=" + uuid + ", nickName=" + nickName + ", accessToken=" + accessToken
				+ ", isBind=" + isBind + "}";
	}
}
