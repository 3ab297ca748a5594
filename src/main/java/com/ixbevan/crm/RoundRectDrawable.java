/*
 * Draws a filled rounded rectangle in one paint color, with a separate radius per corner, 6 and
 * white by default. The shape is rebuilt from the radius fields only in onBoundsChange. So radius
 * setters take effect at the next bounds change, and draw needs a bounds change to have happened
 * first.
 */
package com.ixbevan.crm;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class RoundRectDrawable extends Drawable{
	private Paint paint = new Paint();
	
	public RoundRectDrawable(){
		// Field initializers run before this body, so color is already white here.
		paint.setColor(color);
		paint.setAntiAlias(true);
	}
	
	private RoundRectShape shape;
	private float[] radii;
	
	private float topLeftRadius = 6;
	private float topRightRadius = 6;
	private float bottomRightRadius = 6;
	private float bottomLeftRadius = 6;
	private int color = Color.WHITE;
	private int defaultColor = Color.WHITE;
	
	private void updateShape(){
		// Each corner gets an x and a y radius, in the order top-left, top-right, bottom-right,
		// bottom-left.
		radii = new float[] { 
				topLeftRadius, topLeftRadius,
				topRightRadius, topRightRadius, 
				bottomRightRadius, bottomRightRadius, 
				bottomLeftRadius, bottomLeftRadius };

		// There is no inset and there are no inner radii, so the whole shape is filled.
		shape = new RoundRectShape(radii, null, null);
	}
	
	
	public void setTopLeftRadius(float radius){
		topLeftRadius = radius;
	}
	
	public void setColor(int color){
		this.color = color;
		paint.setColor(color);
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
	public void draw(Canvas canvas) {
		shape.draw(canvas, paint);
	}

	@Override
	public int getOpacity() {
		// The rounded corners are always see-through.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		
		updateShape();
		// Only width and height are passed; bounds (10, 10, 110, 60) size the shape 100 by 50.
		shape.resize(bounds.right - bounds.left, bounds.bottom - bounds.top);
	}
	
	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

}
