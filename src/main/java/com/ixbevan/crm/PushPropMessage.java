/*
 * Push message with a prop count; toString prints only the count, not base fields.
 */
package com.ixbevan.crm;

public class PushPropMessage extends PushMessage{
    private int propNum;

	public void setPropNum(int propNum) {
		this.propNum = propNum;
	}

	public int getPropNum() {
		return propNum;
	}

	@Override
	public String toString() {
		return "PushPropMsg [propnum=" + propNum + "]";
	}
}
