/*
 * Adapts one permission request to EasyPermissions callbacks. The host is an Activity, a platform
 * Fragment or an AndroidX Fragment, held weakly. The granted Runnable runs only when the granted
 * list covers every requested permission, and a denial is handed to
 * EasyPermissions.checkDeniedPermissionsNeverAskAgain with the rationale. The tag is only stored
 * and returned.
 */
package com.welnodor.technology.permission;

import android.app.Activity;
import android.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import stylistapp.killapps.appclosestopper.R;

public class PermissionCallbacks implements   EasyPermissions.PermissionCallbacks {

    /**
     * Weak so this callback does not keep the host alive; getHost returns null once the host is
     * collected.
     */
    WeakReference<Object> hostPtr;
    String[] permissions;
    String rationaleMsg;
    int requestCode;
    Runnable grantedCallback;

    String mTag = "";

    public PermissionCallbacks(Activity host, String[] permissions, int requestCode, String rationaleMsg,  Runnable grantedCallback) {
        this.hostPtr = new WeakReference<>(host);
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationaleMsg = rationaleMsg;
        this.grantedCallback = grantedCallback;
    }

    public PermissionCallbacks(Fragment host, String[] permissions, int requestCode, String rationaleMsg,  Runnable grantedCallback) {
        this.hostPtr = new WeakReference<>(host);
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationaleMsg = rationaleMsg;
        this.grantedCallback = grantedCallback;
    }

    public PermissionCallbacks(androidx.fragment.app.Fragment host, String[] permissions, int requestCode, String rationaleMsg,  Runnable grantedCallback) {
        this.hostPtr = new WeakReference<>(host);
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationaleMsg = rationaleMsg;
        this.grantedCallback = grantedCallback;
    }

    public void setTag(String str){
        mTag = str;
    }

    public String getTag(){
        return mTag;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // The requestCode argument is ignored and matching uses permissions alone: for a request
        // of CAMERA and RECORD_AUDIO, a granted list of just CAMERA returns here, while extra
        // granted permissions still pass.
        if(!perms.containsAll(Arrays.asList(permissions))){
            // not the granted callback of this request
            return;
        }

        // Call back
        if(grantedCallback != null) {
            grantedCallback.run();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // Passes the full requested list rather than only the denied perms, along with string
        // resources named for open-settings and cancel actions.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                rationaleMsg,
                R.string.perm_action_openSettings, R.string.perm_action_cancel,
                Arrays.asList(permissions));
    }

    @Override
    public Object getHost() {
        return hostPtr.get();
    }


}
