/*
 * A button on a GameScreen: a press inside its bounds shows the hover image and sets selected,
 * dragging off cancels, and a release inside performs its numbered action. release acts only after
 * such a press, and it always returns the button to idle.
 */
package cold.game;

import cold.framework.Bitmap;
import cold.framework.Button;
import cold.framework.Canvas;
import cold.framework.InputEvent;

public class LevelSelector {
    final GameScreen level;

    int action;
    boolean selected;
    boolean enabled;

    Bitmap image;
    Bitmap idleImage;
    Bitmap hoverImage;

    Button bounds;

    public LevelSelector(GameScreen level, int action, Bitmap idleImage, Bitmap hoverImage) {
        this.level = level;
        this.enabled = true;

        this.action = action;
        this.image = idleImage;
        this.idleImage = idleImage;
        this.hoverImage = hoverImage;
    }

    void setBounds(int x, int y) {
        // Bounds take the current image's size, which is the idle image until a press; draw and
        // the input methods need setBounds to have run.
        bounds = new Button(x, y, image.getWidth(), image.getHeight());
    }

    void draw(Canvas c) {
        c.drawImage(image, bounds.x, bounds.y);
    }

    void press(InputEvent event) {
        if (level.inBounds(event, bounds)) {
            image = hoverImage;
            selected = true;
        }
    }

    void release(InputEvent event) {
        if (selected) {
            if (level.inBounds(event, bounds)) {

                // All other actions leave the level, so its update loop is stopped first. Action 3
                // only clears the tutorial flag and stays on the level.
                if (action != 3) {
                    level.stop();
                }

                // 1 opens a new GameScreen, and 5 does the same after setting Assets.pendingIntro.
                // 2 opens MenuScreen, 4 and 6 open LevelSelectScreen, and 3 clears level.tutorial.
                // Any other number stops the level without switching screens.
                if (action == 1) {
                    GameScreen.app.setScreen(new GameScreen());
                } else if (action == 2) {
                    GameScreen.app.setScreen(new MenuScreen());
                } else if (action == 3) {
                    level.tutorial = false;
                } else if (action == 4) {
                    GameScreen.app.setScreen(new LevelSelectScreen());
                } else if (action == 5) {
                    Assets.pendingIntro = true;
                    GameScreen.app.setScreen(new GameScreen());
                } else if (action == 6) {
                    GameScreen.app.setScreen(new LevelSelectScreen());
                }
            }

            image = idleImage;
            selected = false;
        }
    }

    void drag(InputEvent event) {
        if (selected && !level.inBounds(event, bounds)) {
            image = idleImage;
            selected = false;
        }
    }
}
