/*
 * Runs one play session of a tile-clearing board: a list of column groups holds the cells, pointer
 * input selects a same-kind group or fires a special cell, and a per-frame update plays delayed
 * effects, cascades and the end-of-game sequence. onPointerDown resets the per-move flags and lets
 * processPending turn special cells (kinds 6, 7 and 8) into queued clear sequences. onPointerUp
 * either resolves the move at once or starts that queue, and updateFrame waits a fixed number of
 * frames before handing each queued sequence to resolveTurn. The move state lives in shared fields
 * such as the cursor cell, targetKind, visitedIds, pendingCheckpoints and the parallel pending
 * lists, so these methods rely on running in that order. recomputeGroups refreshes every cell's
 * group size once the board settles, and render draws the board, overlays and a side panel of
 * counters from the same fields.
 */
package cold.game;

import cold.framework.Bitmap;
import cold.framework.Button;
import cold.framework.Canvas;
import cold.framework.InputEvent;
import cold.framework.Paint;
import cold.framework.Screen;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class GameBoard extends Screen {
	boolean ready, dimmed, overlayVisible, bonusUnlocked;
	int cellSize, targetX, targetY, pointerX, pointerY, savedMode, clearedCount;
	/**
	 * Special cells waiting to fire, oldest first. processPending takes the head and recurses
	 * until the list is empty, and updateFrame uses a non-empty list after the last move to start
	 * another cascade.
	 */
	ArrayList<Particle> pendingCheckpoints;
	ArrayList<Integer> visitedIds, scoreDigits, movesDigits, targetDigits, stageDigits;
	boolean newRecord, inEndPhase, fslose;
	int displayMode;
	/**
	 * pendingResolve is true while a queued clear sequence waits out its step delay in
	 * updateFrame. While it is set, board input is ignored and unit updates pause.
	 */
	boolean pendingResolve, comboPending, chainResolved, animating, hasFlashing;
	ArrayList<Integer> frozenRows, prevLevels, prevTimers, prevTargets, historyStages, historyBubbles;
	/**
	 * Clear sequences waiting to play, each a list of cell ids. pendingModes, pendingX and
	 * pendingY are parallel lists: processPending pushes to all four together and popNextSequence
	 * removes index 0 from all four together.
	 */
	ArrayList<ArrayList<Integer>> pendingSequences;
	/**
	 * newlyFreed collects the ids marked landed by the current effect; processPending starts a
	 * fresh list on each call and queues it as one sequence when it is not empty.
	 */
	ArrayList<Integer> newlyFreed, pendingModes, pendingX, pendingY;
	/**
	 * Offset from the touched cell to the neighbouring special picked by trackBestCombo;
	 * onPointerDown resets it to (0, 0) at the start of each move.
	 */
	Point cursor;
	/**
	 * toCell is the cell that animateCursor slides toward fromCell; render draws it on top during
	 * the first step of a resolve, and updateFrame replaces it with a fresh Block when the step
	 * ends.
	 */
	Block fromCell, toCell;
	boolean blinkOn, bombQueued, bombReady, dropping, stepping, animatingMove, goalReached, targetReached, levelEnded, bonusShown;
	/**
	 * columnHeights[n] tallies how many columns hold n cells (resolveTurn adds, onPointerDown
	 * clears), and columnLimits[i] is 10 minus the running total of tallies up to i.
	 */
	int[] columnHeights, columnLimits;
	boolean extraEnabled, specialLevel;
	/**
	 * Column copies made by snapshotState, newest first.
	 */
	ArrayList<ArrayList<UnitGroup>> boardHistory;
	ArrayList<Integer> scoreHistory, shuffledColors;
	boolean showPreview, loopFlag;
	Selector menuButton, restartButton, okButton, nextButton, tryButton, backButton;
	int releasedId;
	boolean pendingDrop;
	/**
	 * One UnitGroup per column; cell (x, y) is columns.get(x).units.get(y). traceChain, floodStep
	 * and spreadOutward check a column's units.size() before reading from it.
	 */
	ArrayList<UnitGroup> columns;
	int cursorCol, cursorRow, currentId, spawnCol, spawnRow;
	boolean vertical;
	int targetKind, selectedKind;
	/**
	 * Cell ids gathered by traceChain for the current selection.
	 */
	ArrayList<Integer> selectedIds;
	/**
	 * Side branches traceChain still has to walk, each stored with the direction it was entered
	 * from.
	 */
	ArrayList<Node> moveQueue;
	ScoreDisplay meter;
	Button buttonLeft, buttonRight, buttonUp, buttonDown;
	ArrayList<Node> frontier;
	/**
	 * Scratch state for recomputeGroups; floodKind is the kind being filled and floodCount the
	 * group size found so far.
	 */
	ArrayList<Integer> floodX, floodY, floodPendingX, floodPendingY;
	int floodKind, floodCount, lastMoveScore;
	boolean needsRecount, recomputing, chainDone, resolving;
	ArrayList<Particle> tableRows;
	ArrayList<Point> historyPositions;

	int createdCount = 0, pendingSeconds = 80, timerCounter = 0, sideOffset = 0, historyOffset = 0, footerY = 660;
	int displayScore = 0, bonusCount = 0, blinkTicks = 0, bombRadius = 0;
	boolean needsRefresh = true, firstFrame = true;
	int stepTicks = 0, bestBonus = 0, movesMade = 0, movesLeft = 0, moveCount = 0, endTicks = 0;
	boolean paused = false, cascadeMode = false, comboFired = false;
	int nextId = 0, addScore = 0, bestScore = 0, removedCount = 0;
	int lostCount = 0, waitTicks = 0, lossCount = 0, blinkFrame = 0, startVariant = 0;
	/**
	 * scoreCounts[k] counts cells of kind k converted by applyEffect; remainingCounts[k] is what
	 * is still needed, floored at zero, and resolveTurn sets goalReached once all ten entries are
	 * zero.
	 */
	int[] scoreCounts = new int[10];
	int[] remainingCounts = new int[10];
	Random random = new Random();
	boolean boardActive = true, skipSound = false;
	/**
	 * lastDir is the direction traceChain entered the current cell from and blocks stepping
	 * straight back; nextDir is the single direction chosen to continue.
	 */
	String lastDir = "", nextDir = "";
	int comboCount = 0, chainCount = 0, score = 0, goalScore = 0, snapshotCount = 0, blackAlpha = 0;
	/**
	 * Picks startVariant, the background index 0 to 3 that render uses when Assets.spareCount is
	 * 4.
	 */
	Random shuffleRandom = new Random();

	Paint fontHeading, fontDigits, fontShadow, fontText, fontSmall;
	boolean showIntro;

	/**
	 * loadImages runs first because it sets the Assets sizes, such as cellSize and
	 * gridSizePlusOne, that setup reads later. Assets.pendingIntro is cleared once read, so a
	 * later board does not show the intro again unless it is set anew.
	 */
	public GameBoard() {
		loadImages();
		Canvas canvas = app.getCanvas();
		canvas.clear(-16777216);
		fontHeading = canvas.createPaint(18, -256);
		fontDigits = canvas.createPaint(18, -16777216);
		fontShadow = canvas.createPaint(20, -16777216);
		fontText = canvas.createPaint(18, -1);
		fontSmall = canvas.createPaint(14, -1);
		if (Assets.pendingIntro) {
			showIntro = true;
			Assets.pendingIntro = false;
		}
	}

	@Override
	public void goToNextScreen() {
		// ready is cleared before the screen is replaced, so the thread started in setup stops
		// driving this board.
		stop();
		app.setScreen(new MenuScreen());
	}

	/**
	 * Ends the GameThread loop.
	 */
	void stop() {
		ready = false;
	}

	/**
	 * The key under which the best free-play score is stored.
	 */
	String getScoreKey() {
		return Assets.saveDataKey;
	}

	@Override
	public void setup() {

		// Each of the four button rows holds 12 buttons spaced 40 pixels apart from y 200, so
		// index 3 sits at y 320; entries 10 and 11 are then moved to fixed positions below.
		for (int i = 0; i < 12; i++) {
			buttonRowA[i] = new Button(383, i * 40 + 200, 30, 30);

			buttonRowB[i] = new Button(418, i * 40 + 200, 30, 30);

			buttonRowC[i] = new Button(450, i * 40 + 200, 30, 30);

			buttonRowD[i] = new Button(482, i * 40 + 200, 30, 30);
		}
		buttonRowA[10] = new Button(1033, 230, 30, 30);

		buttonRowB[10] = new Button(533, 230, 30, 30);

		buttonRowC[10] = new Button(565, 230, 30, 30);

		buttonRowD[10] = new Button(597, 230, 30, 30);

		buttonRowA[11] = new Button(1033, 430, 30, 30);

		buttonRowB[11] = new Button(533, 430, 30, 30);

		buttonRowC[11] = new Button(565, 430, 30, 30);

		buttonRowD[11] = new Button(597, 430, 30, 30);

		resetButton = new Button(565, 170, 30, 30);

		helpButton = new Button(629, 430, 30, 30);

		saveButton = new Button(550, 520, 80, 40);

		// fromCell and toCell start as placeholder blocks; animateCursor swaps in real board cells
		// on its first frame after needsRefresh.
		fromCell = new Block(this, 0, 0, 400, 0, 0);

		toCell = new Block(this, 0, 0, 400, 0, 0);

		pendingCheckpoints = new ArrayList<Particle>();

		visitedIds = new ArrayList<Integer>();

		scoreDigits = new ArrayList<Integer>();

		movesDigits = new ArrayList<Integer>();

		targetDigits = new ArrayList<Integer>();

		stageDigits = new ArrayList<Integer>();

		pendingSequences = new ArrayList<ArrayList<Integer>>();

		pendingModes = new ArrayList<Integer>();

		pendingX = new ArrayList<Integer>();

		pendingY = new ArrayList<Integer>();

		newlyFreed = new ArrayList<Integer>();

		prevLevels = new ArrayList<Integer>();

		prevTimers = new ArrayList<Integer>();

		frozenRows = new ArrayList<Integer>();

		prevTargets = new ArrayList<Integer>();

		historyStages = new ArrayList<Integer>();

		historyPositions = new ArrayList<Point>();

		historyBubbles = new ArrayList<Integer>();

		tableRows = new ArrayList<Particle>();

		frontier = new ArrayList<Node>();

		floodX = new ArrayList<Integer>();

		floodY = new ArrayList<Integer>();

		floodPendingX = new ArrayList<Integer>();

		floodPendingY = new ArrayList<Integer>();

		cursor = new Point(this, 0, 0);

		// render covers the board with a filled rectangle while musicEnabled is set, so it is
		// cleared before play starts.
		Assets.musicEnabled = false;
		for (int i = 0; i < 10; i++) {
			scoreCounts[i] = 0;
			remainingCounts[i] = 0;
		}
		// A random permutation of the values 0 to 5.
		shuffledColors = new ArrayList<Integer>();
		for (int i = 0; i < 6; i++) {
			shuffledColors.add(i);
		}
		Collections.shuffle(shuffledColors);

		// The first column's position; loadImages derives the same value as its top.
		int y = 355;
		if (Assets.gridSize < 7) {
			y = 330;
		}

		y -= Assets.cellSize;

		// Length gridSizePlusOne + 1 so columnHeights can be indexed by any column length from 0
		// up to gridSizePlusOne.
		columnHeights = new int[Assets.gridSizePlusOne + 1];
		columnLimits = new int[Assets.gridSizePlusOne + 1];
		startVariant = shuffleRandom.nextInt(4);
		restartButton = new Selector(this, 1, Assets.resultMenuTopLeft, Assets.resultMenuTopRight);
		restartButton.setBounds(18, 15);
		menuButton = new Selector(this, 2, Assets.resultMenuBottomLeft, Assets.resultMenuBottomRight);
		menuButton.setBounds(210, 15);
		okButton = new Selector(this, 3, Assets.okButton, Assets.okButtonPressed);
		okButton.setBounds(100, 285);
		nextButton = new Selector(this, 4, Assets.nextButton, Assets.nextButtonPressed);
		nextButton.setBounds(150, 290);
		tryButton = new Selector(this, 5, Assets.tryButton, Assets.tryButtonPressed);
		tryButton.setBounds(190, 290);
		backButton = new Selector(this, 6, Assets.backButton, Assets.backButtonPressed);
		backButton.setBounds(45, 290);
		// extraEnabled lets resolveTurn call transferUnits on each column after a move.
		extraEnabled = Assets.colorUnlocked[2];
		if (Assets.colorUnlocked[2] && Assets.colorCount == 4) {
			specialLevel = true;
		}
		buttonLeft = new Button(52, 340, 120, 40);
		buttonRight = new Button(185, 340, 120, 40);
		buttonUp = new Button(312, 572, 48, 28);
		buttonDown = new Button(0, 572, 48, 28);
		// Starting tallies: the last slot is preset to 10 and each columnLimits entry below it
		// starts at 10 until resolveTurn recomputes them.
		columnHeights[Assets.gridSizePlusOne] = 10;
		for (int i = 0; i < Assets.gridSizePlusOne; i++) {
			columnLimits[i] = 10;
		}
		// bestScore and goalScore both load from the same key, so the stored best is also the
		// score to reach, and a non-zero value opens the intro panel.
		bestScore = loadInt(getScoreKey());

		columns = new ArrayList<UnitGroup>();
		selectedIds = new ArrayList<Integer>();
		moveQueue = new ArrayList<Node>();
		boardHistory = new ArrayList<ArrayList<UnitGroup>>();
		scoreHistory = new ArrayList<Integer>();
		// Columns are placed from y in steps of cellSize: with gridSize 8 and cellSize 43 the
		// first column gets 312 and the last 312 - 7 * 43 = 11, which equals Assets.gridStartY
		// from loadImages.
		for (int column = 0; column < Assets.gridSize; column++) {
			columns.add(new UnitGroup(this, y, column));
			y -= Assets.cellSize;
		}
		meter = new ScoreDisplay(this);
		cellSize = Assets.cellSize;
		fillDigits(0, scoreDigits);
		fillDigits(Assets.selectedLevel, stageDigits);
		movesLeft = 50;
		goalScore = loadInt(getScoreKey());
		if (goalScore > 0) {
			showIntro = true;
		}
		fillDigits(movesLeft, movesDigits);
		fillDigits(goalScore, targetDigits);

		// Targets and bonuses are emptied, so the target panels in render draw nothing and
		// bonusCount is 0.
		Assets.levelTargets.clear();
		Assets.levelBonuses.clear();
		bonusCount = Assets.levelBonuses.size();

		// The first snapshot holds the starting board; group sizes are filled in next, and ready
		// is set before the thread starts so its loop sees it true.
		snapshotState();

		recomputeGroups();
		ready = true;

		new GameThread(this).start();
	}

	@Override
	public void pause() {

	}

	@Override
	public void onPointerUp(InputEvent event) {

		// Button press, drag and release are split across onPointerDown, onPointerMove and onPointerUp, each
		// behind the same state gates.
		if (!showIntro)
			needsRecount = true;
		if (showIntro)
			okButton.release(event);

		if (timeUp && inEndPhase && bonusUnlocked) {
			tryButton.release(event);
			backButton.release(event);
		}

		// boardInput is taken before this release is handled, so a release that sets
		// pendingResolve below still costs a move.
		boolean boardInput = !pendingResolve && !timeUp && !levelEnded && !showIntro && !dimmed && movesLeft > 0;
		if (boardInput) {

			// In cascadeMode the board is snapshotted and the first queued sequence is handed to
			// updateFrame, or, with a deferred effect waiting, pendingResolve is set so
			// updateFrame applies that effect first. Otherwise resolveTurn clears the selection
			// right away.
			if (cascadeMode) {
				snapshotState();
				if (!bombQueued) {
					for (int i = 0; i < columns.size(); i++) {
						columns.get(i).resetSelection();
					}
				}
				if (pendingDrop) {
					if (!bombQueued) {
						popNextSequence();
					} else {
						pendingResolve = true;
					}
				}
			} else {
				resolveTurn();
				// Group sizes are recomputed here only when neither resolveTurn nor
				// recomputeGroups is already running, since both walk the shared columns.
				if (!resolving && !recomputing) {
					recomputeGroups();
					needsRecount = false;
				}
			}

			restartButton.release(event);

			menuButton.release(event);
		}

		// Each qualifying release on the board costs one from movesLeft, which is shown as the
		// moves-left digits. movesMade is not counted while dimmed.
		if (boardInput && ((comboCount > 1) || (pendingResolve))) {
			if (!dimmed)
				movesMade++;
			movesLeft--;
			fillDigits(movesLeft, movesDigits);
		}
		// The score meter follows each release position.
		meter.setPosition(event);

	}

	boolean timeUp;

	public void updateFrame() {

		// While 1 to 5 moves remain, blinkFrame cycles 0 to 14; render divides it by 3 to pick
		// ring image 0 to 4.
		if ((movesLeft <= 5) && (movesLeft > 0)) {
			if (blinkFrame < 14)
				blinkFrame++;
			else
				blinkFrame = 0;
		}
		if (animating && animatingMove)
			animateCursor();

		// hasFlashing is cleared once no column reports queued units; this method only ever turns
		// it from true to false.
		if (hasFlashing) {
			boolean hasFlash = false;
			for (int i = 0; i < columns.size(); i++) {

				if (columns.get(i).anyQueued()) {
					hasFlash = true;
					break;
				}

			}

			hasFlashing = hasFlash;
		}
		// blinkOn stays off for about 121 frames and on for about 20: the frame that switches it
		// on also runs the on branch, so its count restarts at 1.
		if (!blinkOn) {
			blinkTicks++;
			if (blinkTicks > 120) {
				blinkTicks = 0;
				blinkOn = true;
			}
		}
		if (blinkOn) {
			blinkTicks++;
			if (blinkTicks > 20) {
				blinkTicks = 0;
				blinkOn = false;
			}
		}
		// A queued sequence waits while stepTicks counts 0 to 21 and resolves on the next frame. A
		// deferred effect from queueEffect is applied first, then processPending fires any
		// specials it queued, then resolveTurn runs on the marked cells.
		if (pendingResolve) {
			animating = true;

			if (stepTicks < 22) {
				stepTicks++;
			} else {
				if (dropping) {
					dropping = false;
				}
				if (bombQueued) {
					applyEffect(bombRadius);
					bombQueued = false;
					processPending();
					for (int i = 0; i < columns.size(); i++) {
						columns.get(i).resetSelection();
					}
				}
				stepTicks = 0;
				pendingResolve = false;
				toCell = new Block(this, 0, 0, 400, 0, 0);
				resolveTurn();
				animating = false;
				firstFrame = false;
			}

		}
		// After the last move and once nothing flashes, finishMoves queues the specials left on
		// the board once. While any remain they are fired through the same pendingResolve path
		// with bombQueued set, so processPending runs after the delay; when none remain, 60 more
		// frames pass before timeUp.
		if (movesLeft <= 0 && !timeUp && !hasFlashing) {
			if (!chainDone && !pendingResolve) {
				finishMoves();
				chainDone = true;
			}

			if (pendingCheckpoints.size() > 0 && chainDone) {
				comboCount = 0;
				chainCount = 0;
				pendingResolve = true;
				cascadeMode = true;
				bombQueued = true;

			} else {

				if (waitTicks < 60) {
					waitTicks++;
				} else {
					timeUp = true;
					inEndPhase = true;
				}
			}
		}

		// After endTicks passes 30 a higher score is saved; raising bestScore to it means the save
		// and sound happen once. At 60 the unlock sound plays once and the try and back buttons
		// start taking input.
		if (timeUp && inEndPhase) {
			if (endTicks > 30) {
				if (score > bestScore) {
					if (!newRecord)
						newRecord = true;
					Assets.highsSound.play();
					bestScore = score;
					saveInt(getScoreKey(), score);
				}
			}

			if (endTicks < 60) {
				endTicks++;
			} else {
				if (!bonusShown) {
					bonusShown = true;
					Assets.unlockSound.play();
				}
				if (!bonusUnlocked)
					bonusUnlocked = true;
			}
		}
		// Units animate only while no sequence is waiting to resolve.
		if (!pendingResolve) {
			for (int i = 0; i < columns.size(); i++) {
				for (int j = 0; j < columns.get(i).units.size(); j++) {

					columns.get(i).units.get(j).update();
				}
			}
		}
		// Group sizes are refreshed only when the board is idle: nothing flashing, no resolve or
		// recompute running and no queued sequence.
		if ((!hasFlashing) && (!pendingResolve) && (!resolving) && (needsRecount) && (pendingSequences.size() == 0) && !recomputing) {

			needsRecount = false;
			recomputeGroups();
		}
		if (Assets.colorUnlocked[4])
			meter.tick();

	}

	/**
	 * Finishes a move: removes the selected or landed cells, scores the move, updates the
	 * column-length tallies and each row's positions, then starts the next queued sequence if
	 * there is one. targetKind 11, set by processPending after a special fires, takes the removal
	 * branch even when fewer than two ids were selected.
	 */
	void resolveTurn() {
		resolving = true;

		if ((selectedIds.size() > 1) || (targetKind == 11)) {

			for (int i = 0; i < columns.size(); i++)
				columns.get(i).countSelected();
			if (comboCount > 1 && !cascadeMode) {
				snapshotState();
			}
			for (int i = 0; i < columns.size(); i++) {
				columns.get(i).removeSelected();
				columns.get(i).layoutUnits();
			}

			// goalReached is set once, the first time every remainingCounts entry is zero.
			boolean doneAll = false;
			if (!goalReached) {
				doneAll = true;
				for (int i = 0; i < 10; i++) {
					if (remainingCounts[i] != 0) {
						doneAll = false;
						break;
					}
				}
			}

			if (!goalReached)
				if (doneAll) {
					goalReached = true;

				}

		} else {

			// Fewer than two selected ids and no special fired: nothing is removed and the touched
			// cell's landed and dropped marks are undone.
			cellAt(cursorCol, cursorRow).landed = false;
			cellAt(cursorCol, cursorRow).dropped = false;
		}

		if (comboCount > 1 && Assets.colorUnlocked[3]) {

			if (!cascadeMode) {
				// One sound per extra link, so chainCount 4 plays it three times. In cascadeMode
				// the sound is chosen by displayMode - 6, so displayMode must be at least 6 there.
				for (int i = 0; i < chainCount - 1; i++) {
					Assets.pokeSound.play();
				}
			} else {
				Assets.effectSounds[displayMode - 6].play();
			}
		}

		// A group of 5 scores 5 * 4 = 20; in cascadeMode each counted cell scores 5, so 5 cells
		// score 25.
		lastMoveScore = 0;
		if (!cascadeMode)
			lastMoveScore = comboCount * (comboCount - 1);
		else {
			lastMoveScore = comboCount * 5;

		}
		score += lastMoveScore;
		if (lastMoveScore > 0) {

			meter.score = lastMoveScore;
			meter.show();
			if (!targetReached) {
				if (score >= goalScore) {
					targetReached = true;

				}
			}
		}

		fillDigits(score, scoreDigits);

		// Tally column lengths: three columns holding 8 cells add 3 to columnHeights[8]. If that
		// is the only non-zero tally, columnLimits[i] is 10 for i below 8 and 7 from 8 on.
		for (int i = 0; i < columns.size(); i++) {

			int y = columns.get(i).units.size();

			columnHeights[y]++;
		}
		int tableRowsUsed = 10;
		for (int i = 0; i < Assets.gridSizePlusOne; i++) {

			tableRowsUsed -= columnHeights[i];
			columnLimits[i] = tableRowsUsed;

		}

		// homeX numbers the columns that reach row i from the left: if columns 0, 2 and 3 have a
		// cell at row i, those cells get 0, 1 and 2.
		for (int i = 0; i < Assets.gridSizePlusOne; i++) {
			int homeCount = 0;
			for (int j = 0; j < columns.size(); j++) {
				if (columns.get(j).units.size() > i) {
					columns.get(j).units.get(i).homeX = homeCount;
					homeCount++;
				}

			}

		}
		for (int i = 0; i < columns.size(); i++) {
			if (extraEnabled)
				columns.get(i).transferUnits();
		}

		if (pendingDrop) {
			pendingDrop = false;
		}
		// Queued sequences play one per resolve; when none are left, stepping ends.
		if (pendingSequences.size() > 0) {
			popNextSequence();
		} else {
			stepping = false;

		}
		resolving = false;
	}

	/**
	 * Applies a deferred effect after the step delay. Modes 1 and 2 turn every cell of
	 * selectedKind into kind 6 (with a random flipped) or kind 7, queue each as a special, and
	 * move the count from remainingCounts to scoreCounts, flooring remaining at 0, so 3 remaining
	 * with 5 converted leaves 0. Mode 3 marks every cell not yet landed and adds it to newlyFreed.
	 * Other modes change only clearedCount.
	 */
	void applyEffect(int effectMode) {

		clearedCount = 0;
		if (effectMode == 1) {

			for (int i = 0; i < Assets.gridSize; i++) {
				for (int j = 0; j < Assets.gridSizePlusOne; j++) {
					if (cellAt(i, j).kind == selectedKind) {
						clearedCount++;
						cellAt(i, j).kind = 6;
						if (random.nextInt(2) == 1) {
							cellAt(i, j).flipped = true;
						} else {
							cellAt(i, j).flipped = false;
						}
						queueSpecial(i, j);

					}
				}
			}
			scoreCounts[selectedKind] += clearedCount;
			remainingCounts[selectedKind] -= clearedCount;
			if (remainingCounts[selectedKind] <= 0)
				remainingCounts[selectedKind] = 0;
			return;
		}
		if (effectMode == 2) {
			for (int i = 0; i < Assets.gridSize; i++) {
				for (int j = 0; j < Assets.gridSizePlusOne; j++) {
					if (cellAt(i, j).kind == selectedKind) {
						clearedCount++;
						cellAt(i, j).kind = 7;

						queueSpecial(i, j);

					}
				}
			}
			scoreCounts[selectedKind] += clearedCount;
			remainingCounts[selectedKind] -= clearedCount;
			if (remainingCounts[selectedKind] <= 0)
				remainingCounts[selectedKind] = 0;
			return;
		}
		if (effectMode == 3) {
			for (int i = 0; i < Assets.gridSize; i++) {
				for (int j = 0; j < Assets.gridSizePlusOne; j++) {
					if (!cellAt(i, j).landed) {
						cellAt(i, j).landed = true;
						newlyFreed.add(cellAt(i, j).id);
					}
				}
			}
		}
	}

	/**
	 * Radius 0 marks each not-yet-landed cell of selectedKind now, also as dropped during a chain.
	 * A positive radius is stored for updateFrame to pass to applyEffect after the step delay; a
	 * negative one does nothing.
	 */
	void queueEffect(int radius) {
		if (radius == 0) {
			for (int i = 0; i < Assets.gridSize; i++) {
				for (int j = 0; j < Assets.gridSizePlusOne; j++) {
					if (cellAt(i, j).kind == selectedKind && !cellAt(i, j).landed) {
						cellAt(i, j).landed = true;
						if (chainResolved)
							cellAt(i, j).dropped = true;
						newlyFreed.add(cellAt(i, j).id);
					}
				}
			}
			return;
		}
		// larger effects are applied after the step animation
		if (radius > 0) {
			bombQueued = true;
			bombReady = true;
			bombRadius = radius;
		}
	}

	/**
	 * Keeps the highest-kind special (kind above 5) among the touched cell's neighbours; a
	 * neighbour replaces the current pick only when its kind is larger, and its offset (dx, dy)
	 * goes into cursor. A kind 6 pick also copies its flipped into vertical, which spreadFromRow
	 * reads.
	 */
	void trackBestCombo(int x, int y, int dx, int dy) {
		if (cellAt(x, y).kind > 5) {
			if (cellAt(x, y).kind > bestBonus) {
				bestBonus = cellAt(x, y).kind;
				if (bestBonus == 6)
					vertical = cellAt(x, y).flipped;

				cursor.x = dx;

				cursor.y = dy;
			}

		}

	}

	/**
	 * queueSpecial skips cells that are not kind 6 to 8 and ids already in visitedIds;
	 * chainResolved makes the cascade that follows fire them without looking for combos.
	 */
	void finishMoves() {
		for (int i = 0; i < columns.size(); i++)
			for (int j = 0; j < columns.get(i).units.size(); j++)
				queueSpecial(i, j);

		chainResolved = true;
	}

	/**
	 * Fires the special at the cursor by targetKind: 6 clears a line, 7 a 3x3 square, 8 every cell
	 * of selectedKind. On the first firing of a move, expandSelection looks for an adjacent
	 * special and the pair decides the effect, e.g. 7 with 7 clears 5x5 and 6 with 8 defers a
	 * conversion. targetKind then becomes 11, the freed ids become one queued sequence tagged with
	 * nextEffect, and the next pendingCheckpoints entry fires by recursion with chainResolved set,
	 * so later links skip combos.
	 */
	void processPending() {
		// nextEffect keeps this 7 when kind 7 fires without a combo; other kinds overwrite it.
		int nextEffect = 7;
		comboFired = false;
		newlyFreed = new ArrayList<Integer>();

		if (targetKind == 6) {
			if (!visitedIds.contains(currentId)) {
				visitedIds.add(currentId);
				newlyFreed.add(currentId);

			}
			if (!chainResolved)
				expandSelection();
			int effectRadius;
			if (comboPending && !chainResolved) {
				// The neighbouring special found by expandSelection is marked landed and added to
				// visitedIds, so queueSpecial will not queue it to fire again on its own.
				int comboX = cursorCol + cursor.x, comboY = cursorRow + cursor.y;

				if (!cellAt(comboX, comboY).landed) {
					cellAt(comboX, comboY).landed = true;
					newlyFreed.add(cellAt(comboX, comboY).id);
					visitedIds.add(cellAt(comboX, comboY).id);
				}

				if (bestBonus == 6) {
					clearCross();
					nextEffect = 6;
					effectRadius = 0;
				} else if (bestBonus == 7) {
					spreadFromRow(1);
					nextEffect = 9;
					effectRadius = 1;
				} else if (bestBonus == 8) {
					// The deferred conversion targets cells whose kind equals the neighbouring
					// special's frame.
					selectedKind = cellAt(comboX, comboY).frame;
					queueEffect(1);
					effectRadius = 1;
					nextEffect = 8;
				} else {
					nextEffect = 6;
					effectRadius = 0;
				}

				comboPending = false;
				comboFired = true;

			} else {
				nextEffect = 6;
				effectRadius = 0;
			}

			if (!comboFired)
				spreadFromRow(effectRadius);
			targetKind = 11;
		} else if (targetKind == 7) {
			if (!visitedIds.contains(currentId)) {
				visitedIds.add(currentId);
				newlyFreed.add(currentId);

			}
			if (!chainResolved)
				expandSelection();
			int effectRadius;
			if (comboPending && !chainResolved) {
				int comboX = cursorCol + cursor.x, comboY = cursorRow + cursor.y;

				if (!cellAt(comboX, comboY).landed) {
					cellAt(comboX, comboY).landed = true;
					newlyFreed.add(cellAt(comboX, comboY).id);

					visitedIds.add(cellAt(comboX, comboY).id);
				}
				if (bestBonus == 6) {
					spreadFromRow(1);
					nextEffect = 9;
					effectRadius = 1;
				} else if (bestBonus == 7) {
					spreadOutward(1);
					nextEffect = 11;
					effectRadius = 1;
				} else if (bestBonus == 8) {
					effectRadius = 2;
					selectedKind = cellAt(comboX, comboY).frame;
					queueEffect(2);
					nextEffect = 8;

				} else {
					effectRadius = 0;
				}
				comboFired = true;
				comboPending = false;
			} else {
				effectRadius = 0;
			}

			if (!comboFired)
				spreadOutward(effectRadius);
			targetKind = 11;
		} else if (targetKind == 8) {

			if (!visitedIds.contains(currentId)) {
				visitedIds.add(currentId);

				newlyFreed.add(currentId);
			}

			// Makes sure the firing cell is in this sequence even when an earlier call already put
			// it in visitedIds.
			if (!newlyFreed.contains(currentId))
				newlyFreed.add(currentId);

			if (!chainResolved)
				expandSelection();
			int effectRadius;
			if (comboPending && !chainResolved) {
				int comboX = cursorCol + cursor.x, comboY = cursorRow + cursor.y;

				if (!cellAt(comboX, comboY).landed) {
					cellAt(comboX, comboY).landed = true;
					newlyFreed.add(cellAt(comboX, comboY).id);

					visitedIds.add(cellAt(comboX, comboY).id);
				}
				if (bestBonus == 6) {
					queueEffect(1);
					effectRadius = 1;
					nextEffect = 8;

				} else if (bestBonus == 7) {
					effectRadius = 2;
					queueEffect(2);
					nextEffect = 8;
				} else if (bestBonus == 8) {
					effectRadius = 3;
					nextEffect = 10;
					queueEffect(3);
				} else {
					effectRadius = 0;
					nextEffect = 8;
				}
				comboFired = true;
				comboPending = false;
			} else {
				effectRadius = 0;
				nextEffect = 8;
			}
			if (!comboFired)
				queueEffect(effectRadius);
			targetKind = 11;
		} else {
			nextEffect = 0;
		}
		// Sequences from kind 8 results play at the pointer position; all others at the cursor
		// cell's x and y.
		int x = cursorCol, y = cursorRow;
		if (newlyFreed.size() > 0) {
			pendingSequences.add(newlyFreed);
			pendingModes.add(nextEffect);
			if (nextEffect == 8) {
				pendingX.add(pointerX);
				pendingY.add(pointerY);
			} else {
				pendingX.add(cellAt(x, y).x);
				pendingY.add(cellAt(x, y).y);
			}
		}
		// Each call removes one checkpoint before recursing, so the chain ends once the list is
		// empty.
		if (pendingCheckpoints.size() > 0) {
			Particle p = pendingCheckpoints.get(0);
			cursorCol = p.x;
			cursorRow = p.y;
			targetKind = p.kind;
			displayMode = targetKind;
			currentId = p.id;
			vertical = p.flipped;
			selectedKind = p.frame;
			pendingCheckpoints.remove(0);
			chainResolved = true;
			processPending();
		}

	}

	// walks the chain of same-kind cells from (keyX, keyY), queueing side branches
	void traceChain(int keyX, int keyY) {

		nextDir = "";
		markVisited(keyX, keyY);
		selectedIds.add(cellId(keyX, keyY));
		boolean goAhead = false;
		// "up" means the next row index (keyY + 1) and "left" the next column (keyX + 1). The
		// first match in the order up, down, left, right is followed and later matches are queued;
		// lastDir blocks the direction the walk just came from.
		if (keyY < columns.get(keyX).units.size() - 1) {
			if (lastDir != "down") {
				if (cellKind(keyX, keyY + 1) == targetKind) {
					if (!(selectedIds.contains(cellId(keyX, keyY + 1)))) {
						nextDir = "up";
						goAhead = true;
					}
				}
			}
		}
		if (keyY > 0) {
			if (lastDir != "up") {
				if (cellKind(keyX, keyY - 1) == targetKind) {
					if (!(selectedIds.contains(cellId(keyX, keyY - 1)))) {
						if (!goAhead) {
							nextDir = "down";
							goAhead = true;
						} else {
							queueMove(keyX, keyY - 1, "down");
						}
					}
				}
			}
		}
		if (keyX < columns.size() - 1) {
			if (lastDir != "right") {
				if (columns.get(keyX + 1).units.size() > keyY) {
					if (cellKind(keyX + 1, keyY) == targetKind) {
						if (!(selectedIds.contains(cellId(keyX + 1, keyY)))) {
							if (!goAhead) {
								nextDir = "left";
								goAhead = true;
							} else {
								queueMove(keyX + 1, keyY, "left");
							}
						}
					}
				}
			}
		}
		if (keyX > 0) {
			if (lastDir != "left") {
				if (columns.get(keyX - 1).units.size() > keyY) {
					if (cellKind(keyX - 1, keyY) == targetKind) {
						if (!(selectedIds.contains(cellId(keyX - 1, keyY)))) {
							if (!goAhead) {
								nextDir = "right";
								goAhead = true;
							} else {
								queueMove(keyX - 1, keyY, "right");
							}
						}
					}
				}
			}
		}

		if (goAhead) {
			if (nextDir == "up") {
				lastDir = "up";
				traceChain(keyX, keyY + 1);
			} else if (nextDir == "down") {
				lastDir = "down";
				traceChain(keyX, keyY - 1);
			} else if (nextDir == "left") {
				lastDir = "left";
				traceChain(keyX + 1, keyY);
			} else if (nextDir == "right") {
				lastDir = "right";
				traceChain(keyX - 1, keyY);
			}
		} else {
			if (moveQueue.size() > 0) {
				Node moveSet = moveQueue.get(0);
				lastDir = moveSet.text;
				moveQueue.remove(0);
				traceChain(moveSet.x, moveSet.y);
			}
		}

	}

	void markVisited(int keyX, int keyY) {
		columns.get(keyX).units.get(keyY).landed = true;
	}

	int cellKind(int keyX, int keyY) {

		return columns.get(keyX).units.get(keyY).kind;

	}

	int cellId(int keyX, int keyY) {

		return columns.get(keyX).units.get(keyY).id;

	}

	void queueMove(int x, int y, String t) {
		moveQueue.add(new Node(this, x, y, t));
	}

	/**
	 * Starts the oldest queued sequence: marks its cells landed, sets displayMode, sets both the
	 * meter's current and previous position to the sequence position, and sets pendingResolve so
	 * updateFrame resolves it after the delay. The combo counters reset even when the queue is
	 * empty.
	 */
	void popNextSequence() {
		comboCount = 0;
		chainCount = 0;

		if (pendingSequences.size() > 0) {

			ArrayList<Integer> seq = pendingSequences.get(0);
			for (int j = 0; j < seq.size(); j++) {
				findCellById(seq.get(j)).landed = true;
			}
			displayMode = pendingModes.get(0);
			targetX = pendingX.get(0);
			targetY = pendingY.get(0);
			meter.x = targetX;
			meter.prevX = targetX;
			meter.y = targetY;
			meter.prevY = targetY;
			pendingSequences.remove(0);
			pendingModes.remove(0);
			pendingX.remove(0);
			pendingY.remove(0);
			pendingResolve = true;
		}
	}

	/**
	 * Only kinds 6, 7 and 8 are queued. visitedIds ensures each special is queued at most once per
	 * move; onPointerDown clears it when a move starts.
	 */
	void queueSpecial(int x, int y) {
		if ((cellAt(x, y).kind == 6)
				|| (cellAt(x, y).kind == 7)
				|| (cellAt(x, y).kind == 8)) {
			int selectId = cellAt(x, y).id;
			if (!visitedIds.contains(selectId)) {
				visitedIds.add(selectId);

				pendingCheckpoints.add(new Particle(this, x, y, cellAt(x, y).kind,
						cellAt(x, y).id,
						cellAt(x, y).flipped, cellAt(x, y).frame));
			}
		}
	}

	/**
	 * Linear search over every column; when no cell has the id, the cell at spawnCol, spawnRow is
	 * returned instead.
	 */
	Block findCellById(int targetId) {
		for (int i = 0; i < columns.size(); i++) {
			for (int j = 0; j < columns.get(i).units.size(); j++) {
				if (columns.get(i).units.get(j).id == targetId)
					return columns.get(i).units.get(j);
			}
		}
		return columns.get(spawnCol).units.get(spawnRow);
	}

	/**
	 * Coordinates outside gridSize by gridSizePlusOne return the cell at (0, 0); spreadFromRow and
	 * spreadOutward clamp their own coordinates before calling.
	 */
	Block cellAt(int x, int y) {
		if ((x >= 0) && (y >= 0) && (x < Assets.gridSize) && (y < Assets.gridSizePlusOne)) {

			if (columns.size() > 0) {
				return columns.get(x).units.get(y);
			}
		}
		return columns.get(0).units.get(0);

	}

	/**
	 * Builds the digits of value, most significant first, for the digit images: 123 gives [1, 2,
	 * 3], 7 gives [0, 7] because one-digit values get a leading 0, and 0 gives [0]. A negative
	 * value skips the loop and also yields [0].
	 */
	void fillDigits(int value, ArrayList<Integer> storage) {
		storage.clear();
		if (value != 0) {
			for (int rest = value; rest > 0; rest /= 10) {
				storage.add((rest % 10));
			}
			if (value < 10) {
				storage.add(0);

			}

		} else {
			storage.add(0);
		}
		Collections.reverse(storage);
	}

	void spreadFromRow(int strength) {
		// vertical false clears a horizontal band of rows cursorRow-strength through
		// cursorRow+strength across every column; true clears a vertical band of columns instead.
		// Strength 1 covers 3 lines. Out-of-range lines are clamped to the edge, and the landed
		// check keeps repeated edge cells out of newlyFreed twice.
		if (!vertical) {
			for (int j = 0; j < columns.size(); j++) {
				for (int i = 0 - strength; i < strength + 1; i++) {
					int y = cursorRow + i;
					if (y < 0)
						y = 0;
					else if (y > Assets.gridSizePlusOne - 1)
						y = Assets.gridSizePlusOne - 1;

					if (!cellAt(j, y).landed) {
						cellAt(j, y).landed = true;
						if (chainResolved)
							cellAt(j, y).dropped = true;
						newlyFreed.add(cellAt(j, y).id);
					}
					// Cells in the firing cell's own column are not queued as specials here.
					if (j != cursorCol) {
						queueSpecial(j, y);

					}
				}

			}
		} else {
			for (int i = 0 - strength; i < strength + 1; i++) {
				for (int j = 0; j < Assets.gridSizePlusOne; j++) {

					int x = cursorCol + i;
					if (x < 0)
						x = 0;
					else if (x > Assets.gridSize - 1)
						x = Assets.gridSize - 1;
					if (!cellAt(x, j).landed) {
						cellAt(x, j).landed = true;
						if (chainResolved)
							cellAt(x, j).dropped = true;
						newlyFreed.add(cellAt(x, j).id);
					}
					// Cells in the firing cell's own row are not queued as specials here.
					if (j != cursorRow) {
						queueSpecial(x, j);
					}
				}
			}
		}

	}

	void spreadOutward(int radius) {
		// This covers a square of side 2*radius+3, so radius 0 clears 3x3 and radius 1 clears 5x5.
		// Rows are clamped against each target column's length.
		for (int dx = -1 - radius; dx < radius + 2; dx++) {
			for (int dy = -1 - radius; dy < radius + 2; dy++) {
				int x = cursorCol + dx;
				int y = cursorRow + dy;
				if (x < 0) {
					x = 0;
				} else if (x > columns.size() - 1) {
					x = columns.size() - 1;
				}
				if (y < 0) {
					y = 0;
				} else if (y > columns.get(x).units.size() - 1) {
					y = columns.get(x).units.size() - 1;
				}
				if (!cellAt(x, y).landed) {
					cellAt(x, y).landed = true;
					if (chainResolved)
						cellAt(x, y).dropped = true;
					newlyFreed.add(cellAt(x, y).id);
				}
				// Every cell but the centre is checked for a special to queue; clamped edge cells
				// can be checked more than once, and visitedIds keeps each to one entry.
				if (dx != 0 || dy != 0) {
					queueSpecial(x, y);
				}
			}
		}
	}

	/**
	 * Clears the cursor's row across all columns and the cursor's whole column, queueing specials
	 * found off the firing cell. The column loop runs once per row column; the landed check and
	 * visitedIds keep each id to one entry.
	 */
	void clearCross() {

		for (int i = 0; i < columns.size(); i++) {
			if (!cellAt(i, cursorRow).landed) {
				cellAt(i, cursorRow).landed = true;
				if (chainResolved)
					cellAt(i, cursorRow).dropped = true;
				newlyFreed.add(cellAt(i, cursorRow).id);
			}
			if (i != cursorCol) queueSpecial(i, cursorRow);
			for (int j = 0; j < columns.get(cursorCol).units.size(); j++) {
				if (!cellAt(cursorCol, j).landed) {
					cellAt(cursorCol, j).landed = true;
					if (chainResolved)
						cellAt(cursorCol, j).dropped = true;
					newlyFreed.add(cellAt(cursorCol, j).id);
				}

				if (j != cursorRow) queueSpecial(cursorCol, j);
			}
		}
	}

	/**
	 * Checks the in-range neighbours of the cursor in four directions; if any special was picked
	 * (bestBonus above 0) a combo is pending and the cursor slide animation starts.
	 */
	void expandSelection() {
		if (cursorCol + 1 < Assets.gridSize) trackBestCombo(cursorCol + 1, cursorRow, 1, 0);
		if (cursorCol - 1 >= 0) trackBestCombo(cursorCol - 1, cursorRow, -1, 0);
		if (cursorRow + 1 < Assets.gridSizePlusOne) trackBestCombo(cursorCol, cursorRow + 1, 0, 1);
		if (cursorRow - 1 >= 0) trackBestCombo(cursorCol, cursorRow - 1, 0, -1);
		if (bestBonus > 0) {
			comboPending = true;
			animatingMove = true;
		}
	}

	/**
	 * Starts a new chain walk from the cursor after clearing the previous selection, the branch
	 * queue and the entry direction.
	 */
	void beginSelection() {

		lastDir = "";
		selectedIds.clear();
		moveQueue.clear();

		traceChain(cursorCol, cursorRow);

	}

	void floodNeighbours(int x, int y) {
		floodStep(x, y, -1, 0);
		floodStep(x, y, 1, 0);
		floodStep(x, y, 0, -1);
		floodStep(x, y, 0, 1);
	}

	/**
	 * Adds the cell at (x+dx, y+dy) when its column and row exist, it has floodKind and it is not
	 * yet counted. recomputeGroups calls it with offset (0, 0) to seed the fill with the start
	 * cell; a cell already counted by an earlier group fails that test and floodCount stays 0.
	 */
	void floodStep(int x, int y, int dx, int dy) {
		if (x + dx >= 0 && x + dx < Assets.gridSize && y + dy >= 0 && y + dy < columns.get(x + dx).units.size()
				&& cellAt(x + dx, y + dy).kind == floodKind && !cellAt(x + dx, y + dy).counted) {
			cellAt(x + dx, y + dy).counted = true;
			floodX.add(x + dx);
			floodY.add(y + dy);
			floodPendingX.add(x + dx);
			floodPendingY.add(y + dy);
			floodCount++;
		}
	}

	// flood-fills every cell's same-kind group and stores the group size on each member
	void recomputeGroups() {
		recomputing = true;
		// Clearing counted and stage first lets each cell be claimed by exactly one fill in this
		// pass.
		for (int i = 0; i < columns.size(); i++) {
			for (int j = 0; j < columns.get(i).units.size(); j++) {
				columns.get(i).units.get(j).counted = false;
				columns.get(i).units.get(j).stage = 0;
			}
		}
		for (int i = 0; i < columns.size(); i++) {
			for (int j = 0; j < columns.get(i).units.size(); j++) {
				floodCount = 0;
				floodKind = cellAt(i, j).kind;
				floodStep(i, j, 0, 0);
				// floodX/floodY are the breadth-first work list. floodPendingX/floodPendingY keep
				// every member so the final count can be written back once the fill is done. For
				// example, three touching cells of one kind each end with stage 3.
				while (floodX.size() > 0) {
					if (floodX.size() > 0) {
						floodNeighbours(floodX.get(0), floodY.get(0));
					}
					if (floodX.size() > 0) {
						floodX.remove(0);
						floodY.remove(0);
					}
				}
				while (floodPendingX.size() > 0) {
					if (floodPendingX.size() > 0) {
						cellAt(floodPendingX.get(0), floodPendingY.get(0)).stage = floodCount;
					}
					if (floodPendingX.size() > 0) {
						floodPendingX.remove(0);
						floodPendingY.remove(0);
					}
				}
			}
		}
		recomputing = false;
	}

	/**
	 * On its first frame after needsRefresh it picks the cell at spawn and its neighbour at the
	 * cursor offset, then each frame moves that neighbour's own x and y 2 pixels toward the spawn
	 * cell, so a 50-pixel gap closes in 25 frames.
	 */
	void animateCursor() {
		if (needsRefresh) {
			fromCell = cellAt(spawnCol, spawnRow);
			toCell = cellAt(spawnCol + cursor.x, spawnRow + cursor.y);
			needsRefresh = false;
		}
		if (toCell.x != fromCell.x) {
			if (toCell.x > fromCell.x) {
				toCell.x -= 2;
			} else {
				toCell.x += 2;
			}
		}
		if (toCell.y != fromCell.y) {
			if (toCell.y > fromCell.y) {
				toCell.y -= 2;
			} else {
				toCell.y += 2;
			}
		}
	}

	/**
	 * Records the current state: score, pendingSeconds, nextId and the board copies are inserted
	 * at index 0 so the newest is first, while currentId and the cursor position are appended for
	 * the side-panel list. The counts loop inserts index 9 down to 0 at the front, leaving the
	 * newest ten counts in order at indices 0 to 9 of prevLevels and prevTimers.
	 */
	void snapshotState() {
		scoreHistory.add(0, score);
		prevTargets.add(0, pendingSeconds);
		historyBubbles.add(0, nextId);
		historyStages.add(currentId);
		historyPositions.add(new Point(this, cursorCol, cursorRow));
		for (int i = 0; i < 10; i++) {
			prevLevels.add(0, scoreCounts[9 - i]);
			prevTimers.add(0, remainingCounts[9 - i]);
		}
		ArrayList<UnitGroup> snapshot = new ArrayList<UnitGroup>();
		for (int i = 0; i < columns.size(); i++) {
			UnitGroup copy = new UnitGroup(this, 1, 1);
			columns.get(i).copyTo(copy);
			snapshot.add(copy);
		}
		snapshotCount++;
		boardHistory.add(0, snapshot);
	}

	/**
	 * Derives the Assets layout from gridSize and loads sprites scaled to it. cellSize is 350 /
	 * gridSize, set to 50 below 7, so 8 gives 43 and 6 gives 50; the shadow offset is 20% of it,
	 * so 43 gives 8.
	 */
	public void loadImages() {
		Assets.gridSizePlusOne = Assets.gridSize + 1;
		Assets.cellSize = 350 / Assets.gridSize;
		if (Assets.gridSize < 7) {
			Assets.cellSize = 50;
		}
		Assets.cellSizeBase = Assets.cellSize;
		Assets.shadowOffset = (int) (Assets.cellSize * 0.2);
		int bottom = 600;
		if (!Assets.colorUnlocked[1]) {
			bottom = 520;
		}
		// This must match the starting y used in setup to place the columns.
		int top = (Assets.gridSize < 7 ? 330 : 355) - Assets.cellSize;
		Assets.gridStartY = Assets.cellSize + top - Assets.cellSize * Assets.gridSize;
		Assets.gridEndY = top + Assets.cellSize;
		Assets.panelStartY = Assets.cellSize + bottom - Assets.cellSize * Assets.gridSizePlusOne;
		Assets.panelEndY = bottom + Assets.cellSize;
		// Two pixels larger than the grid on each side, matching the gridStartY - 2 position
		// render draws it at.
		Assets.tableBackground = ImageLoader.loadImage("tblack30.png", Assets.cellSize * Assets.gridSize + 4,
				Assets.cellSize * Assets.gridSizePlusOne + 4);
		// Six regions from a two-row sheet: row 0 fills indices 0 to 2 and row 1 fills 3 to 5;
		// they are reordered below and index 4 gets its own image.
		for (int i = 0; i < 3; i++) {
			Assets.boltImages[i] = ImageLoader.loadImageRegion("boltsc3.png", i * 226, 0, (i + 1) * 226, 225,
					Assets.cellSize, Assets.cellSizeBase);
			Assets.boltImages[i + 3] = ImageLoader.loadImageRegion("boltsc3.png", i * 226, 225, (i + 1) * 226, 450,
					Assets.cellSize, Assets.cellSizeBase);
		}
		Assets.transitionLeft = ImageLoader.loadImageRegion("transeffect2.png", 0, 0, 250, 239, Assets.cellSize, Assets.cellSizeBase);
		Assets.transitionMiddle = ImageLoader.loadImageRegion("transeffect2.png", 250, 0, 500, 239, Assets.cellSize, Assets.cellSizeBase);
		Assets.transitionRight = ImageLoader.loadImageRegion("transeffect2.png", 500, 0, 733, 239, Assets.cellSize, Assets.cellSizeBase);
		Bitmap swap = Assets.boltImages[2];
		Assets.boltImages[2] = Assets.boltImages[3];
		Assets.boltImages[3] = swap;
		Assets.boltImages[5] = Assets.boltImages[4];
		Assets.boltImages[4] = ImageLoader.loadImage("boltscc4.png", Assets.cellSize, Assets.cellSize);
		Assets.extraBubbleImages[0] = ImageLoader.loadImageRegion("bubbless.png", 0, 0, 183, 183, Assets.cellSize, Assets.cellSize);
		Assets.extraBubbleImages[1] = ImageLoader.loadImageRegion("bubbless.png", 183, 0, 366, 183, Assets.cellSize, Assets.cellSize);
		Assets.extraBubbleImages[2] = ImageLoader.loadImageRegion("bubbless.png", 366, 0, 548, 183, Assets.cellSize, Assets.cellSize);
		Assets.extraBubbleImages[3] = ImageLoader.loadImageRegion("bubbless.png", 0, 183, 183, 365, Assets.cellSize, Assets.cellSize);
		Assets.extraBubbleImages[4] = ImageLoader.loadImageRegion("bubbless.png", 183, 183, 366, 365, Assets.cellSize, Assets.cellSize);
		Assets.extraBubbleImages[5] = ImageLoader.loadImageRegion("bubbless.png", 366, 183, 548, 365, Assets.cellSize, Assets.cellSize);
		Assets.extraBubbleImages[6] = ImageLoader.loadImage("line2.png", Assets.cellSize, Assets.cellSizeBase);
		Assets.extraBubbleImages[7] = ImageLoader.loadImage("line2o.png", Assets.cellSize, Assets.cellSizeBase);
		Assets.extraBubbleImages[8] = ImageLoader.loadImage("bomb4.png", Assets.cellSize, Assets.cellSizeBase);
		Assets.extraBubbleImages[9] = ImageLoader.loadImage("bolt5.jpg", Assets.cellSize, Assets.cellSizeBase);
		Assets.extraBubbleImages[10] = ImageLoader.loadImage("bolt1b.jpg", Assets.cellSize, Assets.cellSizeBase);
		Assets.squareShadow = ImageLoader.loadImage("squareshadow3.png", Assets.cellSize + Assets.shadowOffset,
				Assets.cellSize + Assets.shadowOffset);
		Assets.shadowYellow = ImageLoader.loadImage("shadowyl.png", Assets.cellSize + Assets.shadowOffset,
				Assets.cellSize + Assets.shadowOffset);
	}

	/**
	 * Digits are drawn 15 pixels apart from x; this uses the medium digit images and
	 * drawScoreIcons the small ones.
	 */
	void drawTimerIcons(Canvas canvas, ArrayList<Integer> digitList, int x, int y) {
		for (int i = 0; i < digitList.size(); i++)
			canvas.drawImage(Assets.mediumDigitImages[digitList.get(i)], (x + i * 15), y);

	}

	void drawScoreIcons(Canvas canvas, ArrayList<Integer> digitList, int x, int y) {
		for (int i = 0; i < digitList.size(); i++)
			canvas.drawImage(Assets.smallDigitImages[digitList.get(i)], (x + i * 15), y);

	}

	/**
	 * Four button rows filled in setup and outlined in render.
	 */
	Button[] buttonRowA = new Button[12],
			buttonRowB = new Button[12],
			buttonRowC = new Button[12],
			buttonRowD = new Button[12];

	Button resetButton, helpButton,
			saveButton;
	String saveLabel = "11";

	/**
	 * Draws back to front: background, table, buttons and counters, every column shadow before any
	 * unit, the sliding combo cell, the target panel, then the intro and end overlays and the side
	 * panel.
	 */
	@Override
	public void render(float deltaTime) {

		Canvas canvas = app.getCanvas();
		canvas.fillRect(0, 0, 900, 700, -16777216);
		// spareCount 4 uses the random startVariant; other values pick extraImages[spareCount -
		// 5], so spareCount must be at least 5 there.
		if (Assets.spareCount == 4)
			canvas.drawImage(Assets.extraImages[startVariant], 0.0F, 0.0F);
		else {
			canvas.drawImage(Assets.extraImages[Assets.spareCount - 5], 0.0F, 0.0F);
		}
		canvas.drawImage(Assets.tableBackground, Assets.gridStartY - 2, 178.0F);

		menuButton.draw(canvas);
		restartButton.draw(canvas);

		if ((movesLeft <= 5) && (movesLeft > 0)) {
			// The ring image is offset by blinkFrame / 3 pixels, moving up and left as the image
			// index rises.
			canvas.drawImage(Assets.circleBlackImages[(blinkFrame / 3)], 312 - blinkFrame / 3, 57 - blinkFrame / 3);
		}
		canvas.drawImage(Assets.targetImage, 20.0F, 145.0F);
		drawScoreIcons(canvas, targetDigits, 110, 150);
		canvas.drawImage(Assets.scoreImage, 20.0F, 60.0F);
		drawScoreIcons(canvas, scoreDigits, 100, 65);

		canvas.drawImage(Assets.movesLeftImage, 200.0F, 60.0F);
		drawTimerIcons(canvas, movesDigits, 312, 62);

		for (int i = 0; i < columns.size(); i++) {
			columns.get(i).drawShadow(canvas);
		}
		for (int i = 0; i < columns.size(); i++) {
			columns.get(i).draw(canvas);
		}

		if (animating && firstFrame && pendingResolve) {
			toCell.draw(canvas);
		}

		canvas.drawImage(Assets.halfWhitePanel, 20.0F, 90.0F);
		// Each target shows its kind's image and the remaining count read by that kind.
		for (int i = 0; i < Assets.levelTargets.size(); i++) {
			canvas.drawImage(Assets.bubbleImages[Assets.levelTargets.get(i)], (30 + i * 77), 99.0F);
			canvas.drawLabel("" + remainingCounts[Assets.levelTargets.get(i)], (70 + i * 77), 122, fontDigits);
		}

		if (Assets.colorUnlocked[4])
			meter.draw(canvas);
		if (showIntro) {
			canvas.drawImage(Assets.tryButtonPressed, 0.0F, 0.0F);
			canvas.drawImage(Assets.goalClassImage, 15.0F, 140.0F);
			canvas.drawImage(Assets.pictureGoalImage, 35.0F, 195.0F);
			okButton.draw(canvas);
			for (int i = 0; i < Assets.levelTargets.size(); i++) {
				canvas.drawImage(Assets.bubbleImages[Assets.levelTargets.get(i)], (30 + i * 77), 240.0F);
				canvas.drawLabel("" + Assets.levelBonuses.get(i), (70 + i * 77), 262, fontDigits);
			}
			canvas.drawImage(Assets.scoreImage, 140.0F, 200.0F);
			drawTimerIcons(canvas, targetDigits, 230, 203);
		}

		if (timeUp) {
			canvas.drawImage(Assets.tryButtonPressed, 0.0F, 0.0F);

			canvas.drawImage(Assets.goalClassImage, 15.0F, 140.0F);
			if (inEndPhase) {
				canvas.drawImage(Assets.targetImage, 91.0F, 195.0F);
				drawTimerIcons(canvas, targetDigits, 190, 198);

				canvas.drawImage(Assets.scoreImage, 98.0F, 240.0F);
				drawTimerIcons(canvas, scoreDigits, 190, 243);
				if (newRecord) {
					canvas.drawImage(Assets.newRecordImage, 240.0F, 80.0F);
					canvas.drawImage(Assets.highImage, 160.0F, 117.0F);

					canvas.drawNumber(bestScore, 250, 135, fontText);
				}
				if (bonusUnlocked) {
					backButton.draw(canvas);
					tryButton.draw(canvas);
				}
			}
		}
		canvas.drawImage(Assets.levelCompleteImage, 30.0F, footerY);

		if (dimmed) {
			canvas.fillRect(0, 180, 400, 500, -16777216);
		}
		if (overlayVisible) {
			canvas.fillRect(0, 0, 360, 600, -16777216);
		}

		// Per-kind conversion counts for kinds 0 to 9, 40 pixels apart and shifted left by
		// sideOffset.
		for (int i = 0; i < 10; i++) {
			canvas.drawLabel("" + i, 435 - sideOffset, 224 + i * 40, fontText);
			canvas.drawImage(Assets.bubbleImages[i], 450 - sideOffset, 200 + i * 40);
			canvas.drawLabel("" + scoreCounts[i], 490 - sideOffset, 224 + i * 40, fontText);
		}
		canvas.drawText(timeUp + "  stillmove  " + hasFlashing, 400, 40, fontText);
		canvas.drawText(fslose + " loset  " + lossCount, 400, 90, fontText);
		canvas.drawText(goalReached + "  " + targetReached + "  " + levelEnded, 400, 120, fontText);
		canvas.drawText(showPreview + "", 400, 160, fontText);
		canvas.drawText("Moves", 550 - sideOffset, 220, fontText);
		canvas.drawText("" + movesMade, 570 - sideOffset, 250, fontText);
		canvas.drawText("Stage", 550 - sideOffset, 320, fontText);
		canvas.drawText("" + Assets.selectedLevel, 570 - sideOffset, 350, fontText);
		canvas.drawText("Score", 550 - sideOffset, 390, fontText);
		canvas.drawText("" + displayScore, 570 - sideOffset, 420, fontText);

		// History entries fill three columns: entries 0 to 35 at x 600, 36 to 70 at x 700, later
		// ones at x 800; entry 40 sits at x 700, y 20 + 15 * 5 = 95. Columns are shown counted
		// down from gridSize and rows counted from 1.
		for (int i = 0; i < historyStages.size(); i++) {
			int relativeX = 600, relativeY = 20 + 15 * i;
			if (i > 70) {
				relativeX = 800;
				relativeY = 20 + 15 * (i - 70);
			} else if (i > 35) {
				relativeX = 700;
				relativeY = 20 + 15 * (i - 35);
			}
			canvas.drawNumber(historyStages.get(i), relativeX + 50 - historyOffset, relativeY, fontSmall);
			canvas.drawText("" + (Assets.gridSize - historyPositions.get(i).x), relativeX - historyOffset, relativeY, fontSmall);
			canvas.drawText("" + (historyPositions.get(i).y + 1), relativeX - historyOffset + 20, relativeY, fontSmall);

		}
		canvas.drawText("Stage", 800 - historyOffset, 320, fontText);
		canvas.drawText("" + Assets.selectedLevel, 820 - historyOffset, 350, fontText);

		for (int i = 0; i < 12; i++) {
			canvas.drawButton(buttonRowA[i], 0xffffffff);
			canvas.drawButton(buttonRowB[i], 0xffffffff);
			canvas.drawButton(buttonRowC[i], 0xffffffff);
			canvas.drawButton(buttonRowD[i], 0xffffffff);
		}
		canvas.drawButton(resetButton, 0xffffffff);
		canvas.drawButton(helpButton, 0xffffffff);

		canvas.drawButton(saveButton, 0xffffffff);
		canvas.drawText("Save", 570 - sideOffset, 545, fontText);
		canvas.drawText(saveLabel, 550 - sideOffset, 500, fontText);

		// This cover is drawn last so it hides everything beneath it in its area.
		if (Assets.musicEnabled)
			canvas.fillRect(0, 0, 400, 800, -16777216);

	}

	/**
	 * Starts a move: clears the per-move flags and queues, lets each column react to the touch,
	 * then records targetKind in displayMode and savedMode and calls processPending, which queues
	 * a sequence from the touch only when targetKind is 6, 7 or 8.
	 */
	@Override
	public void onPointerDown(InputEvent event) {

		if (showIntro)
			okButton.press(event);
		if (timeUp && inEndPhase && bonusUnlocked) {
			tryButton.press(event);
			backButton.press(event);
		}
		// The score meter hides on every touch and reappears when a move scores.
		meter.visible = false;

		pointerX = event.x;
		pointerY = event.y;
		if ((!pendingResolve) && (!timeUp) && (!levelEnded) && (!showIntro) && (!dimmed) && movesLeft > 0) {
			loopFlag = false;
			animatingMove = false;
			stepping = true;
			dropping = true;
			animating = false;
			stepTicks = 0;
			needsRefresh = true;
			firstFrame = true;
			cascadeMode = false;
			pendingResolve = false;
			comboPending = false;
			chainResolved = false;
			comboFired = false;
			bombQueued = false;
			bombReady = false;
			bombRadius = 0;
			bestBonus = 0;
			clearedCount = 0;
			visitedIds.clear();
			pendingSequences.clear();
			pendingModes.clear();
			pendingX.clear();
			pendingY.clear();
			cursor.set(0, 0);
			// With skipSound set, the restart and menu selectors ignore the press.
			if (!skipSound) {

				restartButton.press(event);
				menuButton.press(event);
			}
			comboCount = 0;
			chainCount = 0;

			lostCount = 0;
			// Clears the column-length tallies for lengths 1 to gridSizePlusOne that resolveTurn
			// adds to.
			for (int i = 1; i < Assets.gridSizePlusOne + 1; i++) {
				columnHeights[i] = 0;
			}
			for (int j = 0; j < columns.size(); j++) {
				columns.get(j).checkTouch(event);
			}

			displayMode = targetKind;
			savedMode = targetKind;
			processPending();
		}
	}

	/**
	 * Drags follow the same gates as presses; columns see the move through checkRelease only while
	 * moves remain.
	 */
	@Override
	public void onPointerMove(InputEvent event) {

		if (showIntro)
			okButton.drag(event);

		if (timeUp && inEndPhase && bonusUnlocked) {
			tryButton.drag(event);
			backButton.drag(event);
		}

		if (!pendingResolve &&
				!timeUp &&
				!levelEnded &&
				!showIntro
				&& !dimmed) {
			if (movesLeft > 0) {
				restartButton.drag(event);

				menuButton.drag(event);
				for (int j = 0; j < columns.size(); j++) {

					columns.get(j).checkRelease(event);

				}
			}
		}
	}
}
