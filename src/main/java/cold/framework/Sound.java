/*
 * Plays one loaded SoundPool sample once at full volume, priority 0, no loop, normal rate.
 */
package cold.framework;

import android.media.SoundPool;

public class Sound {
	final SoundPool pool;
	final int soundId;

	Sound(SoundPool pool, int soundId) {
		this.pool = pool;
		this.soundId = soundId;
	}

	public void play() {
		pool.play(soundId, 1, 1, 0, 0, 1);
	}
}
