/*
 * Plain data holder for a user's account fields. toString prints every field in declaration order
 * and labels accountType as account_type.
 */
package com.rallerel.imgo.vast.common;

public class UserInfo
{
	/*
	 * 用户ID
	 */
	public String uid;
	/*
	 * 用户昵称
	 */
	public String nickname;
	/*
	 * 用户ticket
	 */
	public String ticket;
	/*
	 * 用户头像
	 */
	public String avatar;
	/*
	 * 用户名
	 */
	public String username;
	/*
	 * 密码
	 */
	public String password;
	/**
	 * 账户类型
	 */
	public int accountType;
	
	public String birthday;
	
	public int gender;

	@Override
	public String toString() {
		return "UserInfo [uid=" + uid + ", nickname=" + nickname + ", ticket="
				+ ticket + ", avatar=" + avatar + ", username=" + username
				+ ", password=" + password + ", account_type=" + accountType
				+ ", birthday=" + birthday + ", gender=" + gender + "]";
	}
	
	
}
