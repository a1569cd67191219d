/*
 * Outlined text view that draws a second, stroke-styled TextView under its own text. The inner
 * view takes its text in onMeasure and is measured, laid out and given layout params alongside
 * this view. onDraw paints it first so the filled glyphs land on top, and the outline uses
 * R.color.border_text at a width of 4.
 */
package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import sweet.selfie.beauty.camera.R;

public class StrokeTextView extends AppCompatTextView {

	private TextView strokeView = null;
	
	public StrokeTextView(Context context) {
		super(context);
        strokeView =new TextView(context);
		setupStroke();
	}
	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Built from the same attributes, so text size and typeface match the outer view.
        strokeView =new TextView(context,attrs);
		setupStroke();
	}
	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        strokeView =new TextView(context,attrs,defStyle);
		setupStroke();
	}
	
	public void setupStroke(){
		TextPaint strokePaint = strokeView.getPaint();
		// The width is in pixels on the paint, so the outline does not scale with screen density.
		strokePaint.setStrokeWidth(4);
		strokePaint.setStyle(Paint.Style.STROKE);
		
		strokeView.setTextColor(getResources().getColor(R.color.border_text));
		// Gravity is copied once here, and later gravity changes on this view are not passed on.
		strokeView.setGravity(getGravity());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is drawn first so the normal fill covers its inner half, leaving a visible
		// outline.
		strokeView.draw(canvas);
		super.onDraw(canvas);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Gives the inner view the same width and height as this view, so its text wraps the same
		// way.
		strokeView.layout(left, top, right, bottom);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            CharSequence strokeText=strokeView.getText();
            // The text is synced here because a text change triggers a new measure; the comparison
            // avoids resetting it on every pass, and postInvalidate schedules a redraw with the
            // new outline.
            if (strokeText==null||!strokeText.equals(getText())) {
                strokeView.setText(getText());
                postInvalidate();
            }
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measured with the same specs, so its line breaks match the outer view's.
		strokeView.measure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		strokeView.setLayoutParams(params);
	}

}
