package cold.game;

import cold.framework.Platform;
import cold.framework.Screen;

/**
 * The launcher activity: the game starts on the loading screen.
 */
public class GameActivity extends Platform {
	@Override
	protected Screen getStartScreen() {
		return new LoadingScreen();
	}
}
