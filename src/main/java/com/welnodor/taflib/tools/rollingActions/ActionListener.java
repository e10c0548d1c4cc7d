/*
 * Callback an action uses to hand itself back once it has a result.
 */
package com.welnodor.taflib.tools.rollingActions;

public interface ActionListener {
	public void actionDone(AbstractAction rAction);
}
