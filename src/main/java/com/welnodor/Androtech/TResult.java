package com.welnodor.Androtech;

/**
 * What a TaskAction made of the window it was given; UiTaskManager acts on it.
 */
public class TResult {

    static final int SUCCESS = 0;
    static final int KEEP_STAGE = 1;
    static final int SKIP_TASK = 2;

    final int mCode;

    private TResult(int code) {
        mCode = code;
    }

    /**
     * The stage is done: the task moves to its next stage, or ends when it has none.
     */
    public static TResult success() {
        return new TResult(SUCCESS);
    }

    /**
     * The stage stays, and its action runs again on the next window change.
     */
    public static TResult keepStage() {
        return new TResult(KEEP_STAGE);
    }

    /**
     * The task ends here without success.
     */
    public static TResult skipTask() {
        return new TResult(SKIP_TASK);
    }
}
