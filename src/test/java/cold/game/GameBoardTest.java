/*
 * Drives free play on a real GameBoard through screen taps and checks its rules: scoring, move
 * counts, specials, the end phase, the stored best and leaving the board. Helpers rig the grid
 * into known layouts, recount groups by flood fill and pick moves; settle waits on the board's
 * flags, and the shared field board is replaced whenever a test reaches a new GameBoard.
 */
package cold.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import cold.framework.CountingSound;
import java.util.ArrayList;
import org.junit.Test;

public class GameBoardTest extends Host {
	GameBoard board;

	/**
	 * Two fixed screen points: the first reaches MainMenu, the second opens the GameBoard stored
	 * in board.
	 */
	void startFreePlay() throws Exception {
		start();
		tap(175, 370);
		waitFor(MainMenu.class);
		tap(235, 535);
		board = waitFor(GameBoard.class);
		settle();
	}

	Block cell(int col, int row) {
		return board.columns.get(col).units.get(row);
	}

	/**
	 * Waits until nothing moves, resolves or waits for a recount.
	 */
	void settle() throws Exception {
		// t rises by 16 per frames call, so the wait ends after at most 313 calls if a flag never
		// clears.
		for(int t = 0; t < 5000 && (board.hasFlashing || board.pendingResolve || board.needsRecount || board.resolving
				|| board.recomputing || board.pendingSequences.size() > 0); t += 16) {
			frames(16);
		}
		frames(32);
	}

	void tapCell(int col, int row) throws Exception {
		tapCenter(cell(col, row).bounds);
		settle();
	}

	/**
	 * Every cell of kind 1 or 2 in a checkerboard, so no two touching cells match, then the lowest
	 * count cells of column 0 all of kind 0.
	 */
	void column0Group(int count) {
		for(int col = 0; col < Assets.gridSize; col++) {
			for(int row = 0; row < Assets.gridSizePlusOne; row++) {
				// (col + row) % 2 + 1 alternates 1 and 2, and touching cells differ by one in col
				// + row, so they never match: (0,0) is 1, (1,0) is 2.
				cell(col, row).kind = (col + row) % 2 + 1;
			}
		}
		// These kind 0 cells touch only kinds 1 and 2, so the group is exactly count cells; count
		// must not exceed gridSizePlusOne.
		for(int row = 0; row < count; row++) {
			cell(0, row).kind = 0;
		}
		// Recomputes after the direct edits so each block's stage matches the new kinds.
		board.recomputeGroups();
	}

	int kindsOnBoard(int kind) {
		int count = 0;
		for(UnitGroup column : board.columns) {
			for(Block block : column.units) {
				count += block.kind == kind ? 1 : 0;
			}
		}
		return count;
	}

	/**
	 * Taps the largest group of plain blocks, or a special when no group is left.
	 */
	void playOneMove() throws Exception {
		// bestSize starts at 1, so a plain block needs a group of two or more; if nothing
		// qualifies, cell(-1, -1) throws.
		int bestCol = -1, bestRow = -1, bestSize = 1;
		for(int col = 0; col < board.columns.size(); col++) {
			for(int row = 0; row < board.columns.get(col).units.size(); row++) {
				Block block = cell(col, row);
				// && binds before ||: a special is taken only while no group is found, and a
				// larger group replaces it; stages 3, special, 5 pick the 5.
				if(block.kind > 5 && bestSize == 1 || block.kind < 6 && block.stage > bestSize) {
					bestCol = col;
					bestRow = row;
					bestSize = block.kind > 5 ? 1 : block.stage;
				}
			}
		}
		tapCell(bestCol, bestRow);
	}

	@Test
	public void aGamePlayedToItsEndSavesTheBestScoreAsTheNextGoal() throws Exception {
		startFreePlay();
		assertFalse(board.showIntro);
		assertEquals(0, board.goalScore);
		Assets.highsSound = new CountingSound();
		for(int moves = 0; board.movesLeft > 0 && moves < 80; moves++) {
			playOneMove();
		}
		assertEquals(0, board.movesLeft);
		for(int t = 0; t < 10000 && !board.bonusUnlocked; t += 100) {
			frames(100);
		}
		assertTrue(board.timeUp && board.inEndPhase && board.bonusUnlocked);
		assertTrue(board.score > 0);
		assertTrue(board.newRecord);
		assertEquals(1, ((CountingSound) Assets.highsSound).plays);
		assertEquals(board.score, board.loadInt(board.getScoreKey()));
		int best = board.score;

		// try again: the best is the goal, shown on the intro panel until OK
		tap(247, 315);
		GameBoard next = waitFor(GameBoard.class);
		assertNotSame(board, next);
		board = next;
		assertEquals(best, board.goalScore);
		assertTrue(board.showIntro);
		tap(170, 310);
		assertFalse(board.showIntro);

		// a new start of the activity keeps the best
		board.stop();
		start();
		tap(175, 370);
		waitFor(MainMenu.class);
		tap(235, 535);
		assertEquals(best, waitFor(GameBoard.class).goalScore);
	}

