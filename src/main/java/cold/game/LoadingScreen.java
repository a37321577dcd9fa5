/*
 * Shows a plain white screen while the game's sounds and images are loaded into the static fields
 * of Assets, then hands over to MenuScreen. The constructor builds two size-20 paints and starts
 * an UpdateThread that is given this screen. update counts two calls, runs loadAssets on the
 * third, and switches screens once loading is done and readyToAdvance is true. loadAssets also
 * derives the board layout from gridSize and colorUnlocked, so those must be set before it runs.
 * loadInterfaceAssets loads the digit strips, buttons and result images, and sets the colour
 * unlock flags and the save key.
 */
package cold.game;

import cold.framework.Canvas;
import cold.framework.Paint;
import cold.framework.Screen;
import java.util.ArrayList;

public class LoadingScreen extends Screen {
	/**
	 * Set once loadAssets has finished inside update; it stops a second load on later calls.
	 */
	boolean loaded;
	int frameCount;
	Paint whiteFont;
	Paint blackFont;
	/**
	 * Checked together with loaded in update before leaving for MenuScreen.
	 */
	boolean readyToAdvance;
	
	public LoadingScreen() {
		super();
		frameCount = 0;
		Canvas canvas = app.getCanvas();
		whiteFont = canvas.createPaint(20, 0xffffffff);
		blackFont = canvas.createPaint(20, 0xff000000);
		UpdateThread updateThread = new UpdateThread(this);
		updateThread.start();
	}
	
	@Override
	public void update(float deltaTime) {
		// The first two update calls only count, so loading starts on the third call rather than
		// in the very first frame.
		if(this.frameCount < 2) {
			this.frameCount += 1;
		} else if(!this.loaded) {
			loadAssets();
			this.loaded = true;
		}
		if(this.loaded && this.readyToAdvance) {
			MenuScreen menuScreen = new MenuScreen();
			app.setScreen(menuScreen);
		}
	}
	
	@Override
	public void render(float deltaTime) {
		Canvas canvas = app.getCanvas();
		canvas.fillRect(0, 0, 400, 700, 0xffffffff);
	}
	
