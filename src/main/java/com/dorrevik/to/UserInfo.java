package com.dorrevik.to;

/**
 * A member as the server and the saved preferences hold it.
 */
public class UserInfo extends ResTO {
	/** 用户ID, 0 when no user is logged in */
	public long id;
	public String username;
	public String nickName;
	public String gender;
	public int level;
	public String avatarUrl;
	public long createdDate;
	public String token;
	/** 本机登录次数 */
	public String loginCount;
	public boolean isFullAccount;
	public String mobile;
	public boolean isBindMobile;
	public boolean isPayPassword;
	public String question;
	public String localInfo;
	public String localExtra;
}
