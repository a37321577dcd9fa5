/*
 * Wraps an Android bitmap for game code; Canvas draws the wrapped field directly.
 */
package cold.framework;

public class Bitmap {
	final android.graphics.Bitmap bitmap;

	public Bitmap(android.graphics.Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
