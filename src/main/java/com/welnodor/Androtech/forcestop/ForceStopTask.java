package com.welnodor.Androtech.forcestop;

import com.welnodor.Androtech.UiTask;

public class ForceStopTask extends UiTask {

    public static String TAG = ForceStopTask.class.getSimpleName();

    String mId;

    /**
     * The id is also the package name whose details screen is opened.
     */
    public ForceStopTask(String id) {
        mId = id;
        // Stages are added in order: the details screen first, then its confirm dialog.
        addStage(new MainStage(this, id));
        addStage(new ConfirmStage(this));
    }

    @Override
    public String getId() {
        return mId;
    }
}
