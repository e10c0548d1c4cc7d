/*
 * Holds one result line in one of three forms, chosen by constructor: a state with message and
 * extra detail, a raw message, or a separator with no text.
 */
package com.welnodor.taflib.entities;

public class ResultMessage
{
	private boolean mState;
	private String mMessage;
	private String mMoreInfo;
	private boolean mIsSeparator = false;
	private boolean mIsRaw;

	public ResultMessage(boolean state, String message, String moreInfo)
	{
		mState = state;
		mMessage = message;
		mMoreInfo = moreInfo;
		mIsRaw = false;
	}

	/**
	 * The raw form leaves state false and detail null.
	 */
	public ResultMessage(String rawMessage)
	{
		mMessage = rawMessage;
		mIsRaw = true;
	}

	/**
	 * A separator keeps message and detail null and both state and raw false.
	 */
	public ResultMessage()
	{
		mIsSeparator = true;
	}

	public boolean isRaw()
	{
		return mIsRaw;
	}

	public boolean isSeparator()
	{
		return mIsSeparator;
	}

	public void setState(boolean state)
	{
		mState = state;
	}

	public void setMessage(String message)
	{
		mMessage = message;
	}

	public void setMoreInfo(String moreInfo)
	{
		mMoreInfo = moreInfo;
	}

	public boolean getState()
	{
		return mState;
	}

	public String getMessage()
	{
		return mMessage;
	}

	public String getMoreInfo()
	{
		return mMoreInfo;
	}
}
