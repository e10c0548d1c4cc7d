/*
 * Applies the user's theme preference from SettingsHelper to activities and contexts, and tints or
 * fades drawables using theme attributes resolved through ThemeHelper. applyTheme maps each stored
 * value to a style, and getAppThemedContext wraps a context for attribute lookups such as
 * getDialogTheme. The tint helpers load a drawable, optionally mutate it, then wrap and tint it.
 */
package com.welnodor.technology.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.ThemeHelper;
import com.welnodor.technology.prefs.SettingsHelper;
import com.welnodor.technology.prefs.ThemeValues;

import stylistapp.killapps.appclosestopper.R;

public class UiUtil {

    public static int getDialogTheme(Context c) {
        // The attribute is resolved against the context from getAppThemedContext, so the id
        // follows whatever theme that wrapper carries.
        return ThemeHelper.getResourceId(getAppThemedContext(c), R.attr.customDialog);
    }

    /**
     * Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS through the given context, asking the system to
     * collapse open system dialogs such as the notification shade.
     */
    public static void closeNotificationBar(Context context) {
        Intent closeSystemDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeSystemDialogs);
    }

    public static ContextThemeWrapper getAppThemedContext(Context c) {

        String themePref = SettingsHelper.i().getTheme();

        // A null preference would make this String switch throw NullPointerException; values
        // outside the four cases reach the fallback wrapper.
        switch (themePref) {
            case ThemeValues.DARK_1: {
                return new ContextThemeWrapper(c, 0);
            }
            case ThemeValues.DARK_2: {
                return new ContextThemeWrapper(c, 0);
            }
            case ThemeValues.LIGHT_1: {
                return new ContextThemeWrapper(c, 0);
            }
            case ThemeValues.LIGHT_2: {
                return new ContextThemeWrapper(c, 0);
            }
        }

        return new ContextThemeWrapper(c, 0);
    }

    public static Drawable setAlpha(Drawable drawable, float alpha) {

        // Maps a 0..1 fraction to 0..255 by truncation, e.g. 0.5f gives 127; the passed drawable
        // is changed in place and returned.
        int a = (int) (alpha * 255);
        drawable.setAlpha(a);
        return drawable;
    }

    public static Drawable tintIcon(Drawable drawable, int color) {
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapDrawable, color);

        return wrapDrawable;
    }

    public static Drawable tintIcon(Context context, int drawable, int color) {

        Drawable d = ContextCompat.getDrawable(context, drawable);
        Drawable wrapDrawable = DrawableCompat.wrap(d);
        // mutate() gives this drawable its own state, so the tint does not show up on other
        // drawables loaded from the same resource.
        DrawableCompat.setTint(wrapDrawable.mutate(), color);

        return wrapDrawable;
    }

    public static Drawable tintDisabledIcon(Activity context, int drawable) {

        // The colour comes from the disabledBtnIconBackground attribute of the activity's current
        // theme.
        int color = ThemeHelper.getColor(context, R.attr.disabledBtnIconBackground);

        return tintIcon(context, drawable, color);
    }

    public static Drawable tintSettingIcon(Activity c, int drawableRes) {
        Drawable unwrappedDrawable = ContextCompat.getDrawable(c, drawableRes);
        return tintSettingIcon(c, unwrappedDrawable);
    }

    public static Drawable tintSettingIcon(Activity c, Drawable unwrappedDrawable) {
        int iconTint = ThemeHelper.getColor(c, R.attr.settingIconTint);
        Drawable wrapped = DrawableCompat.wrap(unwrappedDrawable);
        DrawableCompat.setTint(wrapped, iconTint);

        return wrapped;
    }

    public static Drawable tintIcon(Activity c, int drawableRes) {
        Drawable unwrappedDrawable = ContextCompat.getDrawable(c, drawableRes);
        // Mutating before tinting keeps the tint off other drawables from the same resource;
        // tintSettingIcon(Activity, int) does not do this step.
        unwrappedDrawable = unwrappedDrawable.mutate();

        // Resolves to the (Activity, Drawable) overload, which applies the myIconTint colour.
        return tintIcon(c, unwrappedDrawable);
    }

    public static Drawable tintIcon(Activity c, Drawable unwrappedDrawable) {
        int iconTint = ThemeHelper.getColor(c, R.attr.myIconTint);
        Drawable wrapped = DrawableCompat.wrap(unwrappedDrawable);
        DrawableCompat.setTint(wrapped, iconTint);

        return wrapped;
    }

    public static void applyActivityDialogTheme(Activity c) {
        String themePref = SettingsHelper.i().getTheme();

        LogHelper.log("applyTheme  themePref " + themePref);

        switch (themePref) {
            case ThemeValues.DARK_1: {
                break;
            }
            case ThemeValues.DARK_2: {
                break;
            }
            case ThemeValues.LIGHT_1: {
                break;
            }
            case ThemeValues.LIGHT_2: {
                break;
            }
        }
    }

    /**
     * setTheme affects only views inflated afterwards, so call this before the activity sets its
     * content view; an unknown preference leaves the current theme unchanged.
     */
    public static void applyTheme(Activity c) {
        String themePref = SettingsHelper.i().getTheme();

        LogHelper.log("applyTheme  themePref " + themePref);

        switch (themePref) {
            case ThemeValues.DARK_1: {
                c.setTheme(R.style.AppTheme_Dark);
                break;
            }
            case ThemeValues.DARK_2: {
                c.setTheme(R.style.AppTheme_Dark2);
                break;
            }
            case ThemeValues.LIGHT_1: {
                c.setTheme(R.style.AppTheme_Light);
                break;
            }
            case ThemeValues.LIGHT_2: {
                c.setTheme(R.style.AppTheme_Light2);
                break;
            }
        }
    }

}
