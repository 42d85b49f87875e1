/*
 * Animates a scene of drifting dots joined by lines, blurred dust behind and in front of them, and
 * a pulsing ring under the finger, all scaled by one size_factor taken from the shorter screen
 * side. Field owns the shared state (size, feature flags, paints and the three particle arrays),
 * and callers alternate calculate, which moves every particle one step, with draw, which paints
 * the current state on a Canvas. Particles are recycled: once a particle's evolution reaches its
 * life, init, initDustBack or initDustFront gives it a new target and step from where it stands.
 */
package com.lanrotia.life;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaPlayer;

public class Field {

	public Context context;

	public int width;
	public int height;

	public int speed = 1;
	public boolean enable_touch = true;
	public boolean show_pattern = false;
	public boolean draw_center = true;
	public boolean draw_outer = true;
	public boolean draw_line = true;
	public boolean sound = false;

	public MediaPlayer player1;
	public MediaPlayer player2;
	public MediaPlayer player3;
	/**
	 * Static, so it is shared by every Field; it counts 1, 2, 3 and then back to 0, rotating the
	 * three players so pops can overlap.
	 */
	static int player_index = 0;
	
	private int count;
	private int count_back;
	private int count_front;

	private Dot[] dots;
	private Dot[] dust_back;
	private Dot[] dust_front;

	private float size_factor;
	private boolean touch;
	private float finger_x;
	private float finger_y;
	
	public Paint line_p;
	public Paint pulsar_p;
	public Paint dust_back_p;
	public Paint dust_front_p;
	public Paint blink_p;
	public Paint dot_center_p;
	public Paint dot_outer_p;
	public Paint background_p;
	public Paint background_shader_p;

	private float touch_size, touch_max;
	
	public int btc; //background one
	public int bbc; //background two

	public Field(Context a_context, int a_width, int a_height) {

		context = a_context;

		player1 = MediaPlayer.create(context, R.raw.pop);
		player2 = MediaPlayer.create(context, R.raw.pop);
		player3 = MediaPlayer.create(context, R.raw.pop);
		
		width = a_width;
		height = a_height;
		// Integer division, e.g. a 1080x1920 screen gives 10; setDimension below recomputes it
		// with a floor of 1, but the blur filters built before that call keep this value.
		size_factor = Math.min(width, height) / 100;

		count = 25;
		count_back = 30;
		count_front = 5;

		line_p = new Paint();
		line_p.setStyle(Paint.Style.STROKE);
		line_p.setAntiAlias(true);
		line_p.setColor(0x33FFFFFF);
		line_p.setStrokeWidth(1 * size_factor);
		line_p.setStrokeCap(Paint.Cap.ROUND);

		pulsar_p = new Paint();
		pulsar_p.setStyle(Paint.Style.STROKE);
		pulsar_p.setAntiAlias(true);
		pulsar_p.setColor(0xFFFFFFFF);
		pulsar_p.setStrokeWidth(2);
		pulsar_p.setStrokeCap(Paint.Cap.ROUND);

		dust_back_p = new Paint();
		dust_back_p.setColor(0x18FFFFFF);
		dust_back_p.setMaskFilter(new BlurMaskFilter(size_factor,
				BlurMaskFilter.Blur.NORMAL));

		dust_front_p = new Paint();
		dust_front_p.setColor(0x0FFFFFFF);
		dust_front_p.setMaskFilter(new BlurMaskFilter(size_factor,
				BlurMaskFilter.Blur.NORMAL));

		blink_p = new Paint();
		blink_p.setColor(0x30FFFFFF);
		blink_p.setMaskFilter(new BlurMaskFilter(size_factor,
				BlurMaskFilter.Blur.OUTER));

		dot_center_p = new Paint();
		dot_center_p.setAntiAlias(true);
		dot_center_p.setColor(0xFF01434A);

		dot_outer_p = new Paint();
		dot_outer_p.setAntiAlias(true);
		dot_outer_p.setColor(0x33FFFFFF);

		background_p = new Paint();
		// setDimension below replaces this shader with one built from btc and bbc, which stay zero
		// until setStyle or the caller assigns them and calls initBackground.
		background_p.setShader(new LinearGradient(0, 0, 0, height,
				0xFF01434A, 0xFF51535A, Shader.TileMode.MIRROR));

		Bitmap bit = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.x);

