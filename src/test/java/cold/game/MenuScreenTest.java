/*
 * Checks the start menu's buttons through real touches. startWithCountingSounds swaps both click
 * sounds for counters after start, so presses and releases can be counted. One test follows each
 * button to its result, and the other shows that a press slid off its button triggers nothing.
 */
package cold.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import cold.framework.CountingSound;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class MenuScreenTest extends Host {
	CountingSound pressSound, releaseSound;

	void startWithCountingSounds() throws Exception {
		start();
		Assets.clickOnSound = pressSound = new CountingSound();
		Assets.clickReleaseSound = releaseSound = new CountingSound();
	}

	@Test
	public void eachButtonLeadsWhereItsIdSays() throws Exception {
		startWithCountingSounds();
		tap(175, 300);
		waitFor(LevelSelectScreen.class);
		assertEquals(1, pressSound.plays);
		assertEquals(1, releaseSound.plays);
		back();
		waitFor(MenuScreen.class);

		tap(175, 370);
		waitFor(MainMenu.class);
		back();
		waitFor(MenuScreen.class);

		tap(175, 440);
		// The third button starts a view intent instead of changing screen, so the menu stays
		// shown.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=cold.game", store.getDataString());
		assertTrue(screen() instanceof MenuScreen);

		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// The fourth button kills the process; after four full taps the release sound has played
		// once per tap.
		tap(175, 510);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(4, releaseSound.plays);
	}

	@Test
	public void aPressThatSlidesOffDoesNothing() throws Exception {
		startWithCountingSounds();
		MenuScreen menu = (MenuScreen) screen();
		touch(MotionEvent.ACTION_DOWN, 175, 300);
		assertTrue(menu.buttons[0].selected);
		touch(MotionEvent.ACTION_MOVE, 175, 200);
		assertFalse(menu.buttons[0].selected);
		// Sliding back onto the button does not select it again, so the release triggers nothing
		// and only the press sound has played.
		touch(MotionEvent.ACTION_MOVE, 175, 300);
		touch(MotionEvent.ACTION_UP, 175, 300);
		frames(200);
		assertTrue(screen() instanceof MenuScreen);
		assertEquals(1, pressSound.plays);
		assertEquals(0, releaseSound.plays);
	}
}
