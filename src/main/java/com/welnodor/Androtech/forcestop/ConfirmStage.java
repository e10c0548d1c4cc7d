package com.welnodor.Androtech.forcestop;

import com.welnodor.Androtech.TaskStage;
import com.welnodor.Androtech.UiTask;
import com.welnodor.Androtech.forcestop.legacy.ConfirmActionLegacy;

/**
 * Handles the confirm dialog shown when stopping an application.
 */
public class ConfirmStage extends TaskStage {

    public static String TAG = ConfirmStage.class.getSimpleName();

    private static final String WINDOW_CLASS_1 = "android.app.AlertDialog";
    private static final String WINDOW_CLASS_2 = "android.app.Dialog";
    private static final String WINDOW_CLASS_3 = "android.app.Dialog";

    public ConfirmStage(UiTask task) {
        super(task);
        // The stage has a single action, which presses the confirm button of the dialog.
        addAction(new ConfirmActionLegacy(this));
    }

    @Override
    public void reshowUi() {
        // Returning to the details screen is the only way to get this dialog back, so the task
        // steps back to the stage that opens it.
        getTask().moveToPrevStage();
    }


}
