/*
 * Tracks the login session as a small state machine. onConnect marks it active with a session
 * type, and onConnected marks it connected. onDisconnected clears only the connection flags.
 * onConnectedFailed and onClosed reset it to an anonymous, inactive state with empty credentials.
 */
package com.welnodor.Appin.server;

public class UserSession {
    public static String TAG = "UserSession";

    public static enum SessionType{
        ANONYMOUS,
        USERNAME_PASSWORD;
    }

    private SessionType mType;
    private String mUsername;
    private String mPassword;

    private  boolean mIsActive;
    private boolean mIsConnected;
    /**
     * Public, and this class only ever sets it to false.
     */
    public boolean mIsConnecting;

    public UserSession() {
        reset();
    }

    public void reset(){
        mType = SessionType.ANONYMOUS;
        mUsername = "";
        mPassword = "";

        mIsActive = false;
        mIsConnected = false;
        mIsConnecting = false;
    }

    public void onConnect(){
        mType = SessionType.ANONYMOUS;

        mIsActive = true;
    }

    public void onConnect(String username, String password){
        mType = SessionType.USERNAME_PASSWORD;
        mUsername = username;
        mPassword = password;

        mIsActive = true;
    }

    public void onConnected(){
        mIsActive = true;
        mIsConnected = true;
        mIsConnecting = false;
    }

    /**
     * Keeps the type, credentials and mIsActive, so isActive() still returns true after a
     * disconnect.
     */
    public void onDisconnected(){
        mIsConnected = false;
        mIsConnecting = false;
    }

    public void onConnectedFailed(){
        reset();
    }

    public void onClosed(){
        reset();
    }

    public boolean isActive(){
        return mIsActive;
    }

    public boolean isConnected(){
        return mIsConnected;
    }

    public String getUsername(){
        return mUsername;
    }

    public String getPassword(){
        return mPassword;
    }

    public boolean isAnonymousType(){
        return mType == SessionType.ANONYMOUS;
    }

    public boolean isUsernamePasswordType(){
        return mType == SessionType.USERNAME_PASSWORD;
    }
}
