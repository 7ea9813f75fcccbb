package com.elnevex.hxj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elnevex.hxj.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README, "Start the app"): starts the backend replacement, then the app the way Android
 * does, from the manifest's launcher intent, following each screen it starts while the main looper runs
 * with real time. Writes target/screens/NN_Screen.png of each screen and prints its class and texts;
 * ends on MainActivity's home tab once its banners are shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {
	private static final long SCREEN_TIMEOUT = 30000;
	private static final long BANNER_TIMEOUT = 15000;

	@Test
	public void start() throws Exception {
		Backend.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity in the manifest", intent);
		File screens = new File("target/screens");
		screens.mkdirs();
		Activity screen = open(intent);
		for (int n = 1; ; n++) {
			Intent next = run(screen);
			shoot(screen, new File(screens, String.format("%02d_%s.png", n, screen.getClass().getSimpleName())));
			if (next == null) {
				break;
			}
			screen = open(next);
		}
		assertTrue(screen instanceof MainActivity);
		assertTrue(screen.findViewById(R.id.homeTabRtLayout).isSelected());
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Runs the main looper in step with real time until the screen starts another one (returned), or, on the
	 * main tabs, until the home banners are shown (null).
	 */
	private static Intent run(Activity screen) throws InterruptedException {
		boolean main = screen instanceof MainActivity;
		long end = System.currentTimeMillis() + (main ? BANNER_TIMEOUT : SCREEN_TIMEOUT);
		boolean shown = false;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			if (main && !shown && bannersShown(screen)) {
				shown = true;
				// a moment more for the banner images to arrive
				end = System.currentTimeMillis() + 1000;
			}
		}
		if (!main) {
			throw new AssertionError(screen.getClass().getName() + " started no screen");
		}
		if (!shown) {
			throw new AssertionError("the home banners were not shown within " + BANNER_TIMEOUT / 1000 + " s");
		}
		return null;
	}

	private static boolean bannersShown(Activity screen) {
		View banners = screen.findViewById(R.id.viewPager);
		return banners != null && banners.isShown() && banners instanceof android.view.ViewGroup
				&& ((android.view.ViewGroup) banners).getChildCount() > 0;
	}

	private static void shoot(Activity screen, File png) throws Exception {
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + screen.getClass().getName() + " -> " + png.getPath());
		System.out.print(TestSupport.texts(root));
	}
}
