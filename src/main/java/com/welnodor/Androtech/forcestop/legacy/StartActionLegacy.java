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
public class StartActionLegacy extends TaskAction {

    public static String TAG = StartActionLegacy.class.getSimpleName();

    static String STRING_RES_FORCE_STOP = "force_stop";

    public StartActionLegacy(TaskStage stage) {
        super(stage);
    }

    @Override
    public TResult onExecute() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "onExecute ");

        // The app's own force-stop label is tried before the one read from Settings resources.
        var btnText = getString(R.string.force_stop);
        if (Gtaf.isDebug()) LogHelper.log(TAG, "btnText " + btnText);
        var btn = findButtonByText(btnText);
        if (Gtaf.isDebug()) LogHelper.log(TAG, "Button " + btn);

        if (btn == null) {
            btnText = getSettingsString(STRING_RES_FORCE_STOP);
            if (Gtaf.isDebug()) LogHelper.log(TAG, "btnText2 " + btnText);
            btn = findButtonByText(btnText);
            if (Gtaf.isDebug()) LogHelper.log(TAG, "Button2 " + btn);
        }

        // With no button found the result stays keepStage, so the screen is searched again.
        var result = TResult.keepStage();
        if (btn != null) {
            if (btn.isEnabled()) {
                performClick(btn);
                result = TResult.success();
            } else {
                // A disabled force-stop button ends the whole task instead of waiting on this
                // stage.
                result = TResult.skipTask();
            }

            btn.recycle();
        }
        return result;
    }

}
