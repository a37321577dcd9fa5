package cold.game;

import android.graphics.BitmapFactory;
import cold.framework.Bitmap;
import cold.framework.Screen;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images from the app's assets. Each call decodes its own copy, so it may run on any thread.
 */
public class ImageLoader {
	static android.graphics.Bitmap decode(String name) {
		try(InputStream in = Screen.app.getAssets().open(name)) {
			return BitmapFactory.decodeStream(in);
		} catch(IOException e) {
			throw new RuntimeException("image " + name, e);
		}
	}

	/**
	 * The whole image, scaled to width by height.
	 */
	public static Bitmap loadImage(String name, int width, int height) {
		return new Bitmap(android.graphics.Bitmap.createScaledBitmap(decode(name), width, height, true));
	}

	public static Bitmap loadScaledImage(String name, float width, float height) {
		return loadImage(name, (int)width, (int)height);
	}

	/**
	 * Crops x1..x2 by y1..y2 (x2 and y2 excluded), then scales the piece to width by height.
	 */
	public static Bitmap loadImageRegion(String name, int x1, int y1, int x2, int y2, int width, int height) {
		android.graphics.Bitmap piece = android.graphics.Bitmap.createBitmap(decode(name), x1, y1, x2 - x1, y2 - y1);
		return new Bitmap(android.graphics.Bitmap.createScaledBitmap(piece, width, height, true));
	}
}
