/*
 * Launches one activity of the app under Robolectric against the stub server, follows the
 * activities it starts in turn, and records what the last one shows. start builds the first intent
 * from the activity and extras system properties. Each hop builds the named activity, lets idle
 * run the main looper so replies can land, and takes the next explicit intent the application was
 * asked to start. printTexts then prints the final window's texts to stdout, and the same decor
 * view is drawn into a bitmap saved as a PNG. StubServer.start runs before any activity is built.
 */
package cn.midaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cn.midaria.stub.StubServer;

/**
 * Starts the program (README): mvn test -Dtest=Start [-Dactivity=cn.midaria.X] [-Dextras=key=value,key2=value2]
 * With stubs/server running it launches the activity (default LoadingActivity), follows to the
 * screen it goes on to, prints the visible texts and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		// external storage mounted, as a phone has it (the navigation engine needs it)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An empty or missing activity property falls back to LoadingActivity. A given name must
		// be a fully qualified class name, because it is later passed to Class.forName.
		String name = System.getProperty("activity", "");
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
				name.isEmpty() ? "cn.midaria.app.activity.LoadingActivity" : name);
		// Extras are comma-separated key=value pairs, all put as strings. For "a=1, b=x=y" the
		// keys are trimmed and the value is split only at the first '=', so a gets "1" and b gets
		// "x=y". A piece with no '=' or starting with '=' has i ≤ 0 and is skipped; that includes
		// the single empty piece from an unset property.
		for (String kv : System.getProperty("extras", "").split(",")) {
			int i = kv.indexOf('=');
			if (i > 0) intent.putExtra(kv.substring(0, i).trim(), kv.substring(i + 1));
		}
		Activity shown = null;
		// There are at most five hops, so two screens that start each other cannot loop forever.
		// The loop ends early once a screen starts no explicit activity, and it always runs once
		// because the first intent has a component.
		for (int hop = 0; intent != null && hop < 5; hop++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("[start] " + (shown == null ? "launching " : shown.getClass().getSimpleName() + " started ") + type.getName());
			// setup drives the activity through create, start and resume. Activities it starts are
			// only recorded by the shadow application, not run.
			shown = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			intent = null;
			// Drains every recorded start. The last one with a component becomes the next hop;
			// implicit intents are only printed.
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (next.getComponent() != null) intent = next;
				else System.out.println("[start] also started " + next);
			}
		}
		// shown is never null here, because the hop loop always runs at least once.
		System.out.println("[start] shown: " + shown.getClass().getName());
		View decor = shown.getWindow().getDecorView();
		printTexts(decor);
		// If nothing laid the window out, its width is 0 and Bitmap.createBitmap would reject it.
		// In that case the decor is measured and laid out at a fixed 480×800.
		if (decor.getWidth() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the file is overwritten on every run.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] saved " + png.getAbsolutePath());
	}

	/** Runs the main looper for a couple of seconds so that the server's replies arrive. */
	private static void idle() throws InterruptedException {
		// 25 rounds of idle, each followed by a 100 ms sleep, give background replies about 2.5 s
		// of real time to post back onto the main looper.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	private static void printTexts(View v) {
		// A view that is not VISIBLE is skipped together with its whole subtree, so texts inside a
		// GONE or INVISIBLE container never print.
		if (v.getVisibility() != View.VISIBLE) return;
		// Text takes priority over hint. An empty field with a hint prints the hint in
		// parentheses, and one with neither prints nothing.
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.getText().length() > 0) System.out.println("  " + t.getText());
			else if (t.getHint() != null && t.getHint().length() > 0) System.out.println("  (" + t.getHint() + ")");
		}
		if (v instanceof ViewGroup) {
			// Children are visited depth-first in child order, so the printed lines follow the
			// layout order.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
		}
	}
}
