/*
 * Drives Life's wallpaper engine under Robolectric with native graphics, checking it through the
 * shared preferences file, the main looper's schedule, drawn pixels and the dots each frame
 * reports. Each test builds a fresh engine with engine(). frame() runs one calculate and one draw
 * and collects dot centres. near and assertRow compare pixels loosely, because dust and pattern
 * are drawn over the background.
 */
package com.lanrotia.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of shared/JOBS.md, through Life's engine as Android drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LifeTest {

	/**
	 * Same file name that Settings stores into, so values written here are the ones the engine and
	 * settings screen see.
	 */
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
	/**
	 * Same size as the surface given in engine(), so frames drawn here fill it exactly, rows 0 to
	 * 479.
	 */
	Bitmap surface = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);

	Life.LifeEngine engine() {
		Life.LifeEngine engine = (Life.LifeEngine) Robolectric.buildService(Life.class).create().get().onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// The engine gets its surface size before any frame or touch.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 320, 480);
		return engine;
	}

	/** One frame as Life draws it on its surface; gives the centres of the dots drawn. */
	List<PointF> frame(Field field) {
		List<PointF> dots = new ArrayList<>();
		field.calculate();
		// Catches each arc drawn with the field's dot centre paint. The check is by identity, so
		// only that Paint object counts, and the arc is still drawn to the bitmap.
		field.draw(new Canvas(surface) {
			@Override
			public void drawArc(RectF r, float start, float sweep, boolean center, Paint p) {
				if (p == field.dot_center_p) dots.add(new PointF(r.centerX(), r.centerY()));
				super.drawArc(r, start, sweep, center, p);
			}
		});
		return dots;
	}

	void touch(Life.LifeEngine engine, int action, PointF at) {
		// Down time, event time and meta state are zero; only action and position matter.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, at.x, at.y, 0));
	}

	/** Each channel within 60, room for the dust and pattern drawn over it. */
	static boolean near(int expected, int actual) {
		// Shifts 0, 8 and 16 cover blue, green and red; alpha is not compared. For example,
		// 0xFF236A92 against 0xFF2A6090 differs by 2, 10 and 7, all within 60.
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 60) return false;
		return true;
	}

	/** Most of row y has the colour, whatever dot or dust crosses it. */
	void assertRow(int color, int y) {
		int count = 0;
		for (int x = 0; x < surface.getWidth(); x++) if (near(color, surface.getPixel(x, y))) count++;
		// More than half means over 160 of the 320 pixels.
		assertTrue(count > surface.getWidth() / 2);
	}

	@Test
	public void drawsTheStoredStyleWhileVisible() {
		prefs.edit().putString("style", "Sky").commit();
		Life.LifeEngine engine = engine();
		engine.onVisibilityChanged(true);
		// A non-zero next task time shows a frame was scheduled once visible; after hiding it must
		// be zero again.
		assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		List<PointF> dots = frame(engine.space);
		// First and last rows are checked against two different colours, so this style's
		// background must change from top to bottom.
		assertRow(0xFFBBE6FF, 0);
		assertRow(0xFF236A92, 479);
		assertTrue(dots.stream().anyMatch(d -> near(0xFF000000, surface.getPixel((int) d.x, (int) d.y))));

		engine.onVisibilityChanged(false);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void fingerCatchesDragsAndReleasesDots() {
		// Every source reports duration 100 and no preparation delay, so the shadow players can
		// start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		prefs.edit().putBoolean("touch", true).putBoolean("sound", true).commit();
		Life.LifeEngine engine = engine();
		Field field = engine.space;
		PointF corner = new PointF(5, 5);

		// Presses on the first dot of a fresh frame. One frame later, one of the three players
		// must be playing.
		touch(engine, MotionEvent.ACTION_DOWN, frame(field).get(0));
		frame(field);
		assertTrue(field.player1.isPlaying() || field.player2.isPlaying() || field.player3.isPlaying());
		touch(engine, MotionEvent.ACTION_MOVE, corner);
		// PointF equality compares x and y exactly, so the caught dot must sit precisely under the
		// finger.
		assertTrue(frame(field).contains(corner));

		touch(engine, MotionEvent.ACTION_UP, corner);
		List<PointF> released = frame(field);
		assertFalse(released.contains(corner));
		// Once released, no dot stays pinned at (5, 5), but one has moved less than 3 pixels away
		// in one frame.
		assertTrue(released.stream().anyMatch(d -> Math.hypot(d.x - 5, d.y - 5) < 3));

		// Turning touch off must take effect on the running engine: press and move then leave
		// every dot away from the corner.
		prefs.edit().putBoolean("touch", false).commit();
		touch(engine, MotionEvent.ACTION_DOWN, frame(field).get(1));
		touch(engine, MotionEvent.ACTION_MOVE, corner);
		assertFalse(frame(field).contains(corner));

		engine.onDestroy();
		// All three players must be released when the engine is destroyed; END is the state after
		// release.
		for (MediaPlayer player : new MediaPlayer[] { field.player1, field.player2, field.player3 })
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void threeTapsWithinASecondOpenSettings() {
		Life.LifeEngine engine = engine();
		// False runs first and must start nothing, so the queue is empty when the true pass checks
		// its three ACTION_UP touches.
		for (boolean run_on_tap : new boolean[] { false, true }) {
			prefs.edit().putBoolean("run_on_tap", run_on_tap).commit();
			for (int i = 0; i < 3; i++) touch(engine, MotionEvent.ACTION_UP, new PointF(10, 10));
			android.content.Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (run_on_tap) assertEquals(Settings.class.getName(), started.getComponent().getClassName());
			else assertNull(started);
		}
	}

	@Test
	public void settingsChangeTheRunningField() {
		Life.LifeEngine engine = engine();
		// setValue persists each choice. The already running field must pick it up without
		// rebuilding the engine.
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		((ListPreference) settings.findPreference("style")).setValue("Blood");
		((ListPreference) settings.findPreference("speed")).setValue("Fast");
		assertEquals(0xFF370101, engine.space.btc);
		// Speed is the entry's list position plus one, checked for every entry in the next test.
		assertEquals(3, engine.space.speed);
	}

	@Test
	public void everyListValueIsANameLifeKnows() {
		Life.LifeEngine engine = engine();
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		List<Bitmap> tiles = new ArrayList<>();
		for (String pattern : res.getStringArray(R.array.patterns)) {
			prefs.edit().putString("pattern_type", pattern).commit();
			// Reads the bitmap behind the background shader by reflection. Each pattern must give
			// a tile unlike all earlier ones.
			Bitmap tile = ReflectionHelpers.getField(engine.space.background_shader_p.getShader(), "mBitmap");
			for (Bitmap other : tiles) assertFalse(pattern, tile.sameAs(other));
			tiles.add(tile);
		}
		Set<Integer> backgrounds = new HashSet<>();
		for (String style : res.getStringArray(R.array.style_keys)) {
			prefs.edit().putString("style", style).commit();
			// add returns false on a repeat, so no two styles may share a background colour.
			assertTrue(style, backgrounds.add(engine.space.btc));
		}
		String[] speeds = res.getStringArray(R.array.speed);
		for (int i = 0; i < speeds.length; i++) {
			prefs.edit().putString("speed", speeds[i]).commit();
			assertEquals(i + 1, engine.space.speed);
		}
	}

	@Test
	public void settingsHoldEveryKeyWithLifesDefaults() {
		// Only setting up the screen, with no engine and no edits, must write every key with its
		// default. Map equality needs exactly these keys and values, no more.
		Robolectric.buildActivity(Settings.class).setup();
		Map<String, Object> defaults = new HashMap<>();
		for (String key : "run_on_tap touch sound use_own_style".split(" ")) defaults.put(key, false);
		for (String key : "show_pattern draw_center draw_outer draw_line".split(" ")) defaults.put(key, true);
		defaults.put("pattern_type", "Big X");
		defaults.put("speed", "Slow");
		defaults.put("style", "Life");
		defaults.put("background_color_one", 0xFF01434A);
		defaults.put("background_color_two", 0xFF00212B);
		defaults.put("dot_center", 0xFF01434A);
		defaults.put("dot_outer", 0x10FFFFFF);
		defaults.put("line", 0x10FFFFFF);
		defaults.put("blink", 0x30FFFFFF);
		defaults.put("back_dust", 0x10FFFFFF);
		defaults.put("front_dust", 0x30FFFFFF);
		assertEquals(defaults, prefs.getAll());
	}

	@Test
	public void colourPickedInTheDialogReachesTheField() {
		prefs.edit().putBoolean("use_own_style", true).commit();
		Life.LifeEngine engine = engine();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		ColorPickerPreference preference = (ColorPickerPreference) settings.findPreference("dot_center");

		preference.onClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Idling lets the dialog lay out, so the picker has a width to compute bar and side from.
		shadowOf(Looper.getMainLooper()).idle();
		View picker = dialog.findViewById(R.id.color_picker_view);
		float bar = picker.getWidth() / 8f, side = picker.getWidth() - bar * 1.25f;
		// Full saturation and value in the square, then green on the hue bar, then half alpha.
		for (PointF at : new PointF[] { new PointF(side, 0), new PointF(picker.getWidth() - 1, side / 3),
				new PointF(side / 2, picker.getHeight() - 1) })
			picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		// Runs the preference's listener: persist, then dismiss. Alpha came from x = (side / 2) /
		// side = 0.5, and 0.5 * 255 truncates to 127, which is 0x7F.
		dialog.findViewById(R.id.new_color_panel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0x7F00FF00, prefs.getInt("dot_center", 0));
		// use_own_style was set before the engine started, so the field's paint follows the stored
		// colour.
		assertEquals(0x7F00FF00, engine.space.dot_center_p.getColor());

		preference.onClick();
		dialog = ShadowDialog.getLatestDialog();
		// A corner touch changes only the picker. cancel skips the panel listener, so the stored
		// colour keeps its value.
		dialog.findViewById(R.id.color_picker_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		dialog.cancel();
		assertEquals(0x7F00FF00, prefs.getInt("dot_center", 0));
	}

	@Test
	public void setCountRefillsTheField() {
		Field field = new Field(RuntimeEnvironment.getApplication(), 400, 800);
		// Built directly at 400 x 800 without the engine; after setCount(10), one frame must draw
		// exactly ten dot centres.
		field.setCount(10);
		assertEquals(10, frame(field).size());
	}
}
