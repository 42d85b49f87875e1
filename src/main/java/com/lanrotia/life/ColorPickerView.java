/*
 * Holds a colour as HSV plus a separate alpha. It draws a saturation-value square, a hue bar on
 * the right and an alpha bar along the bottom, and maps touches to one of these. Every change goes
 * through update(), which repaints the shared panel, so the panel must be set before setColor or
 * any touch.
 */
package com.lanrotia.life;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour by touch: saturation and value in the square, hue in the bar to its right, alpha
 * in the bar below it. The panel shows the colour being picked.
 */
public class ColorPickerView extends View {

	public View panel;

	private float[] hsv = new float[3];
	private int alpha;
	private Paint paint = new Paint();

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		alpha = Color.alpha(color);
		update();
	}

	private void update() {
		panel.setBackgroundColor(getColor());
		invalidate();
	}

	public int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	@Override
	protected void onDraw(Canvas c) {
		// The bar is an eighth of the width, and the square leaves a quarter bar as gap. On a 320
		// wide view, bar is 40 and w is 320 - 50 = 270.
		float bar = getWidth() / 8f, w = getWidth() - bar * 1.25f, h = getHeight() - bar * 1.25f;
		// Pure hue at full saturation and value, the square's top-right corner.
		int hue = Color.HSVToColor(new float[] { hsv[0], 1, 1 });

		// White-to-hue across, multiplied by white-to-black down: saturation grows rightwards and
		// value falls downwards.
		paint.setShader(new ComposeShader(
				new LinearGradient(0, 0, w, 0, Color.WHITE, hue, Shader.TileMode.CLAMP),
				new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP),
				PorterDuff.Mode.MULTIPLY));
		c.drawRect(0, 0, w, h, paint);
		paint.setShader(new LinearGradient(0, 0, 0, h, new int[] { Color.RED, Color.YELLOW, Color.GREEN,
				Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED }, null, Shader.TileMode.CLAMP));
		c.drawRect(getWidth() - bar, 0, getWidth(), h, paint);
		// Runs from the current colour fully transparent to fully opaque.
		paint.setShader(new LinearGradient(0, 0, w, 0, 0x00FFFFFF & getColor(), 0xFF000000 | getColor(),
				Shader.TileMode.CLAMP));
		c.drawRect(0, getHeight() - bar, w, getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float bar = getWidth() / 8f, w = getWidth() - bar * 1.25f, h = getHeight() - bar * 1.25f;
		// Clamped to 0..1, so drags past the edges still give valid components.
		float x = Math.max(0, Math.min(event.getX() / w, 1));
		float y = Math.max(0, Math.min(event.getY() / h, 1));

		// A touch right of the square sets hue even in the bottom-right corner. Alpha is x * 255,
		// so 0 to 255.
		if (event.getX() > w) hsv[0] = y * 360;
		else if (event.getY() > h) alpha = (int) (x * 255);
		else {
			hsv[1] = x;
			// Inverted so the top of the square is brightest.
			hsv[2] = 1 - y;
		}
		update();
		return true;
	}
}
