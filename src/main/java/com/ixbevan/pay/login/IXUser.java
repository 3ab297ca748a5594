/*
 * An immutable record of a user who passed channel login. All six values are fixed in the
 * constructor. Only the user id and the user name have getters, so the other four values cannot be
 * read through this class.
 */
package com.ixbevan.pay.login;

/** 渠道用户：登录验证后由 LoginManager 创建 */
public class IXUser {
	private final String channel;
	private final String channelUserId;
	private final String userData;
	private final String channelUserName;
	private final String token;
	private final String sessionKey;

	public IXUser(String channel, String channelUserId, String userData,
			String channelUserName, String token, String sessionKey) {
		this.channel = channel;
		this.channelUserId = channelUserId;
		this.userData = userData;
		this.channelUserName = channelUserName;
		this.token = token;
		this.sessionKey = sessionKey;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public String getChannelUserName() {
		return channelUserName;
	}
}
