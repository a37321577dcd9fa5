package cold.game;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, the host: mvn test -Dtest=Start -Dtaps="x,y x,y ...".
 * It runs the frame loop, taps at the given frame coordinates, prints the screen after the start
 * and after each tap, and writes the last frame to target/frame.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	GameActivity activity;
	String shown = "";

	@Test
	public void run() throws Exception {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		runFrames(3000);
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for(String tap : System.getProperty("taps", "").trim().split("\\s+")) {
			if(tap.isEmpty()) {
				continue;
			}
			String[] xy = tap.split(",");
			float x = Float.parseFloat(xy[0]) * view.getWidth() / 360;
			float y = Float.parseFloat(xy[1]) * view.getHeight() / 600;
			long time = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
			runFrames(100);
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0));
			runFrames(1500);
			System.out.println("after tap " + tap + ": " + activity.getScreen().getClass().getSimpleName());
		}
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(picture));
		try(FileOutputStream out = new FileOutputStream("target/frame.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("frame written to target/frame.png");
	}

	/**
	 * Runs the frame loop in real time, so that the game's own threads keep pace, and prints the
	 * screen whenever it changes.
	 */
	void runFrames(long millis) throws InterruptedException {
		for(long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(16);
			String name = activity.getScreen().getClass().getSimpleName();
			if(!name.equals(shown)) {
				shown = name;
				System.out.println("screen: " + name);
			}
		}
	}
}
