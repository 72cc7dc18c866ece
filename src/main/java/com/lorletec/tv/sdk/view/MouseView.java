package com.lorletec.tv.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 飞鼠光标：左上角为箭头尖
 */
public class MouseView extends View {

	/**
	 * Paint and path are reused on every draw instead of being allocated per frame.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path arrow = new Path();

	public MouseView(Context context) {
		super(context);
		// showMouseIcon之前不显示
		setVisibility(View.INVISIBLE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public int getMouseWidth() {
		// Equals the laid-out size, which is 0 before layout.
		return getWidth();
	}

	public int getMouseHeight() {
		return getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		arrow.reset();
		// Inset by 1 px so the outline along the left and top edges stays inside the view.
		arrow.moveTo(1, 1);
		arrow.lineTo(1, getHeight() * 0.9f);
		arrow.lineTo(getWidth() * 0.65f, getHeight() * 0.65f);
		arrow.close();
		// The path is filled white, then outlined black in the same shape.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawPath(arrow, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawPath(arrow, paint);
	}
}
