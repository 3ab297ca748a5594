package com.ixbevan.crm;

import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class BorderDrawableUtil {
	/**
	 * 
	 * @param _round 圆角半径
	 * @param _borderWidth 边框宽度
	 * @param _color 边框颜色
	 */
	public static ShapeDrawable createRoundRect(float _round,
			float _borderWidth, int _color) {
		// Outer corners are round + borderWidth and inner corners are round, so the ring keeps an
		// even width. For example, round 4 and border 2 give an outer radius of 6 and an inset of
		// 2 on every side.
		float[] outerRadius = new float[8];
		float[] innerRadius = new float[8];
		for (int i = 0; i < 8; i++) {
			outerRadius[i] = _round + _borderWidth;
			innerRadius[i] = _round;
		}
		RoundRectShape roundRectShape = new RoundRectShape(outerRadius,
				new RectF(_borderWidth, _borderWidth, _borderWidth,
						_borderWidth), innerRadius);
		ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
		shapeDrawable.getPaint().setColor(_color);
		return shapeDrawable;
	}
}
