/*
 * Tests the level list as it opens after a fresh start. openList stores a last-playable value and
 * taps the menu's list button, and tapLevel finds a tile with the four-per-row grid formula plus
 * the current scroll. Checks cover the starting scroll, locked tiles, the goal panel's contents
 * and the ways to close it, and the limits on dragging and flicking.
 */
package cold.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import java.util.Arrays;
import org.junit.Test;

public class LevelSelectScreenTest extends Host {
	LevelSelectScreen list;

	/**
	 * Opens the list as after a fresh start, with the given last playable level stored.
	 */
	void openList(int storedLevel) throws Exception {
		start();
		// Zero stores nothing, so the list falls back to level 1 as the last playable one.
		if(storedLevel > 0) {
			screen().saveInt("cclevel", storedLevel);
		}
		Assets.levelOffset = 0;
		tap(175, 300);
		list = waitFor(LevelSelectScreen.class);
	}

	void tapLevel(int level) throws Exception {
		tap(60 + (level - 1) % 4 * 80, 130 + (level - 1) / 4 * 80 + list.scrollY);
	}

	@Test
	public void theListScrollsToTheLastPlayableLevelAndOpensItsGoalPanel() throws Exception {
		openList(23);
		assertEquals(23, Assets.lastPlayableLevel);
		assertEquals(150, list.levels.length);
		assertEquals(-160, list.scrollY);

		// Level 24 is past the stored 23, so it is locked and its tap must not open the panel.
		tapLevel(24);
		assertFalse("a locked level does nothing", list.panelOpen);

		tapLevel(23);
		assertTrue(list.panelOpen);
		assertEquals(23, Assets.selectedLevel);
		// level 23 (id 29): targets 0, 1, 4, 9 of units and their counts from unitStats
		assertEquals(Arrays.asList(0, 1, 4, 9), Assets.levelTargets);
		// The four bonus counts are values 1 to 4 of the level's stats row, and the bonus score is
		// value 5.
		assertEquals(Arrays.asList(UnitTable.unitStats[22].values[1], UnitTable.unitStats[22].values[2],
				UnitTable.unitStats[22].values[3], UnitTable.unitStats[22].values[4]), Assets.levelBonuses);
		assertEquals(UnitTable.unitStats[22].values[5], Assets.bonusScore);

		tap(180, 500);
		assertFalse("a tap outside closes the panel", list.panelOpen);
		tapLevel(22);
		assertTrue(list.panelOpen);
		back();
		assertFalse(list.panelOpen);
		assertTrue(screen() instanceof LevelSelectScreen);

		tapLevel(1);
		tap(170, 310);
		waitFor(GameScreen.class);
		assertEquals(1, Assets.selectedLevel);
	}

	@Test
	public void draggingAndFlickingScrollWithinBounds() throws Exception {
		openList(0);
		assertEquals(1, Assets.lastPlayableLevel);
		assertEquals(0, list.scrollY);

		// a slow drag moves the list with the finger
		touch(MotionEvent.ACTION_DOWN, 180, 500);
		touch(MotionEvent.ACTION_MOVE, 180, 400);
		frames(400);
		touch(MotionEvent.ACTION_UP, 180, 400);
		frames(400);
		assertEquals(-100, list.scrollY);

		// a short flick keeps moving after release
		touch(MotionEvent.ACTION_DOWN, 180, 500);
		// A 200-unit move only 48 ms after the press counts as a flick, and the list travels well
		// past the finger's 200 units within a second.
		frames(48);
		touch(MotionEvent.ACTION_MOVE, 180, 300);
		touch(MotionEvent.ACTION_UP, 180, 300);
		frames(1000);
		assertTrue(list.scrollY < -300);

		// never past either end
		list.scrollY = -200;
		touch(MotionEvent.ACTION_DOWN, 180, 100);
		touch(MotionEvent.ACTION_MOVE, 180, 590);
		assertEquals(0, list.scrollY);
		touch(MotionEvent.ACTION_UP, 180, 590);
		// From far below the end, an upward drag stops at minScrollY.
		list.scrollY = -2500;
		touch(MotionEvent.ACTION_DOWN, 180, 590);
		touch(MotionEvent.ACTION_MOVE, 180, 100);
		assertEquals(list.minScrollY, list.scrollY);
		touch(MotionEvent.ACTION_UP, 180, 100);

		tap(275, 35);
		waitFor(MenuScreen.class);
		tap(175, 300);
		waitFor(LevelSelectScreen.class);
		back();
		waitFor(MenuScreen.class);
	}
}
