/*
 * Base for pushed messages: a type, the sending PlayerInfo, a filterSelf flag and a time. The
 * prop, scrawl and text subclasses add their payloads; time has only a setter, but toString shows
 * it.
 */
package com.ixbevan.crm;

public class PushMessage {
    private int type;
    private PlayerInfo from;
    private boolean filterSelf;
    private long time;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setFrom(PlayerInfo from) {
		this.from = from;
	}

	public void setFilterSelf(boolean filterSelf) {
		this.filterSelf = filterSelf;
	}

	public PlayerInfo getFrom() {
		return from;
	}

	public boolean isFilterSelf() {
		return filterSelf;
	}

	@Override
	public String toString() {
		return "PushMsg [type=" + type + ", from=" + from + ", isFilterSelf=" + filterSelf + ", time=" + time +"]";
	}
}
