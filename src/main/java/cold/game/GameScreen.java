/*
 * Runs one stage of a grid puzzle. It builds a board of block columns from per-level tables, takes
 * touches, has the columns clear marked blocks, scores them, and fires special blocks that can set
 * off further specials. A touch goes from onPointerDown to processTurn, which marks cells and
 * queues each effect in four parallel lists. advanceQueue plays those effects one at a time;
 * update shows each for 22 ticks, then hands it to settleBubbles, which scores, relays the columns
 * and starts the next one. recomputeGroups tags each block with the size of its same-kind group
 * once motion stops, and setup must run before input or update because it creates every list and
 * then starts the game thread.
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

/**
 * Extends the framework Screen: app is used here but not declared in this class, so it comes from
 * Screen, and render, setup, dispose, goToNextScreen and the pointer handlers override its hooks.
 */
public class GameScreen extends Screen {
    /**
     * Four arrays of twelve buttons each, with row n at y 200 + 40n; setup then moves entries 10
     * and 11 of each array elsewhere. In this class they are only drawn, never tested against
     * input.
     */
    Button[] leftButtons = new Button[12];
    Button[] rightButtons = new Button[12];
    Button[] upButtons = new Button[12];
    Button[] downButtons = new Button[12];
    /**
     * The board: one BlockColumn per column, each holding its blocks in a list indexed by row.
     * Column heights can differ, so loops bound rows by each column's own size.
     */
    ArrayList<BlockColumn> columns;
    /**
     * Block ids gathered by traverseCluster; settleBubbles treats more than one id as a group to
     * clear.
     */
    ArrayList<Integer> selectedIds;
    /**
     * Branches traverseCluster found but did not follow, replayed oldest first when a walk is
     * stuck.
     */
    ArrayList<LevelLabel> queuedMoves;
    /**
     * Board copies made by saveSnapshot, newest at index 0, kept alongside scoreHistory.
     */
    ArrayList<ArrayList<BlockColumn>> boardHistory;
    ArrayList<Integer> scoreHistory;
    Button playButton;
    Button retryButton;
    Button buttonUp;
    Button helpButton;
    Button selectStageButton;
    Button undoButton;
    Button endButton;
    /**
     * fromCell and toCell are the touched block and its combo neighbour while animatePointer
     * slides one onto the other; outside that they hold placeholder blocks.
     */
    LevelBlock fromCell;
    LevelBlock toCell;
    /**
     * Special blocks (kinds 6, 7 and 8) reached by an effect and waiting to fire; processTurn
     * takes them from index 0, so they fire in the order they were found.
     */
    ArrayList<Drop> rewardQueue;
    /**
     * Ids already queued or fired during the current touch, so addCandidate never queues a block
     * twice; cleared in onPointerDown.
     */
    ArrayList<Integer> usedIds;
    String labelText = "11";
    ArrayList<Integer> scoreDigits;
    ArrayList<Integer> livesDigits;
    ArrayList<Integer> targetDigits;
    ArrayList<Integer> stageDigits;
    /**
     * pendingTurns, turnModes, turnX and turnY are parallel: processTurn appends to all four
     * together and advanceQueue removes index 0 from all four, so entry i of each describes the
     * same effect.
     */
    ArrayList<ArrayList<Integer>> pendingTurns;
    ArrayList<Integer> turnModes;
    ArrayList<Integer> turnX;
    ArrayList<Integer> turnY;
    int layoutIndex = 0;
    ArrayList pendingBubbles;
    ArrayList<Integer> historyScores;
    ArrayList<Integer> historyLevels;
    ArrayList<Integer> historyTimes;
    ArrayList<Integer> historyRows;
    ArrayList<Integer> historyCombos;
    int cellSize;
    ArrayList<LevelPoint> historyOffsets;
    /**
     * Position in the digit table read by randomDigit; setup derives its start from the level, and
     * recolorCells advances it by one per recolored block.
     */
    int bubbleSeed = 80;
    int targetX;
    int targetY;
    int pointerX;
    int pointerY;
    int levelTime = 0;
    int offsetLeft = 0;
    int offsetRight = 0;
    LevelScoreDisplay effects;
    boolean initialized;
    LevelSelector menuButton;
    LevelSelector restartButton;
    LevelSelector okButton;
    LevelSelector nextButton;
    LevelSelector tryButton;
    LevelSelector backButton;
    /**
     * Y of the level-complete image; it starts at 660, and update jumps it to 300 and slides it up
     * once the stage is complete.
     */
    int footerY = 660;
    Random random = new Random();
    int score = 0;
    int colorCount = 0;
    ArrayList hintList;
    boolean showHelp;
    ArrayList floodCols;
    /**
     * floodCols2 and floodRows form the breadth-first queue of recomputeGroups; filledCells and
     * filledIndex keep every cell of the current group so its size can be written to each one
     * afterwards.
     */
    ArrayList<Integer> floodCols2;
    ArrayList<Integer> floodRows;
    ArrayList<Integer> filledCells;
    ArrayList<Integer> filledIndex;
    /**
     * Kind being flooded and the number of cells found so far in the current group.
     */
    int floodColor;
    int floodCount;
    int lastResult;
    /**
     * busy is set while recomputeGroups runs and updating while settleBubbles runs; update and
     * onPointerUp check them before starting a regroup.
     */
    boolean busy;
    boolean settling;
    boolean updating;
    /**
     * Counts ticks within the current blinkPhase; update switches the phase when it passes 120 or
     * 20.
     */
    int blinkTimer = 0;
    boolean blinkPhase;
    /**
     * Deferred blast size set by triggerBlast and passed to recolorCells when the turn's wait
     * ends.
     */
    int blastRadius = 0;
    boolean firstFrame = true;
    boolean firstFrameB = true;
    boolean useColumns;
    boolean timeLeft;
    int endTimer = 0;
    int bestTier = 0;
    int moveCount = 0;
    int lives = 0;
    /**
     * Kind of the block that starts a turn: 6, 7 or 8 selects an effect in processTurn, which then
     * sets it to 11; settleBubbles treats 11 as a turn that ran an effect.
     */
    int mode;
    /**
     * Colour targeted by blasts and recoloring, taken from a kind 8 block's frame.
     */
    int activeColor;
    int currentMode;
    boolean expanding;
    boolean blastPending;
    boolean moving;
    int lastMode;
    int shotCounter = 0;
    int endStageTimer = 0;
    boolean updatingFlag = false;
    boolean needsRedraw;
    boolean hasPending;
    boolean turnRunning;
    boolean stillMoving;
    boolean stillMovingFlag;
    boolean levelDone;
    boolean tutorial;
    boolean inEndPhase;
    boolean levelWon;
    boolean levelLost;
    boolean allClearedNow;
    boolean targetReached;
    boolean stageComplete;
    boolean revealAll;
    boolean shotFired;
    boolean vertical;
    boolean showBest;
    boolean rebuildRequested;
    boolean shootingMode = false;
    boolean turnOver = false;
    int nextId = 0;
    int prevLives = 0;
    int bestScore = 0;
    int removedCount = 0;
    boolean paused;
    boolean bonusUnlocked;
    boolean secondPhase;
    boolean bonusReady;
    boolean bonusCollected;
    boolean showBonus;
    boolean skipPanels = false;
    int boardTop = 0;
    int boardBottom = 0;
    int idleTimer = 0;
    int flashFrame = 0;
    /**
     * columnCounts[h] counts columns of height h as settleBubbles tallies them; columnLimits[h] is
     * 10 minus the counts for heights 0 through h. Both have gridSizePlusOne + 1 entries.
     */
    int[] columnCounts;
    int[] columnLimits;
    int backdropIndex = 0;
    /**
     * Indexed by kind 0-9: popCounts totals recolored blocks per colour, and colorLimits holds how
     * many of each target colour remain. The stage counts as cleared when every colorLimits entry
     * is 0.
     */
    int[] popCounts = new int[10];
    int[] colorLimits = new int[10];
    Paint paintBig;
    Paint paintText;
    Paint paintDim;
    Paint paintLight;
    Paint paintSmall;
    /**
     * startCol and startRow locate the touched block for animatePointer and the findBubble
     * fallback; cursorCol and cursorRow are where an effect is centred, and processTurn moves them
     * to each drop it fires.
     */
    int startCol;
    int startRow;
    int cursorCol;
    int cursorRow;
    int releasedId;
    /**
     * Id of the block whose effect processTurn is building; saveSnapshot also logs it for the
     * history list in render.
     */
    int currentId;
    boolean pointerDown = true;
    /**
     * Direction of the last step in traverseCluster, used to skip stepping straight back.
     */
    String lastDirection = "";
    String nextDirection = "";
    /**
     * Offset from the cursor to the special neighbour chosen by updateBestTarget, e.g. (1, 0) for
     * the next column.
     */
    LevelPoint bestOffset;
    /**
     * Ids marked by the effect being built; processTurn gives each turn a new list because the
     * list object itself is stored in pendingTurns.
     */
    ArrayList<Integer> changedIds;
    /**
     * Read by settleBubbles to score a clear and to pick sounds; reset at the start of each touch
     * and each queued turn.
     */
    int comboCount = 0;
    int comboBonus = 0;
    int totalScore = 0;
    int targetScore = 0;
    int turnCount = 0;
    int bonusTurns = 0;
    int poppedCount;
    Random shuffler = new Random();
    ArrayList<Integer> shuffledOrder;

    /**
     * initSprites runs first because it sets the grid and cell sizes in Assets that setup and
     * render rely on; it reads Assets.selectedLevel, so the level must be chosen before this
     * screen is built.
     */
    public GameScreen() {
        this.initSprites();
        Canvas cg = app.getCanvas();
        cg.clear(0xFF000000);
        // Five paints given as text size and colour; render uses paintText, paintLight and
        // paintSmall for its labels and numbers.
        this.paintBig = cg.createPaint(18, -256);
        this.paintText = cg.createPaint(18, -16777216);
        this.paintDim = cg.createPaint(20, -16777216);
        this.paintLight = cg.createPaint(18, -1);
        this.paintSmall = cg.createPaint(14, -1);
        // The intro flag is consumed here, so only the next screen built opens with the tutorial
        // overlay; while tutorial is set, every pointer handler refuses board input.
        if (Assets.pendingIntro) {
            this.tutorial = true;
            Assets.pendingIntro = false;
        }
    }

    /**
     * Linear search of every block for the id. If none matches, it returns the block at startCol,
     * startRow rather than null, so advanceQueue always gets a block to mark.
     */
    LevelBlock findBubble(int id) {
        for (int col = 0; col < columns.size(); col++) {
            for (int row = 0; row < columns.get(col).blocks.size(); row++) {
                if (this.columns.get(col).blocks.get(row).id == id) {
                    return this.columns.get(col).blocks.get(row);
                }
            }
        }
        return this.columns.get(this.startCol).blocks.get(this.startRow);
    }

