/*
 * The start command: runs the app in its host, Robolectric, the way a device starts it. Not part
 * of the app and not a test. It starts the stand-in radio server, registers the stand-in's files
 * and the packaged asset with the host, launches the screen named by the system property "screen"
 * (default Radio115573) through its launcher intent, lets it load, presses Play, then prints the
 * list rows and the now-playing title and writes a screenshot to target/<screen>.png.
 */
package com.melsatec.radio.stubs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public final class StartApp {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("robolectric.bindRealServices", "true");
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static final class Run {

		@Test
		public void start() throws Exception {
			String screen = System.getProperty("screen", "Radio115573");
			try (RadioServer server = new RadioServer(RadioServer.defaults())) {
				AndroidHost host = new AndroidHost(5000);
				String files = "http://127.0.0.1:" + server.getPort() + "/files/";
				host.registerTags(files + "evening-walk.mp3", "Evening Walk", "The Walkers", "City Nights", "2014");
				host.registerAssetTags("Radio115573/radio_playlist_493574_503402_115573/station-jingle.mp3", "Station Jingle",
						"House Band", "Jingles", "2016");

				Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
						.setClassName(RuntimeEnvironment.getApplication(), "com.melsatec.radio." + screen);
				Class<? extends Activity> type = Class.forName("com.melsatec.radio." + screen).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
				ListView list = activity.findViewById(android.R.id.list);
				assertTrue("the screen loads its list", host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000));

				View play = activity.findViewById(id("play"));
				play.performClick();
				TextView title = activity.findViewById(id("track_title"));
				View pause = activity.findViewById(id("pause"));
				host.runUntil(() -> pause.getVisibility() == View.VISIBLE && title.getText().length() > 0
						&& !title.getText().toString().equals(nameOf(list.getAdapter(), 0)), 15000);

				ListAdapter adapter = list.getAdapter();
				for (int row = 0; row < adapter.getCount(); row++) {
					System.out.println("row " + row + ": " + nameOf(adapter, row));
				}
				System.out.println("now playing: " + title.getText());

				View decor = activity.getWindow().getDecorView();
				Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
				decor.draw(new Canvas(bitmap));
				try (OutputStream out = new FileOutputStream("target/" + screen + ".png")) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("screenshot: target/" + screen + ".png");
			}
		}

		private static int id(String name) {
			return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.melsatec.radio");
		}

		/** A row's title, through the item's own getter. */
		private static String nameOf(ListAdapter adapter, int row) {
			try {
				Object item = adapter.getItem(row);
				Method title = item.getClass().getDeclaredMethod("getTitle");
				title.setAccessible(true);
				return (String) title.invoke(item);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
