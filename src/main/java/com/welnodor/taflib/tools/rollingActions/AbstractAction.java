/*
 * Base for one step in a sequence. callRun marks the action running and invokes the overridable
 * run, which reports by calling sendResult. sendResult hands the action to a weakly held
 * ActionListener such as ActionsRoller, which reads getState and the messages.
 */
package com.welnodor.taflib.tools.rollingActions;

import com.welnodor.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;

public class AbstractAction {
	protected String mTag;
	protected String mPositiveMessage;
	protected String mNegativeMessage;
	protected String mMoreInfo;
	protected boolean mResultState = false;
	/**
	 * Held weakly so the action does not keep its listener alive. If the listener has been
	 * collected, the result is dropped without notice.
	 */
	protected WeakReference<ActionListener> mListenerPtr;
	private boolean mEnabled = true;
	protected volatile boolean mIsRunning = false;
	protected volatile boolean mIsAlive = false;
	public static String TAG = "AbstractAction";


	public AbstractAction() {
		this("");
	}

	public AbstractAction(String tag) {
		this(tag, null);
	}

	public AbstractAction(final String tag, ActionListener pListener) {
		mTag = tag;
		mListenerPtr = new WeakReference<ActionListener>(pListener);
	}

	/**
	 * Does nothing by default, so an action that does not override it never reports a result
	 * unless it throws.
	 */
	public void run() {

	};

	public void callRun() {
		LogHelper.log(TAG,"callRun",getTag());
		setEnabled(true);
		// Must be set before run, because sendResult only notifies while this flag is true.
		mIsRunning = true;
		mIsAlive = true;
		try {
			this.run();
		} catch (Exception e) {
			LogHelper.logx(TAG, "callRun",e);
			// A thrown exception counts as a failed result, so the listener still hears about the
			// action.
			sendResult(false);
		}
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public String getTag() {
		return mTag;
	}

	public void setTag(String tag) {
		this.mTag = tag;
	}

	public boolean getState() {
		return mResultState;
	}

	public void setResult(boolean state) {
		this.mResultState = state;
	}

	public void setPositiveMessage(final String text) {
		this.mPositiveMessage = text;
	}

	public String getPositiveMessage() {
		return mPositiveMessage;
	}

	public void setNegativeMessage(final String text) {
		this.mNegativeMessage = text;
	}

	public String getNegativeMessage() {
		return mNegativeMessage;
	}

	public void setMoreInfo(final String text) {
		this.mMoreInfo = text;
	}

	public String getMoreInfo() {
		return mMoreInfo;
	}


	public boolean isRunning() {
		// Once checkRunning returns false, the flag stays false until the next callRun.
		mIsRunning = mIsRunning && checkRunning();
		return mIsRunning;
	}


	public void stop() {
		mIsRunning = false;
	}

	public void sendResult() {
		// Clearing the flag below makes delivery one-shot per run. Later calls, or calls after
		// stop, notify nobody.
		if (mIsRunning) {
			ActionListener listener = mListenerPtr.get();
			if (listener != null) {
				listener.actionDone(this);
			}
			mIsRunning = false;
		}
	}

	public void sendResult(boolean pResultState) {
		setResult(pResultState);
		sendResult();
	}

	public void setActionListener(final ActionListener pListener) {
		mListenerPtr = new WeakReference<ActionListener>(pListener);
	}

	public boolean checkRunning() {
		return true;
	}

}
