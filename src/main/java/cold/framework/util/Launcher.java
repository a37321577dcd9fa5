package cold.framework.util;

import android.content.Intent;
import android.net.Uri;
import cold.framework.Screen;

/**
 * Opens a link in whatever app handles it.
 */
public class Launcher {
	/**
	 * This app's own page in the store.
	 */
	public static final String TARGET = "market://details?id=cold.game";

	public static void open(String target) {
		Screen.app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
	}
}