    @Override
    public void goToNextScreen() {
        // Stops the game thread's loop through stop, then switches to the menu screen.
        stop();
        app.setScreen(new MenuScreen());
    }

    /**
     * Ends the LevelGameThread loop.
     */
    void stop() {
        // setup sets this flag to true just before starting the thread.
        initialized = false;
    }

    /**
     * Tries the four neighbours of one queued cell; floodCell skips any that are off the board, of
     * another kind or already in a group.
     */
    void spreadFrom(int col, int row) {
        this.floodCell(col, row, -1, 0);
        this.floodCell(col, row, 1, 0);
        this.floodCell(col, row, 0, -1);
        this.floodCell(col, row, 0, 1);
    }

    // Marks an unvisited neighbour of the flood colour and queues it for further spreading.
    void floodCell(int col, int row, int offsetCol, int offsetRow) {
        // The falling flag doubles as the visited mark, so each cell joins at most one group per
        // pass. Columns are bounded by gridSize and rows by the column's length.
        if (col + offsetCol >= 0 && col + offsetCol < Assets.gridSize && row + offsetRow >= 0 && row + offsetRow < this.columns.get(col + offsetCol).blocks.size() && this.cellAt(col + offsetCol, row + offsetRow).kind == this.floodColor && !this.cellAt(col + offsetCol, row + offsetRow).falling) {
            this.cellAt(col + offsetCol, row + offsetRow).falling = true;
            // The queue pair drives the search; the filled pair records the group for the stage
            // pass in recomputeGroups.
            this.floodCols2.add(col + offsetCol);
            this.floodRows.add(row + offsetRow);
            this.filledCells.add(col + offsetCol);
            this.filledIndex.add(row + offsetRow);
            ++this.floodCount;
        }
    }

    void queueMove(int col, int row, String direction) {
        // traverseCluster reads the label back with x as the column, y as the row and text as the
        // direction the cell was reached by.
        this.queuedMoves.add(new LevelLabel(this, col, row, direction));
    }

    /**
     * Writes the decimal digits of number into temp, most significant first, for the digit-image
     * drawers. Values 1-9 get a leading zero: 7 gives [0, 7] and 123 gives [1, 2, 3]. Zero gives
     * the single digit [0]; a negative number adds nothing in the loop, then takes the number < 10
     * branch and also gives [0].
     */
    void splitDigits(int number, ArrayList<Integer> temp) {
        temp.clear();
        if (number != 0) {
            for (int n = number; n > 0; n /= 10) {
                temp.add(n % 10);
            }
            if (number < 10) {
                temp.add(0);
            }
        } else {
            temp.add(0);
        }
        // Digits come out least significant first (123 gives 3, 2, 1), so the list is reversed;
        // for 7 the order [7, 0] becomes [0, 7].
        Collections.reverse(temp);
    }

    /**
     * Draws each digit with the small digit images, 15 px apart from x; each value indexes the
     * image array, so it must be 0-9.
     */
    void drawDigitRowLeft(Canvas c, ArrayList<Integer> digits, int x, int y) {
        for (int n = 0; n < digits.size(); ++n) {
            c.drawImage(Assets.smallDigitImages[digits.get(n)], n * 15 + x, y);
        }
    }

    /**
     * Same spacing as drawDigitRowLeft, but with the medium digit images.
     */
    void drawDigitRowRight(Canvas c, ArrayList<Integer> digits, int x, int y) {
        for (int n = 0; n < digits.size(); ++n) {
            c.drawImage(Assets.mediumDigitImages[digits.get(n)], n * 15 + x, y);
        }
    }

    /**
     * Routes a touch. Overlay buttons get it first; then, only when board input is allowed, all
     * per-touch state is reset, each column tests the touch, and processTurn starts from whatever
     * mode that leaves.
     */
    @Override
    public void onPointerDown(InputEvent event) {
        if (this.tutorial) {
            this.okButton.press(event);
        }
        if (this.inEndPhase) {
            if (this.levelWon && this.bonusUnlocked) {
                this.nextButton.press(event);
            } else if (this.levelLost && this.secondPhase) {
                this.tryButton.press(event);
                this.backButton.press(event);
            }
        }
        // The score popup is hidden on any touch, including overlay touches.
        this.effects.visible = false;
        this.effects.score = 0;
        this.pointerX = event.x;
        this.pointerY = event.y;
        // Board input needs all of these: no turn showing, no end, tutorial or pause overlay, the
        // stage not complete, and at least one life.
        if (!this.turnRunning && !this.inEndPhase && !this.stageComplete && !this.tutorial && !this.paused && this.lives > 0) {
            this.levelDone = false;
            this.hasPending = false;
            this.needsRedraw = true;
            this.moving = true;
            this.showBest = false;
            this.endTimer = 0;
            this.firstFrame = true;
            this.firstFrameB = true;
            this.shootingMode = false;
            this.turnRunning = false;
            this.shotFired = false;
            this.revealAll = false;
            this.turnOver = false;
            this.expanding = false;
            this.blastPending = false;
            this.blastRadius = 0;
            this.bestTier = 0;
            this.poppedCount = 0;
            // usedIds and the four pending-turn lists start empty, so a new touch can't replay or
            // skip blocks left over from the previous one.
            this.usedIds.clear();
            this.pendingTurns.clear();
            this.turnModes.clear();
            this.turnX.clear();
            this.turnY.clear();
            this.bestOffset.set(0, 0);
            if (!this.skipPanels) {
                this.restartButton.press(event);
                this.menuButton.press(event);
            }
            this.comboCount = 0;
            this.comboBonus = 0;
            this.boardTop = 0;
            int n;
            n = 1;
            // Zeroes columnCounts entries 1 through gridSizePlusOne, which settleBubbles adds to;
            // entry 0 is not touched here.
            while (n < Assets.gridSizePlusOne + 1) {
                this.columnCounts[n] = 0;
                ++n;
            }
            n = 0;
            // processTurn next reads mode, cursorCol, cursorRow and currentId, none of which this
            // method sets, so they come from the columns' touch checks or from earlier state.
            while (n < this.columns.size()) {
                this.columns.get(n).checkTouch(event);
                ++n;
            }
            // currentMode and lastMode keep the starting kind because processTurn overwrites mode
            // with 11; settleBubbles later uses currentMode to pick a sound.
            this.currentMode = this.mode;
            this.lastMode = this.mode;
            this.processTurn();
        }
    }

    /**
     * Bounds-checked block lookup: columns are checked against gridSize and rows against
     * gridSizePlusOne, and an index outside those returns the block at (0, 0) instead of throwing.
     * A row inside gridSizePlusOne but beyond a shorter column still reaches blocks.get, so
     * floodCell and spreadAround also bound rows by the column's own size.
     */
    LevelBlock cellAt(int col, int row) {
        if (col < 0 || row < 0 || col >= Assets.gridSize || row >= Assets.gridSizePlusOne || this.columns.size() <= 0) {
            return this.columns.get(0).blocks.get(0);
        }
        return this.columns.get(col).blocks.get(row);
    }

