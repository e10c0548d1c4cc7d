/*
 * Wraps the system DevicePolicyManager for a single admin component, MyDeviceAdminReceiver, and
 * fans admin events out to registered listeners. Callers get the shared instance from i and start
 * enabling with enableDeviceAdmin. The host must pass its onActivityResult into this class so
 * listeners learn the outcome. The on* relay methods take receiver events and call the matching
 * Listener method on each listener. Password-length calls go straight to the policy manager and
 * log and swallow any exception.
 */
package com.welnodor.taflib.services.deviceAdmin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.types.WeakArrayList;

public class DeviceAdminManager {
	public static String TAG = "DeviceAdminManager";

    //----------------------------------------------------------------
    //
    //  STATIC
    //
    //----------------------------------------------------------------
	private static DeviceAdminManager sInstance;
	
	/**
	 * Creates the shared instance lazily under a class lock. The context from the first call is
	 * kept for the life of the instance and later contexts are ignored, so passing an application
	 * context avoids holding on to an activity.
	 */
	public static DeviceAdminManager i(Context context) {
		synchronized( DeviceAdminManager.class ) {
			if (sInstance==null)
				sInstance=new DeviceAdminManager(context);
			
			return sInstance;
		}
	}

	
	//----------------------------------------------------------------
	//
	// LISTENER
	//
	//----------------------------------------------------------------
	public static class Listener {
		/**
		 * Every callback has an empty body, so a subclass overrides only the events it cares
		 * about.
		 */
		public void onEnabled(Context context) {}
		public void onDisabled(Context context) {}
		public void onPasswordChanged(Context context) {}
		public void onPasswordSucceeded(Context context) {}
		public void onPasswordFailed(Context context) {}
		
		public void onEnableResult(Boolean result) {}
	}
    
    //----------------------------------------------------------------
    //
    // LOCAL
    //
    
	
	
	WeakArrayList<Listener> mListeners=new WeakArrayList<Listener>();
	
    Context mContext;
    DevicePolicyManager mDevicePolicyManager;
	ComponentName mDeviceAdminReceiver;
	
    public DeviceAdminManager(@NonNull Context context) {
    	mContext=context;
    	mDevicePolicyManager=(DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    	// The system uses this component name in isAdminActive, in the add-admin intent extra and
    	// in removeActiveAdmin.
    	mDeviceAdminReceiver= new ComponentName( context, MyDeviceAdminReceiver.class);
	}
    
    
    //----------------------------------------------------------------
    //
    // MAIN
    //
    public DevicePolicyManager getPolicyManager() {
    	return mDevicePolicyManager;
	}
    

    public boolean isDeviceAdminEnabled() {
    	return mDevicePolicyManager.isAdminActive(mDeviceAdminReceiver);
    }

	/**
	 * onActivityResult matches this request code; results carrying any other code are left for the
	 * caller to handle.
	 */
	static final int REQUEST_ENABLE = 50;
    
	public void enableDeviceAdmin(AppCompatActivity activity) {
		Intent intent = new Intent( DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra( DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminReceiver );
		activity.startActivityForResult( intent, REQUEST_ENABLE );
	}

	public void enableDeviceAdmin(Fragment fragment) {
		Intent intent = new Intent( DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra( DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminReceiver );
		fragment.startActivityForResult( intent, REQUEST_ENABLE );
	}

	public void disableDeviceAdmin() {

		LogHelper.log(TAG, "disableDeviceAdmin");

		// Only an active admin is removed; when the admin is inactive the call just logs.
		if ( isDeviceAdminEnabled() )
			mDevicePolicyManager.removeActiveAdmin( mDeviceAdminReceiver );
	}

    public void setMinPasswordLength(int len) {
    	try {
    		mDevicePolicyManager.setPasswordMinimumLength(mDeviceAdminReceiver,len);
    	}catch(Exception e) {
    		LogHelper.logx(e);
    	}
    }
    public int getMinPasswordLength(){
    	try {
    		return mDevicePolicyManager.getPasswordMinimumLength(mDeviceAdminReceiver);
    	}catch(Exception e) {
    		LogHelper.logx(e);
    		// Returns 0 when the query throws, which reads the same as having no minimum length.
    		return 0;
    	}
    }
    

	public boolean onActivityResult( int requestCode, int resultCode, Intent data ) {

		LogHelper.log(TAG, "onActivityResult");
		
		switch(requestCode) {
		case REQUEST_ENABLE:
			if (resultCode == Activity.RESULT_OK) {
				LogHelper.log(TAG, "REQUEST_ENABLE");
			}
			break;
		default:
			return false;
			
		}

		// Listeners hear every REQUEST_ENABLE result, including cancellations, and get true only
		// for RESULT_OK. For example, if the user backs out, the result is RESULT_CANCELED and
		// each listener gets onEnableResult(false).
		for (Listener l:mListeners)
			l.onEnableResult(resultCode == Activity.RESULT_OK);
		
		return true;
	}
	
	
	/**
	 * The Intent argument is unused here and in the relays below; only the context is passed on.
	 */
	public void onEnabled( Context context, Intent intent ) {
		for (Listener l:mListeners)
			l.onEnabled(context);
	}
	public void onDisabled( Context context, Intent intent ) {
		for (Listener l:mListeners)
			l.onDisabled(context);
	}
	public void onPasswordChanged( Context context, Intent intent ) {
		for (Listener l:mListeners)
			l.onPasswordChanged(context);
	}
	public void onPasswordFailed( Context context, Intent intent ) {
		for (Listener l:mListeners)
			l.onPasswordFailed(context);
	}
	public void onPasswordSucceeded( Context context, Intent intent ) {
		for (Listener l:mListeners)
			l.onPasswordSucceeded(context);
	}

	
	
	public void addListener( Listener listener ) {
		mListeners.add(listener);
	}
	public void removeListener( Listener listener ) {
		mListeners.remove(listener);
	}

}
