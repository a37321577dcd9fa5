/*
 * Holds the game's shared state as static fields: bitmaps and sounds that LoadingScreen fills,
 * level-selection values that LevelButton writes when a level is picked, and board layout metrics
 * that loadAssets derives from gridSize. At class init only the array shells and a few constants
 * exist, so every Bitmap, Sound and list reads null until the loading methods have run. Readers
 * index the arrays directly, so the array lengths here bound the indexes that the loaders and
 * LevelButton may use.
 */
package cold.game;

import cold.framework.Bitmap;
import cold.framework.Sound;
import java.util.ArrayList;

public class Assets {
	public static Bitmap gameImage;
	public static Bitmap plusImage;
	public static Bitmap newDigitImages[] = new Bitmap[10];
	public static Bitmap backButton;
	public static Bitmap backButtonPressed;
	public static Bitmap option1Image;
	public static Bitmap option2Image;
	public static Bitmap option0Image;
	public static Bitmap option3Image;
	public static Bitmap blackButton;
	public static Bitmap blueButton;
	public static Bitmap plusMinus0;
	public static Bitmap plusMinus1;
	public static Bitmap plusMinus2;
	public static Bitmap plusMinus3;
	public static Bitmap topPanel;
	public static Bitmap bottomPanel;
	public static Bitmap topBar;
	public static Bitmap bottomBar;
	public static Bitmap bonusImage;
	public static Bitmap menuOptionImages[] = new Bitmap[11];
	public static Bitmap squareNum1;
	public static Bitmap squareNum4;
	public static Bitmap squareNum2;
	public static Bitmap squareNum3;
	public static Bitmap squareNum5;
	public static Bitmap squareNum6;
	public static Bitmap squareNum9;
	public static Bitmap squareNum7;
	public static Bitmap squareNum8;
	public static Bitmap squareNum10;
	public static Bitmap resultMenuBottomLeft;
	public static Bitmap resultMenuTopLeft;
	public static Bitmap resultMenuBottomRight;
	public static Bitmap resultMenuTopRight;
	public static Bitmap scoreImage;
	public static Bitmap highImage;
	public static Bitmap gameEndImage;
	public static Bitmap newGameButton;
	public static Bitmap endMenuButton;
	public static Bitmap newRecordImage;
	public static Bitmap wideNumberImages[] = new Bitmap[13];
	public static Bitmap extraBubbleImages[] = new Bitmap[11];
	public static Bitmap smallDigitImages[] = new Bitmap[10];
	public static Bitmap ballImages[] = new Bitmap[6];
	public static Bitmap ballGlowImages[] = new Bitmap[6];
	public static Bitmap squareShadow;
	public static Bitmap shadowYellow;
	public static Bitmap mediumDigitImages[] = new Bitmap[10];
	public static Bitmap mediumNumberImages[] = new Bitmap[10];
	/**
	 * Indexed by LevelButton.draw: 0 for levels above lastPlayableLevel, 1 for that level itself,
	 * 2 for levels below it.
	 */
	public static Bitmap colorBubbles[] = new Bitmap[3];
	public static int bonusScore;
	public static String saveDataKey;
	public static boolean musicEnabled;
	public static boolean pendingIntro;
	public static Sound pokeSound;
	public static Sound clickOnSound;
	public static Sound clickReleaseSound;
	public static Sound highsSound;
	public static Sound unlockSound;
	public static Sound setSound;
	public static Sound loseSound;
	public static Sound effectSounds[] = new Sound[6];
	public static Bitmap extraSprites[] = new Bitmap[7];
	public static Bitmap boltImages[] = new Bitmap[6];
	public static String colorSpriteNames[] = {
		"sred2", "sblue2", "sorange2", "sgreen2", "spurple2", "syellow2"
	};
	public static Bitmap transitionRight;
	public static Bitmap transitionLeft;
	public static Bitmap transitionMiddle;
	public static Bitmap goalOkImage;
	public static Bitmap goalClassImage;
	public static Bitmap pictureGoalImage;
	public static Bitmap extraImages[] = new Bitmap[11];
	public static Bitmap bubbleImages[] = new Bitmap[11];
	public static Bitmap largeNumberImages[] = new Bitmap[10];
	public static Bitmap tableBackground;
	public static Bitmap halfWhitePanel;
	public static Bitmap targetImage;
	public static Bitmap movesLeftImage;
	public static Bitmap tryButton;
	public static Bitmap tryButtonPressed;
	public static Bitmap okButton;
	public static Bitmap okButtonPressed;
	public static Bitmap successImage;
	public static Bitmap failedImage;
	public static Bitmap levelCompleteImage;
	public static Bitmap woomvImage;
	public static Bitmap circleBlackImages[] = new Bitmap[5];
	public static Bitmap backButtonAlt;
	public static Bitmap tryButtonAlt;
	public static Bitmap backButtonLower;
	public static Bitmap tryButtonLower;
	/**
	 * LevelButton.release acts only for levels up to and including this value, and
	 * LevelButton.draw picks the bubble colour by comparing against it.
	 */
	public static int lastPlayableLevel = 77;
	public static Bitmap nextButton;
	public static Bitmap nextButtonPressed;
	/**
	 * Overwritten by LevelButton.release with the level just picked.
	 */
	public static int selectedLevel = 80;
	public static String saveDataOnNames[] = {
		"savedataon3", "savedataon4", "savedataon5", "savedataon6"
	};
	public static String saveDataOffNames[] = {
		"savedataoff3", "savedataoff4", "savedataoff5", "savedataoff6"
	};
	public static int saveOnCounts[] = new int[4];
	public static int saveOffCounts[] = new int[4];
	/**
	 * Parallel lists that loadAssets creates and LevelButton.release clears and refills, so entry
	 * i of levelBonuses belongs to entry i of levelTargets. Both must exist before any level
	 * button is released.
	 */
	public static ArrayList<Integer> levelTargets;
	public static ArrayList<Integer> levelBonuses;
	/**
	 * Filled by loadAssets with the keys highest0 through highest199.
	 */
	public static String highestKeys[] = new String[200];
	public static int spareCount = 4;
	public static int defaultMode = 1;
	public static int defaultZero = 0;
	public static int levelOffset = 0;
	/**
	 * loadAssets computes the four Y bounds and the cell sizes below from gridSize and
	 * colorUnlocked[1]. It keeps gridEndY minus gridStartY equal to cellSize times gridSize, and
	 * panelEndY minus panelStartY equal to cellSize times gridSizePlusOne.
	 */
	public static int gridStartY;
	public static int gridEndY;
	public static int panelStartY;
	public static int panelEndY;
	public static int shadowOffset;
	public static int cellSize;
	public static int cellSizeBase;
	public static int gridSizePlusOne;
	/**
	 * Read by loadAssets: a value below 7 forces a 50-pixel cell instead of 350 divided by the
	 * grid size.
	 */
	public static int gridSize = 8;
	public static int colorCount = 6;
	/**
	 * loadInterfaceAssets sets all six to true and then turns off indexes 1 and 2.
	 */
	public static boolean colorUnlocked[] = new boolean[6];
}
