package com.welnodor.taflib.types;

/**
 * Width and height in whole pixels; the int counterpart of DimensionF.
 */
public class Size {
	/**
	 * Public and mutable; nothing keeps the values non-negative.
	 */
	public int width, height;

	public Size(int pWidth, int pHeight) {
		width = pWidth;
		height = pHeight;
	}
}
