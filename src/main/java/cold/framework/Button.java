package cold.framework;

/**
 * A rectangle that touches are tested against.
 */
public class Button {
	public int x;
	public int y;
	public int width;
	public int height;

	public Button(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
