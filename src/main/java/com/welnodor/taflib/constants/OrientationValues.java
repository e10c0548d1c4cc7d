/*
 * Orientation string codes; BOTH is the horizontal and vertical codes joined.
 */
package com.welnodor.taflib.constants;

public interface OrientationValues
{
	public static final String HORIZONTAL = "h";
	public static final String VERTICAL = "v";
	public static final String BOTH = "hv";
}
