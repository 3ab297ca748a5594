/*
 * Holds an error number and message through getters and setters; toString prints both.
 */
package com.ixbevan.crm;

public class SendError {
    private int errno;
    private String errmsg;

	public int getErrno() {
		return errno;
	}

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public String getErrmsg() {
		return errmsg;
	}

	@Override
	public String toString() {
		return "SendError [errno=" + errno + ", errmsg=" + errmsg + "]";
	}

}
