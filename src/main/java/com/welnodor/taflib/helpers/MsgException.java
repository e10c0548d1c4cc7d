/*
 * Exception whose message comes either from a StrException's userMsg() or from a plain string,
 * with an optional boolean flag that ret() returns and that defaults to false.
 */
package com.welnodor.taflib.helpers;

import com.welnodor.taflib.types.StrException;

public class MsgException extends Exception {
    boolean mRet = false;
    public MsgException(StrException _e) {
        super(_e.userMsg());
    }

    public MsgException(String _msg) {
        super(_msg);
    }

    public MsgException(String _msg, boolean _ret) {
        super(_msg);
        mRet = _ret;
    }

    public boolean ret() {
        return mRet;
    }
}
