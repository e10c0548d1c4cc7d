/*
 * StrException whose init hook sets the result flag to false.
 */
package com.welnodor.taflib.types;

public class NoException extends StrException {

	public void init() {
		setRet(false);
	}

}