    /**
     * Builds the stage from the UnitTable rows for Assets.selectedLevel: buttons, lists, targets,
     * lives and the board columns. It then records the first snapshot, computes groups and starts
     * the game thread. Every list field is created here, so input and update must not run before
     * it.
     */
    @Override
    public void setup() {
        int n;
        // bubbleSeed starts at 200 digits per level-time step: a levelTime of 3 gives 400, which
        // randomDigit reads from row 4 of its table.
        this.levelTime = UnitTable.unitStats[Assets.selectedLevel - 1].values[0];
        this.bubbleSeed = (this.levelTime - 1) * 200;
        for (n = 0; n < 12; ++n) {
            this.leftButtons[n] = new Button(383, n * 40 + 200, 30, 30);
            this.rightButtons[n] = new Button(418, n * 40 + 200, 30, 30);
            this.upButtons[n] = new Button(450, n * 40 + 200, 30, 30);
            this.downButtons[n] = new Button(482, n * 40 + 200, 30, 30);
        }
        // Entries 10 and 11 of each array are placed apart from the 12-row grid built above.
        this.leftButtons[10] = new Button(1033, 230, 30, 30);
        this.rightButtons[10] = new Button(533, 230, 30, 30);
        this.upButtons[10] = new Button(565, 230, 30, 30);
        this.downButtons[10] = new Button(597, 230, 30, 30);
        this.leftButtons[11] = new Button(1033, 230 + 200, 30, 30);
        this.rightButtons[11] = new Button(533, 230 + 200, 30, 30);
        this.upButtons[11] = new Button(565, 230 + 200, 30, 30);
        this.downButtons[11] = new Button(597, 230 + 200, 30, 30);
        this.selectStageButton = new Button(565, 170, 30, 30);
        this.undoButton = new Button(629, 430, 30, 30);
        this.endButton = new Button(550, 520, 80, 40);
        this.fromCell = new LevelBlock(this, 0, 0, 400, 0, 0);
        this.toCell = new LevelBlock(this, 0, 0, 400, 0, 0);
        this.rewardQueue = new ArrayList<>();
        this.usedIds = new ArrayList<>();
        this.scoreDigits = new ArrayList<>();
        this.livesDigits = new ArrayList<>();
        this.targetDigits = new ArrayList<>();
        this.stageDigits = new ArrayList<>();
        this.pendingTurns = new ArrayList<>();
        this.turnModes = new ArrayList<>();
        this.turnX = new ArrayList<>();
        this.turnY = new ArrayList<>();
        this.changedIds = new ArrayList<>();
        this.historyScores = new ArrayList<>();
        this.historyLevels = new ArrayList<>();
        this.pendingBubbles = new ArrayList<>();
        this.historyTimes = new ArrayList<>();
        this.historyRows = new ArrayList<>();
        this.historyOffsets = new ArrayList<>();
        this.historyCombos = new ArrayList<>();
        this.hintList = new ArrayList<>();
        this.floodCols = new ArrayList<>();
        this.floodCols2 = new ArrayList<>();
        this.floodRows = new ArrayList<>();
        this.filledCells = new ArrayList<>();
        this.filledIndex = new ArrayList<>();
        this.bestOffset = new LevelPoint(this, 0, 0);
        // render blacks out the left of the screen while musicEnabled is set, so it is cleared for
        // a new stage.
        Assets.musicEnabled = false;
        n = 0;
        while (n < 10) {
            this.popCounts[n] = 0;
            this.colorLimits[n] = 0;
            ++n;
        }
        this.shuffledOrder = new ArrayList<>();
        n = 0;
        while (n < 6) {
            this.shuffledOrder.add(n);
            ++n;
        }
        Collections.shuffle(this.shuffledOrder);
        // Equals the right value initSprites uses, so startY + cellSize is Assets.gridEndY. With
        // gridSize 6 and cellSize 50 it is 330 - 50 = 280.
        int startY = (Assets.gridSize < 7 ? 330 : 355) - Assets.cellSize;
        this.columnCounts = new int[Assets.gridSizePlusOne + 1];
        this.columnLimits = new int[Assets.gridSizePlusOne + 1];
        // Picks one of four backdrops for render.
        this.backdropIndex = this.shuffler.nextInt(4);
        // The six LevelSelectors get ids 1-6 and their normal and pressed images; the pointer
        // handlers choose which ones are live from the overlay state.
        this.restartButton = new LevelSelector(this, 1, Assets.resultMenuTopLeft, Assets.resultMenuTopRight);
        this.restartButton.setBounds(18, 15);
        this.menuButton = new LevelSelector(this, 2, Assets.resultMenuBottomLeft, Assets.resultMenuBottomRight);
        this.menuButton.setBounds(210, 15);
        this.okButton = new LevelSelector(this, 3, Assets.okButton, Assets.okButtonPressed);
        this.okButton.setBounds(100, 285);
        this.nextButton = new LevelSelector(this, 4, Assets.nextButton, Assets.nextButtonPressed);
        this.nextButton.setBounds(150, 290);
        this.tryButton = new LevelSelector(this, 5, Assets.tryButton, Assets.tryButtonPressed);
        this.tryButton.setBounds(190, 290);
        this.backButton = new LevelSelector(this, 6, Assets.backButton, Assets.backButtonPressed);
        this.backButton.setBounds(45, 290);
        // Unlock flags in Assets switch features: index 2 enables dropLanded in settleBubbles,
        // index 3 the combo sounds, and index 4 the score popup.
        this.useColumns = Assets.colorUnlocked[2];
        if (Assets.colorUnlocked[2] && Assets.colorCount == 4) {
            this.showBonus = true;
        }
        this.playButton = new Button(52, 340, 120, 40);
        this.retryButton = new Button(185, 340, 120, 40);
        this.buttonUp = new Button(312, 572, 48, 28);
        this.helpButton = new Button(0, 572, 48, 28);
        // Before the first settle, the top entry of columnCounts is 10 and every columnLimits
        // entry below it is 10.
        this.columnCounts[Assets.gridSizePlusOne] = 10;
        n = 0;
        while (n < Assets.gridSizePlusOne) {
            this.columnLimits[n] = 10;
            ++n;
        }
        // bestScore is loaded from the level's high-score key; update rewrites it when a won stage
        // beats it.
        this.bestScore = this.loadInt(Assets.highestKeys[Assets.selectedLevel - 1]);
        this.columns = new ArrayList<>();
        this.selectedIds = new ArrayList<>();
        this.queuedMoves = new ArrayList<>();
        this.boardHistory = new ArrayList<>();
        this.scoreHistory = new ArrayList<>();
        n = 0;
        // One column per grid step, each given a start value cellSize lower than the last: 280,
        // 230, 180 and so on for cellSize 50.
        while (n < Assets.gridSize) {
            this.columns.add(new BlockColumn(this, startY, n));
            startY -= Assets.cellSize;
            ++n;
        }
        this.effects = new LevelScoreDisplay(this);
        this.cellSize = Assets.cellSize;
        // The score starts at 0, shown as [0]; the stage number uses the same digit split.
        this.splitDigits(0, this.scoreDigits);
        this.splitDigits(Assets.selectedLevel, this.stageDigits);
        Assets.levelTargets.clear();
        Assets.levelBonuses.clear();
        // Table values 1-4 of the level pair a target colour with a count, and a colour of 10 or
        // more is skipped, so a level can have fewer than four targets. Values 5 and 6 give the
        // target score and lives; they don't depend on n, so every pass sets the same values.
        n = 1;
        while (n < 5) {
            int target = UnitTable.units[Assets.selectedLevel - 1].values[n];
            int bonus = UnitTable.unitStats[Assets.selectedLevel - 1].values[n];
            if (target < 10) {
                Assets.levelTargets.add(target);
                Assets.levelBonuses.add(bonus);
            }
            int bonusTotal = 0;
            Assets.bonusScore = 0;
            // With a value 5 of 0, targetScore stays 0 and the target shows as [0], so any score
            // reaches it.
            if (UnitTable.unitStats[Assets.selectedLevel - 1].values[5] > 0) {
                int score = UnitTable.unitStats[Assets.selectedLevel - 1].values[5];
                Assets.bonusScore = score;
                this.targetScore = score;
                bonusTotal = score;
            }
            this.lives = UnitTable.units[Assets.selectedLevel - 1].values[6];
            this.splitDigits(this.lives, this.livesDigits);
            this.splitDigits(bonusTotal, this.targetDigits);
            ++n;
        }
        // Each kept target colour gets its count as the amount still to clear; the < 10 check
        // above keeps these indices below 10.
        n = 0;
        while (n < Assets.levelTargets.size()) {
            this.colorLimits[Assets.levelTargets.get(n)] = Assets.levelBonuses.get(n);
            ++n;
        }
        // colorCount is the number of targets kept, 0 to 4.
        this.colorCount = Assets.levelBonuses.size();
        // Levels 6-9 start with fixed special blocks of kinds 6, 7 or 8; the frame on a kind 8
        // block is later read as the colour it targets.
        if (Assets.selectedLevel == 6) {
            this.cellAt(3, 3).kind = 6;
            this.cellAt(2, 3).kind = 8;
            this.cellAt(2, 3).frame = 1;
        } else if (Assets.selectedLevel == 7) {
            this.cellAt(3, 3).kind = 7;
            this.cellAt(2, 3).kind = 8;
            this.cellAt(2, 3).frame = 0;
        } else if (Assets.selectedLevel == 8) {
            this.cellAt(2, 3).kind = 8;
            this.cellAt(2, 3).frame = 2;
        } else if (Assets.selectedLevel == 9) {
            this.cellAt(1, 1).kind = 8;
            this.cellAt(1, 1).frame = 1;
        }
        // The first snapshot holds the untouched board, and groups are computed before the thread
        // starts, so the first update sees valid stage values.
        this.saveSnapshot();
        this.recomputeGroups();
        // initialized must be true before the thread starts, because stop clears it to end the
        // thread's loop.
        this.initialized = true;
        new LevelGameThread(this).start();
    }

