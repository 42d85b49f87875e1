package com.lanrotia.life;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts Life on Robolectric, the Android host here: binds the wallpaper service, runs its engine on
 * a 1080 x 1920 surface with touch on, and opens Settings as the wallpaper picker does. Writes
 * target/life.png and target/settings.png. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// Touch on, so the press at the centre can catch a dot.
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE)
				.edit().putBoolean("touch", true).commit();
		Life.LifeEngine engine = (Life.LifeEngine) Robolectric.buildService(Life.class).create().get().onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		// 1080 x 1920 matches the qualifiers: 360 by 640 dp at the 3x density of xxhdpi.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);

		// The engine's surface gives no canvas here, so a bitmap stands for it.
		Bitmap surface = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 960, 0));
		// Thirty frames drawn over the same bitmap, each calculated first as Life does.
		for (int i = 0; i < 30; i++) {
			engine.space.calculate();
			engine.space.draw(new Canvas(surface));
		}
		write(surface, "target/life.png");

		// visible() attaches the window, but the decor view is still measured and laid out at full
		// size here so drawing has a size to fill.
		View screen = Robolectric.buildActivity(Settings.class).setup().visible().get().getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 1080, 1920);
		Bitmap settings = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(settings));
		write(settings, "target/settings.png");
	}

	private static void write(Bitmap bitmap, String path) throws Exception {
		// PNG is lossless, so quality 100 is ignored; the target directory must already exist or
		// this throws.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + path);
	}
}
