/*
 * Forwards drawing calls to an Android canvas through three reused paints: a fill, a stroke for
 * button outlines and one for alpha. Colour and alpha are set on the shared paint at each call, so
 * every call replaces the last setting.
 */
package cold.framework;

/**
 * Draws into the frame. A null bitmap draws nothing.
 */
public class Canvas {
	final android.graphics.Canvas canvas;
	final android.graphics.Paint fill = new android.graphics.Paint();
	final android.graphics.Paint outline = new android.graphics.Paint();
	final android.graphics.Paint faded = new android.graphics.Paint();

	Canvas(android.graphics.Canvas canvas) {
		this.canvas = canvas;
		// Only the outline paint is switched to stroke; the other two keep the default fill style.
		outline.setStyle(android.graphics.Paint.Style.STROKE);
	}

	public Paint createPaint(int textSize, int argb) {
		return new Paint(textSize, argb);
	}

	public void clear(int argb) {
		canvas.drawColor(argb);
	}

	public void fillRect(int x, int y, int width, int height, int argb) {
		fill.setColor(argb);
		canvas.drawRect(x, y, x + width, y + height, fill);
	}

	public void drawImage(Bitmap image, float x, float y) {
		if(image != null) {
			canvas.drawBitmap(image.bitmap, x, y, null);
		}
	}

	public void drawImageAlpha(Bitmap image, int x, int y, float alpha) {
		if(image != null) {
			// alpha is taken as 0 to 1 and truncated: 0.5 gives 127.
			faded.setAlpha((int)(alpha * 255));
			canvas.drawBitmap(image.bitmap, x, y, faded);
		}
	}

	/**
	 * Left-aligned; y is the baseline.
	 */
	public void drawText(String text, int x, int y, Paint paint) {
		canvas.drawText(text, x, y, paint.paint);
	}

	/**
	 * Centred on x.
	 */
	public void drawLabel(String text, int x, int y, Paint paint) {
		// Shifts left by half the measured width: a 40-pixel label at x 100 starts at 80.
		canvas.drawText(text, x - paint.paint.measureText(text) / 2, y, paint.paint);
	}

	public void drawNumber(int number, int x, int y, Paint paint) {
		drawText("" + number, x, y, paint);
	}

	/**
	 * Outlines the button's rectangle.
	 */
	public void drawButton(Button button, int argb) {
		outline.setColor(argb);
		canvas.drawRect(button.x, button.y, button.x + button.width, button.y + button.height, outline);
	}
}
