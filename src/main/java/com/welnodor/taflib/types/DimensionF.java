/*
 * Mutable float width and height pair that converts to and from PointF, with x as width and y as
 * height.
 */
package com.welnodor.taflib.types;

import android.graphics.PointF;

public class DimensionF {
	public float width, height;
	
	public DimensionF() {
		width = 0f;
		height = 0f;
	}
	
	public DimensionF(float pWidth, float pHeight) {
		width = pWidth;
		height = pHeight;
	}
	
	public DimensionF(DimensionF pDimension) {
		width = pDimension.width;
		height = pDimension.height;
	}
	
	public DimensionF(PointF pPoint) {
		width = pPoint.x;
		height = pPoint.y;
	}
	
	/**
	 * Exact float comparison of both fields. As an overload, it is chosen only when the argument
	 * is statically a DimensionF.
	 */
	public boolean equals(DimensionF pWidthHeight) {
		return ((width == pWidthHeight.width) && (height == pWidthHeight.height));
	}
	
	public void importFrom(PointF pPoint) {
		width = pPoint.x;
		height = pPoint.y;
	}
	
	public PointF toPoint() {
		return new PointF(width,height);
	}
}
