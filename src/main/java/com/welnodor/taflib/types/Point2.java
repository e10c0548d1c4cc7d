/*
 * Mutable integer point that converts to and from Point and round-trips through text such as 3x4.
 */
package com.welnodor.taflib.types;

import android.graphics.Point;

import com.welnodor.taflib.helpers.LangHelper;

public class Point2 {
	public int x, y;
	public static String PARSE_SEPARATOR = "x";
	
	public Point2() {
		x = 0;
		y = 0;
	}
	public Point2(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public Point2(Point2 pPoint2) {
		x = pPoint2.x;
		y = pPoint2.y;
	}
	
	public Point2(Point pPoint) {
		x = pPoint.x;
		y = pPoint.y;
	}
	
	public boolean equals(Point2 pPoint) {
		return ((x == pPoint.x) && (y == pPoint.y));
	}
	
	public boolean isZero() {
		return ((x == 0) && (y == 0));
	}
	
	public static Point2 parse(String pText, String pSep) {
		// split treats the separator as a regular expression. For "3x4" this gives "3" and "4",
		// each passed to LangHelper.toInt.
		String[] data = pText.split(pSep);
		// Fewer than two parts yields null; "3x" splits to just "3". Parts beyond the second are
		// ignored.
		if (data.length < 2) return null;
		return new Point2(LangHelper.toInt(data[0]),LangHelper.toInt(data[1]));
	}
	
	public static Point2 fromString(String pText) {
		return parse(pText,PARSE_SEPARATOR);
	}
	
	public String toString()
	{
		// Uses the same separator that fromString splits on.
		return x+PARSE_SEPARATOR+y;
	}
	
	public void from(Point pPoint) {
		x = pPoint.x;
		y = pPoint.y;
	}
	
	public Point toPoint() {
		return new Point(x,y);
	}
}