		background_shader_p = new Paint();
		background_shader_p.setShader(new BitmapShader(bit,
				Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

		setDimension(width, height);

		// Built after setDimension because the Dot constructors place points using the current
		// width and height.
		dots = new Dot[count];
		for (int i = 0; i < count; i++) dots[i] = new Dot();

		dust_back = new Dot[count_back];
		for (int i = 0; i < count_back; i++) dust_back[i] = new Dot(true);

		dust_front = new Dot[count_front];
		for (int i = 0; i < count_front; i++) dust_front[i] = new Dot(true);
		
	}
	
	/**
	 * Must be called after btc or bbc change, since the shader copies the colors when it is built.
	 */
	public void initBackground() {
		background_p.setShader(new LinearGradient(0, 0, 0, height,
				btc, bbc, Shader.TileMode.MIRROR));
	}
	
	/**
	 * Arguments in order: the two background gradient colors, dot center, dot outer, line, pulsar,
	 * blink, back dust and front dust, each as ARGB.
	 */
	public void setStyle(int a_btc, int a_bbc, int dcp, int dop, int l, int p, int b, int dbp, int dfp) {
		btc = a_btc;
		bbc = a_bbc;
		initBackground();
		dot_center_p.setColor(dcp);
		dot_outer_p.setColor(dop);
		line_p.setColor(l);
		pulsar_p.setColor(p);
		blink_p.setColor(b);
		dust_back_p.setColor(dbp);
		dust_front_p.setColor(dfp);
	}
	
	/**
	 * Replaces the dots with a_count new ones, filled as the constructor fills them.
	 */
	public void setCount(int a_count) {
		// The new dots start with life 0, so the next calculate initializes each of them.
		count = a_count;
		dots = new Dot[count];
		for (int i = 0; i < count; i++) dots[i] = new Dot();
	}

	public void setTouch(boolean a_touch) {
		touch = a_touch;
	}

	public void setFinger(float a_finger_x, float a_finger_y) {
		finger_x = a_finger_x;
		finger_y = a_finger_y;
	}

	public void setDimension(int a_width, int a_height) {
		width = a_width;
		height = a_height;

		// Integer division, e.g. 720x1280 gives 7; a side under 100 gives 0, which the next line
		// raises to 1.
		if (width < height) size_factor = width / 100;
		else size_factor = height / 100;

		if (size_factor < 1f) size_factor = 1f;

		line_p.setStrokeWidth(size_factor / 2);

		background_p.setShader(new LinearGradient(0, 0, 0, height, btc, bbc,
				Shader.TileMode.MIRROR));

		// Diameters of the touch pulse, which draw grows from 30 to 60 size_factor.
		touch_size = 30 * size_factor;
		touch_max = 60 * size_factor;
	}

	/**
	 * Dust moves in a straight line each frame; dots do the same unless grabbed, in which case
	 * they follow the finger and stop aging until the finger lifts.
	 */
	public void calculate() {

		for (int i = 0; i < count_back; i++) {
			// A fresh Dot(true) has life 0, so its first pass here gives it a path from its
			// off-screen spawn point.
			if (dust_back[i].evolution >= dust_back[i].life) dust_back[i] = initDustBack(dust_back[i]);
			dust_back[i].evolution++;
			dust_back[i].x = dust_back[i].x + dust_back[i].xf;
			dust_back[i].y = dust_back[i].y + dust_back[i].yf;
		}

		for (int i = 0; i < count_front; i++) {
			if (dust_front[i].evolution >= dust_front[i].life) dust_front[i] = initDustFront(dust_front[i]);
			dust_front[i].evolution++;
			dust_front[i].x = dust_front[i].x + dust_front[i].xf;
			dust_front[i].y = dust_front[i].y + dust_front[i].yf;
		}

		for (int i = 0; i < count; i++) {

			if (dots[i].evolution >= dots[i].life) dots[i] = init(dots[i],i);

			float dx = Math.abs(dots[i].x - finger_x);
			float dy = Math.abs(dots[i].y - finger_y);
			float distance = (float) Math.sqrt(dx * dx + dy * dy);

			// A dot within 15 size_factor of a pressed finger is grabbed once; it stays grabbed
			// until touch goes false, because neither branch runs while it is grabbed and the
			// finger is down.
			if (enable_touch && touch && !dots[i].move && distance < 15 * size_factor) {
				dots[i].move = true;
				if (sound) {
					// One pop plays per newly grabbed dot, using the players in turn.
					player_index++;
					if (player_index == 1) {
						player1.seekTo(0);
						player1.start();
					}
					if (player_index == 2) {
						player2.seekTo(0);
						player2.start();
					}
					if (player_index == 3) {
						player3.seekTo(0);
						player3.start();
						player_index = 0;
					}
				}
			} else if (!touch) {
				dots[i].move = false;
				touch_size = 30 * size_factor;
			}

			// Grabbed dots keep their old xf and yf, so after release they drift on from the
			// finger position with that step until their life runs out.
			if (!dots[i].move) {
				dots[i].evolution++;
				dots[i].x = dots[i].x + dots[i].xf;
				dots[i].y = dots[i].y + dots[i].yf;
			} else {
				dots[i].x = finger_x;
				dots[i].y = finger_y;
			}
		}
	}

	/**
	 * Layers from back to front: gradient, optional pattern, back dust, lines, dots, touch pulse,
	 * front dust.
	 */
	public void draw(Canvas c) {
		c.drawPaint(background_p);
		if (show_pattern) c.drawPaint(background_shader_p);

		for (int i = 0; i < count_back; i++)
			drawCircle(c, dust_back_p, dust_back[i].size, dust_back[i].x, dust_back[i].y);

		if (draw_line) {
			// Only dots 0 and 1 act as hubs, each linked to every dot within 50 size_factor (500
			// px at size_factor 10); dots[1] is read, so count must be at least 2 while draw_line
			// is set.
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < count; j++) {
	
					float dx = dots[i].x - dots[j].x;
					float dy = dots[i].y - dots[j].y;
	
					if (Math.sqrt(dx * dx + dy * dy) < (size_factor * 50)) {
						c.drawLine(dots[i].x, dots[i].y, dots[j].x, dots[j].y, line_p);
					}
				}
			}
		}
		for (int i = 0; i < count; i++) {
			if (draw_outer) drawCircle(c, dot_outer_p, dots[i].size, dots[i].x, dots[i].y);
			// The core's diameter is size / 2.5, e.g. a 60 px dot gets a 24 px core, with the
			// blink glow drawn over it.
			if (draw_center) drawCircle(c, dot_center_p, (float) (dots[i].size / 2.5), dots[i].x, dots[i].y);
			if (draw_center) drawCircle(c, blink_p, (float) (dots[i].size / 2.5), dots[i].x, dots[i].y);
		}

