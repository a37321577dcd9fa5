/*
 * A button on a GameBoard: a press inside its bounds shows the hover image and sets selected,
 * dragging off cancels, and a release inside performs its numbered action. release acts only after
 * such a press, and it always returns the button to idle.
 */
package cold.game;

import cold.framework.Bitmap;
import cold.framework.Button;
import cold.framework.Canvas;
import cold.framework.InputEvent;

public class Selector
{
    final GameBoard game;

    int action;
    boolean selected;
    boolean enabled;

    Bitmap image;
    Bitmap idleImage;
    Bitmap hoverImage;

    Button bounds;

    public Selector(GameBoard level,int action,Bitmap idleImage,Bitmap hoverImage)
    {
    	this.game=level;
    	this.enabled=true;

    	this.action=action;
    	this.image=idleImage;
    	this.idleImage=idleImage;
    	this.hoverImage=hoverImage;
    }

    void setBounds(int x,int y)
    {
    	// Bounds take the current image's size, which is the idle image until a press; draw and
    	// the input methods need setBounds to have run.
    	bounds=new Button(x,y,image.getWidth(),image.getHeight());
    }

	void draw(Canvas c)
    {
		c.drawImage(image,bounds.x,bounds.y);
	}
	
	void press(InputEvent event)
    {
		if(game.inBounds(event,bounds))
        {
			image=hoverImage;
			selected=true;
		}
	}

	void release(InputEvent event)
    {
		if(selected)
        {
			if(game.inBounds(event,bounds))
            {
                // Every action but 3 leaves the board, so its loop is stopped before the screen
                // switch.
                if(action!=3){
                    game.stop();
                }

				// 1 opens a new GameBoard, and 5 does the same after setting Assets.pendingIntro.
				// 2 and 6 open MenuScreen, 4 opens LevelSelectScreen, and 3 clears showIntro. Any
				// other number stops the board without switching screens.
				if(action==1){
                    GameBoard.app.setScreen(new GameBoard());
                }
				else if(action==2){
                    GameBoard.app.setScreen(new MenuScreen());
                }
                else if(action==3){
                    game.showIntro=false;
                }
                else if(action==4){
                    GameBoard.app.setScreen(new LevelSelectScreen());
                }
                else if(action==5){
                    Assets.pendingIntro=true;
                    GameBoard.app.setScreen(new GameBoard());
                }
                else if(action==6){
                    GameBoard.app.setScreen(new MenuScreen());
                }
			}

			image=idleImage;
			selected=false;
		}
	}

	void drag(InputEvent event)
    {
		if(selected && !game.inBounds(event,bounds))
        {
			image=idleImage;
			selected=false;
		}
	}

}