    /**
     * Draws one frame in a fixed order: backdrop and table, header counters, block shadows then
     * blocks, the target panel, overlays, the footer image, then a side panel of per-colour
     * counts, state values, move history and buttons. Later draws cover earlier ones, so overlays
     * must stay after the board.
     */
    @Override
    public void render(float deltaTime) {
        Canvas cg = app.getCanvas();
        cg.fillRect(0, 0, 900, 700, 0xFF000000);
        cg.drawImage(Assets.extraImages[this.backdropIndex], 0.0f, 0.0f);
        // The table image is drawn at x gridStartY - 2, offsetting the 4 px border initSprites
        // adds to its size.
        cg.drawImage(Assets.tableBackground, Assets.gridStartY - 2, 178.0f);
        menuButton.draw(cg);
        restartButton.draw(cg);
        // With 1-5 lives a flashing circle cycles through images 0-4 as flashFrame runs 0-14, and
        // its position shifts by flashFrame / 3 px on each axis.
        if (this.lives <= 5 && this.lives > 0) {
            cg.drawImage(Assets.circleBlackImages[this.flashFrame / 3], 312 - this.flashFrame / 3, 57 - this.flashFrame / 3);
        }
        /*
         * Target Score
         */
        cg.drawImage(Assets.targetImage, 20.0f, 145.0f);
        this.drawDigitRowLeft(cg, this.targetDigits, 110, 150);
        /* Level Score */
        cg.drawImage(Assets.scoreImage, 20.0f, 60.0f);
        this.drawDigitRowLeft(cg, this.scoreDigits, 100, 65);
        /* Number of lives */
        cg.drawImage(Assets.movesLeftImage, 200.0f, 60.0f);
        this.drawDigitRowRight(cg, this.livesDigits, 312, 62);
        /* High Scores */
        cg.drawImage(Assets.highImage, 210.0f, 145.0f);
        cg.drawNumber(this.bestScore, 300, 163, this.paintText);
        // All shadows are drawn before any block, so no column's shadow covers a neighbouring
        // column's blocks.
        for (int block = 0; block < this.columns.size(); ++block) {
            this.columns.get(block).drawShadow(cg);
        }
        for (int block = 0; block < this.columns.size(); ++block) {
            this.columns.get(block).draw(cg);
        }
        // The combo neighbour moved by animatePointer is drawn again on top while its slide runs.
        if (this.showBest && this.firstFrameB && this.turnRunning) {
            this.toCell.draw(cg);
        }
        cg.drawImage(Assets.halfWhitePanel, 20.0f, 90.0f);
        // One slot per target, 77 px apart: the colour's image and how many of it remain.
        for (int index = 0; index < Assets.levelTargets.size(); ++index) {
            cg.drawImage(Assets.bubbleImages[Assets.levelTargets.get(index)], index * 77 + 30, 99.0f);
            // draw number of balls to kill for each color
            cg.drawLabel(this.colorLimits[Assets.levelTargets.get(index)] + "", index * 77 + 70, 122, this.paintText);
        }
        if (Assets.colorUnlocked[4]) {
            this.effects.draw(cg);
        }
        if (this.tutorial) {
            cg.drawImage(Assets.tryButtonPressed, 0.0f, 0.0f);
            cg.drawImage(Assets.goalOkImage, 15.0f, 140.0f);
            this.drawDigitRowWide(cg, this.stageDigits, 210, 153);
            cg.drawImage(Assets.pictureGoalImage, 35.0f, 195.0f);
            this.okButton.draw(cg);
            // The tutorial shows the starting counts from levelBonuses, not the remaining counts
            // in colorLimits.
            for (int bubble = 0; bubble < Assets.levelTargets.size(); ++bubble) {
                cg.drawImage(Assets.bubbleImages[Assets.levelTargets.get(bubble)], bubble * 77 + 30, 240.0f);
                cg.drawLabel("" + Assets.levelBonuses.get(bubble), bubble * 77 + 70, 262, this.paintText);
            }
            cg.drawImage(Assets.scoreImage, 140.0f, 200.0f);
            this.drawDigitRowRight(cg, this.targetDigits, 230, 203);
        }
        // End overlay: the stage number, then the win or lose content; its buttons appear only
        // once update has set bonusUnlocked or secondPhase.
        if (this.inEndPhase) {
            cg.drawImage(Assets.tryButtonPressed, 0.0f, 0.0f);
            cg.drawImage(Assets.goalOkImage, 15.0f, 140.0f);
            this.drawDigitRowWide(cg, this.stageDigits, 210, 153);
            // Win screen: remaining lives and score, which update counts over as lives convert to
            // points.
            if (this.levelWon) {
                cg.drawImage(Assets.movesLeftImage, 108.0f, 195.0f);
                this.drawDigitRowRight(cg, this.livesDigits, 230, 195);
                cg.drawImage(Assets.scoreImage, 140.0f, 230.0f);
                this.drawDigitRowRight(cg, this.scoreDigits, 230, 233);
                if (this.bonusReady) {
                    cg.drawImage(Assets.successImage, 7.0f, 217.0f);
                }
                if (this.bonusUnlocked) {
                    this.nextButton.draw(cg);
                }
                cg.drawImage(Assets.highImage, 160.0f, 117.0f);
                if (this.bonusCollected) {
                    cg.drawImage(Assets.newRecordImage, 240.0f, 80.0f);
                }
                cg.drawNumber(this.bestScore, 250, 135, this.paintLight);
            } else if (this.levelLost) {
                cg.drawImage(Assets.woomvImage, 80.0f, 195.0f);
                cg.drawImage(Assets.failedImage, 7.0f, 217.0f);
                if (this.secondPhase) {
                    this.backButton.draw(cg);
                    this.tryButton.draw(cg);
                }
            }
        }
        // The footer image is drawn at footerY on every frame; update moves it only when the stage
        // is complete.
        cg.drawImage(Assets.levelCompleteImage, 30.0f, this.footerY);
        if (this.paused) {
            cg.fillRect(0, 180, 400, 500, 0xFF000000);
        }
        if (this.showHelp) {
            cg.fillRect(0, 0, 360, 600, 0xFF000000);
        }
        // Side panel for all ten kinds: index, image and popCounts total, shifted left by
        // offsetLeft.
        for (int colorRow = 0; colorRow < 10; ++colorRow) {
            cg.drawLabel(colorRow + "", 435 - this.offsetLeft, colorRow * 40 + 224, this.paintLight);
            cg.drawImage(Assets.bubbleImages[colorRow], 450 - this.offsetLeft, colorRow * 40 + 200);
            cg.drawLabel(this.popCounts[colorRow] + "", 490 - this.offsetLeft, colorRow * 40 + 224, this.paintLight);
        }
        // Internal flags, timers and the drop queue size are drawn as text at x 400.
        cg.drawText(this.rewardQueue.size() + "  stillmove  " + this.stillMoving + "  " + this.stillMovingFlag, 400, 40, this.paintLight);
        cg.drawText(this.endTimer + " loset  " + this.idleTimer, 400, 90, this.paintLight);
        cg.drawText(this.allClearedNow + "  " + this.targetReached + "  " + this.stageComplete, 400, 120, this.paintLight);
        cg.drawText(this.timeLeft + "", 400, 160, this.paintLight);
        cg.drawText("Moves", 550 - this.offsetLeft, 220, this.paintLight);
        cg.drawText(this.moveCount + "", 570 - this.offsetLeft, 250, this.paintLight);
        cg.drawText("Stage", 550 - this.offsetLeft, 320, this.paintLight);
        cg.drawText(Assets.selectedLevel + "", 570 - this.offsetLeft, 350, this.paintLight);
        cg.drawText("Score", 550 - this.offsetLeft, 390, this.paintLight);
        cg.drawText(this.score + "", 570 - this.offsetLeft, 420, this.paintLight);
        // Move history from saveSnapshot in three columns at 15 px per line: indices 0-35 at x
        // 600, 36-70 at x 700 and 71 onwards at x 800, so index 36 starts the second column at y
        // 35. Each line shows the column counted from the right edge, the row counted from 1 and
        // the block id; with gridSize 8, cell (0, 0) prints 8 and 1.
        for (int historyIndex = 0; historyIndex < this.historyRows.size(); ++historyIndex) {
            int baseX;
            int row;
            if (historyIndex > 70) {
                baseX = 800;
                row = historyIndex - 70;
            } else if (historyIndex > 35) {
                baseX = 700;
                row = historyIndex - 35;
            } else {
                baseX = 600;
                row = historyIndex;
            }
            int drawY = row * 15 + 20;
            cg.drawNumber(this.historyRows.get(historyIndex), baseX + 50 - this.offsetRight, drawY, this.paintSmall);
            cg.drawText(Assets.gridSize - this.historyOffsets.get(historyIndex).col + "", baseX - this.offsetRight, drawY, this.paintSmall);
            cg.drawText(this.historyOffsets.get(historyIndex).row + 1 + "", baseX - this.offsetRight + 20, drawY, this.paintSmall);
        }
        cg.drawText("Stage", 800 - this.offsetRight, 320, this.paintLight);
        cg.drawText(Assets.selectedLevel + "", 820 - this.offsetRight, 350, this.paintLight);
        // All 48 grid buttons, plus three more, are drawn with colour -1.
        for (int buttonIdx = 0; buttonIdx < 12; ++buttonIdx) {
            cg.drawButton(this.leftButtons[buttonIdx], -1);
            cg.drawButton(this.rightButtons[buttonIdx], -1);
            cg.drawButton(this.upButtons[buttonIdx], -1);
            cg.drawButton(this.downButtons[buttonIdx], -1);
        }
        cg.drawButton(this.selectStageButton, -1);
        cg.drawButton(this.undoButton, -1);
        cg.drawButton(this.endButton, -1);
        cg.drawText("Save", 570 - this.offsetLeft, 545, this.paintLight);
        cg.drawText(this.labelText, 550 - this.offsetLeft, 500, this.paintLight);
        // While musicEnabled is set, a black rectangle covers the left 400 px; setup clears the
        // flag.
        if (Assets.musicEnabled) {
            cg.fillRect(0, 0, 400, 800, 0xFF000000);
        }
    }

    /**
     * Marks a square of side 2 * range + 3 around the cursor: range 0 gives 3 by 3 and range 1
     * gives 5 by 5. Each newly marked block adds its id to changedIds, and every cell but the
     * centre is offered to addCandidate so specials inside the area fire later. Near an edge,
     * clamping can visit one cell twice, and the landed check and usedIds keep it from counting
     * twice.
     */
    void spreadAround(int range) {
        for (int col = -1 - range; col < range + 2; ++col) {
            for (int row = -1 - range; row < range + 2; ++row) {
                int targetCol = this.cursorCol + col;
                int targetRow = this.cursorRow + row;
                if (targetCol < 0) {
                    targetCol = 0;
                } else if (targetCol > this.columns.size() - 1) {
                    targetCol = this.columns.size() - 1;
                }
                if (targetRow < 0) {
                    // Rows are clamped to the height of the target column.
                    targetRow = 0;
                } else if (targetRow > this.columns.get(targetCol).blocks.size() - 1) {
                    targetRow = this.columns.get(targetCol).blocks.size() - 1;
                }
                if (!this.cellAt(targetCol, targetRow).landed) {
                    this.cellAt(targetCol, targetRow).landed = true;
                    if (this.revealAll) {
                        this.cellAt(targetCol, targetRow).dropped = true;
                    }
                    this.changedIds.add(this.cellAt(targetCol, targetRow).id);
                }
                // The centre is left out because it is the block that fired.
                if (col != 0 || row != 0) {
                    this.addCandidate(targetCol, targetRow);
                }
            }
        }
    }

