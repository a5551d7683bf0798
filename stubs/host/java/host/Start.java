/*
 * Host glue, not a test: Robolectric is the app's host on this machine. This starts the backend
 * stand-in (stubs/server) on 127.0.0.1, runs the app from its launcher (LoadActivity) through the
 * splash to MainActivity, prints the texts that screen shows and saves a picture of it to
 * target/main-screen.png.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import com.alsara.activity.LoadActivity;
import com.alsara.activity.MainActivity;
import com.alsara.util.ConfigUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

public class Start {
	public static void main(String[] args) {
		// A system property reaches the Robolectric sandbox, which loads this class anew.
		System.setProperty("backend.port", args.length > 0 ? args[0] : "8080");
		Result result = JUnitCore.runClasses(App.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class App {
		@Test
		public void run() throws Exception {
			Backend backend = Backend.start(Integer.getInteger("backend.port"));
			ConfigUtil.WEB_URL = backend.url();
			System.out.println("backend stand-in at " + backend.url());
			LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
			ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
			Intent next = shadowOf(load).getNextStartedActivity();
			Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			for (int i = 0; i < 50; i++) {
				ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
			View root = main.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			System.out.println("MainActivity shows:");
			print(root);
			Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("picture: target/main-screen.png");
			backend.stop();
		}

		/** The side menu lies left of the screen until it is opened. */
		private static boolean onScreen(View view) {
			int[] at = new int[2];
			view.getLocationOnScreen(at);
			return at[0] >= 0;
		}

		private static void print(View view) {
			if (view instanceof TextView && view.isShown() && onScreen(view) && ((TextView) view).getText().length() > 0) {
				System.out.println("  " + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
