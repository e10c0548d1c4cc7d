package com.welnodor.taflib.tools.rollingActions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnodor.taflib.entities.ResultMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionsRollerTest {

    /**
     * Reports from within run(), so a whole sequence of these finishes inside startRolling.
     */
    static class Step extends AbstractAction {
        final boolean mOk;
        final List<String> mRun;

        Step(String tag, boolean ok, List<String> run) {
            super(tag);
            mOk = ok;
            mRun = run;
        }

        @Override
        public void run() {
            mRun.add(getTag());
            sendResult(mOk);
        }
    }

    @Test
    public void runsInOrderAndStopsAtNegativeResult() {
        List<String> run = new ArrayList<>();
        List<Float> progress = new ArrayList<>();
        ActionsRollerListener listener = (p, action) -> progress.add(p);
        ActionsRoller roller = new ActionsRoller();
        roller.addListener(listener);
        roller.addAction(new Step("first", true, run));
        Step second = new Step("second", false, run);
        second.setNegativeMessage("failed");
        second.setMoreInfo("why");
        roller.addAction(second);
        roller.addAction(new Step("third", true, run));

        roller.startRolling();

        // second reports false, so third never runs.
        assertEquals(List.of("first", "second"), run);
        assertFalse(roller.isRolling());
        // One report after first: 1 of 3 actions done gives 1/3, and the failing step adds none.
        assertEquals(List.of(1f / 3), progress);
        // The failing step's negative message and extra info come back as the first result.
        ResultMessage result = roller.getResultMessagesList().get(0);
        assertFalse(result.getState());
        assertEquals("failed", result.getMessage());
        assertEquals("why", result.getMoreInfo());
    }

    @Test
    public void secondStartLeavesRunningSequenceAndEmptyStartEnds() {
        List<String> run = new ArrayList<>();
        ActionsRoller roller = new ActionsRoller();
        // With no actions, starting ends the roll at once.
        roller.startRolling();
        assertFalse(roller.isRolling());

        // A plain action never reports by itself, which holds the roll until sendResult below.
        AbstractAction pending = new AbstractAction("pending");
        roller.addAction(pending);
        roller.addAction(new Step("next", true, run));
        roller.startRolling();
        // Starting again while rolling leaves the running sequence as it is.
        roller.startRolling();
        assertTrue(roller.isRolling());
        // Its result moves the roll on to next.
        pending.sendResult(true);

        assertEquals(List.of("next"), run);
        // Both actions done: 2 of 2 gives 1.
        assertEquals(1f, roller.getProgress(), 0.001f);
    }
}
