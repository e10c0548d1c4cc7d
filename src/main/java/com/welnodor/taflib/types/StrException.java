/*
 * Exception carrying a boolean result flag and an optional user-facing message beside the
 * technical one. Each constructor ends by calling the overridable init.
 */
package com.welnodor.taflib.types;

public class StrException extends Exception {
	protected boolean mRet;
	protected String mUserMsg;

	public StrException() {
		super();
		mRet = false;
		mUserMsg = null;
		// Runs after the fields are assigned, so a subclass's setRet in init overrides the
		// constructor's value.
		init();
	}

	public StrException(String pMsg) {
		super(pMsg);
		mRet = false;
		mUserMsg = null;
		init();
	}


	public StrException(String pMsg, String pUserMsg) {
		super(pMsg);
		mRet = false;
		mUserMsg = pUserMsg;
		init();
	}

	public StrException(String pMsg, boolean pRet) {
		super(pMsg);
		mRet = pRet;
		mUserMsg = null;
		init();
	}

	public void init() {
		;
	}

	public boolean ret() {
		return mRet;
	}

	public String userMsg() {
		return mUserMsg;
	}

	public boolean isUserMsg() {
		return (mUserMsg != null);
	}

	public void setRet(boolean pRet) {
		mRet = pRet;
	}
}