	public void loadAssets() {
		Assets.pokeSound = loadSound("sdpoke2");
		Assets.clickOnSound = loadSound("sdclickon");
		Assets.clickReleaseSound = loadSound("sdclickrelease");
		Assets.highsSound = loadSound("sdhighs");
		Assets.unlockSound = loadSound("sdunlock");
		Assets.setSound = loadSound("sdset");
		Assets.loseSound = loadSound("sdlose");
		
		Assets.effectSounds[0] = loadSound("sdwave");
		Assets.effectSounds[1] = loadSound("sdbombsm");
		Assets.effectSounds[2] = loadSound("sdzap");
		Assets.effectSounds[3] = loadSound("sdholi");
		Assets.effectSounds[4] = loadSound("sdpopppp");
		Assets.effectSounds[5] = loadSound("sdbomb");
		
		// Five sizes of the same image at 30, 32, 34, 36 and 38 pixels square, which is 30 plus
		// twice the index.
		for(int circleIndex = 0; circleIndex < 5; circleIndex++) {
			Assets.circleBlackImages[circleIndex] = ImageLoader.loadImage("cirblack50.png", circleIndex * 2 + 30, circleIndex * 2 + 30);
		}
		
		// The lists start empty here. LevelButton.release calls clear on them before refilling, so
		// they must exist first.
		Assets.levelTargets = new ArrayList<Integer>();
		Assets.levelBonuses = new ArrayList<Integer>();
		
		for(int keyIndex = 0; keyIndex < 200; keyIndex++) {
			Assets.highestKeys[keyIndex] = "highest" + keyIndex;
		}
		
		// Cell size is 350 split over the grid size with integer division. The default of 8 gives
		// 350 / 8 = 43, and shadowOffset becomes (int)(43 * 0.2) = 8. Grids smaller than 7 use a
		// fixed 50 instead, so a size of 6 gives 50 rather than 58.
		Assets.gridSizePlusOne = Assets.gridSize + 1;
		Assets.cellSize = 350 / Assets.gridSize;
		if(Assets.gridSize < 7) {
			Assets.cellSize = 50;
		}
		Assets.cellSizeBase = Assets.cellSize;
		Assets.shadowOffset = (int)(Assets.cellSize * 0.2);
		
		int panelStartYDefault = 600;
		// When colorUnlocked[1] is false, which is both its default and the value
		// loadInterfaceAssets sets, the panel baseline is 520 instead of 600.
		if(!Assets.colorUnlocked[1]) {
			panelStartYDefault = 520;
		}
		
		// For gridSize 8 and cellSize 43, gridAdjust is 355 - 43 = 312, so gridEndY = 355 and
		// gridStartY = 355 - 43 * 8 = 11. With the 520 baseline, panelEndY = 563 and panelStartY =
		// 563 - 43 * 9 = 176. Grids under 7 anchor at 330 instead, so their gridEndY is 330.
		int gridStartYDefault = 330;
		int gridAdjust = 355 - Assets.cellSize;
		if(Assets.gridSize < 7) {
			gridAdjust = gridStartYDefault - Assets.cellSize;
		}
		
		Assets.gridStartY = gridAdjust + Assets.cellSize - Assets.cellSize * Assets.gridSize;
		Assets.gridEndY = gridAdjust + Assets.cellSize;
		Assets.panelStartY = panelStartYDefault + Assets.cellSize - Assets.cellSize * Assets.gridSizePlusOne;
		Assets.panelEndY = panelStartYDefault + Assets.cellSize;
		
		// Sized to the grid plus one extra row and a 4-pixel margin, for example 348 by 391 for an
		// 8 grid with 43-pixel cells.
		Assets.tableBackground = ImageLoader.loadImage("tblack30.png", Assets.cellSize * Assets.gridSize + 4, Assets.cellSize * Assets.gridSizePlusOne + 4);
		
		// Cuts six bubble sprites from a three-by-two sheet whose cells are about 183 pixels wide,
		// each scaled to 32 square. Slots 6 to 10 come from separate files below.
		Assets.bubbleImages[0] = ImageLoader.loadImageRegion("bubbless.png", 0, 0, 183, 183, 32, 32);
		Assets.bubbleImages[1] = ImageLoader.loadImageRegion("bubbless.png", 183, 0, 366, 183, 32, 32);
		Assets.bubbleImages[2] = ImageLoader.loadImageRegion("bubbless.png", 366, 0, 548, 183, 32, 32);
		Assets.bubbleImages[3] = ImageLoader.loadImageRegion("bubbless.png", 0, 183, 183, 365, 32, 32);
		Assets.bubbleImages[4] = ImageLoader.loadImageRegion("bubbless.png", 183, 183, 366, 365, 32, 32);
		Assets.bubbleImages[5] = ImageLoader.loadImageRegion("bubbless.png", 366, 183, 548, 365, 32, 32);
		
		// Three strips of one sheet, each scaled to a single cell. They depend on the cellSize
		// computed above and must load after it.
		Assets.transitionLeft = ImageLoader.loadImageRegion("transeffect2.png", 0, 0, 250, 239, Assets.cellSize, Assets.cellSizeBase);
		Assets.transitionMiddle = ImageLoader.loadImageRegion("transeffect2.png", 250, 0, 500, 239, Assets.cellSize, Assets.cellSizeBase);
		Assets.transitionRight = ImageLoader.loadImageRegion("transeffect2.png", 500, 0, 733, 239, Assets.cellSize, Assets.cellSizeBase);
		
		Assets.bubbleImages[6] = ImageLoader.loadScaledImage("line2.png", 32.0f, 32.0f);
		Assets.bubbleImages[7] = ImageLoader.loadScaledImage("line2o.png", 32.0f, 32.0f);
		Assets.bubbleImages[8] = ImageLoader.loadScaledImage("bomb4.png", 32.0f, 32.0f);
		Assets.bubbleImages[9] = ImageLoader.loadScaledImage("bolt5.jpg", 32.0f, 32.0f);
		Assets.bubbleImages[10] = ImageLoader.loadScaledImage("bolt1b.jpg", 32.0f, 32.0f);
		
		// Each shadow is one cell plus shadowOffset in both directions, so these sizes also depend
		// on the values computed above.
		Assets.squareShadow = ImageLoader.loadImage("squareshadow3.png", Assets.cellSize + Assets.shadowOffset, Assets.cellSize + Assets.shadowOffset);
		Assets.shadowYellow = ImageLoader.loadImage("shadowyl.png", Assets.cellSize + Assets.shadowOffset, Assets.cellSize + Assets.shadowOffset);
		
		// Top and bottom slices of the same background sheet, each paired with a dark overlay of
		// the same 360-pixel width and height.
		Assets.topPanel = ImageLoader.loadImageRegion("bgs3.jpg", 0, 0, 480, 120, 360, 90);
		Assets.topBar = ImageLoader.loadScaledImage("tblack19.png", 360.0f, 90.0f);
		Assets.bottomPanel = ImageLoader.loadImageRegion("bgs3.jpg", 0, 760, 480, 800, 360, 30);
		Assets.bottomBar = ImageLoader.loadScaledImage("tblack19.png", 360.0f, 30.0f);
	}
	
