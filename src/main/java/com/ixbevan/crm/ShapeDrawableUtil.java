/*
 * A state list that shows a rounded rectangle in normalColor while not pressed and one in
 * pressedColor while pressed, with per-corner radii that default to 6. Both child drawables are
 * built from the colors and radii on the first bounds change. Radius setters therefore only matter
 * before then.
 */
package com.ixbevan.crm;

import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;

public class ShapeDrawableUtil extends StateListDrawable{
	private RoundRectDrawable normalDrawable;
	private RoundRectDrawable pressedDrawable;
	private int normalColor;
	private int pressedColor;
	
	private float topLeftRadius = 6;
	private float topRightRadius = 6;
	private float bottomRightRadius = 6;
	private float bottomLeftRadius = 6;
	
	/**
	 * Adds no states, so the list stays empty until the first bounds change.
	 */
	public ShapeDrawableUtil(int normalColor, int pressedColor){
		this.normalColor = normalColor;
		this.pressedColor = pressedColor;
	}	
	
	/**
	 * 默认4个角的弧度一样
	 */
	public static ShapeDrawableUtil create(int normalColor,
			int pressedColor, float radius) {
		ShapeDrawableUtil drawable = new ShapeDrawableUtil(normalColor, pressedColor);
		drawable.setTopLeftRadius(radius);
		drawable.setTopRightRadius(radius);
		drawable.setBottomLeftRadius(radius);
		drawable.setBottomRightRadius(radius);
		return drawable;
	}
	
	/**
	 * Changes only the stored value, which is copied into the children when they are built.
	 */
	public void setTopLeftRadius(float radius){
		topLeftRadius = radius;
	}
	
	public void setTopRightRadius(float radius){
		topRightRadius = radius;
	}
	public void setBottomRightRadius(float radius){
		bottomRightRadius = radius;
	}
	public void setBottomLeftRadius(float radius){
		bottomLeftRadius = radius;
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		// The shown child takes every new size here. The children are built only on the first
		// call and sized to that call's bounds; later calls skip both blocks.
		super.onBoundsChange(bounds);
		if (normalDrawable == null) {
			normalDrawable = new RoundRectDrawable();

			normalDrawable.setTopLeftRadius(topLeftRadius);
			normalDrawable.setTopRightRadius(topRightRadius);
			normalDrawable.setBottomRightRadius(bottomRightRadius);
			normalDrawable.setBottomLeftRadius(bottomLeftRadius);
			normalDrawable.setColor(normalColor);
			// Calling the child's onBoundsChange directly builds its shape, which the child's draw
			// needs.
			normalDrawable.onBoundsChange(bounds);
		}

		if (pressedDrawable == null) {
			pressedDrawable = new RoundRectDrawable();

			pressedDrawable.setTopLeftRadius(topLeftRadius);
			pressedDrawable.setTopRightRadius(topRightRadius);
			pressedDrawable.setBottomRightRadius(bottomRightRadius);
			pressedDrawable.setBottomLeftRadius(bottomLeftRadius);
			pressedDrawable.setColor(pressedColor);
			pressedDrawable.onBoundsChange(bounds);
		}

		// A state list shows the first entry that matches, and -state_pressed matches when not
		// pressed. Each bounds change appends the same pair again, so the first pair added keeps
		// being shown.
		addState(new int[] { -android.R.attr.state_pressed }, normalDrawable);
		addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
	}
}
