/*
 * Two-image button for MainMenu that shows its pressed image while held. With action 1 it switches
 * to MenuScreen when released inside its bounds, and sliding out of the bounds first cancels the
 * press.
 */
package cold.game;

import cold.framework.Bitmap;
import cold.framework.Button;
import cold.framework.Canvas;
import cold.framework.InputEvent;

public class ToggleButton {

	final MainMenu menu;
	Bitmap currentImage, normalImage, pressedImage;
	Button bounds;
	boolean pressed;
	int action;
	boolean visible;

	public ToggleButton (MainMenu gameMenu, int x, int y, int actionValue, Bitmap normal, Bitmap pressedImg) {

		menu = gameMenu;

		visible = true;

		action = actionValue;

		currentImage = normal;
		normalImage = normal;
		pressedImage = pressedImg;

		bounds = new Button(x, y, currentImage.getWidth(), currentImage.getHeight());
	}

	void draw (Canvas c) {

		// Both branches draw the pressed image while the button is held, because checkPress also
		// sets currentImage.
		if (pressed) {
			c.drawImage(pressedImage, bounds.x, bounds.y);
		} else {
			c.drawImage(currentImage, bounds.x, bounds.y);
		}
	}

	void checkPress (InputEvent e) {

		if (menu.inBounds(e, bounds)) {
			currentImage = pressedImage;
			pressed = true;
		}
	}

	void checkRelease (InputEvent e) {

		if (pressed) {
			// A release outside only resets the button, and any action other than 1 does nothing
			// on release.
			if (menu.inBounds(e, bounds)) {

				if (action == 1) {
					MainMenu.app.setScreen(new MenuScreen());

				}
			}

			currentImage = normalImage;
			pressed = false;
		}
	}

	void cancelPress (InputEvent e) {

		if (pressed && !menu.inBounds(e, bounds)) {

			currentImage = normalImage;
			pressed = false;
		}
	}

}
