/*
 * A mutable holder of a player's role, zone and party details, filled one field at a time through
 * setters. Nothing is validated, so unset strings stay null and unset times stay 0.
 */
package com.ixbevan.pay.login;

/** 游戏角色信息：由 IXProxy.convertPlayerData 填写 */
public class IXUserGameData {
	/**
	 * OrderTask sends the role id with every order request.
	 */
	private String userRoleId;
	private String userRoleName;
	private String userRoleLevel;
	/**
	 * The creation and level-up times have setters but no getters, as do balance and VIP level, so
	 * this class offers no way to read them back.
	 */
	private long userRoleCreateTime;
	private long userRoleLevelUpTime;
	private String userBalance;
	private String userVipLevel;
	/**
	 * OrderTask sends the zone id alongside the role id.
	 */
	private String userZoneId;
	private String userZoneName;
	private String userPartyName;

	public String getUserRoleId() {
		return userRoleId;
	}

	public void setUserRoleId(String userRoleId) {
		this.userRoleId = userRoleId;
	}

	public String getUserRoleName() {
		return userRoleName;
	}

	public void setUserRoleName(String userRoleName) {
		this.userRoleName = userRoleName;
	}

	public String getUserRoleLevel() {
		return userRoleLevel;
	}

	public void setUserRoleLevel(String userRoleLevel) {
		this.userRoleLevel = userRoleLevel;
	}

	public void setUserRoleCreateTime(long userRoleCreateTime) {
		this.userRoleCreateTime = userRoleCreateTime;
	}

	public void setUserRoleLevelUpTime(long userRoleLevelUpTime) {
		this.userRoleLevelUpTime = userRoleLevelUpTime;
	}

	public void setUserBalance(String userBalance) {
		this.userBalance = userBalance;
	}

	public void setUserVipLevel(String userVipLevel) {
		this.userVipLevel = userVipLevel;
	}

	public String getUserZoneId() {
		return userZoneId;
	}

	public void setUserZoneId(String userZoneId) {
		this.userZoneId = userZoneId;
	}

	public String getUserZoneName() {
		return userZoneName;
	}

	public void setUserZoneName(String userZoneName) {
		this.userZoneName = userZoneName;
	}

	public String getUserPartyName() {
		return userPartyName;
	}

	public void setUserPartyName(String userPartyName) {
		this.userPartyName = userPartyName;
	}
}
