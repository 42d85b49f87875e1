/*
 * Runs the Field animation as a live wallpaper. Each engine builds a Field in onCreate, copies
 * every shared preference into it and re-applies them on each change, passes touches to it, and
 * releases its sound players in onDestroy. While the wallpaper is visible, draw runs calculate and
 * draw on the surface canvas and reposts itself every 5 ms through a Handler; becoming hidden
 * removes the pending post and so stops the loop.
 */
package com.lanrotia.life;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public class Life extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new LifeEngine();
	}

	public class LifeEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		Field space;
		Handler handler = new Handler();
		boolean visible = false;
		boolean touch;
		float finger_x;
		float finger_y;
		/**
		 * The last three finger-release times, newest first, used to detect a triple tap.
		 */
		long tap_one;
		long tap_two;
		long tap_three;
		boolean run_on_tap;

		LifeEngine() {}

		public void onTouchEvent(MotionEvent event) {
			int action = event.getAction();

			finger_x = event.getX();
			finger_y = event.getY();

			if (MotionEvent.ACTION_DOWN == action) touch = true;
			if (MotionEvent.ACTION_UP == action) {
				touch = false;
				// Shifts the history so tap_three holds the release two taps earlier, e.g.
				// releases at 0, 400 and 800 ms give 0 + 1000 > 800, which opens the settings.
				tap_three = tap_two;
				tap_two = tap_one;
				tap_one = System.currentTimeMillis();
				// three taps within a second open the settings
				if (run_on_tap && (tap_three + 1000) > System.currentTimeMillis()) {
					Intent intent = new Intent(getBaseContext(), Settings.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplication().startActivity(intent);
				}
			}

			// Runs for every event, moves included, so grabbed dots follow a dragging finger.
			space.setTouch(touch);
			space.setFinger(finger_x, finger_y);
		}

		/**
		 * The key is ignored and every setting is re-read, which lets onCreate call this with a
		 * null key to apply them all.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			run_on_tap = prefs.getBoolean("run_on_tap", false);

			space.enable_touch = prefs.getBoolean("touch", false);
			space.sound = prefs.getBoolean("sound", false);
			space.show_pattern = prefs.getBoolean("show_pattern", true);

			if (space.show_pattern) {
				// A name matching none of the checks keeps the default x bitmap.
				String pt = prefs.getString("pattern_type", "Big X");
				Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.x);
				if (pt.equals("X Dark")) bit = BitmapFactory.decodeResource(getResources(), R.drawable.x_d);
				if (pt.equals("Big X")) bit = BitmapFactory.decodeResource(getResources(), R.drawable.big_x);
				if (pt.equals("Big X Dark")) bit = BitmapFactory.decodeResource(getResources(), R.drawable.big_x_d);
				if (pt.equals("Squares")) bit = BitmapFactory.decodeResource(getResources(), R.drawable.squares);
				if (pt.equals("Squares Dark")) bit = BitmapFactory.decodeResource(getResources(), R.drawable.squares_d);
				if (pt.equals("Thick Squares")) bit = BitmapFactory.decodeResource(getResources(), R.drawable.thick_square);
				if (pt.equals("Thick Squares Dark")) bit = BitmapFactory.decodeResource(getResources(), R.drawable.thick_square_d);
				if (pt.equals("Lines")) bit = BitmapFactory.decodeResource(getResources(), R.drawable.lines);
				if (pt.equals("Lines Dark")) bit = BitmapFactory.decodeResource(getResources(), R.drawable.lines_d);
				if (pt.equals("Dots")) bit = BitmapFactory.decodeResource(getResources(), R.drawable.dots);
				if (pt.equals("Dots Dark")) bit = BitmapFactory.decodeResource(getResources(), R.drawable.dots_d);
				if (pt.equals("Stripes")) bit = BitmapFactory.decodeResource(getResources(), R.drawable.stripes);
				if (pt.equals("Stripes Dark")) bit = BitmapFactory.decodeResource(getResources(), R.drawable.stripes_d);
				if (pt.equals("Noise")) bit = BitmapFactory.decodeResource(getResources(), R.drawable.noise);

				space.background_shader_p.setShader(new BitmapShader(bit,
						Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			}

			space.draw_center = prefs.getBoolean("draw_center", true);
			space.draw_outer = prefs.getBoolean("draw_outer", true);
			space.draw_line = prefs.getBoolean("draw_line", true);

			String speed_s = prefs.getString("speed", "Slow");
			int speed_i = 1; 
			if (speed_s.equals("Slow")) speed_i = 1; 
			if (speed_s.equals("Normal")) speed_i = 2; 	
			if (speed_s.equals("Fast")) speed_i = 3; 
			// Field reads speed only when a particle is re-initialized, so a change shows
			// gradually as particles finish their lives.
			space.speed = speed_i;

			// Either a named preset or the user's own colors; an unknown preset name leaves the
			// current colors unchanged.
			if (!prefs.getBoolean("use_own_style", false)) {
				String style = prefs.getString("style", "Life");
				if(style.equals("Life")) {
					space.setStyle(0xFF01434A, 0xFF00212B, 0xFF01434A, 0x30FFFFFF, 0x30FFFFFF, 0xFFFFFFFF, 0x20FFFFFF, 0x20FFFFFF, 0x10FFFFFF);
				} else if (style.equals("Bondi Blue")) {
					space.setStyle(0xFF062C4E, 0xFF019FFE, 0xFFFFFFFF, 0xFFFFFFFF, 0x40FFFFFF, 0xFFFFFFFF, 0x00FFFFFF, 0x40FFFFFF, 0x8000B5FF);
				} else if (style.equals("Sunrise")) {
					space.setStyle(0xFFD79800, 0xFF3A1C03, 0xFF301801, 0x30FFFFFF, 0x30FFFFFF, 0xFFFFFFFF, 0x20000000, 0x20FFFFFF, 0x10FFFFFF);
				} else if (style.equals("Blood")) {
					space.setStyle(0xFF370101, 0xFF090000, 0xFFFF0000, 0x30FF0000, 0x30FF0000, 0xFFFF0000, 0x20FF0000, 0x20FFFFFF, 0x10FF0000);
				} else if (style.equals("Frog")) {
					space.setStyle(0xFF364C07, 0xFF86FE00, 0xFF000000, 0xFF000000, 0x30000000, 0xFF000000, 0x00000000, 0x20000000, 0x80A7FF00);
				} else if (style.equals("Strawberry")) {
					space.setStyle(0xFFFF7B00, 0xFF650834, 0xFFE51616, 0xFF000000, 0x00000000, 0xFF000000, 0x00000000, 0x20FFFFFF, 0x20FFFFFF);
				} else if (style.equals("Sky")) {
					space.setStyle(0xFFBBE6FF, 0xFF236A92, 0xFF000000, 0x30FFFFFF, 0x30FFFFFF, 0xFFFFFFFF, 0x30000000, 0x20FFFFFF, 0x20FFFFFF);
				}
			} else {
				space.btc = prefs.getInt("background_color_one", 0xFF01434A);
				space.bbc = prefs.getInt("background_color_two", 0xFF00212B);
				space.initBackground();
				space.dot_center_p.setColor(prefs.getInt("dot_center", 0xFF01434A));
				space.dot_outer_p.setColor(prefs.getInt("dot_outer", 0x10FFFFFF));
				space.line_p.setColor(prefs.getInt("line", 0x10FFFFFF));
				// The pulsar reads the same line key as line_p, so both share one color setting.
				space.pulsar_p.setColor(prefs.getInt("line", 0x10FFFFFF));
				space.blink_p.setColor(prefs.getInt("blink", 0x30FFFFFF));
				space.dust_back_p.setColor(prefs.getInt("back_dust", 0x10FFFFFF));
				space.dust_front_p.setColor(prefs.getInt("front_dust", 0x30FFFFFF));
			}			
		}

		public void onVisibilityChanged(boolean a_visible) {
			visible = a_visible;

			// One draw call starts the loop, since each draw reposts itself while visible.
			if (visible) draw();
			else handler.removeCallbacks(update_display);
		}

		public void onCreate(SurfaceHolder holder) {
			Display display = ((WindowManager) Life.this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Sized to the display at first; onSurfaceChanged later resizes it through
			// setDimension without moving existing particles.
			space = new Field(getBaseContext(), display.getWidth(), display.getHeight());
			setTouchEventsEnabled(true);

			SharedPreferences sp = getSharedPreferences("preferences", MODE_PRIVATE);
			sp.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(sp, null);
		}

		public void onDestroy() {
			getSharedPreferences("preferences", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
			space.player1.release();
			space.player2.release();
			space.player3.release();
		}

		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			space.setDimension(width, height);
		}

		private final Runnable update_display = new Runnable() {
			public void run() {
				draw();
			}
		};

		/**
		 * A null canvas skips the frame but still reposts; unlocking in finally posts the canvas
		 * even if calculate or draw throws.
		 */
		private void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;

			try {
				c = holder.lockCanvas();
				if (c != null) {
					space.calculate();
					space.draw(c);
				}
			} finally {
				if (c != null) holder.unlockCanvasAndPost(c);
			}

			// Removing before posting keeps at most one update queued, even when
			// onVisibilityChanged calls draw while one is pending.
			handler.removeCallbacks(update_display);
			if (visible) handler.postDelayed(update_display, 5);
		}
	}
}
