package com.welnodor.taflib.tools.rollingActions;

import android.os.Bundle;

import com.welnodor.taflib.entities.ResultMessage;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.TaskFragment;
import com.welnodor.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its actions one after another, starting the next only after the current one reports a
 * positive result.
 */
public class ActionsRoller extends TaskFragment implements ActionListener {
	
	private List<AbstractAction> mActions;
	private WeakArrayList<ActionsRollerListener> mListeners;
	private ArrayList<ResultMessage> mResultMessagesList;
	private volatile boolean mIsRolling; // lokale variable, die verhindert das das Rolling doppelt gestart wird.
	private volatile int mRolledActionsCount = 0;
	private volatile float mProgress; // zwischen 0 und 1
	private volatile float mProgressStep; // zwischen 0 und 1 wird beim start von Rolling einmalig berechnet.
	public static String TAG = "ActionsRoller";

	public ActionsRoller() {
		mActions = new ArrayList<AbstractAction>();
		mListeners = new WeakArrayList<ActionsRollerListener>();
		reset();
	}

	/**
	 * Retained so a running sequence survives recreation of the hosting activity.
	 */
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		setRetainInstance(true);
	}

	/**
	 * Registers the roller as the action's listener, replacing any earlier one.
	 */
	public void addAction(AbstractAction action) {
		action.setActionListener(this);
		mActions.add(action);
	}

	public void startRolling() {

		try {
			if (mIsRolling) {
				// A second start while rolling is ignored; the running sequence goes on.
				LogHelper.log(TAG, "startRolling", "Rolling was already started");
				return;
			}
			reset(); // "reset" liegt hier, weil bei reset() immer mIsRolling = false gesetzt wird und das soll nicht passieren wenn Rolling schon gestartet ist!
			mIsRolling = true;
			// Computed before the empty check; with no actions this is infinity and the exception
			// below ends the start.
			mProgressStep = 1F / mActions.size();
			if (mActions.size() == 0) {
				throw new Exception("No actions found");
			}
			mActions.get(mRolledActionsCount).setEnabled(true);
			mActions.get(mRolledActionsCount).callRun();
		} catch (Exception e) {
			LogHelper.logx(e);
			// Reports failure through the current action so the roller's own actionDone path runs
			// and stops rolling; with no action to report through, rolling stops here.
			if (mRolledActionsCount < mActions.size()) {
				mActions.get(mRolledActionsCount).sendResult(false);
			} else {
				stopRolling();
			}
		}
	}

	public void stopRolling() {
		mIsRolling = false;
		mRolledActionsCount = 0;
	}

	public float getProgress() {
		return mProgress;
	}

	public boolean isRolling() {
		return mIsRolling;
	}

	/**
	 * Stops every action first so late results from a previous round are not delivered.
	 */
	public void reset() {
		stopActions();
		mIsRolling = false;
		mRolledActionsCount = 0;
		mProgress = 0F;
		mResultMessagesList = new ArrayList<ResultMessage>();
	}

	public void addResultMessage(ResultMessage pRes) {
		mResultMessagesList.add(pRes);
	}

	public int getResultMessagesCount() {
		return mResultMessagesList.size();
	}

	public ResultMessage[] getResultMessagesArray() {
		return mResultMessagesList.toArray(new ResultMessage[mResultMessagesList.size()]);
	}

	public ArrayList<ResultMessage> getResultMessagesList() {
		return mResultMessagesList;
	}

	public void addListener(ActionsRollerListener pListener) {
		mListeners.addUnique(pListener);
	}

	public void removeListener(ActionsRollerListener pListener) {
		mListeners.remove(pListener);
	}

	private void notifyOnProgressListener(float pProgress, AbstractAction pCurrentAction) {
		for (ActionsRollerListener listener : mListeners) {
			listener.onRollerProgress(pProgress, pCurrentAction);
		}
	}

	public void clearActions() {
		mActions.clear();
	}

	public void stopActions() {
		for (AbstractAction action : mActions) {
			if (action != null) {
				action.stop();
			}
		}
	}

	@Override
	synchronized public void actionDone(AbstractAction pAction) {

		if (!isRolling()) {
			LogHelper.log(TAG, "actionDone", "Rolling ist not running.", pAction.getTag());
			pAction.setResult(false);
			return;
		}
		LogHelper.log(TAG, "actionDone", pAction.getTag(), "" + pAction.getState());
		if (!pAction.getState())
			stopRolling();

		// wenn es eine negative Meldung gibt, so wird sie an die resultMessagesList angehängt.
		if (pAction.mNegativeMessage != null) {
			mResultMessagesList.add(new ResultMessage(false, pAction.mNegativeMessage, pAction.mMoreInfo));
		}

		// nun wird geprüft ob die Listeners ge-notify-ed werden müssen
		if (isRolling()) {
			// With 3 actions the step is 1/3; after three positive results progress is about 1.0,
			// subject to float rounding.
			mRolledActionsCount++; // -> nächste Aktion
			if (mRolledActionsCount < mActions.size()) {
				// die naechste Aktion wird gestartet..
				mActions.get(mRolledActionsCount).setEnabled(true);
				mActions.get(mRolledActionsCount).callRun();
			} else {
				// es gibt keine Aktionen mehr. rolling stop...
				stopRolling();
			}
			// progress berechnen und Listener davon in Kenntnis setzen.
			mProgress += mProgressStep;

			// With a single action progress is forced to exactly 1.
			if (mProgressStep == 1F)
			{
				LogHelper.log(TAG, "changeProgress", "progress was skewed:" + mProgress);
				mProgress = 1F;
			}

			notifyOnProgressListener(mProgress, pAction);
		}
	}

	public void onDetach() {
		super.onDetach();
	}

	public void onDestroy() {
		super.onDestroy();
	}
}