	public void loadInterfaceAssets() {
		// left edges of the digits in newnums4.png, the last entry closes digit 9
		int[] digitOffsets = {0, 85, 159, 234, 309, 389, 462, 541, 613, 692, 769};
		// Digit d of newnums4.png spans digitOffsets[d] to digitOffsets[d + 1], which is why the
		// table holds 11 edges for 10 digits. The other three strips use a fixed pitch; for
		// example, digit 3 of wnums.png spans 75 to 100.
		for(int digit = 0; digit < 10; digit++) {
			Assets.newDigitImages[digit] = ImageLoader.loadImageRegion("newnums4.png", digitOffsets[digit], 0, digitOffsets[digit + 1], 120, 16, 22);
			Assets.wideNumberImages[digit] = ImageLoader.loadImageRegion("wnums.png", digit * 25, 0, (digit + 1) * 25, 36, 16, 20);
			Assets.largeNumberImages[digit] = ImageLoader.loadImageRegion("wnums4.png", digit * 34, 0, (digit + 1) * 34, 50, 20, 30);
			Assets.mediumNumberImages[digit] = ImageLoader.loadImageRegion("wnums5.png", digit * 25, 0, (digit + 1) * 25, 39, 14, 24);
		}
		// Slots 10 to 12 come from their own files and are scaled wider than the digit glyphs.
		Assets.wideNumberImages[10] = ImageLoader.loadScaledImage("w10.png", 29.0f, 20.0f);
		Assets.wideNumberImages[11] = ImageLoader.loadScaledImage("w11.png", 29.0f, 20.0f);
		Assets.wideNumberImages[12] = ImageLoader.loadScaledImage("w12.png", 29.0f, 20.0f);
		
		Assets.plusImage = ImageLoader.loadScaledImage("plus.png", 16.0f, 16.0f);
		
		// wnums3.png holds the digits in two rows of five. mediumDigitImages below reuse the same
		// source rectangles and differ only in output size.
		Assets.smallDigitImages[0] = ImageLoader.loadImageRegion("wnums3.png", 0, 0, 55, 57, 16, 16);
		Assets.smallDigitImages[1] = ImageLoader.loadImageRegion("wnums3.png", 55, 0, 107, 57, 16, 16);
		Assets.smallDigitImages[2] = ImageLoader.loadImageRegion("wnums3.png", 107, 0, 162, 57, 16, 16);
		Assets.smallDigitImages[3] = ImageLoader.loadImageRegion("wnums3.png", 162, 0, 217, 57, 16, 16);
		Assets.smallDigitImages[4] = ImageLoader.loadImageRegion("wnums3.png", 217, 0, 272, 57, 16, 16);
		Assets.smallDigitImages[5] = ImageLoader.loadImageRegion("wnums3.png", 0, 89, 52, 146, 16, 16);
		Assets.smallDigitImages[6] = ImageLoader.loadImageRegion("wnums3.png", 52, 89, 106, 146, 16, 16);
		Assets.smallDigitImages[7] = ImageLoader.loadImageRegion("wnums3.png", 106, 89, 161, 146, 16, 16);
		Assets.smallDigitImages[8] = ImageLoader.loadImageRegion("wnums3.png", 168, 89, 223, 146, 16, 16);
		Assets.smallDigitImages[9] = ImageLoader.loadImageRegion("wnums3.png", 223, 89, 278, 146, 16, 16);
		
		Assets.mediumDigitImages[0] = ImageLoader.loadImageRegion("wnums3.png", 0, 0, 55, 57, 17, 19);
		Assets.mediumDigitImages[1] = ImageLoader.loadImageRegion("wnums3.png", 55, 0, 107, 57, 19, 19);
		Assets.mediumDigitImages[2] = ImageLoader.loadImageRegion("wnums3.png", 107, 0, 162, 57, 19, 19);
		Assets.mediumDigitImages[3] = ImageLoader.loadImageRegion("wnums3.png", 162, 0, 217, 57, 19, 19);
		Assets.mediumDigitImages[4] = ImageLoader.loadImageRegion("wnums3.png", 217, 0, 272, 57, 19, 19);
		Assets.mediumDigitImages[5] = ImageLoader.loadImageRegion("wnums3.png", 0, 89, 52, 146, 19, 19);
		Assets.mediumDigitImages[6] = ImageLoader.loadImageRegion("wnums3.png", 52, 89, 106, 146, 19, 19);
		Assets.mediumDigitImages[7] = ImageLoader.loadImageRegion("wnums3.png", 106, 89, 161, 146, 19, 19);
		Assets.mediumDigitImages[8] = ImageLoader.loadImageRegion("wnums3.png", 168, 89, 223, 146, 19, 19);
		Assets.mediumDigitImages[9] = ImageLoader.loadImageRegion("wnums3.png", 223, 89, 278, 146, 19, 19);
		
		Assets.plusMinus0 = ImageLoader.loadImageRegion("wplusmin.png", 0, 0, 39, 36, 24, 24);
		Assets.plusMinus1 = ImageLoader.loadImageRegion("wplusmin.png", 39, 0, 78, 36, 24, 24);
		Assets.plusMinus2 = ImageLoader.loadImageRegion("wplusmin.png", 78, 0, 111, 36, 24, 24);
		Assets.plusMinus3 = ImageLoader.loadImageRegion("wplusmin.png", 111, 0, 144, 36, 24, 24);
		
		// Nine 51-pixel rows of one sheet. The four option fields then refer to the same Bitmap
		// objects as slots 0 to 3 rather than copies.
		for(int optionIndex = 0; optionIndex < 9; optionIndex++) {
			Assets.menuOptionImages[optionIndex] = ImageLoader.loadImageRegion("woptions.png", 0, optionIndex * 51, 195, (optionIndex + 1) * 51, 100, 38);
		}
		Assets.option0Image = Assets.menuOptionImages[0];
		Assets.option1Image = Assets.menuOptionImages[1];
		Assets.option2Image = Assets.menuOptionImages[2];
		Assets.option3Image = Assets.menuOptionImages[3];
		
		Assets.blackButton = ImageLoader.loadScaledImage("btblack.png", 100.0f, 48.0f);
		Assets.blueButton = ImageLoader.loadScaledImage("btblue.png", 100.0f, 48.0f);
		
		Assets.saveDataKey = "savedata1";
		
		Assets.resultMenuTopLeft = ImageLoader.loadImageRegion("resmenu.png", 0, 0, 374, 104, 130, 40);
		Assets.resultMenuTopRight = ImageLoader.loadImageRegion("resmenu.png", 374, 0, 745, 104, 130, 40);
		Assets.resultMenuBottomLeft = ImageLoader.loadImageRegion("resmenu.png", 0, 104, 374, 207, 130, 40);
		Assets.resultMenuBottomRight = ImageLoader.loadImageRegion("resmenu.png", 374, 104, 745, 207, 130, 40);
		
		Assets.highImage = ImageLoader.loadScaledImage("high.png", 85.0f, 26.0f);
		Assets.scoreImage = ImageLoader.loadScaledImage("wscore.png", 75.0f, 24.0f);
		Assets.gameEndImage = ImageLoader.loadScaledImage("gameend.png", 285.0f, 155.0f);
		Assets.newGameButton = ImageLoader.loadScaledImage("newgame.png", 120.0f, 40.0f);
		Assets.endMenuButton = ImageLoader.loadScaledImage("endmenu.png", 120.0f, 40.0f);
		Assets.newRecordImage = ImageLoader.loadScaledImage("newrecord.png", 80.0f, 35.0f);
		Assets.halfWhitePanel = ImageLoader.loadScaledImage("halfwhite.png", 320.0f, 50.0f);
		Assets.targetImage = ImageLoader.loadScaledImage("wtarget.png", 80.0f, 25.0f);
		Assets.movesLeftImage = ImageLoader.loadScaledImage("wmovel.png", 106.0f, 23.0f);
		Assets.goalOkImage = ImageLoader.loadScaledImage("goalok.png", 320.0f, 210.0f);
		Assets.goalClassImage = ImageLoader.loadScaledImage("goalclas.png", 320.0f, 210.0f);
		Assets.pictureGoalImage = ImageLoader.loadScaledImage("picgoal.png", 95.0f, 40.0f);
		Assets.okButton = ImageLoader.loadScaledImage("okb.png", 140.0f, 50.0f);
		Assets.okButtonPressed = ImageLoader.loadScaledImage("okb2.png", 140.0f, 50.0f);
		Assets.successImage = ImageLoader.loadScaledImage("success.png", 140.0f, 80.0f);
		Assets.failedImage = ImageLoader.loadScaledImage("failed.png", 140.0f, 80.0f);
		Assets.woomvImage = ImageLoader.loadScaledImage("woomv.png", 180.0f, 80.0f);
		Assets.levelCompleteImage = ImageLoader.loadScaledImage("lvlcpd.png", 300.0f, 52.0f);
		
		// The sheet's top row holds the normal buttons and its bottom row the pressed ones. The
		// next button's column is wider and scales to 140 instead of 115.
		Assets.backButton = ImageLoader.loadImageRegion("backtrynext.png", 0, 0, 230, 101, 115, 50);
		Assets.backButtonPressed = ImageLoader.loadImageRegion("backtrynext.png", 0, 101, 230, 202, 115, 50);
		Assets.tryButton = ImageLoader.loadImageRegion("backtrynext.png", 230, 0, 460, 101, 115, 50);
		Assets.tryButtonPressed = ImageLoader.loadImageRegion("backtrynext.png", 230, 101, 460, 202, 115, 50);
		Assets.nextButton = ImageLoader.loadImageRegion("backtrynext.png", 460, 0, 727, 101, 140, 50);
		Assets.nextButtonPressed = ImageLoader.loadImageRegion("backtrynext.png", 460, 101, 727, 202, 140, 50);
		
		// Filled in reverse: slot 2 takes the leftmost cell and slot 0 the rightmost. As a result,
		// LevelButton.draw shows the leftmost cell for levels below lastPlayableLevel.
		Assets.colorBubbles[2] = ImageLoader.loadImageRegion("stgcolors.png", 0, 0, 115, 112, 60, 60);
		Assets.colorBubbles[1] = ImageLoader.loadImageRegion("stgcolors.png", 115, 0, 230, 112, 60, 60);
		Assets.colorBubbles[0] = ImageLoader.loadImageRegion("stgcolors.png", 230, 0, 343, 112, 60, 60);
		
		// Leaves colours 0, 3, 4 and 5 unlocked; loadAssets reads index 1 when placing the panel.
		for(int colorIndex = 0; colorIndex < 6; colorIndex++) {
			Assets.colorUnlocked[colorIndex] = true;
		}
		Assets.colorUnlocked[1] = false;
		Assets.colorUnlocked[2] = false;
		
		// Two columns of five rows: the left column gives squareNum1 to squareNum5 from top to
		// bottom, and the right column gives squareNum6 to squareNum10.
		Assets.squareNum1 = ImageLoader.loadImageRegion("squarenu4.png", 0, 0, 378, 110, 200, 60);
		Assets.squareNum2 = ImageLoader.loadImageRegion("squarenu4.png", 0, 110, 378, 219, 200, 60);
		Assets.squareNum3 = ImageLoader.loadImageRegion("squarenu4.png", 0, 219, 378, 328, 200, 60);
		Assets.squareNum4 = ImageLoader.loadImageRegion("squarenu4.png", 0, 328, 378, 437, 200, 60);
		Assets.squareNum5 = ImageLoader.loadImageRegion("squarenu4.png", 0, 437, 378, 545, 200, 60);
		Assets.squareNum6 = ImageLoader.loadImageRegion("squarenu4.png", 378, 0, 755, 110, 200, 60);
		Assets.squareNum7 = ImageLoader.loadImageRegion("squarenu4.png", 378, 110, 755, 219, 200, 60);
		Assets.squareNum8 = ImageLoader.loadImageRegion("squarenu4.png", 378, 219, 755, 328, 200, 60);
		Assets.squareNum9 = ImageLoader.loadImageRegion("squarenu4.png", 378, 328, 755, 437, 200, 60);
		Assets.squareNum10 = ImageLoader.loadImageRegion("squarenu4.png", 378, 437, 755, 545, 200, 60);
	}
}
