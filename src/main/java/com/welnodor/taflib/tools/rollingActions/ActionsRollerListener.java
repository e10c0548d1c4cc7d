/*
 * Callback told the roller's progress fraction and the action just finished.
 */
package com.welnodor.taflib.tools.rollingActions;

public interface ActionsRollerListener {
	public void onRollerProgress(float pProgress, AbstractAction pAction);
}
