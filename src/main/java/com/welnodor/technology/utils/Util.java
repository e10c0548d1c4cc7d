/*
 * Gathers device and app helpers: sorting package names by app label, lock-screen state through
 * KeyguardManager, secure settings or reflection on LockPatternUtils, unit conversion from display
 * metrics, and DES encryption of strings to Base64 and back. Most methods use App.getContext()
 * rather than a passed context. Lock-state methods branch on API level and fall back to fixed
 * defaults when reflection fails.
 */
package com.welnodor.technology.utils;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;

import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.PackageHelper;
import com.welnodor.technology.App;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Util {

    /**
     * Key material for both encrypt and decrypt; changing it makes strings encrypted earlier
     * undecryptable.
     */
    private static String cryptoPass = "4dsg7498d";

    /**
     * Compares package names by their app labels under the default-locale Collator; labels are
     * looked up on every comparison and not cached, so sorting n names costs on the order of n log
     * n label lookups.
     */
    public static final Comparator<String> APP_ALPHA_COMPARATOR = new Comparator<String>() {

        Collator sCollator = Collator.getInstance();

        public int compare(String packageName1, String packageName2) {
            Context c = App.getContext();
            String appLabel1 = PackageHelper.getAppLabel(c, packageName1);
            String appLabel2 = PackageHelper.getAppLabel(c, packageName2);

            return sCollator.compare(appLabel1, appLabel2);
        }
    };

    /**
     * Sorts the given list in place and returns that same list, so the list must be mutable.
     */
    public static List<String> sortAppsAlpha(List<String> list) {
        Collections.sort(list, APP_ALPHA_COMPARATOR);
        return list;
    }

    public static boolean isLockScreenEnabled(Context c) {

        return !isLockScreenDisabled(c);
    }

    public static boolean isLockScreenDisabled(Context c) {
        // From M on, the lock screen counts as disabled when the device has no secure PIN, pattern
        // or password, as reported by KeyguardManager.isDeviceSecure().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager keyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
            return !keyguardManager.isDeviceSecure();
        }

        try {
            // Before M, the internal LockPatternUtils is built with the context and its
            // isLockScreenDisabled() is invoked reflectively; a missing class, method or
            // constructor lands in the outer catch and yields false.
            Class<?> lockUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");

            Method method_isLockScreenDisabled;
            Object result = false;
            try {
                method_isLockScreenDisabled = lockUtilsClass.getMethod("isLockScreenDisabled");
                Constructor<?> ctor = lockUtilsClass.getConstructor(Context.class);
                Object lockPatternUtils = ctor.newInstance(c);
                result = method_isLockScreenDisabled.invoke(lockPatternUtils);
            } catch (InvocationTargetException e) {
                LogHelper.logx(e);
            }

            // result stays false if the call threw; converting through its string turns a Boolean
            // true into true and anything else into false.
            return Boolean.valueOf(String.valueOf(result));
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return false;
    }

    public static long getLockAfterScreenOffTimeout() {
        // From O on, the setting is not read and -1 is returned; below O, -1 also marks an absent
        // setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return -1;
        }
        Context c = App.getContext();

        ContentResolver contentResolver = c.getContentResolver();
        long lockAfterTimeout = Settings.Secure.getLong(contentResolver, "lock_screen_lock_after_timeout", -1);
        return lockAfterTimeout;
    }

    public static boolean isPowerButtonInstantlyLocksOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        }
        boolean r = true;//default value is true
        try {
            Class<?> lockUtils = Class.forName("com.android.internal.widget.LockPatternUtils");
            Constructor<?> ctor = lockUtils.getConstructor(Context.class);
            Object lockPatternUtils = ctor.newInstance(App.getContext());

            Method method_isPowerButtonInstantlyLocks;

            // From M on, the int overload is called with userID(); earlier releases use the
            // no-argument form. Any failure leaves r at true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                method_isPowerButtonInstantlyLocks = lockUtils.getMethod("getPowerButtonInstantlyLocks", int.class);
                r = Boolean.valueOf(String.valueOf(method_isPowerButtonInstantlyLocks.invoke(lockPatternUtils, userID())));
            }else{
                method_isPowerButtonInstantlyLocks = lockUtils.getMethod("getPowerButtonInstantlyLocks");
                r = Boolean.valueOf(String.valueOf(method_isPowerButtonInstantlyLocks.invoke(lockPatternUtils)));
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return r;
    }

    public static int userID() {
        try {
            // Up to JELLY_BEAN, and on any reflection failure, the user id is 0.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                return 0;
            }
            Method myUserId = UserHandle.class.getMethod("myUserId");
            UserHandle myUserHandle = Process.myUserHandle();
            return Integer.valueOf(String.valueOf(myUserId.invoke(myUserHandle)));
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return 0;
    }

    public static boolean isScreenLocked() {
        Context c = App.getContext();
        KeyguardManager keyguardManager = (KeyguardManager)c.getSystemService(Context.KEYGUARD_SERVICE);
        boolean result = keyguardManager.inKeyguardRestrictedInputMode();
        LogHelper.log( "isScreenLocked   " + result);

        return result;
    }

    /**
     * close notification panel
     */
    public static void closeNotificationPanel() {
        Context context = App.getContext();

        Intent closeSystemDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        context.sendBroadcast(closeSystemDialogs);
    }

    public static int convertDpToPx(float dp) {
        // The float result is truncated toward zero, e.g. 10.6 dp at density 2.0 gives 21.2 and
        // then 21.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.getContext().getResources().getDisplayMetrics());

        return (int) px;
    }

    public static int convertSpToPx(float sp) {
        // Uses scaledDensity, so the user's font-size setting counts, e.g. 14 sp at a scale of 3.0
        // gives 42.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, App.getContext().getResources().getDisplayMetrics());

        return (int) px;
    }

    public static int getStatusBarHeight(Context c) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, which leaves the height at
        // 0.
        int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String encrypt(String plainText) {
        // Because the result starts as the input, any caught failure returns plainText unchanged,
        // and a caller cannot tell failure from success by the value alone.
        String base64EncryptedString = plainText;
        try {
            DESKeySpec keySpec = new DESKeySpec(cryptoPass.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            byte[] clearText = plainText.getBytes("UTF8");
            // Cipher is not thread safe
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] byteCipherText = cipher.doFinal(clearText);
            // Base64.DEFAULT wraps long output and appends a newline, which Base64.decode in
            // decrypt accepts.
            base64EncryptedString = Base64.encodeToString(byteCipherText, Base64.DEFAULT);

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return base64EncryptedString;
    }

    public static String decrypt(String encryptedText) {
        String decryptedText = encryptedText;
        try {
            DESKeySpec keySpec = new DESKeySpec(cryptoPass.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            // Malformed Base64 throws IllegalArgumentException, which none of the catches handle,
            // so it reaches the caller.
            byte[] encryptedPwdBytes = Base64.decode(encryptedText, Base64.DEFAULT);
            // cipher is not thread safe
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainTextPwdBytes = cipher.doFinal(encryptedPwdBytes);
            // Decodes with the platform default charset, which is UTF-8 on Android and so matches
            // the UTF-8 bytes that encrypt used.
            decryptedText = new String(plainTextPwdBytes);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return decryptedText;
    }

}
