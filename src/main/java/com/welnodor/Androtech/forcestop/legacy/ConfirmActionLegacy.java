package com.welnodor.Androtech.forcestop.legacy;

import com.welnodor.Androtech.TResult;
import com.welnodor.Androtech.TaskAction;
import com.welnodor.Androtech.TaskStage;
import com.welnodor.taflib.Gtaf;
import com.welnodor.taflib.helpers.LogHelper;

import stylistapp.killapps.appclosestopper.R;

/**
 * One action of this stage.
 */
public class ConfirmActionLegacy extends TaskAction {

    public static String TAG = ConfirmActionLegacy.class.getSimpleName();

    static String RES_ID_BUTTON_1 = "android:id/button1";
    static String STRING_RES_FORCE_STOP = "force_stop";

    public ConfirmActionLegacy(TaskStage stage) {
        super(stage);
    }

    @Override
    public TResult onExecute() {
        LogHelper.log(TAG, "onExecute ");

        // Labels are tried in order: system OK, the app's force-stop string, system Yes, then the
        // Settings force-stop string; the first matching button wins.
        var btnText = getSystemString(android.R.string.ok);
        if (Gtaf.isDebug()) LogHelper.log(TAG, "btnText " + btnText);
        var btn = findButtonByText(btnText);

        if (btn == null) {
            btnText = getString(R.string.force_stop);
            if (Gtaf.isDebug()) LogHelper.log(TAG, "btnText 2 " + btnText);
            btn = findButtonByText(btnText);
        }

        if (btn == null) {
            btnText = getSystemString(android.R.string.yes);
            if (Gtaf.isDebug()) LogHelper.log(TAG, "btnText 3 " + btnText);
            btn = findButtonByText(btnText);
        }

        if (btn == null) {
            btnText = getSettingsString(STRING_RES_FORCE_STOP);
            if (Gtaf.isDebug()) LogHelper.log(TAG, "btnText 4 " + btnText);
            btn = findButtonByText(btnText);
        }

        // As a last resort, take the dialog's positive button by its framework id, whatever its
        // label.
        if (btn == null) {
            btn = findButtonById(RES_ID_BUTTON_1);
        }

        if (Gtaf.isDebug() & btn != null) LogHelper.log(TAG, "Button found");
        if (btn != null) {
            if (Gtaf.isDebug()) LogHelper.log(TAG, "btn text " + btn.getText());
            // A disabled button is released but not pressed, so the stage is kept and tried again.
            if (btn.isEnabled()) {
                performClick(btn);
                // The button is released after the click, and on every path where one was found.
                btn.recycle();
                return TResult.success();
            } else {
                btn.recycle();
            }

        }
        // No button, or a disabled one, keeps this stage so the action can run again.
        return TResult.keepStage();
    }

}
