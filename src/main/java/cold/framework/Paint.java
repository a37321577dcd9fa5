/*
 * Holds an anti-aliased text paint that only Canvas creates and reads.
 */
package cold.framework;

public class Paint {
	final android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);

	Paint(int textSize, int argb) {
		paint.setTextSize(textSize);
		paint.setColor(argb);
	}
}
