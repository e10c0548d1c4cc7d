/*
 * Shows a rate-the-app prompt and limits how often it appears, using counters kept in the private
 * SharedPreferences file "rateDialog". Callers check canBeShown, which reads the rated flag, the
 * prompt count and the last prompt time. Building the dialog counts a prompt and stamps the time,
 * and dismissing it stamps the time again. The OK button and the fourth and fifth stars open the
 * store page, and the first three stars open a feedback e-mail view. Any of these choices sets the
 * rated flag, which blocks all later prompts.
 */
package com.welnodor.taflib.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.welnodor.taflib.Gtaf;
import com.welnodor.taflib.helpers.FeedbackHelper;
import com.welnodor.taflib.helpers.MarketHelper;
import com.welnodor.taflib.helpers.PackageHelper;

import stylistapp.killapps.appclosestopper.R;

public class RateDialog extends PersistingDialogFragment {

    /**
     * Defaults to the app label. setTitle must run before onCreateDialog reads it.
     */
    String mTitle = "";

    SharedPreferences mPrefs;

    private static String VENDOR_NAME = "Jane+Doe";
    private static String VENDOR_EMAIL = "contact@vendor.example";

    private static final String PREF_RATED = "prefRated";
    private static final String PREF_LAST_PROMPT_TIME = "prefPromptTime";
    private static final String PREF_PROMPT_COUNT = "prefPromptCount";

    /**
     * Both thresholds are whole days and are compared with a strict greater-than in canBeShown.
     */
    private static final int DAYS_UNTIL_PROMPT = 10;
    private static final int DAYS_BETWEEN_PROMPTS = 30;

    /**
     * canBeShown refuses once this many prompts have been counted.
     */
    private static final int MAX_PROMPTS = 3;

    private int mTheme;

    /**
     * The prefs and the default title come from Gtaf.getContext() rather than from an attached
     * activity, so they are ready at construction.
     */
    public RateDialog() {
        this.mTitle = PackageHelper.getAppLabel(Gtaf.getContext());
        mPrefs = Gtaf.getContext().getSharedPreferences("rateDialog", Context.MODE_PRIVATE);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean canBeShown() {

        if (getRated() == true || getPromptCount() >= MAX_PROMPTS)
            return false;

        long now = System.currentTimeMillis();
        // Integer division floors to whole days. For example, 10.9 days elapsed gives 10, which
        // fails the "> 10" test, so the first prompt needs 11 full days.
        long diff = (now - getLastPromptTime()) / (1000 * 60 * 60 * 24);

        // The first prompt is measured from the install time, the fallback in getLastPromptTime.
        // Later prompts need more than 30 days since the last prompt or dismissal.
        return ((getPromptCount() == 0 && diff > DAYS_UNTIL_PROMPT) || (getPromptCount() > 0 && diff > DAYS_BETWEEN_PROMPTS));
    }

    public void setTheme(int theme) {
        mTheme = theme;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final FragmentActivity activity = getActivity();

        // An mTheme of 0 lets the builder use the activity's default alert dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme);
        builder.setIcon(PackageHelper.getAppIcon(activity, activity.getPackageName()));

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_rate, null);

        TextView tv = view.findViewById(R.id.message);

        view.findViewById(R.id.star1);
        view.findViewById(R.id.star2);
        view.findViewById(R.id.star3);

        final View star4View = view.findViewById(R.id.star4);
        final View star5View = view.findViewById(R.id.star5);

        String msg = activity.getResources().getString(R.string.msg_rateApp);
        // Puts each sentence on its own line unless the string already breaks after a period. For
        // example, "Like it. Rate it." becomes "Like it.\n Rate it.\n", and the next replace turns
        // that into "Like it.\nRate it.\n".
        if (!msg.contains(".\n")) {
            msg = msg.replace(".", ".\n");
        }
        // Strips whitespace after each line break, which also collapses runs of blank lines into
        // one break.
        msg = msg.replaceAll("\n\\s+", "\n");

        tv.setText(msg);

        builder.setView(view);
        builder.setTitle(mTitle);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int id) {
                        MarketHelper.showProductPage(activity);

                        // OK counts as rated even though the store visit is not confirmed, so
                        // canBeShown returns false from then on.
                        setRated(true);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int id) {
                    }
                });

        View.OnClickListener onStarsClickListener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Four or five stars go to the store page. One to three stars go to the
                        // feedback e-mail.
                        if (v == star5View || v == star4View) {
                            MarketHelper.showProductPage(activity);
                        } else {
                            FeedbackHelper.showSendEmailView(activity, VENDOR_EMAIL, PackageHelper.getAppLabel(activity));
                        }

                        setRated(true);

                        // Star taps are plain view clicks, not dialog buttons, so the dialog has
                        // to be closed explicitly here.
                        RateDialog.this.dismiss();
                    }
                };
        for (int starId : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5})
            view.findViewById(starId).setOnClickListener(onStarsClickListener);

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // The builder, the dialog and the fragment are all made non-cancelable, so back presses
        // and outside touches do not close the prompt. Only OK, Cancel or a star closes it.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Counted when the dialog is first built; a rebuild after rotation restores saved state and
        // is the same prompt.
        if (savedInstanceState == null)
            logPrompt();

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

        // Any dismissal restarts the waiting period, so the 30-day gap counts from when the prompt
        // was closed.
        setLastPromptTime(System.currentTimeMillis());
    }

    // <editor-fold desc="Prefs Managing Methods">
    public void logPrompt() {
        // Once the count reaches MAX_PROMPTS, canBeShown stays false.
        setLastPromptTime(System.currentTimeMillis());
        setPromptCount(getPromptCount() + 1);
    }

    private boolean getRated() {
        return mPrefs.getBoolean(PREF_RATED, false);
    }

    private void setRated(boolean rated) {
        // commit writes synchronously, so the flag is stored before the store page or e-mail view
        // takes over.
        mPrefs.edit().putBoolean(PREF_RATED, rated).commit();
    }

    private long getLastPromptTime() {
        // With no stored time, this falls back to the app's first install time, so the
        // first-prompt delay counts from install.
        return mPrefs.getLong(PREF_LAST_PROMPT_TIME, PackageHelper.getAppFirstInstallTime(Gtaf.getContext(), Gtaf.getContext().getPackageName()));
    }

    private void setLastPromptTime(long time) {
        mPrefs.edit().putLong(PREF_LAST_PROMPT_TIME, time).commit();
    }

    private long getPromptCount() {
        return mPrefs.getLong(PREF_PROMPT_COUNT, 0);
    }

    private void setPromptCount(long count) {
        mPrefs.edit().putLong(PREF_PROMPT_COUNT, count).commit();
    }
    // </editor-fold>

}
