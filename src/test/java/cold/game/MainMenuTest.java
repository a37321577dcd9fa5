/*
 * Tests the settings screen opened by the menu's second button. Its setup resets grid size and
 * colour count, the arrow buttons step each value only within its range, a toggle flips one
 * colour's unlocked flag, and the spare count wraps. The start button then deals a board built
 * from these settings.
 */
package cold.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainMenuTest extends Host {
	void tapTimes(int times, int x, int y) throws Exception {
		for(int i = 0; i < times; i++) {
			tap(x, y);
		}
	}

	@Test
	public void settingsChangeWithinTheirRangesAndStartABoard() throws Exception {
		start();
		tap(175, 370);
		waitFor(MainMenu.class);
		// Changed before leaving, so that reopening shows whether setup resets it to 8.
		Assets.gridSize = 7;
		back();
		waitFor(MenuScreen.class);
		tap(175, 370);
		waitFor(MainMenu.class);
		// setup resets both settings
		assertEquals(8, Assets.gridSize);
		assertEquals(5, Assets.colorCount);

		// Three steps up from 5 stop at 6, and three steps down stop at 4.
		tapTimes(3, 300, 185);
		assertEquals(6, Assets.colorCount);
		tapTimes(3, 240, 185);
		assertEquals(4, Assets.colorCount);
		// Grid size stops at 9 going up and at 6 going down, although four steps from 9 would
		// otherwise reach 5.
		tapTimes(2, 300, 240);
		assertEquals(9, Assets.gridSize);
		tapTimes(4, 240, 235);
		assertEquals(6, Assets.gridSize);

		boolean option3 = Assets.colorUnlocked[3];
		tap(270, 285);
		assertNotEquals(option3, Assets.colorUnlocked[3]);
		tap(270, 285);
		assertEquals(option3, Assets.colorUnlocked[3]);

		Assets.spareCount = 7;
		// 7 steps to 8, and the next step wraps to 4.
		tap(270, 430);
		assertEquals(8, Assets.spareCount);
		tap(270, 430);
		assertEquals(4, Assets.spareCount);

		tap(235, 535);
		GameBoard board = waitFor(GameBoard.class);
		// Grid size 6 gives 6 columns of 7 blocks each, and every kind is below the colour count
		// of 4.
		assertEquals(6, board.columns.size());
		for(UnitGroup column : board.columns) {
			assertEquals(7, column.units.size());
			for(Block block : column.units) {
				assertTrue(block.kind < 4);
			}
		}
	}

	@Test
	public void theBackButtonReturnsToTheMainMenu() throws Exception {
		start();
		tap(175, 370);
		waitFor(MainMenu.class);
		tap(275, 35);
		waitFor(MenuScreen.class);
	}
}
