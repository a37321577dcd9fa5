/*
 * Drives the level screen through the real activity under Robolectric. openLevel stores a
 * last-playable value, opens the level list from the menu, taps the level's tile and then the
 * panel button, and settle waits until the board's busy flags clear. Helpers rewrite block kinds
 * directly and call recomputeGroups before tapping, so a move's outcome is set by the test rather
 * than dealt. Tests check lives, colour limits, score, saved progress and best score, the end
 * panels, and leaving a level. Each test calls openLevel or start first, because that sets the
 * activity and the level field.
 */
package cold.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameScreenTest extends Host {
	GameScreen level;

	void openLevel(int number, int storedLevel) throws Exception {
		start();
		// Saved before the list button is tapped, so the list reads this value when it opens.
		screen().saveInt("cclevel", storedLevel);
		Assets.levelOffset = number;
		tap(175, 300);
		LevelSelectScreen list = waitFor(LevelSelectScreen.class);
		// Tiles sit four to a row, 80 apart, from (60, 130), shifted by the list's scroll; level 6
		// gives column 1 and row 1, so the tap is at (140, 210 + scrollY).
		tap(60 + (number - 1) % 4 * 80, 130 + (number - 1) / 4 * 80 + list.scrollY);
		tap(170, 310);
		level = waitFor(GameScreen.class);
		settle();
	}

	LevelBlock cell(int col, int row) {
		return level.columns.get(col).blocks.get(row);
	}

	void settle() throws Exception {
		// Polls in 16 ms frames for at most 5000 ms while any animation, turn, update or pending
		// turn is active. The two frames after the loop always run, even when the board was
		// already idle.
		for(int t = 0; t < 5000 && (level.stillMoving || level.turnRunning || level.updating || level.stillMovingFlag
				|| level.pendingTurns.size() > 0 || level.busy); t += 16) {
			frames(16);
		}
		frames(32);
	}

	void tapCell(int col, int row) throws Exception {
		tapCenter(cell(col, row).bounds);
		settle();
	}

	/**
	 * Taps the first group of two or more plain blocks; false when there is none.
	 */
	boolean playOneMove() throws Exception {
		// Scans column by column from index 0 upward and stops at the first match, so at most one
		// move is made.
		for(int col = 0; col < level.columns.size(); col++) {
			for(int row = 0; row < level.columns.get(col).blocks.size(); row++) {
				if(cell(col, row).kind < 6 && cell(col, row).stage > 1) {
					tapCell(col, row);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Makes the whole board one colour and taps it: one move that pops every block but the tapped
	 * one, which stays as a special.
	 */
	void popBoardAs(int kind) throws Exception {
		for(BlockColumn column : level.columns) {
			for(LevelBlock block : column.blocks) {
				block.kind = kind;
			}
		}
		// Groups must be rebuilt after kinds are changed directly; otherwise the tap acts on the
		// old grouping.
		level.recomputeGroups();
		tapCell(0, 0);
	}

	void waitForEndPanel() throws Exception {
		// Waits up to 20 s for the end phase with either the won flag (bonusUnlocked) or the lost
		// flag (secondPhase). A timeout returns quietly, so the assertions that follow report the
		// failure.
		for(int t = 0; t < 20000 && !(level.inEndPhase && (level.bonusUnlocked || level.secondPhase)); t += 100) {
			frames(100);
		}
	}

	@Test
	public void levelOneCompletedUnlocksLevelTwoAndSavesItsBest() throws Exception {
		openLevel(1, 0);
		assertEquals(1, Assets.lastPlayableLevel);
		int lives = level.lives;
		assertTrue(playOneMove());
		assertTrue(playOneMove());
		// Each move costs exactly one life.
		assertEquals(lives - 2, level.lives);
		for(int target : Assets.levelTargets) {
			// Each pass clears the whole board in one target colour, which must bring that
			// colour's remaining limit to zero.
			popBoardAs(target);
			assertEquals(0, level.colorLimits[target]);
		}
		assertTrue(level.allClearedNow && level.targetReached);
		waitForEndPanel();
		assertTrue(level.levelWon && level.bonusUnlocked);
		assertEquals(2, level.loadInt("cclevel"));
		assertEquals(2, Assets.lastPlayableLevel);
		assertEquals(0, level.lives);
		assertEquals(level.totalScore, level.loadInt(Assets.highestKeys[0]));

		// next: the list shows level 2 playable, also after a new start
		tap(220, 315);
		waitFor(LevelSelectScreen.class);
		level.stop();
		start();
		tap(175, 300);
		LevelSelectScreen list = waitFor(LevelSelectScreen.class);
		assertEquals(2, Assets.lastPlayableLevel);
		// Level 2's tile by the same grid formula: column (2 - 1) % 4 = 1 gives x = 140, and row 0
		// gives y = 130.
		tap(140, 130 + list.scrollY);
		assertTrue(list.panelOpen);
		assertEquals(2, Assets.selectedLevel);
	}

	@Test
	public void replayingAnEarlierLevelKeepsTheUnlockAndAHigherBest() throws Exception {
		start();
		screen().saveInt(Assets.highestKeys[0], 100000);
		openLevel(1, 5);
		for(int target : Assets.levelTargets) {
			popBoardAs(target);
		}
		waitForEndPanel();
		assertTrue(level.bonusUnlocked);
		assertEquals(5, level.loadInt("cclevel"));
		assertEquals(100000, level.loadInt(Assets.highestKeys[0]));
	}

	@Test
	public void poppedColoursCountAgainstTheTargets() throws Exception {
		openLevel(1, 0);
		int target = Assets.levelTargets.get(0);
		int other = 3;
		assertFalse(Assets.levelTargets.contains(other));
		int limit = level.colorLimits[target];
		for(BlockColumn column : level.columns) {
			for(LevelBlock block : column.blocks) {
				block.kind = other;
			}
		}
		// Only the three lowest cells of column 0 get the target colour, so the first tap pops
		// exactly three target blocks, for a score of 6.
		for(int row = 0; row < 3; row++) {
			cell(0, row).kind = target;
		}
		cell(1, 0).kind = 5;
		level.recomputeGroups();
		tapCell(0, 0);
		assertEquals(limit - 3, level.colorLimits[target]);
		assertEquals(3, level.popCounts[target]);
		assertEquals(6, level.totalScore);
		// Column 2 is in the large group of the other colour; popping more than 30 of them still
		// leaves its limit at zero rather than below.
		tapCell(2, 0);
		assertEquals(0, level.colorLimits[other]);
		assertTrue(level.popCounts[other] > 30);
		assertEquals(limit - 3, level.colorLimits[target]);
		assertFalse(level.allClearedNow);
	}

	@Test
	public void noLivesLeftShowsTheFailPanelAndItsButtonsWork() throws Exception {
		openLevel(1, 0);
		level.lives = 1;
		assertTrue(playOneMove());
		waitForEndPanel();
		assertTrue(level.levelLost && level.secondPhase);
		assertFalse(level.stageComplete);

		// try again: the same level with its goal panel, closed by OK
		tap(247, 315);
		GameScreen again = waitFor(GameScreen.class);
		assertNotSame(level, again);
		level = again;
		assertTrue(level.tutorial);
		tap(170, 310);
		assertFalse(level.tutorial);

		level.lives = 1;
		assertTrue(playOneMove());
		waitForEndPanel();
		tap(100, 315);
		waitFor(LevelSelectScreen.class);
	}

	@Test
	public void restartMenuAndTheBackKeyLeaveTheLevel() throws Exception {
		openLevel(1, 0);
		GameScreen first = level;
		tap(80, 35);
		level = waitFor(GameScreen.class);
		assertNotSame(first, level);
		assertFalse(first.initialized);
		tap(275, 35);
		waitFor(MenuScreen.class);
		assertFalse(level.initialized);
		openLevel(1, 0);
		back();
		waitFor(MenuScreen.class);
		assertFalse(level.initialized);
	}

	@Test
	public void aTapWhileASpecialPlaysCostsNoLife() throws Exception {
		openLevel(1, 0);
		int lives = level.lives;
		// Kind 7 places a special at (0, 0). The second tap lands while its turn is still running,
		// and only the first tap may cost a life.
		cell(0, 0).kind = 7;
		level.recomputeGroups();
		tapCenter(cell(0, 0).bounds);
		assertTrue(level.turnRunning);
		tap(180, 120);
		settle();
		assertEquals(lives - 1, level.lives);
	}

	@Test
	public void theBoardIsDealtFromTheDigitTables() throws Exception {
		openLevel(1, 0);
		// The layout table index is levelTime - 1. Each column's cells read the next digits of
		// that table's string in order, with digit '1' giving kind 0.
		int table = level.levelTime - 1;
		assertEquals(UnitTable.unitStats[0].values[0] - 1, table);
		int digit = 0;
		for(int col = 0; col < Assets.gridSize; col++) {
			for(int row = 0; row < Assets.gridSizePlusOne; row++) {
				assertEquals(EncodedTables.layoutDigits[table].charAt(digit++) - '1', cell(col, row).kind);
			}
		}
		assertEquals(table * 200, level.bubbleSeed);
		// The highest dealt id marks where refilled blocks start, since new blocks get larger ids.
		int topId = 0;
		for(BlockColumn column : level.columns) {
			for(LevelBlock block : column.blocks) {
				topId = Math.max(topId, block.id);
			}
		}
		assertTrue(playOneMove());
		// refills take the next digits of randomDigits, the row being seed / 100
		assertTrue(level.bubbleSeed >= table * 200 + 2);
		int expected = EncodedTables.randomDigits[table * 2].charAt(0) - '1';
		for(BlockColumn column : level.columns) {
			for(int row = 0; row < column.blocks.size(); row++) {
				if(column.blocks.get(row).id > topId) {
					assertEquals(expected, column.blocks.get(row).kind);
					return;
				}
			}
		}
		throw new AssertionError("no refilled block");
	}

	@Test
	public void everyLevelSetsUp() throws Exception {
		start();
		// Sets up each of the 150 levels directly, without the UI; the column count must equal
		// values[6] of that level's stats row.
		for(int number = 1; number <= 150; number++) {
			Assets.selectedLevel = number;
			GameScreen screen = new GameScreen();
			screen.setup();
			screen.stop();
			assertEquals(UnitTable.unitStats[number - 1].values[6], screen.columns.size());
		}
	}
}
