package cold.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.io.IOException;

/**
 * The activity that runs the screens. It owns a 360 by 600 frame that the current screen draws
 * into, shows it scaled to the window, and runs the frame loop on the main thread.
 */
public abstract class Platform extends Activity {
	public static final int FRAME_WIDTH = 360;
	public static final int FRAME_HEIGHT = 600;

	android.graphics.Bitmap frame;
	Canvas canvas;
	Screen screen;
	View view;
	SoundPool soundPool;
	SharedPreferences preferences;
	final Handler handler = new Handler(Looper.getMainLooper());
	long lastFrameTime;

	final Runnable frameLoop = new Runnable() {
		public void run() {
			long now = System.nanoTime();
			float deltaTime = (now - lastFrameTime) / 1000000000.0f;
			lastFrameTime = now;
			screen.update(deltaTime);
			screen.render(deltaTime);
			view.invalidate();
			handler.postDelayed(this, 16);
		}
	};

	/**
	 * The first screen, made once the activity is set up.
	 */
	protected abstract Screen getStartScreen();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Screen.app = this;
		frame = android.graphics.Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, android.graphics.Bitmap.Config.ARGB_8888);
		canvas = new Canvas(new android.graphics.Canvas(frame));
		soundPool = new SoundPool.Builder().setMaxStreams(8).build();
		preferences = getSharedPreferences("cold", Context.MODE_PRIVATE);
		view = new FrameView();
		setContentView(view);
		setScreen(getStartScreen());
	}

	@Override
	protected void onResume() {
		super.onResume();
		lastFrameTime = System.nanoTime();
		handler.post(frameLoop);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(frameLoop);
		screen.pause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			screen.goToNextScreen();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public Screen getScreen() {
		return screen;
	}

	/**
	 * Pauses and disposes the current screen, then sets the new one up before it gets a frame or
	 * a touch.
	 */
	public void setScreen(Screen next) {
		if(screen != null) {
			screen.pause();
			screen.dispose();
		}
		screen = next;
		next.setup();
	}

	Sound loadSound(String name) {
		try(AssetFileDescriptor descriptor = getAssets().openFd(name + ".wav")) {
			return new Sound(soundPool, soundPool.load(descriptor, 1));
		} catch(IOException e) {
			throw new RuntimeException("sound " + name, e);
		}
	}

	/**
	 * Shows the frame scaled to its size and turns touches into frame coordinates.
	 */
	class FrameView extends View {
		final Rect source = new Rect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		final Rect target = new Rect();

		FrameView() {
			super(Platform.this);
		}

		@Override
		protected void onDraw(android.graphics.Canvas viewCanvas) {
			target.set(0, 0, getWidth(), getHeight());
			viewCanvas.drawBitmap(frame, source, target, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent motion) {
			InputEvent event = new InputEvent((int)(motion.getX() * FRAME_WIDTH / getWidth()), (int)(motion.getY() * FRAME_HEIGHT / getHeight()));
			switch(motion.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				screen.onPointerDown(event);
				break;
			case MotionEvent.ACTION_UP:
				screen.onPointerUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				screen.onPointerMove(event);
				break;
			}
			return true;
		}
	}
}
