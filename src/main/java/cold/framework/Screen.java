package cold.framework;

/**
 * One screen of the game. Platform calls setup once when the screen is shown, then update and
 * render every frame, and hands it touches and the back key. Every callback does nothing unless
 * a screen overrides it.
 */
public abstract class Screen {
	/**
	 * The running activity; set before the first screen is made.
	 */
	public static Platform app;

	public void setup() {
	}

	public void update(float deltaTime) {
	}

	public void render(float deltaTime) {
	}

	public void pause() {
	}

	public void dispose() {
	}

	/**
	 * The back key.
	 */
	public void goToNextScreen() {
	}

	public void onPointerDown(InputEvent event) {
	}

	public void onPointerUp(InputEvent event) {
	}

	public void onPointerMove(InputEvent event) {
	}

	public boolean inBounds(InputEvent event, Button bounds) {
		return event.x >= bounds.x && event.x < bounds.x + bounds.width
				&& event.y >= bounds.y && event.y < bounds.y + bounds.height;
	}

	/**
	 * Loads assets/NAME.wav.
	 */
	public Sound loadSound(String name) {
		return app.loadSound(name);
	}

	/**
	 * The stored value, or 0 when none is stored.
	 */
	public int loadInt(String key) {
		return app.preferences.getInt(key, 0);
	}

	public void saveInt(String key, int value) {
		app.preferences.edit().putInt(key, value).apply();
	}
}