	int groupSize(int col, int row, boolean[][] seen) {
		// seen makes each cell count once and ends the recursion; three kind 0 cells in column 0
		// give 1 + 1 + 1 = 3.
		if(seen[col][row]) {
			return 0;
		}
		seen[col][row] = true;
		int size = 1;
		int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		for(int[] step : steps) {
			int c = col + step[0], r = row + step[1];
			if(c >= 0 && c < Assets.gridSize && r >= 0 && r < Assets.gridSizePlusOne && cell(c, r).kind == cell(col, row).kind) {
				size += groupSize(c, r, seen);
			}
		}
		return size;
	}

	@Test
	public void everyBlockKnowsTheSizeOfItsGroup() throws Exception {
		startFreePlay();
		board.stop();
		for(int col = 0; col < Assets.gridSize; col++) {
			for(int row = 0; row < Assets.gridSizePlusOne; row++) {
				assertEquals(groupSize(col, row, new boolean[Assets.gridSize][Assets.gridSizePlusOne]), cell(col, row).stage);
			}
		}
	}

	@Test
	public void aGroupIsRemovedScoredAndRefilledForOneMove() throws Exception {
		startFreePlay();
		column0Group(3);
		ArrayList<Integer> ids = new ArrayList<>();
		for(int row = 0; row < 3; row++) {
			ids.add(cell(0, row).id);
		}
		tapCell(1, 0);
		// Cell (1,0) is kind 2 with no matching neighbour, so its tap changes nothing.
		assertEquals("a single block is no move", 50, board.movesLeft);
		tapCell(0, 1);
		assertEquals(3 * 2, board.score);
		assertEquals(49, board.movesLeft);
		for(UnitGroup column : board.columns) {
			assertEquals(Assets.gridSizePlusOne, column.units.size());
			for(Block block : column.units) {
				assertFalse(ids.contains(block.id));
				assertTrue(block.kind < Assets.colorCount);
			}
		}
	}

	@Test
	public void largeGroupsLeaveSpecialsThatFireWhenTapped() throws Exception {
		startFreePlay();
		// Group size to the kind left behind: 6 gives 6, 7 and 8 give 7, 9 gives 8; the tapped
		// block keeps its id.
		int[][] sizeToKind = {{6, 6}, {7, 7}, {8, 7}, {9, 8}};
		for(int[] pair : sizeToKind) {
			column0Group(pair[0]);
			int id = cell(0, 0).id;
			tapCell(0, 0);
			assertEquals(pair[1], cell(0, 0).kind);
			assertEquals(id, cell(0, 0).id);
			assertEquals(Assets.gridSizePlusOne, board.columns.get(0).units.size());
		}
		int score = board.score, moves = board.movesLeft;
		tapCenter(cell(0, 0).bounds);
		// Without settle the special is still resolving, so the next tap lands while it plays.
		assertTrue(board.pendingResolve);
		tap(180, 120);
		settle();
		assertEquals(0, kindsOnBoard(8));
		assertTrue(board.score > score);
		assertEquals("a tap while the special plays is no move", moves - 1, board.movesLeft);
	}

	void playOutLastMove() throws Exception {
		// One move left makes the size-2 group the last move; the kind 7 planted at (3,3) must
		// fire afterwards.
		board.movesLeft = 1;
		column0Group(2);
		cell(3, 3).kind = 7;
		tapCell(0, 0);
		for(int t = 0; t < 10000 && !board.bonusUnlocked; t += 100) {
			frames(100);
		}
		assertTrue(board.timeUp && board.bonusUnlocked);
		assertEquals("the special left fires when moves run out", 0, kindsOnBoard(7));
	}

	@Test
	public void aLowerScoreKeepsTheStoredBestAndBackLeavesTheEndPanel() throws Exception {
		start();
		// With 100000 stored the board opens on its intro, and the stored value must outlast a
		// lower score.
		screen().saveInt(Assets.saveDataKey, 100000);
		tap(175, 370);
		waitFor(MainMenu.class);
		tap(235, 535);
		board = waitFor(GameBoard.class);
		assertTrue(board.showIntro);
		tap(170, 310);
		Assets.highsSound = new CountingSound();
		playOutLastMove();
		assertFalse(board.newRecord);
		assertEquals(0, ((CountingSound) Assets.highsSound).plays);
		assertEquals(100000, board.loadInt(board.getScoreKey()));
		tap(100, 315);
		waitFor(MenuScreen.class);
	}

	@Test
	public void restartMenuAndTheBackKeyLeaveTheBoard() throws Exception {
		startFreePlay();
		GameBoard first = board;
		// (80,35) restarts into a new board and (275,35) goes to the menu; the board left behind
		// is no longer ready.
		tap(80, 35);
		board = waitFor(GameBoard.class);
		assertNotSame(first, board);
		assertFalse(first.ready);
		tap(275, 35);
		waitFor(MenuScreen.class);
		assertFalse(board.ready);
		startFreePlay();
		back();
		waitFor(MenuScreen.class);
		assertFalse(board.ready);
	}
}
