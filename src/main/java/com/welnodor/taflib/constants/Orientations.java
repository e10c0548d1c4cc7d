/*
 * Integer codes for text direction: right-to-left 0, left-to-right 1.
 */
package com.welnodor.taflib.constants;

public interface Orientations
{
	public static final int RIGHT_TO_LEFT = 0;
	public static final int LEFT_TO_RIGHT = 1;
}
