/*
 * StrException whose init hook sets the result flag to true.
 */
package com.welnodor.taflib.types;

public class YesException extends StrException {

	public void init() {
		setRet(true);
	}

}
