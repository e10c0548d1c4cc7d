package com.welnodor.Androtech;

import android.accessibilityservice.AccessibilityService;

import java.util.ArrayList;
import java.util.List;

/**
 * A job done on another app's screens, as stages run in the order they were added. The current
 * stage is moved on by UiTaskManager.
 */
public abstract class UiTask {

    private List<TaskStage> mStages = new ArrayList<>();
    private int mStageIndex;

    /**
     * The service whose active window the actions read, set when the task starts.
     */
    AccessibilityService mService;

    protected void addStage(TaskStage stage) {
        mStages.add(stage);
    }

    /**
     * The id that listeners are given for this task.
     */
    public abstract String getId();

    /**
     * Goes back one stage and brings that stage's screen back.
     */
    public void moveToPrevStage() {
        if (mStageIndex > 0) {
            mStageIndex--;
            getCurrentStage().reshowUi();
        }
    }

    void start(AccessibilityService service) {
        mService = service;
        mStageIndex = 0;
    }

    TaskStage getCurrentStage() {
        return mStages.get(mStageIndex);
    }

    /**
     * Returns false when the current stage was the last one.
     */
    boolean moveToNextStage() {
        if (mStageIndex + 1 < mStages.size()) {
            mStageIndex++;
            return true;
        }
        return false;
    }
}