    /**
     * One game tick, driven by the game thread. It advances animations and timers, finishes a
     * running turn after its wait, and runs the stage-complete and out-of-lives sequences and the
     * end-of-stage life-to-score count. It also regroups blocks once everything has stopped.
     */
    public void update() {
        // flashFrame cycles 0-14 only while 1-5 lives remain; render divides it by 3.
        if (this.lives <= 5 && this.lives > 0) {
            if (this.flashFrame < 14) {
                ++this.flashFrame;
            } else {
                this.flashFrame = 0;
            }
        }
        if (this.showBest && this.hasPending) {
            this.animatePointer();
        }
        // stillMoving is only cleared here, once no column reports a moving block.
        if (this.stillMoving) {
            boolean moving = false;
            int n = 0;
            while (n < this.columns.size()) {
                if (this.columns.get(n).hasMoving()) {
                    moving = true;
                    break;
                }
                ++n;
            }
            this.stillMoving = moving;
        }
        // blinkPhase is off for about 121 ticks, then on for about 21: the tick that turns it on
        // also runs the second block, which starts its count at 1.
        if (!this.blinkPhase) {
            ++this.blinkTimer;
            if (this.blinkTimer > 120) {
                this.blinkTimer = 0;
                this.blinkPhase = true;
            }
        }
        if (this.blinkPhase) {
            ++this.blinkTimer;
            if (this.blinkTimer > 20) {
                this.blinkTimer = 0;
                this.blinkPhase = false;
            }
        }
        // A turn shows for 22 ticks before its effect is applied. Then a deferred blast recolors
        // cells, processTurn fires any drops that produced, and flags are reset. settleBubbles
        // scores the turn and, if more turns are queued, starts the next one, which sets
        // turnRunning again.
        if (this.turnRunning) {
            this.showBest = true;
            if (this.endTimer < 22) {
                ++this.endTimer;
            } else {
                if (this.moving) {
                    this.moving = false;
                }
                if (this.expanding) {
                    // blastRadius picks the recolorCells mode: 1 turns the colour into kind 6, 2
                    // into kind 7, and 3 marks every block.
                    this.recolorCells(this.blastRadius);
                    this.expanding = false;
                    this.processTurn();
                    int col = 0;
                    while (col < this.columns.size()) {
                        this.columns.get(col).resetFlags();
                        ++col;
                    }
                }
                this.endTimer = 0;
                this.turnRunning = false;
                // toCell is reset to a placeholder, so render's overlay draw no longer points at a
                // board block.
                this.toCell = new LevelBlock(this, 0, 0, 400, 0, 0);
                this.settleBubbles();
                this.showBest = false;
                this.firstFrameB = false;
            }
        }
        // Completion needs both conditions: every target count at 0, set in settleBubbles, and the
        // target score reached.
        if (!this.stageComplete && this.allClearedNow && this.targetReached) {
            this.stageComplete = true;
        }
        // The end sequences wait until no block is moving.
        if (!this.inEndPhase && !this.stillMoving) {
            Assets.levelOffset = Assets.selectedLevel;
            if (this.stageComplete) {
                // footerY starts at 660, jumps to 300 here, then drops 3 per tick; 84 ticks bring
                // it from 300 to 48, the first value not above 50, before the rest runs.
                if (this.footerY > 600) {
                    this.footerY = 300;
                }
                if (this.footerY > 50) {
                    this.footerY -= 3;
                } else {
                    // Unlocks the next level, in memory and in storage, only when this level was
                    // the furthest one reached.
                    if (Assets.lastPlayableLevel <= Assets.selectedLevel) {
                        this.saveInt("cclevel", Assets.selectedLevel + 1);
                        Assets.lastPlayableLevel = Assets.selectedLevel + 1;
                    }
                    // Once, every remaining special block is queued. While drops stay queued, each
                    // tick keeps a shooting-mode turn running with expanding set; when that turn
                    // ends, processTurn fires them.
                    if (!this.settling && !this.turnRunning) {
                        this.markAllPending();
                        this.settling = true;
                    }
                    if (this.rewardQueue.size() > 0 && this.settling) {
                        this.comboCount = 0;
                        this.comboBonus = 0;
                        this.turnRunning = true;
                        this.shootingMode = true;
                        this.expanding = true;
                    } else if (this.idleTimer < 60) {
                        ++this.idleTimer;
                    } else {
                        this.inEndPhase = true;
                        this.levelWon = true;
                    }
                }
            } else if (this.lives <= 0) {
                if (this.idleTimer < 60) {
                    ++this.idleTimer;
                } else {
                    Assets.loseSound.play();
                    this.inEndPhase = true;
                    this.levelLost = true;
                }
            }
        }
        // After 60 ticks on the win overlay, each remaining life turns into points: one life every
        // 5 ticks and 10 points each tick, so a life is worth 50 and 3 lives add 150. Once lives
        // reach 0, bonusUnlocked shows the next button, and a total above bestScore is stored as
        // the new best, which happens once since bestScore then equals it.
        if (this.inEndPhase && this.levelWon) {
            if (this.endStageTimer < 60) {
                ++this.endStageTimer;
            } else {
                if (!this.bonusReady) {
                    this.bonusReady = true;
                    Assets.unlockSound.play();
                }
                if (!this.bonusUnlocked && this.bonusReady && this.lives == 0) {
                    this.bonusUnlocked = true;
                }
            }
            if (this.lives > 0 && this.endStageTimer >= 60) {
                ++this.shotCounter;
                if (this.shotCounter >= 5) {
                    --this.lives;
                    this.shotCounter = 0;
                }
                this.totalScore += 10;
                this.splitDigits(this.lives, this.livesDigits);
                this.splitDigits(this.totalScore, this.scoreDigits);
            } else if (this.lives == 0 && this.totalScore > this.bestScore) {
                if (!this.bonusCollected) {
                    this.bonusCollected = true;
                }
                Assets.highsSound.play();
                this.bestScore = this.totalScore;
                this.saveInt(Assets.highestKeys[Assets.selectedLevel - 1], this.totalScore);
            }
        } else if (this.inEndPhase && this.levelLost) {
            if (this.endStageTimer < 60) {
                ++this.endStageTimer;
            } else {
                this.secondPhase = true;
            }
        }
        // Blocks run their own update only while no turn is showing.
        if (!this.turnRunning) {
            int col = 0;
            while (col < this.columns.size()) {
                int row = 0;
                while (row < this.columns.get(col).blocks.size()) {
                    this.columns.get(col).blocks.get(row).update();
                    ++row;
                }
                ++col;
            }
        }
        // A release sets stillMovingFlag and is followed by one regroup, but only after motion,
        // turns, settling, queued turns and any running regroup have all finished.
        if (!this.stillMoving && !this.turnRunning && !this.updating && this.stillMovingFlag && this.pendingTurns.size() == 0 && !this.busy) {
            this.stillMovingFlag = false;
            this.recomputeGroups();
        }
        if (Assets.colorUnlocked[4]) {
            this.effects.tick();
        }
    }

    /**
     * Writes into each block's stage the size of its connected group of the same kind, joined
     * through up, down, left and right neighbours. It clears every falling mark, then floods from
     * each block in turn with a breadth-first queue; floodCell skips blocks already claimed, so
     * each block is counted once. Example: three blocks of one kind in an L and a lone block of
     * another kind give stages 3, 3, 3 and 1.
     */
    void recomputeGroups() {
        int col;
        int row;
        this.busy = true;
        for (col = 0; col < this.columns.size(); ++col) {
            for (row = 0; row < this.columns.get(col).blocks.size(); ++row) {
                this.columns.get(col).blocks.get(row).falling = false;
                this.columns.get(col).blocks.get(row).stage = 0;
            }
        }
        for (col = 0; col < this.columns.size(); ++col) {
            for (row = 0; row < this.columns.get(col).blocks.size(); ++row) {
                this.floodCount = 0;
                this.floodColor = this.cellAt(col, row).kind;
                // Seeds the search with the start block itself; if that block was already claimed,
                // nothing is added and the loops below do nothing.
                this.floodCell(col, row, 0, 0);
                while (this.floodCols2.size() > 0) {
                    if (this.floodCols2.size() > 0) {
                        this.spreadFrom(this.floodCols2.get(0), this.floodRows.get(0));
                        this.floodCols2.remove(0);
                        this.floodRows.remove(0);
                    }
                }
                // floodCount is final only once the queue is empty, so sizes are written in a
                // second pass.
                while (this.filledCells.size() > 0) {
                    if (this.filledCells.size() > 0) {
                        this.cellAt(this.filledCells.get(0), this.filledIndex.get(0)).stage = this.floodCount;
                        this.filledCells.remove(0);
                        this.filledIndex.remove(0);
                    }
                }
            }
        }
        this.busy = false;
    }

    /**
     * Ends a turn. When a group was selected or an effect ran (mode 11), the columns count, clear
     * and relayout their marked blocks and the stage is checked for all targets cleared; a lone
     * touched block is unmarked instead. It then plays sounds, adds points, rebuilds the
     * column-height tables and each block's homeX, and starts the next queued turn if there is
     * one. updating is held for the whole call so nothing regroups midway.
     */
    void settleBubbles() {
        this.updating = true;
        if (this.selectedIds.size() > 1 || this.mode == 11) {
            int col = 0;
            while (col < this.columns.size()) {
                this.columns.get(col).countLanded();
                ++col;
            }
            // A snapshot is saved only for a combo made by touch, not for shooting-mode effects.
            if (this.comboCount > 1 && !this.shootingMode) {
                this.saveSnapshot();
            }
            col = 0;
            while (col < this.columns.size()) {
                this.columns.get(col).clearLanded();
                this.columns.get(col).relayout();
                ++col;
            }
            // stageComplete here is a local 0/1 flag: it drops to 0 at the first target colour
            // still above 0, and setting topMark to 10 ends the loop.
            int stageComplete = 1;
            if (!this.allClearedNow) {
                for (int topMark = 0; topMark < 10; ++topMark) {
                    if (this.colorLimits[topMark] == 0) continue;
                    stageComplete = 0;
                    topMark = 10;
                }
            }
            if (!this.allClearedNow && stageComplete != 0) {
                this.allClearedNow = true;
            }
        } else {
            this.cellAt(this.cursorCol, this.cursorRow).landed = false;
            this.cellAt(this.cursorCol, this.cursorRow).dropped = false;
        }
        // Combo sounds need unlock 3. A touch plays pokeSound comboBonus - 1 times; shooting mode
        // plays one effect sound indexed by currentMode - 6, so modes 6-11 use entries 0-5.
        if (this.comboCount > 1 && Assets.colorUnlocked[3]) {
            if (!this.shootingMode) {
                for (int k = 0; k < this.comboBonus - 1; k++) {
                    Assets.pokeSound.play();
                }
            } else {
                Assets.effectSounds[this.currentMode - 6].play();
            }
        }
        // A touch clear scores comboCount × (comboCount - 1): 2 blocks give 2, 4 give 12 and 1
        // gives 0. Effects score 5 per block, so 6 blocks give 30.
        this.lastResult = 0;
        if (!this.shootingMode) {
            this.lastResult = this.comboCount * (this.comboCount - 1);
        } else {
            this.lastResult = this.comboCount * 5;
        }
        this.totalScore += this.lastResult;
        if (this.lastResult > 0) {
            this.effects.score = this.lastResult;
            this.effects.show();
            if (!this.targetReached && this.totalScore >= this.targetScore) {
                this.targetReached = true;
            }
        }
        this.splitDigits(this.totalScore, this.scoreDigits);
        // Tallies column heights: columnCounts[h] gains 1 per column of height h. The counts are
        // only zeroed in onPointerDown, so settles between two touches add up.
        int col = 0;
        while (col < this.columns.size()) {
            int sz = this.columns.get(col).blocks.size();
            this.columnCounts[sz]++;
            ++col;
        }
        // columnLimits[h] becomes 10 minus the columns of height h or less: if the only tallies
        // are two columns of height 3, entries 0-2 stay 10 and the entries from 3 up become 8.
        int leftover = 10;
        int row = 0;
        while (row < Assets.gridSizePlusOne) {
            leftover -= this.columnCounts[row];
            this.columnLimits[row] = leftover;
            ++row;
        }
        // For each row, the blocks present at that row are numbered left to right in homeX,
        // skipping columns too short: with heights 3, 1, 3, row 2 gives the first column 0 and the
        // third column 1.
        row = 0;
        while (row < Assets.gridSizePlusOne) {
            int xMark = 0;
            col = 0;
            while (col < this.columns.size()) {
                if (this.columns.get(col).blocks.size() > row) {
                    this.columns.get(col).blocks.get(row).homeX = xMark;
                    ++xMark;
                }
                ++col;
            }
            ++row;
        }
        col = 0;
        while (col < this.columns.size()) {
            if (this.useColumns) {
                this.columns.get(col).dropLanded();
            }
            ++col;
        }
        if (this.rebuildRequested) {
            this.rebuildRequested = false;
        }
        // Chains continue here: advanceQueue starts the next queued turn, and the end of that turn
        // in update calls this method again.
        if (this.pendingTurns.size() > 0) {
            this.advanceQueue();
        } else {
            this.needsRedraw = false;
        }
        this.updating = false;
    }

    /**
     * Starts a fresh depth-first walk from the cursor; the direction, the selection and the branch
     * queue are cleared first so the walk doesn't skip cells or resume stale branches.
     */
    void resetTraversal() {
        this.lastDirection = "";
        this.selectedIds.clear();
        this.queuedMoves.clear();
        this.traverseCluster(this.cursorCol, this.cursorRow);
    }

