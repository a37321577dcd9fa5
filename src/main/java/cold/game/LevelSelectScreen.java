/*
 * Shows a scrollable grid of 150 level buttons, four per row at an 80-pixel pitch, with an overlay
 * panel for a selected level. Pointer down records where a drag starts and hit-tests the buttons.
 * Pointer move drags scrollY, and pointer up turns the drag into a per-frame velocity. update then
 * applies that velocity as inertia and clamps scrollY between minScrollY and 0 on every frame.
 * render draws the level buttons first and the fixed top and bottom panels over them.
 */
package cold.game;

import cold.framework.Button;
import cold.framework.Canvas;
import cold.framework.InputEvent;
import cold.framework.Paint;
import cold.framework.Screen;
import java.util.ArrayList;
import java.util.Collections;

public class LevelSelectScreen extends Screen {

	int levelCount = 150;
	MenuButton levelsButton;
	Button listArea;
	ArrayList<Integer> priceDigits, levelDigits;
	int dragStartX, dragStartY, scrollX, scrollY, pressY, releaseY;
	int scrollVelocity; // (releaseY - pressY) / dragFrames
	boolean dragging, inertia, panelOpen;
	MenuButton backButton;
	LevelButton[] levels = new LevelButton[levelCount];
	int panelLeft = 100, panelRight = 200;
	/**
	 * Counts 0 to 3 in update, so inertia slows down only on every fourth frame.
	 */
	int frameTick = 0;
	int dragFrames = 0;
	/**
	 * With 150 levels this is -(37 - 5) * 80 = -2560, the lowest scrollY allowed; 80 matches the
	 * row spacing used when setup places the buttons.
	 */
	int minScrollY = -(levelCount / 4 - 5) * 80;

	Paint scoreFont, labelFont, priceFont;

	public LevelSelectScreen () {

		Canvas c = app.getCanvas();
		c.clear(-16777216);

		scoreFont = c.createPaint(18, -1);
		labelFont = c.createPaint(18, -1);
		priceFont = c.createPaint(18, -16777216);
	}

	/**
	 * Turns a level number into how many rows to scroll past: the rows needed to reach it, rounded
	 * up, minus four, never below zero. Level 30 needs 8 rows, so it returns 4 and setup scrolls
	 * to -320; levels 1 to 16 return 0.
	 */
	int scrollOffsetFor (int level) {

		int rows = level / 4;
		if (level % 4 > 0) {
			rows++;
		}
		rows = rows - 4;
		if (rows < 0) {
			rows = 0;
		}
		return rows;
	}

	@Override
	public void setup () {

		// Stored progress is forced to at least 1, and levelOffset takes that value only while it
		// is still 0, so the grid opens scrolled near the last playable level.
		Assets.lastPlayableLevel = loadInt("cclevel");

		if (Assets.lastPlayableLevel < 1) {
			Assets.lastPlayableLevel = 1;
		}

		if (Assets.levelOffset == 0) {
			Assets.levelOffset = Assets.lastPlayableLevel;
		}

		priceDigits = new ArrayList<Integer>();
		levelDigits = new ArrayList<Integer>();

		scrollX = 0;
		// Level 150 gives 34 rows, so -2720, which update then clamps to minScrollY.
		scrollY = scrollOffsetFor(Assets.levelOffset) * -80;

		listArea = new Button(15, 140, 320, 210);

		int i = 0;
		// levelCount / 4 + 1 rows give 152 slots; the i < levelCount check leaves the last two
		// empty, and each button gets its 1-based level number.
		for (int y = 0; y < (levelCount / 4) + 1; y++) {
			for (int x = 0; x < 4; x++) {

				if (i < levelCount) {
					levels[i] = new LevelButton(this, 30 + x * 80, 100 + y * 80, Assets.colorBubbles[0], i + 1);
				}
				i++;
			}
		}

		// 1500 becomes the digits 1, 5, 0, 0 shown in the panel's score slot.
		fillDigits(1500, priceDigits);

		backButton = new MenuButton(this, 210, 15, 1, Assets.resultMenuBottomLeft, Assets.resultMenuBottomRight);
		levelsButton = new MenuButton(this, 100, 285, 2, Assets.okButton, Assets.okButtonPressed);
	}

	@Override
	public void render (float delta) {

		Canvas c = app.getCanvas();
		c.fillRect(0, 0, 400, 700, -16777216);

		c.drawImage(Assets.extraImages[2], 0f, 0f);
		c.drawImage(Assets.tryButtonPressed, 0f, 0f);

		// Buttons and their digits are drawn in two passes, so no button covers another button's
		// digits.
		for (int i = 0; i < levelCount; i++) {
			levels[i].draw(c);
		}

		for (int i = 0; i < levelCount; i++) {
			levels[i].drawDigits(c);
		}

		// The panels go on after the grid so they cover any buttons scrolled underneath them.
		c.drawImage(Assets.topPanel, 0f, 0f);
		c.drawImage(Assets.topBar, 0f, 0f);

		c.drawImage(Assets.bottomPanel, 0f, 570f);
		c.drawImage(Assets.bottomBar, 0f, 570f);

		backButton.draw(c);

		if (panelOpen) {

			c.drawImage(Assets.tryButtonPressed, 0f, 0f);

			c.drawImage(Assets.goalOkImage, 15f, 140f);

			drawLevelDigits(c, levelDigits, 210, 153);

			c.drawImage(Assets.pictureGoalImage, 35f, 195f);

			levelsButton.draw(c);

			for (int i = 0; i < Assets.levelTargets.size(); i++) {

				// One target image and one bonus label per entry, spaced 77 pixels apart.
				c.drawImage(Assets.bubbleImages[Assets.levelTargets.get(i)], 30 + i * 77, 240f);

				c.drawLabel("" + Assets.levelBonuses.get(i), 70 + i * 77, 262, priceFont);

			}

			c.drawImage(Assets.scoreImage, 140f, 200f);
			drawSmallDigits(c, priceDigits, 230, 203);

			c.drawImage(Assets.highImage, 160f, 117f);
			// selectedLevel is 1-based, hence the - 1 when picking its high-score key.
			c.drawText("" + loadInt(Assets.highestKeys[Assets.selectedLevel - 1]), 250, 135, labelFont);

		}

		c.drawText(scrollVelocity + "   " + dragFrames, 400, 50, scoreFont);
		c.drawText(scrollY + "", 400, 90, scoreFont);

		if (Assets.musicEnabled) {

			c.fillRect(0, 0, 400, 800, -16777216);
		}

	}

