package com.welnodor.Appin;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.welnodor.taflib.helpers.LogHelper;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import stylistapp.killapps.appclosestopper.R;

public class TafadUtil {

    public static String TAG = TafadUtil.class.getSimpleName();


    public static boolean isOnline(Context appContext) {

        try{
            ConnectivityManager connManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connManager.getActiveNetworkInfo();
            // From API 28 only a fully connected network counts; older versions also accept a
            // network that is still connecting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return netInfo !=null && netInfo.isConnected();
            }else{
                return(netInfo != null && netInfo.isConnectedOrConnecting());
            }

        }catch (Exception e){
            LogHelper.logx(e);
        }
        return false;
    }

    public static String md5(Drawable image){

        // Only BitmapDrawable is supported; any other drawable throws ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) image;
        Bitmap bitmap = drawable.getBitmap();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The hash is taken over the PNG encoding, so equal pixels give the same hash.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(stream.toByteArray());

            StringBuffer hexString = new StringBuffer();
            for (byte b : hash)
                hexString.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Returned only if MD5 is unavailable.
        return "";
    }

    public static void showImage(AppCompatActivity appCompatActivity, Drawable drawable, Runnable yesAction) {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            FrameLayout frameLayout = new FrameLayout(appCompatActivity);
            ImageView img = new ImageView(appCompatActivity);
            img.setImageDrawable(drawable);
            frameLayout.addView(img);

            // The dialog is built on the main looper, so this may be called from any thread.
            handler.post( new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(appCompatActivity);

                    builder.setView(frameLayout);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A null action makes Yes simply close the dialog.
                            if(yesAction != null) yesAction.run();
                        }
                    });

                    AlertDialog alert = builder.create();

                    alert.show();
                }
            });

        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    public static String md5(String check) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so non-ASCII input hashes by that encoding.
            byte[] hash = md.digest(check.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (byte b : hash)
                hexString.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            LogHelper.logx(e);
        }
        // Null, unlike the empty string returned by the drawable version.
        return null;
    }
}