    /**
     * Offers each in-bounds neighbour of the cursor to updateBestTarget. If any is a special kind
     * the turn becomes a combo: shotFired makes processTurn use it, and hasPending lets update run
     * the slide animation while the turn shows.
     */
    void checkNeighbors() {
        if (this.cursorCol + 1 < Assets.gridSize) {
            this.updateBestTarget(this.cursorCol + 1, this.cursorRow, 1, 0);
        }
        if (this.cursorCol - 1 >= 0) {
            this.updateBestTarget(this.cursorCol - 1, this.cursorRow, -1, 0);
        }
        if (this.cursorRow + 1 < Assets.gridSizePlusOne) {
            this.updateBestTarget(this.cursorCol, this.cursorRow + 1, 0, 1);
        }
        if (this.cursorRow - 1 >= 0) {
            this.updateBestTarget(this.cursorCol, this.cursorRow - 1, 0, -1);
        }
        if (this.bestTier > 0) {
            this.shotFired = true;
            this.hasPending = true;
        }
    }

    // Moves the target block two pixels per frame towards the block that was touched.
    void animatePointer() {
        // fromCell and toCell are captured on the first call only; onPointerDown sets firstFrame
        // back to true for each touch.
        if (this.firstFrame) {
            this.fromCell = this.cellAt(this.startCol, this.startRow);
            this.toCell = this.cellAt(this.startCol + this.bestOffset.col, this.startRow + this.bestOffset.row);
            this.firstFrame = false;
        }
        // Each axis moves toward fromCell by 2 px per call and stops once the two values are
        // equal.
        if (this.toCell.x != this.fromCell.x) {
            if (this.toCell.x > this.fromCell.x) {
                this.toCell.x -= 2;
            } else {
                this.toCell.x += 2;
            }
        }
        if (this.toCell.y != this.fromCell.y) {
            if (this.toCell.y > this.fromCell.y) {
                this.toCell.y -= 2;
            } else {
                this.toCell.y += 2;
            }
        }
    }

    /**
     * Ends a touch. Overlay buttons get the release; then, if the board accepted input, either the
     * shooting-mode steps or a settle and regroup run, and a life may be spent. stillMovingFlag is
     * set on every release so that update regroups once all motion stops.
     */
    @Override
    public void onPointerUp(InputEvent event) {
        this.stillMovingFlag = true;
        if (this.tutorial) {
            this.okButton.release(event);
        }
        if (this.inEndPhase) {
            if (this.levelWon && this.bonusUnlocked) {
                this.nextButton.release(event);
            } else if (this.levelLost && this.secondPhase) {
                this.tryButton.release(event);
                this.backButton.release(event);
            }
        }
        // The same conditions as onPointerDown, taken before settleBubbles runs; settleBubbles may
        // set turnRunning by then, and the life rule below reads it.
        boolean boardInput = !this.turnRunning && !this.inEndPhase && !this.stageComplete && !this.tutorial && !this.paused && this.lives > 0;
        if (boardInput) {
            // In shooting mode a snapshot is taken; a requested rebuild either starts the next
            // queued turn or, while a blast is pending, runs the turn so that update applies the
            // blast.
            if (this.shootingMode) {
                this.saveSnapshot();
                if (!this.expanding) {
                    int col = 0;
                    while (col < this.columns.size()) {
                        this.columns.get(col).resetFlags();
                        ++col;
                    }
                }
                if (this.rebuildRequested) {
                    if (!this.expanding) {
                        this.advanceQueue();
                    } else {
                        this.turnRunning = true;
                    }
                }
            } else {
                // settleBubbles scores and clears the touched group; the regroup runs at once when
                // nothing blocks it, and otherwise update does it later through stillMovingFlag.
                this.settleBubbles();
                if (!this.updating && !this.busy) {
                    this.recomputeGroups();
                    this.stillMovingFlag = false;
                }
            }
            this.restartButton.release(event);
            this.menuButton.release(event);
        }
        // A release taken as board input that matched or started a turn costs a life whenever the
        // stage is not complete; moveCount alone is skipped while paused.
        if (boardInput && (this.comboCount > 1 || this.turnRunning) && !this.stageComplete) {
            if (!this.paused) {
                ++this.moveCount;
            }
            --this.lives;
            this.splitDigits(this.lives, this.livesDigits);
        }
        this.effects.setPosition(event);
    }

    /**
     * No bounds check, unlike cellAt; callers such as traverseCluster check bounds first.
     */
    int colorAt(int col, int row) {
        return this.columns.get(col).blocks.get(row).kind;
    }

    /**
     * Without vertical a horizontal band of rows cursorRow ± range is marked across all columns;
     * with it a vertical band of columns cursorCol ± range. Range 1 gives three rows or columns.
     * Clamping at the edge repeats cells, which the landed check keeps out of changedIds.
     */
    void markRows(int range) {
        // In the row band every column except the cursor's is offered to addCandidate; in the
        // column band every row except the cursor's.
        if (!this.vertical) {
            int col = 0;
            while (col < this.columns.size()) {
                for (int row = 0 - range; row < range + 1; ++row) {
                    int targetRow = this.cursorRow + row;
                    if (targetRow < 0) {
                        targetRow = 0;
                    } else if (targetRow > Assets.gridSizePlusOne - 1) {
                        targetRow = Assets.gridSizePlusOne - 1;
                    }
                    if (!this.cellAt(col, targetRow).landed) {
                        this.cellAt(col, targetRow).landed = true;
                        if (this.revealAll) {
                            this.cellAt(col, targetRow).dropped = true;
                        }
                        this.changedIds.add(this.cellAt(col, targetRow).id);
                    }
                    if (col != this.cursorCol) {
                        this.addCandidate(col, targetRow);
                    }
                }
                ++col;
            }
        } else {
            for (int col = 0 - range; col < range + 1; ++col) {
                for (int row = 0; row < Assets.gridSizePlusOne; ++row) {
                    int targetCol = this.cursorCol + col;
                    if (targetCol < 0) {
                        targetCol = 0;
                    } else if (targetCol > Assets.gridSize - 1) {
                        targetCol = Assets.gridSize - 1;
                    }
                    if (!this.cellAt(targetCol, row).landed) {
                        this.cellAt(targetCol, row).landed = true;
                        if (this.revealAll) {
                            this.cellAt(targetCol, row).dropped = true;
                        }
                        this.changedIds.add(this.cellAt(targetCol, row).id);
                    }
                    if (row == this.cursorRow) continue;
                    this.addCandidate(targetCol, row);
                }
            }
        }
    }

    /**
     * Large digit images 22 px apart, used for the stage number on the overlays.
     */
    void drawDigitRowWide(Canvas c, ArrayList<Integer> digits, int x, int y) {
        for (int n = 0; n < digits.size(); ++n) {
            c.drawImage((Assets.largeNumberImages[digits.get(n)]), n * 22 + x, y);
        }
    }

    /**
     * Drags go to the same live overlay buttons as presses; on the board, each column's release
     * check runs on every move.
     */
    @Override
    public void onPointerMove(InputEvent event) {
        if (this.tutorial) {
            this.okButton.drag(event);
        }
        if (this.inEndPhase) {
            if (this.levelWon && this.bonusUnlocked) {
                this.nextButton.drag(event);
            } else if (this.levelLost && this.secondPhase) {
                this.tryButton.drag(event);
                this.backButton.drag(event);
            }
        }
        if (!this.turnRunning && !this.inEndPhase && !this.stageComplete && !this.tutorial && !this.paused && this.lives > 0) {
            this.restartButton.drag(event);
            this.menuButton.drag(event);
            for (int col = 0; col < this.columns.size(); ++col) {
                this.columns.get(col).checkRelease(event);
            }
        }
    }

    /**
     * No bounds check, like colorAt.
     */
    int idAt(int col, int row) {
        return this.columns.get(col).blocks.get(row).id;
    }

    /**
     * Nothing is released here; the thread is ended through stop, not dispose.
     */
    @Override
    public void dispose() {
    }

    /**
     * Radius 0 immediately marks every unmarked block of activeColor anywhere on the board,
     * without queueing specials. A positive radius only records the blast; update applies it
     * through recolorCells, with the radius as the mode, when the turn's 22-tick wait ends. A
     * negative radius does nothing.
     */
    void triggerBlast(int radius) {
        if (radius == 0) {
            for (int col = 0; col < Assets.gridSize; ++col) {
                for (int row = 0; row < Assets.gridSizePlusOne; ++row) {
                    // Blocks already marked are skipped, so their ids are not added twice.
                    if (this.cellAt(col, row).kind != this.activeColor || this.cellAt(col, row).landed) continue;
                    this.cellAt(col, row).landed = true;
                    if (this.revealAll) {
                        this.cellAt(col, row).dropped = true;
                    }
                    this.changedIds.add(this.cellAt(col, row).id);
                }
            }
        } else if (radius > 0) {
            this.expanding = true;
            this.blastPending = true;
            this.blastRadius = radius;
        }
    }

    /**
     * Deferred blast effects. Modes 1 and 2 turn every block of activeColor into kind 6 or kind 7
     * and queue each as a special, so they fire in turn; mode 3 marks every block. Any other mode
     * only resets poppedCount.
     */
    void recolorCells(int mode) {
        this.poppedCount = 0;
        if (mode == 1) {
            for (int col = 0; col < Assets.gridSize; ++col) {
                for (int row = 0; row < Assets.gridSizePlusOne; ++row) {
                    if (this.cellAt(col, row).kind != this.activeColor) continue;
                    ++this.poppedCount;
                    this.cellAt(col, row).kind = 6;
                    // The new kind 6 block is flipped for digits 4-9 and not for 0-3; flipped
                    // later becomes vertical, choosing a column band over a row band. The seed
                    // advances per block so each block gets the next digit.
                    int randDigit = this.randomDigit(this.bubbleSeed);
                    ++this.bubbleSeed;
                    if (randDigit > 3) {
                        this.cellAt(col, row).flipped = true;
                    } else {
                        this.cellAt(col, row).flipped = false;
                    }
                    this.addCandidate(col, row);
                }
            }
            // Recolored blocks count toward the target: with 5 left and 7 recolored the count
            // would be -2, and it is held at 0.
            this.popCounts[this.activeColor] = this.popCounts[this.activeColor] + this.poppedCount;
            this.colorLimits[this.activeColor] -= this.poppedCount;
            if (this.colorLimits[this.activeColor] <= 0) {
                this.colorLimits[this.activeColor] = 0;
            }
        } else if (mode == 2) {
            for (int col = 0; col < Assets.gridSize; ++col) {
                for (int row = 0; row < Assets.gridSizePlusOne; ++row) {
                    if (this.cellAt(col, row).kind != this.activeColor) continue;
                    ++this.poppedCount;
                    this.cellAt(col, row).kind = 7;
                    this.addCandidate(col, row);
                }
            }
            this.popCounts[this.activeColor] = this.popCounts[this.activeColor] + this.poppedCount;
            this.colorLimits[this.activeColor] -= this.poppedCount;
            if (this.colorLimits[this.activeColor] <= 0) {
                this.colorLimits[this.activeColor] = 0;
            }
        } else if (mode == 3) {
            for (int col = 0; col < Assets.gridSize; ++col) {
                for (int row = 0; row < Assets.gridSizePlusOne; ++row) {
                    // Mode 3 leaves the colour counters unchanged.
                    if (this.cellAt(col, row).landed) continue;
                    this.cellAt(col, row).landed = true;
                    this.changedIds.add(this.cellAt(col, row).id);
                }
            }
        }
    }

