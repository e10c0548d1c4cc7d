package com.welnodor.Androtech;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen of a task, with the actions that work on it.
 */
public abstract class TaskStage {

    /**
     * The application context given to UiTaskLib.init.
     */
    protected Context mContext;

    private UiTask mTask;
    private List<TaskAction> mActions = new ArrayList<>();

    public TaskStage(UiTask task) {
        mTask = task;
        mContext = UiTaskLib.getContext();
    }

    protected void addAction(TaskAction action) {
        mActions.add(action);
    }

    protected UiTask getTask() {
        return mTask;
    }

    /**
     * Opens the stage's screen. A stage whose screen is opened by the previous stage's action (a
     * dialog) has nothing to do here.
     */
    public void showUi() {
    }

    /**
     * Brings the stage's screen back when it did not do its job in time.
     */
    public abstract void reshowUi();

    /**
     * Runs the actions in order until one of them gives more than keepStage.
     */
    TResult execute() {
        TResult result = TResult.keepStage();
        for (TaskAction action : mActions) {
            result = action.onExecute();
            if (result.mCode != TResult.KEEP_STAGE) {
                break;
            }
        }
        return result;
    }
}