	void fillDigits (int number, ArrayList<Integer> array) { // single digits get a leading zero

		array.clear();

		// Digits are collected least significant first and reversed at the end: 1500 gives 0, 0,
		// 5, 1 and then 1, 5, 0, 0; 7 gives 7, 0 and then 0, 7. Zero and negative numbers both end
		// as a single 0.
		if (number != 0) {
			int temp = number;
			while (temp > 0) {
				array.add(temp % 10);
				temp = temp / 10;
			}

			if (number < 10) {
				array.add(0);
			}

		} else {
			array.add(0);
		}

		Collections.reverse(array);
	}

	/**
	 * Each entry indexes mediumDigitImages, so values must be 0 to 9; digits sit 15 pixels apart.
	 */
	void drawSmallDigits (Canvas c, ArrayList<Integer> array, int offX, int offY) {

		for (int i = 0; i < array.size(); i++) {

			c.drawImage(Assets.mediumDigitImages[array.get(i)], offX + 15 * i, offY);
		}
	}

	/**
	 * Works like drawSmallDigits but uses largeNumberImages and 22-pixel spacing.
	 */
	void drawLevelDigits (Canvas c, ArrayList<Integer> array, int offX, int offY) {

		for (int i = 0; i < array.size(); i++) {

			c.drawImage(Assets.largeNumberImages[array.get(i)], offX + 22 * i, offY);
		}
	}

	@Override
	public void onPointerDown (InputEvent e) {

		backButton.press(e);

		if (panelOpen) {
			levelsButton.press(e);
		}

		pressY = e.y;
		inertia = false;

		// Storing the pointer position minus the current scroll lets onPointerMove set scrollY to
		// pointer minus this, so a drag continues from where the list already is instead of
		// jumping.
		dragStartX = e.x - scrollX;
		dragStartY = e.y - scrollY;

		dragFrames = 0;

		dragging = true;

		// Level buttons take presses only while the panel is closed; updateBounds runs on each one
		// right before its press check.
		if (!panelOpen) {
			for (int i = 0; i < levelCount; i++) {

				levels[i].updateBounds();

				levels[i].press(e);
			}
		}

		// A press outside listArea closes the panel; this runs after the level loop, so that same
		// press never reaches the level buttons.
		if (panelOpen) {

			if (!inBounds(e, listArea)) {
				panelOpen = false;
			}
		}
	}

	@Override
	public void onPointerUp (InputEvent e) {

		backButton.release(e);

		if (panelOpen) {
			levelsButton.release(e);
		}

		releaseY = e.y;
		dragging = false;

		// Velocity is pixels per frame of the drag: 150 pixels over 10 frames gives 15. The check
		// avoids dividing by zero when no update ran during the press.
		if (dragFrames > 0) {

			scrollVelocity = (releaseY - pressY) / dragFrames;

		} else {

			scrollVelocity = 0;
		}

		// Only drags shorter than 15 frames keep moving after release.
		if (dragFrames < 15) {

			inertia = true;
		}

		for (int i = 0; i < levelCount; i++) {
			levels[i].release(e);
		}

	}

	@Override
	public void onPointerMove (InputEvent e) {

		backButton.cancel(e);

		if (panelOpen) {
			levelsButton.cancel(e);
		}

		scrollX = e.x - dragStartX;
		scrollY = e.y - dragStartY;

		// Clamped here as well as in update, so a drag can never move the list past its top or
		// bottom.
		if (scrollY >= 0) {
			scrollY = 0;
		}
		if (scrollY <= minScrollY) {
			scrollY = minScrollY;
		}

		for (int i = 0; i < levelCount; i++) {
			levels[i].cancel(e);
		}
	}

	@Override
	public void update (float deltaTime) {

		frameTick++;
		if (frameTick > 3) {
			frameTick = 0;
		}

		if (dragging) {

			dragFrames++;
		}

		// Velocity moves 4 toward zero on each fourth frame and stops once it is within -2 to 2. A
		// velocity of 15 steps down through 11, 7 and 3 to -1, and the frame after that stops it.
		if (inertia) {

			if (scrollVelocity > 2) {
				if (frameTick == 0) {
					scrollVelocity -= 4;
				}

			} else if (scrollVelocity < -2) {
				if (frameTick == 0) {
					scrollVelocity += 4;
				}

			} else {
				inertia = false;
				scrollVelocity = 0;
			}

			scrollY += scrollVelocity;

		}

		if (scrollY >= 0) {
			scrollY = 0;
		}
		if (scrollY <= minScrollY) {
			scrollY = minScrollY;
		}
	}

	@Override
	public void goToNextScreen () {

		// With the panel open, going back only closes it; otherwise the screen leaves for
		// MenuScreen.
		if (panelOpen) {

			panelOpen = false;

		} else {

			app.setScreen(new MenuScreen());
		}
	}
}
