/*
 * Image button on a LevelSelectScreen that shows its pressed image while held. press arms it when
 * the touch lands inside its bounds, and cancel disarms it once the pointer leaves. release inside
 * the bounds opens MenuScreen for action 1 or GameScreen for action 2; any other action does
 * nothing. Whenever a press was armed, release restores the normal image and clears the press.
 */
package cold.game;

import cold.framework.Bitmap;
import cold.framework.Button;
import cold.framework.Canvas;
import cold.framework.InputEvent;

public class MenuButton {
	final LevelSelectScreen owner;
	Button bounds;
	Bitmap image;
	Bitmap normalImage;
	Bitmap pressedImage;
	boolean pressed;
	boolean enabled;
	int action;
	
	public MenuButton(LevelSelectScreen screen, int x, int y, int action, Bitmap normalImage, Bitmap pressedImage) {
		this.owner = screen;
		this.enabled = true;
		this.action = action;
		this.image = normalImage;
		this.normalImage = normalImage;
		this.pressedImage = pressedImage;
		this.bounds = new Button(x, y, this.image.getWidth(), this.image.getHeight());
	}
	
	void draw(Canvas canvas) {
		if(this.pressed) {
			canvas.drawImage(this.pressedImage, this.bounds.x, this.bounds.y);
		} else {
			canvas.drawImage(this.image, this.bounds.x, this.bounds.y);
		}
	}
	
	void press(InputEvent event) {
		if(this.owner.inBounds(event, this.bounds)) {
			this.image = this.pressedImage;
			this.pressed = true;
		}
	}
	
	void release(InputEvent event) {
		if(this.pressed) {
			if(this.owner.inBounds(event, this.bounds)) {
				if(this.action == 1) {
					MenuScreen menuScreen = new MenuScreen();
					LevelSelectScreen.app.setScreen(menuScreen);
				} else if(this.action == 2) {
					GameScreen gameScreen = new GameScreen();
					LevelSelectScreen.app.setScreen(gameScreen);
				}
			}
			this.image = this.normalImage;
			this.pressed = false;
		}
	}
	
	void cancel(InputEvent event) {
		if(this.pressed) {
			if(!this.owner.inBounds(event, this.bounds)) {
				this.image = this.normalImage;
				this.pressed = false;
			}
		}
	}
}
