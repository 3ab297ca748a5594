/*
 * Push message with an image URL; toString prints only the URL, not base fields.
 */
package com.ixbevan.crm;

public class PushScrawlMessage extends PushMessage{
    private String imgUrl;

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	@Override
	public String toString() {
		return "PushScrawlMsg [imgUrl=" + imgUrl + "]";
	}

}
