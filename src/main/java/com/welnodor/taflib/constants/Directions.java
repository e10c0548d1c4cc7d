/*
 * Side codes numbered 1 to 4 clockwise, starting from the top.
 */
package com.welnodor.taflib.constants;

public interface Directions
{
	public static final int TOP = 1;
	public static final int RIGHT = 2;
	public static final int BOTTOM = 3;
	public static final int LEFT = 4;
}
