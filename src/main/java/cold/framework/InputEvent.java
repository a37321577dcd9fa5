package cold.framework;

/**
 * A touch, in frame coordinates.
 */
public class InputEvent {
	public int x;
	public int y;

	public InputEvent(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
