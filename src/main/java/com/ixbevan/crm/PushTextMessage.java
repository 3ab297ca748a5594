/*
 * Push message with text and an x and y position kept as doubles named as percents; toString
 * prints those three but no base fields.
 */
package com.ixbevan.crm;

public class PushTextMessage extends PushMessage{
    private double xPercent;
    private double yPercent;
    private String msgText;

	public void setXPercent(double xPercent) {
		this.xPercent = xPercent;
	}

	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}

	public void setYPercent(double yPercent) {
		this.yPercent = yPercent;
	}

	public String getMsgText() {
		return msgText;
	}

	public double getXPercent() {
		return xPercent;
	}

	public double getYPercent() {
		return yPercent;
	}

	@Override
	public String toString() {
		return "PushTextMsg [msgTxt=" + msgText + ", xPercent=" + xPercent + ", yPercent=" + yPercent + "]";
	}

}