    /**
     * Like colorAt, this has no bounds check; traverseCluster only passes positions it has
     * checked.
     */
    void markCellFilled(int col, int row) {
        this.columns.get(col).blocks.get(row).landed = true;
    }

    // Reads one digit of the precomputed digit table; the hundreds of the seed pick the row.
    public int randomDigit(int seed) {
        // Seeds of 100 or more split into row seed / 100 and position seed % 100: seed 345 reads
        // position 45 of row 3, and seed 30050 is first lowered to 29050, giving row 290, position
        // 50. Seeds under 100 use row 0.
        int row = 0;
        if (seed > 29999) {
            seed -= 1000;
        }
        if (seed > 99) {
            row = seed / 100;
            seed %= 100;
        }
        // Integer.parseInt throws NumberFormatException if the character read is not a digit.
        char ch = EncodedTables.randomDigits[row].charAt(seed);
        String str = "" + ch;
        return Integer.parseInt(str);
    }

    /**
     * Depth-first walk over connected blocks whose kind equals mode, recording ids in
     * selectedIds. The first open direction is followed and the others are queued in
     * queuedMoves; when stuck, the oldest queued step resumes the walk. Each visited block costs
     * one level of recursion.
     */
    void traverseCluster(int col, int row) {
        // The checks run in a fixed order: row + 1 is called up, row - 1 down, col + 1 left and
        // col - 1 right, and lastDirection skips the neighbour just left. Neighbouring columns are
        // checked for height before colorAt. Directions are compared with == and !=, which matches
        // because every stored direction is one of these literals, which Java interns.
        boolean advanced = false;
        this.nextDirection = "";
        this.markCellFilled(col, row);
        this.selectedIds.add(this.idAt(col, row));
        if (row < this.columns.get(col).blocks.size() - 1 && this.lastDirection != "down" && this.colorAt(col, row + 1) == this.mode && !this.selectedIds.contains(this.idAt(col, row + 1))) {
            this.nextDirection = "up";
            advanced = true;
        }
        if (row > 0 && this.lastDirection != "up" && this.colorAt(col, row - 1) == this.mode && !this.selectedIds.contains(this.idAt(col, row - 1))) {
            if (!advanced) {
                this.nextDirection = "down";
                advanced = true;
            } else {
                this.queueMove(col, row - 1, "down");
            }
        }
        if (col < this.columns.size() - 1 && this.lastDirection != "right" && this.columns.get(col + 1).blocks.size() > row && this.colorAt(col + 1, row) == this.mode && !this.selectedIds.contains(this.idAt(col + 1, row))) {
            if (!advanced) {
                this.nextDirection = "left";
                advanced = true;
            } else {
                this.queueMove(col + 1, row, "left");
            }
        }
        if (col > 0 && this.lastDirection != "left" && this.columns.get(col - 1).blocks.size() > row && this.colorAt(col - 1, row) == this.mode && !this.selectedIds.contains(this.idAt(col - 1, row))) {
            if (!advanced) {
                this.nextDirection = "right";
                advanced = true;
            } else {
                this.queueMove(col - 1, row, "right");
            }
        }
        if (advanced) {
            if (this.nextDirection == "up") {
                this.lastDirection = "up";
                this.traverseCluster(col, row + 1);
            } else if (this.nextDirection == "down") {
                this.lastDirection = "down";
                this.traverseCluster(col, row - 1);
            } else if (this.nextDirection == "left") {
                this.lastDirection = "left";
                this.traverseCluster(col + 1, row);
            } else if (this.nextDirection == "right") {
                this.lastDirection = "right";
                this.traverseCluster(col - 1, row);
            }
        } else if (this.queuedMoves.size() > 0) {
            LevelLabel lm = this.queuedMoves.get(0);
            this.lastDirection = lm.text;
            this.queuedMoves.remove(0);
            this.traverseCluster(lm.x, lm.y);
        }
    }

    /**
     * Queues a block as a drop only if its kind is 6, 7 or 8 and its id is not in usedIds. The
     * drop receives the position, kind, id, flipped and frame as values, which processTurn later
     * reads back from it.
     */
    void addCandidate(int col, int row) {
        if (this.cellAt(col, row).kind == 6 || this.cellAt(col, row).kind == 7 || this.cellAt(col, row).kind == 8) {
            int id = this.cellAt(col, row).id;
            if (!this.usedIds.contains(id)) {
                this.usedIds.add(id);
                this.rewardQueue.add(new Drop(this, col, row, this.cellAt(col, row).kind, this.cellAt(col, row).id, this.cellAt(col, row).flipped, this.cellAt(col, row).frame));
            }
        }
    }

    /**
     * Keeps the highest special kind among the neighbours; on a tie the first checked wins (col +
     * 1, col - 1, row + 1, row - 1). Only kind 6 sets vertical.
     */
    void updateBestTarget(int col, int row, int dCol, int dRow) {
        // Only special kinds (above 5) count, and only one strictly above the current best, so
        // with kinds 7 and 8 around the cursor the 8 wins. bestTier starts at 0 on each touch.
        if (this.cellAt(col, row).kind > 5 && this.cellAt(col, row).kind > this.bestTier) {
            this.bestTier = this.cellAt(col, row).kind;
            // For kind 6, flipped becomes vertical, which makes markRows mark columns instead of
            // rows.
            if (this.bestTier == 6) {
                this.vertical = this.cellAt(col, row).flipped;
            }
            this.bestOffset.col = dCol;
            this.bestOffset.row = dRow;
        }
    }

    /**
     * Reads one digit from the layout table at the given row and position; unlike randomDigit, no
     * seed mapping is applied.
     */
    public int digitAt(int tableIndex, int charIndex) {
        return Integer.parseInt("" + EncodedTables.layoutDigits[tableIndex].charAt(charIndex));
    }

    /**
     * Derives the grid geometry from the level and loads images at that size into Assets. cellSize
     * is 350 / gridSize in whole pixels, but 50 for grids under 7: 8 columns give 43, with a
     * shadow offset of 8 (20% of 43, truncated).
     */
    public void initSprites() {
        Assets.gridSize = UnitTable.unitStats[Assets.selectedLevel - 1].values[6];
        Assets.gridSizePlusOne = Assets.gridSize + 1;
        Assets.cellSize = 350 / Assets.gridSize;
        if (Assets.gridSize < 7) {
            Assets.cellSize = 50;
        }
        Assets.cellSizeBase = Assets.cellSize;
        Assets.shadowOffset = (int) (Assets.cellSize * 0.2);
        int bottom = 600;
        // Without unlock 1 the panel bottom is 520 instead of 600.
        if (!Assets.colorUnlocked[1]) {
            bottom = 520;
        }
        // gridStartY works out to 330 or 355 minus gridSize cells: 8 columns of 43 give 355 - 344
        // = 11, and gridEndY is 355.
        int right = (Assets.gridSize < 7 ? 330 : 355) - Assets.cellSize;
        Assets.gridStartY = Assets.cellSize + right - Assets.cellSize * Assets.gridSize;
        Assets.gridEndY = right + Assets.cellSize;
        // With cellSize 50, 8 rows and bottom 600: panelStartY 250, panelEndY 650.
        Assets.panelStartY = Assets.cellSize + bottom - Assets.cellSize * Assets.gridSizePlusOne;
        Assets.panelEndY = bottom + Assets.cellSize;
        // The table image is gridSize cells wide and gridSizePlusOne cells tall, plus 4 px each
        // way.
        Assets.tableBackground = ImageLoader.loadImage("tblack30.png", Assets.cellSize * Assets.gridSize + 4, Assets.cellSize * Assets.gridSizePlusOne + 4);
        // Two rows of three frames, 226 px apart, each scaled to one cell.
        for (int n = 0; n < 3; n++) {
            Assets.boltImages[n] = ImageLoader.loadImageRegion("boltsc3.png", n * 226, 0, (n + 1) * 226, 225, Assets.cellSize, Assets.cellSizeBase);
            Assets.boltImages[n + 3] = ImageLoader.loadImageRegion("boltsc3.png", n * 226, 225, (n + 1) * 226, 450, Assets.cellSize, Assets.cellSizeBase);
        }
        Assets.transitionLeft = ImageLoader.loadImageRegion("transeffect2.png", 0, 0, 250, 239, Assets.cellSize, Assets.cellSizeBase);
        Assets.transitionMiddle = ImageLoader.loadImageRegion("transeffect2.png", 250, 0, 500, 239, Assets.cellSize, Assets.cellSizeBase);
        Assets.transitionRight = ImageLoader.loadImageRegion("transeffect2.png", 500, 0, 733, 239, Assets.cellSize, Assets.cellSizeBase);
        // Reorders the frames. Afterwards entries 0, 1 and 3 are the top row's frames 0, 1 and 2,
        // entry 2 is the bottom row's first frame, entry 5 is its second, and entry 4 is a
        // separate image; the bottom row's third frame is no longer referenced.
        Bitmap swap = Assets.boltImages[2];
        Assets.boltImages[2] = Assets.boltImages[3];
        Assets.boltImages[3] = swap;
        Assets.boltImages[5] = Assets.boltImages[4];
        Assets.boltImages[4] = ImageLoader.loadImage("boltscc4.png", Assets.cellSize, Assets.cellSize);
        // Six bubble images from a 3-by-2 sheet of about 183 px cells, then five single images at
        // entries 6-10.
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
        Assets.squareShadow = ImageLoader.loadImage("squareshadow3.png", Assets.cellSize + Assets.shadowOffset, Assets.cellSize + Assets.shadowOffset);
        Assets.shadowYellow = ImageLoader.loadImage("shadowyl.png", Assets.cellSize + Assets.shadowOffset, Assets.cellSize + Assets.shadowOffset);
    }

