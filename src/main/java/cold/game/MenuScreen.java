/*
 * The main menu screen: setup creates four MenuButton2 buttons with ids 1 to 4 in one column at
 * x=75, 70 pixels apart from y=280. render draws the background, the two images, the buttons and
 * the version text each frame, and each pointer down, move and up event is passed to all four
 * buttons. The constructor only clears the canvas and creates the two paints.
 */
package cold.game;

import cold.framework.Canvas;
import cold.framework.InputEvent;
import cold.framework.Paint;
import cold.framework.Screen;

public class MenuScreen extends Screen
{
	String title;

	Paint titleFont;
	Paint versionFont;
	
	MenuButton2[] buttons;
	int buttonCount;
	
	/**
	 * The buttons are created only in setup, so the array holds nulls until then. render and the
	 * touch handlers rely on setup having run.
	 */
	public MenuScreen()
    {
        buttonCount=0;
        buttons=new MenuButton2[4];


        Canvas c=app.getCanvas();
        c.clear(0xFF000000);
		titleFont=c.createPaint(14,0xFFFFFF00);
		versionFont=c.createPaint(13,0xFFffffff);
	}
	
	@Override
	public void pause()
    {
	}

	@Override
	public void setup()
    {
		title="";

		buttons[0] = new MenuButton2(this,1, Assets.squareNum1, Assets.squareNum6);
        buttons[0].setBounds(75,280);

        buttons[1] = new MenuButton2(this,2, Assets.squareNum2, Assets.squareNum7);
        buttons[1].setBounds(75,350);

        buttons[2] = new MenuButton2(this,3,Assets.squareNum3,Assets.squareNum8);
        buttons[2].setBounds(75,420);

        buttons[3] = new MenuButton2(this,4,Assets.squareNum4,Assets.squareNum9);
        buttons[3].setBounds(75,490);
	}

	@Override
	public void render(float deltaTime)
    {
		Canvas c = app.getCanvas();
		c.fillRect(0,0, 400,600,0xFF000000);
		c.drawImage(Assets.bonusImage,0.0f,0.0f);
		c.drawImage(Assets.tryButton,30.0f,20.0f);

		// Assumes setup has filled all four slots.
		for(int i=0;i<4;i++)
        {
			buttons[i].draw(c);
		}
		c.drawText("ver 1.0",10,590,versionFont);
        // With musicEnabled set, this last fill covers the area in black, over everything drawn
        // above it.
        if(Assets.musicEnabled){
            c.fillRect(0, 0, 400, 800, 0xFF000000);
        }
	}
	
	@Override
	public void onPointerDown(InputEvent event)
    {
        for(int i=0;i<4;i++)
        {
			buttons[i].press(event);
		}
	}

	@Override
	public void onPointerUp(InputEvent event)
    {
		for(int i=0;i<4;i++)
        {
			buttons[i].release(event);
		}
	}

	@Override
	public void onPointerMove(InputEvent event)
    {
		for(int i=0;i<4;i++)
        {
			buttons[i].drag(event);
		}
	}

	@Override
	public void dispose()
    {
	}
}