		if (enable_touch && touch) {
			drawCircle(c, dot_outer_p, (size_factor * 30), finger_x, finger_y);
			// The pulse grows by 2 size_factor per frame and wraps to 30 past 60; alpha falls as
			// it grows, e.g. at 45 of 60 it is 255 - 191 = 64, overriding the alpha from setStyle.
			touch_size = touch_size + 2 * size_factor;
			if (touch_size > touch_max) touch_size = (size_factor * 30);
			pulsar_p.setAlpha(255 - (int) (touch_size / touch_max * 255));
			drawCircle(c, pulsar_p, touch_size, finger_x, finger_y);
		}

		for (int i = 0; i < count_front; i++)
			drawCircle(c, dust_front_p, dust_front[i].size, dust_front[i].x, dust_front[i].y);
	}

	/**
	 * size is a diameter; the full 360 degree arc with useCenter true is filled or stroked
	 * according to the paint's style.
	 */
	public void drawCircle(Canvas c, Paint p, float size, float x, float y) {
		final float angle = 360, start = -90;
		float rad = size / 2;
		RectF rec = new RectF();
		rec.set(x - rad, y - rad, x + rad, y + rad);
		c.drawArc(rec, start, angle, true, p);
	}

	/**
	 * Holds a particle's position, per-frame step, frame counter and lifetime; the constructors
	 * set only position and target and leave life at 0, so calculate initializes each new Dot on
	 * its first pass.
	 */
	public class Dot {
		public float start_x, start_y;
		public float xf, yf;
		public float x, y;
		public float target_x, target_y;
		public int evolution;
		public int life;
		public float size;
		public boolean move;

		public Dot() {
			x = (float)Math.random() * width;
			y = (float)Math.random() * height;
			target_x = (float)Math.random() * width;
			target_y = (float)Math.random() * height;
		}

		/**
		 * Dust spawns 50 px beyond the left or right edge at a random height.
		 */
		public Dot(boolean dust) {
			if (Math.random() < 0.5) x = -50;
			else x = width + 50;
			y = (float)Math.random() * height;

			if (Math.random() < 0.5) target_x = -200;
			else target_x = width + 200;

			target_y = (float)Math.random() * height;
		}
	}

	/**
	 * Dot 0 gets a target in the top half and dot 1 one in the bottom half,
	 * so the two line hubs stay apart.
	 */
	private Dot init(Dot a_dot, int index) {
		// The new path starts at the dot's current position and the step is distance over life, so
		// the dot reaches its target after life frames, e.g. x from 100 to 700 over 1200 frames
		// gives xf 0.5.
		a_dot.start_x = a_dot.x;
		a_dot.start_y = a_dot.y;
		a_dot.x = a_dot.start_x;
		a_dot.y = a_dot.start_y;
		a_dot.target_x = (float) (Math.random() * width);
		a_dot.target_y = (float) (Math.random() * height);
		
		if(index==0) a_dot.target_y =  (float) (Math.random() * (height) / 2);
		else if(index==1) a_dot.target_y =  (float) ((height/2) + (Math.random() * (height) / 2));
		
		// Faster speeds give shorter lives and so quicker steps; a speed outside 1 to 3 keeps the
		// previous life.
		if (speed == 1) a_dot.life = (int) (1000 + (Math.random() * 700));
		if (speed == 2) a_dot.life = (int) (700 + (Math.random() * 500));
		if (speed == 3) a_dot.life = (int) (400 + (Math.random() * 300));
		
		a_dot.xf = (a_dot.target_x - a_dot.start_x) / a_dot.life;
		a_dot.yf = (a_dot.target_y - a_dot.start_y) / a_dot.life;
		a_dot.evolution = 0;
		// Diameter between 5 and 10 size_factor.
		a_dot.size = (float) ((size_factor * 5) + (Math.random() * (size_factor * 5)));
		return a_dot;
	}

	private Dot initDustBack(Dot dot) {
		dot.evolution = 0;
		if (speed == 1) dot.life = (int) (300 + (Math.random() * 400));
		if (speed == 2) dot.life = (int) (200 + (Math.random() * 300));
		if (speed == 3) dot.life = (int) (100 + (Math.random() * 200));
		
		// About one particle in five is large (5 to 9 size_factor); the rest are 1 to 3.
		if (Math.random() < 0.2) dot.size = (float) ((size_factor * 5) + (Math.random() * (size_factor * 4)));
		else dot.size = (float) ((size_factor * 1) + (Math.random() * (size_factor * 2)));

		dot.start_x = dot.x;
		dot.start_y = dot.y;
		dot.x = dot.start_x;
		dot.y = dot.start_y;

		// The target lies just beyond the left or right edge, so particles cross the screen and
		// start their next path from there.
		if (Math.random() < 0.5) dot.target_x = width + (size_factor * 10);
		else dot.target_x = -(size_factor * 10);

		dot.target_y = (float) (Math.random() * height);

		dot.xf = (dot.target_x - dot.start_x) / dot.life;
		dot.yf = (dot.target_y - dot.start_y) / dot.life;
		return dot;
	}

	private Dot initDustFront(Dot dot) {
		dot.evolution = 0;
		// Unlike the other particles, front dust life ignores speed; its large 20 to 50
		// size_factor diameter together with the blur gives soft shapes over the scene.
		dot.life = (int) (150 + (Math.random() * 350));
		dot.size = (float) ((size_factor * 20) + (Math.random() * (size_factor * 30)));

		dot.start_x = dot.x;
		dot.start_y = dot.y;
		dot.x = dot.start_x;
		dot.y = dot.start_y;

		if (Math.random() < 0.5) dot.target_x = width + (size_factor * 30);
		else dot.target_x = -(size_factor * 30);

		dot.target_y = (float) (Math.random() * height);

		dot.xf = (dot.target_x - dot.start_x) / dot.life;
		dot.yf = (dot.target_y - dot.start_y) / dot.life;
		return dot;
	}
}
