package cold.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import cold.framework.Screen;
import java.time.Duration;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part for tests and the start command: starts the launcher activity under
 * Robolectric, runs its frame loop in real time and touches its view in frame coordinates.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Host {
	ActivityController<GameActivity> controller;
	GameActivity activity;
	View view;
	String shown = "";
	boolean printScreens;

	/**
	 * Starts the activity and waits for the main menu.
	 */
	void start() throws InterruptedException {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(MenuScreen.class);
	}

	/**
	 * Stops the game thread of a board left running.
	 */
	@After
	public void stopBoard() {
		if(activity != null && screen() instanceof GameBoard) {
			((GameBoard) screen()).stop();
		} else if(activity != null && screen() instanceof GameScreen) {
			((GameScreen) screen()).stop();
		}
	}

	Screen screen() {
		return activity.getScreen();
	}

	/**
	 * Runs the frame loop for the given time, in real time so that the game's threads keep pace.
	 */
	void frames(long millis) throws InterruptedException {
		for(long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(16);
			String name = screen().getClass().getSimpleName();
			if(printScreens && !name.equals(shown)) {
				System.out.println("screen: " + name);
			}
			shown = name;
		}
	}

	<T> T waitFor(Class<T> type) throws InterruptedException {
		for(int t = 0; t < 10000 && !type.isInstance(screen()); t += 16) {
			frames(16);
		}
		assertTrue("waiting for " + type.getSimpleName() + ", showing " + screen().getClass().getSimpleName(), type.isInstance(screen()));
		return type.cast(screen());
	}

	void touch(int action, int x, int y) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, (x + 0.5f) * view.getWidth() / 360, (y + 0.5f) * view.getHeight() / 600, 0));
	}

	void tap(int x, int y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(48);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(48);
	}

	void tapCenter(cold.framework.Button bounds) throws InterruptedException {
		tap(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
	}

	void back() throws InterruptedException {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(48);
	}
}