    /**
     * Scores, seeds, nextId and boards are inserted at index 0, newest first, while historyRows
     * and historyOffsets are appended, oldest first, for the list in render.
     */
    void saveSnapshot() {
        // bubbleSeed and nextId are saved next to the score, newest first, in historyTimes and
        // historyCombos.
        this.scoreHistory.add(0, this.totalScore);
        this.historyTimes.add(0, this.bubbleSeed);
        this.historyCombos.add(0, this.nextId);
        this.historyRows.add(this.currentId);
        this.historyOffsets.add(new LevelPoint(this, this.cursorCol, this.cursorRow));
        // Inserting entries 9 down to 0 at index 0 leaves the newest ten values first and in
        // order: after the loop the list starts popCounts[0], popCounts[1], … popCounts[9].
        for (int i = 0; i < 10; ++i) {
            this.historyScores.add(0, this.popCounts[9 - i]);
            this.historyLevels.add(0, this.colorLimits[9 - i]);
        }
        ArrayList<BlockColumn> snapshot = new ArrayList<>();
        int col = 0;
        while (col < this.columns.size()) {
            BlockColumn saved = new BlockColumn(this, 1, 1);
            this.columns.get(col).copyTo(saved);
            snapshot.add(saved);
            ++col;
        }
        // turnCount counts snapshots, including the one setup takes.
        ++this.turnCount;
        this.boardHistory.add(0, snapshot);
    }

    /**
     * Queues every special block on the board for the end-of-stage sequence; revealAll then marks
     * hit blocks as dropped and stops neighbour combos in processTurn.
     */
    void markAllPending() {
        for (int col = 0; col < this.columns.size(); ++col) {
            for (int row = 0; row < this.columns.get(col).blocks.size(); ++row) {
                this.addCandidate(col, row);
            }
        }
        this.revealAll = true;
    }

    /**
     * Builds the effect of one special block, queues it, then fires queued drops recursively, one
     * turn per drop. Kinds 6, 7 and 8 each act alone or, when checkNeighbors finds a special next
     * to the cursor, combine with it; any other kind gives storedMode 0 and marks nothing here.
     * mode ends as 11 after any special, telling settleBubbles that a turn ran.
     */
    void processTurn() {
        int storedMode = 7;
        this.turnOver = false;
        this.changedIds = new ArrayList<>();
        if (this.mode == 6) {
            if (!this.usedIds.contains(this.currentId)) {
                this.usedIds.add(this.currentId);
                this.changedIds.add(this.currentId);
            }
            // Combos are only looked for on the touched block; fired drops and the end sequence
            // set revealAll and skip them.
            if (!this.revealAll) {
                this.checkNeighbors();
            }
            int range = 0;
            if (this.shotFired && !this.revealAll) {
                // The neighbour is marked here. Pairs for kind 6: with 6, a cross of the full row
                // and column; with 7, a band three rows or three columns wide; with 8, a deferred
                // recolor of the neighbour's colour into kind 6.
                int targetCol = this.cursorCol + this.bestOffset.col;
                int targetRow = this.cursorRow + this.bestOffset.row;
                if (!this.cellAt(targetCol, targetRow).landed) {
                    this.cellAt(targetCol, targetRow).landed = true;
                    this.changedIds.add(this.cellAt(targetCol, targetRow).id);
                    this.usedIds.add(this.cellAt(targetCol, targetRow).id);
                }
                if (this.bestTier == 6) {
                    this.spreadRow();
                    range = 0;
                    storedMode = 6;
                } else if (this.bestTier == 7) {
                    this.markRows(range = 1);
                    storedMode = 9;
                } else if (this.bestTier == 8) {
                    this.activeColor = this.cellAt(targetCol, targetRow).frame;
                    this.triggerBlast(range = 1);
                    storedMode = 8;
                } else {
                    storedMode = 6;
                }
                // shotFired is cleared so that chained drops don't reuse the combo.
                this.shotFired = false;
                this.turnOver = true;
            } else {
                storedMode = 6;
            }
            // Without a combo only the cursor's own row, or its column when vertical is set, is
            // marked (range 0).
            if (!this.turnOver) {
                this.markRows(range);
            }
            this.mode = 11;
        } else if (this.mode == 7) {
            if (!this.usedIds.contains(this.currentId)) {
                this.usedIds.add(this.currentId);
                this.changedIds.add(this.currentId);
            }
            if (!this.revealAll) {
                this.checkNeighbors();
            }
            int range = 0;
            if (this.shotFired && !this.revealAll) {
                int targetCol = this.cursorCol + this.bestOffset.col;
                int targetRow = this.cursorRow + this.bestOffset.row;
                if (!this.cellAt(targetCol, targetRow).landed) {
                    this.cellAt(targetCol, targetRow).landed = true;
                    this.changedIds.add(this.cellAt(targetCol, targetRow).id);
                    this.usedIds.add(this.cellAt(targetCol, targetRow).id);
                }
                // Pairs for kind 7: with 6, a band three wide; with 7, a 5-by-5 square; with 8, a
                // deferred recolor into kind 7. Alone it marks a 3-by-3 square and keeps
                // storedMode 7.
                if (this.bestTier == 6) {
                    this.markRows(range = 1);
                    storedMode = 9;
                } else if (this.bestTier == 7) {
                    this.spreadAround(range = 1);
                    storedMode = 11;
                } else if (this.bestTier == 8) {
                    this.activeColor = this.cellAt(targetCol, targetRow).frame;
                    this.triggerBlast(range = 2);
                    storedMode = 8;
                }
                this.turnOver = true;
                this.shotFired = false;
            }
            if (!this.turnOver) {
                this.spreadAround(range);
            }
            this.mode = 11;
        } else if (this.mode == 8) {
            if (!this.usedIds.contains(this.currentId)) {
                this.usedIds.add(this.currentId);
                this.changedIds.add(this.currentId);
            }
            if (!this.changedIds.contains(this.currentId)) {
                this.changedIds.add(this.currentId);
            }
            if (!this.revealAll) {
                this.checkNeighbors();
            }
            int range = 0;
            if (this.shotFired && !this.revealAll) {
                int targetCol = this.cursorCol + this.bestOffset.col;
                int targetRow = this.cursorRow + this.bestOffset.row;
                if (!this.cellAt(targetCol, targetRow).landed) {
                    this.cellAt(targetCol, targetRow).landed = true;
                    this.changedIds.add(this.cellAt(targetCol, targetRow).id);
                    this.usedIds.add(this.cellAt(targetCol, targetRow).id);
                }
                // Pairs for kind 8: with 6 or 7, a deferred recolor into that kind; with another
                // 8, mode 3, which marks every block. Alone it marks every block of activeColor at
                // once.
                if (this.bestTier == 6) {
                    this.triggerBlast(range = 1);
                    storedMode = 8;
                } else if (this.bestTier == 7) {
                    this.triggerBlast(range = 2);
                    storedMode = 8;
                } else if (this.bestTier == 8) {
                    this.triggerBlast(range = 3);
                    storedMode = 10;
                } else {
                    storedMode = 8;
                }
                this.turnOver = true;
                this.shotFired = false;
            } else {
                storedMode = 8;
            }
            if (!this.turnOver) {
                this.triggerBlast(range);
            }
            this.mode = 11;
        } else {
            storedMode = 0;
        }
        // Only turns that marked something are queued, with the effect position that
        // advanceQueue reads back.
        if (this.changedIds.size() > 0) {
            this.pendingTurns.add(this.changedIds);
            this.turnModes.add(storedMode);
            // Colour blasts are shown at the touch point, so chained blasts reuse the position of
            // the original touch; other effects use the cursor block's position.
            if (storedMode == 8) {
                this.turnX.add(this.pointerX);
                this.turnY.add(this.pointerY);
            } else {
                this.turnX.add(this.cellAt(this.cursorCol, this.cursorRow).x);
                this.turnY.add(this.cellAt(this.cursorCol, this.cursorRow).y);
            }
        }
        // Each drop moves the cursor, mode and colour to its block and recurses, so a chain of n
        // drops nests n calls and queues up to n turns.
        if (this.rewardQueue.size() > 0) {
            Drop next = this.rewardQueue.get(0);
            this.cursorCol = next.col;
            this.cursorRow = next.row;
            this.mode = next.kind;
            this.currentMode = this.mode;
            this.currentId = next.id;
            this.vertical = next.flipped;
            this.activeColor = next.frame;
            this.rewardQueue.remove(0);
            this.revealAll = true;
            this.processTurn();
        }
    }

    /**
     * Starts the oldest queued turn: marks each of its ids through findBubble, sets the sound mode
     * and effect position, and sets turnRunning so update shows the turn for 22 ticks before
     * settling. With nothing queued, only the combo counters are reset.
     */
    void advanceQueue() {
        this.comboCount = 0;
        this.comboBonus = 0;
        if (this.pendingTurns.size() > 0) {
            ArrayList<Integer> pending = this.pendingTurns.get(0);
            for (int index = 0; index < pending.size(); ++index) {
                this.findBubble(pending.get(index)).landed = true;
            }
            this.currentMode = this.turnModes.get(0);
            this.targetX = this.turnX.get(0);
            this.targetY = this.turnY.get(0);
            this.effects.x = this.targetX;
            this.effects.prevX = this.targetX;
            this.effects.y = this.targetY;
            this.effects.prevY = this.targetY;
            // All four heads are removed together to keep the lists aligned.
            this.pendingTurns.remove(0);
            this.turnModes.remove(0);
            this.turnX.remove(0);
            this.turnY.remove(0);
            this.turnRunning = true;
        }
    }

    /**
     * Marks a cross through the cursor: the cursor's row in every column and the whole cursor
     * column. The column loop sits inside the row loop, so it runs once per column, but the landed
     * check adds each id to changedIds only once, and the cursor block itself is never offered to
     * addCandidate.
     */
    void spreadRow() {
        for (int col = 0; col < this.columns.size(); ++col) {
            if (!this.cellAt(col, this.cursorRow).landed) {
                this.cellAt(col, this.cursorRow).landed = true;
                if (this.revealAll) {
                    this.cellAt(col, this.cursorRow).dropped = true;
                }
                this.changedIds.add(this.cellAt(col, this.cursorRow).id);
            }
            if (col != this.cursorCol) {
                this.addCandidate(col, this.cursorRow);
            }
            for (int row = 0; row < this.columns.get(this.cursorCol).blocks.size(); ++row) {
                if (!this.cellAt(this.cursorCol, row).landed) {
                    this.cellAt(this.cursorCol, row).landed = true;
                    if (this.revealAll) {
                        this.cellAt(this.cursorCol, row).dropped = true;
                    }
                    this.changedIds.add(this.cellAt(this.cursorCol, row).id);
                }
                if (row == this.cursorRow) continue;
                this.addCandidate(this.cursorCol, row);
            }
        }
    }
}
