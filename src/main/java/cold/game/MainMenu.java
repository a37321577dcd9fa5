/*
 * Options screen where the player sets the color count, grid size, spare count and color toggles
 * before starting a game. setup resets the grid to 8 and the colors to 5, then builds eleven
 * MenuButton3 objects and one ToggleButton. render and each pointer handler pass the same event to
 * those buttons, and the buttons change the shared Assets values themselves.
 */
package cold.game;

import cold.framework.Canvas;
import cold.framework.InputEvent;
import cold.framework.Paint;
import cold.framework.Screen;

public class MainMenu extends Screen {

	ToggleButton startButton;
	MenuButton3[] buttons = new MenuButton3[11]; // 0 = start, 1-5 = colors, 6 = spares, 7 and 8
													// colorCount, 9 and 10 = gridSize
	Paint yellowFont;
	Paint blackFont;

	public MainMenu () {

		Canvas c = app.getCanvas();
		c.clear(-16777216);

		yellowFont = c.createPaint(14, -256);
		blackFont = c.createPaint(20, -16777216);
	}

	@Override
	public void setup () {

		Assets.gridSize = 8;
		Assets.colorCount = 5;

		buttons[0] = new MenuButton3(this, 135, 505, Assets.squareNum5, Assets.squareNum10, 99);

		for (int i = 1; i < 7; i++) {
			// Rows sit 48.5 pixels apart, truncated: i = 1 lands at 164 and i = 6 at 406. The loop
			// index doubles as the button's action.
			buttons[i] = new MenuButton3(this, 222, (int)(115.5 + i * 48.5), Assets.blackButton, Assets.blueButton, i);
		}

		buttons[7] = new MenuButton3(this, 231, 172, Assets.plusMinus2, Assets.plusMinus3, -1);
		buttons[8] = new MenuButton3(this, 290, 176, Assets.plusMinus0, Assets.plusMinus1, -2);
		buttons[9] = new MenuButton3(this, 231, 223, Assets.plusMinus2, Assets.plusMinus3, -3);
		buttons[10] = new MenuButton3(this, 290, 227, Assets.plusMinus0, Assets.plusMinus1, -4);

		startButton = new ToggleButton(this, 210, 15, 1, Assets.resultMenuBottomLeft,Assets.resultMenuBottomRight);
	}

	@Override
	public void render (float delta) {

		Canvas c = app.getCanvas();
		c.fillRect(0, 0, 400, 600, -16777216);
		c.drawImage(Assets.extraImages[0], 0f, 0f);

		c.drawImage(Assets.backButton, 0f, 0f);

		// Backing plates for the color-count and grid-size rows, drawn before the buttons placed
		// on them.
		c.drawImage(Assets.blackButton, 222f, 165f);
		c.drawImage(Assets.blackButton, 222f, 213f);

		// Buttons 1 and 2 are built in setup but skipped here and in every input handler, so they
		// neither show nor respond.
		for (int i = 0; i < 11; i++) {

			if (i != 1 && i != 2) {
				buttons[i].draw(c);
			}
		}

		// The current values are drawn after the buttons so they stay on top; the count itself is
		// the image index.
		c.drawImage(Assets.wideNumberImages[Assets.colorCount], 265f, 178f);
		c.drawImage(Assets.wideNumberImages[Assets.gridSize], 265f, 226f);

		startButton.draw(c);

	}

	@Override
	public void onPointerDown (InputEvent e) {

		for (int i = 0; i < 11; i++) {

			if (i != 1 && i != 2) {
				buttons[i].checkPress(e);
			}
		}

		startButton.checkPress(e);
	}

	@Override
	public void onPointerUp (InputEvent e) {

		for (int i = 0; i < 11; i++) {

			if (i != 1 && i != 2) {

				buttons[i].checkRelease(e);
			}
		}

		startButton.checkRelease(e);
	}

	@Override
	public void onPointerMove (InputEvent e) {

		for (int i = 0; i < 11; i++) {

			if (i != 1 && i != 2) {
				buttons[i].cancelPress(e);
			}
		}

		startButton.cancelPress(e);
	}

	@Override
	public void dispose () {
	}

	@Override
	public void goToNextScreen () {

		app.setScreen(new MenuScreen());
	}

}
