/*
 * Plain holder for a player's uid, aid, name, avatar and registerId, set through setters; only
 * registerId has a getter, and toString prints all five fields.
 */
package com.ixbevan.crm;

public class PlayerInfo {
    private String uid;
    private String aid;
    private String name;
    private String avatar;
    private String registerId;

    public PlayerInfo() {}

	public String getRegisterId() {
		return registerId;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setRegisterId(String registerId) {
		this.registerId = registerId;
	}

	@Override
	public String toString() {
		return "Player [uid=" + uid + ", aid=" + aid + ", name=" + name + ", avatar=" + avatar + ", registerId="
				+ registerId + "]";
	}
}
