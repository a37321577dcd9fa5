package cold.framework;

/**
 * Test stand-in for a loaded sound: counts its plays.
 */
public class CountingSound extends Sound {
	public int plays;

	public CountingSound() {
		super(null, 0);
	}

	@Override
	public void play() {
		plays++;
	}
}
