/*
 * Image button for MainMenu whose effect happens on pointer down. The action code given at
 * construction decides whether a press changes the color count, the grid size, a color toggle or
 * the spare count in Assets. Release matters only for action 99, which opens GameBoard. Moving the
 * pointer out of bounds drops the pressed state, so a later release does nothing.
 */
package cold.game;

import cold.framework.Bitmap;
import cold.framework.Button;
import cold.framework.Canvas;
import cold.framework.InputEvent;

public class MenuButton3 {

	final MainMenu menu;
	int posX, posY;
	Bitmap currentImage, normalImage, pressedImage;
	Button bounds;
	boolean pressed;
	int action;

	public MenuButton3 (MainMenu gameMenu, int x, int y, Bitmap normal, Bitmap pressedImg, int actionValue) {

		menu = gameMenu;

		posX = x;
		posY = y;

		normalImage = normal;
		pressedImage = pressedImg;

		currentImage = normalImage;

		action = actionValue;

		bounds = new Button(x, y, normalImage.getWidth(), normalImage.getHeight());

		// The plus and minus buttons get larger hit areas than their images. Actions -1 and -3
		// grow 13 pixels wider and 8 taller and reach 10 pixels further left; -2 and -4 grow 10
		// wider and 8 taller and shift 3 pixels up and left.
		if (action == -1 || action == -3) {

			bounds.height += 8;
			bounds.width += 3;

			bounds.x -= 10;
			bounds.width += 10;

		} else if (action == -2 || action == -4) {

			bounds.y -= 3;
			bounds.x -= 3;
			bounds.height += 8;
			bounds.width += 10;
		}
	}

	void draw (Canvas c) {

		c.drawImage(currentImage, posX, posY);

		// menu colors drawing
		if (action > 0 && action < 6) {

			if (action == 1) {

				if (Assets.colorUnlocked[action]) {
					c.drawImage(Assets.option0Image, posX, posY + 5);

				} else {
					c.drawImage(Assets.option1Image, posX, posY + 5);
				}
			} else {

				if (Assets.colorUnlocked[action]) {
					c.drawImage(Assets.option2Image, posX, posY + 5);

				} else {
					c.drawImage(Assets.option3Image, posX, posY + 5);
				}
			}

		}

		// spares drawing
		if (action == 6) {
			// Indexed by spareCount, which checkPress keeps at 8 or below.
			c.drawImage(Assets.menuOptionImages[Assets.spareCount], posX, posY + 6);
		}
	}

	void checkPress (InputEvent e) {

		if (menu.inBounds(e, bounds)) {

			pressed = true;
			currentImage = pressedImage;

			if (action == 99) {

				Assets.clickOnSound.play();
			} else {
				Assets.setSound.play();
			}

			// These counts are clamped, not wrapped: colorCount stays in 4 to 6 and gridSize in 6
			// to 9.
			if (action < 0) {

				if (action == -1) { // less colors

					if (Assets.colorCount > 4) {
						Assets.colorCount--;
					}

				} else if (action == -2) { // more colors

					if (Assets.colorCount < 6) {
						Assets.colorCount++;
					}

				} else if (action == -3) { // smaller grid

					if (Assets.gridSize > 6) {
						Assets.gridSize--;
					}

				} else if (action == -4) { // larger grid

					if (Assets.gridSize < 9) {
						Assets.gridSize++;
					}
				}

			}

			// toggle the color options here
			if (action > 0 && action < 6) {

				if (Assets.colorUnlocked[action]) {
					Assets.colorUnlocked[action] = false;

				} else {
					Assets.colorUnlocked[action] = true;
				}

			} else if (action >= 0) {

				// Spares cycle from 4 to 8 and wrap: 7 becomes 8, and 8 goes back to 4.
				if (action == 6) { // number of spares

					if (Assets.spareCount < 8) {
						Assets.spareCount++;

					} else {
						Assets.spareCount = 4;
					}
				}
			}

		}
	}

	void checkRelease (InputEvent e) {

		if (pressed) {
			// pressed is cleared whether or not the release lands inside the bounds.
			if (menu.inBounds(e, bounds)) {

				if (action == 99) { // start game

					MainMenu.app.setScreen(new GameBoard());
					Assets.clickReleaseSound.play();
				}
			}

			pressed = false;
			currentImage = normalImage;
		}
	}

	void cancelPress (InputEvent e) {

		if (pressed && !menu.inBounds(e, bounds)) {

			pressed = false;
			currentImage = normalImage;
		}
	}

}
