package com.ixbevan.crm;

import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class BorderDrawableUtil {
	/**
	 * 
	 * @param radius 圆角半径
	 * @param borderWidth 边框宽度
	 * @param color 边框颜色
	 */
	public static ShapeDrawable createRoundRect(float radius,
			float borderWidth, int color) {
		// Outer corners are radius + borderWidth and inner corners are radius, so the ring keeps an
		// even width. For example, radius 4 and border 2 give an outer radius of 6 and an inset of
		// 2 on every side.
		float[] outerRadius = new float[8];
		float[] innerRadius = new float[8];
		for (int i = 0; i < 8; i++) {
			outerRadius[i] = radius + borderWidth;
			innerRadius[i] = radius;
		}
		RoundRectShape roundRectShape = new RoundRectShape(outerRadius,
				new RectF(borderWidth, borderWidth, borderWidth,
						borderWidth), innerRadius);
		ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
		shapeDrawable.getPaint().setColor(color);
		return shapeDrawable;
	}
}
