/*
 * A MenuScreen button: a press inside its bounds plays the click sound and shows the hover image,
 * dragging off cancels, and a release inside plays the release sound and performs the action for
 * its id. A release always returns the button to idle, whether or not it was inside.
 */
package cold.game;

import cold.framework.Bitmap;
import cold.framework.Button;
import cold.framework.Canvas;
import cold.framework.InputEvent;

public class MenuButton2
{
    final MenuScreen menu;

    int id;
	boolean selected;
	
	Bitmap image;
	Bitmap idleImage;
	Bitmap hoverImage;
	
	Button bounds;
	
	public MenuButton2(MenuScreen menu,int id,Bitmap idleImage,Bitmap hoverImage)
    {
		this.menu=menu;

		this.id=id;
		
		this.image=idleImage;
		this.idleImage=idleImage;
		this.hoverImage=hoverImage;
	}
	
	void setBounds(int x,int y)
    {
		// Bounds take the idle image's size; draw and the input methods need setBounds to have
		// run.
		bounds=new Button(x,y,image.getWidth(),image.getHeight());
	}
	
	void draw(Canvas c)
    {
		c.drawImage(image,bounds.x,bounds.y);
	}
	
	void press(InputEvent event)
    {
		if(menu.inBounds(event,bounds))
        {
			Assets.clickOnSound.play();
			selected=true;
			image=hoverImage;
		}
	}
	
	void release(InputEvent event)
    {
		// Acts only when a press inside bounds set selected and no drag has since left the bounds.
		if(selected)
        {
			if(menu.inBounds(event,bounds))
            {

                Assets.clickReleaseSound.play();

				// 1 opens LevelSelectScreen, 2 opens MainMenu, and 3 calls Launcher.open. 4 kills the
				// app's own Android process, so nothing after it runs.
				if(id==1)
                {
                        MenuScreen.app.setScreen(new LevelSelectScreen());
				}
				else if(id==2)
                {
					MenuScreen.app.setScreen(new MainMenu());
				}
                else if(id==3){
                    cold.framework.util.Launcher.open(cold.framework.util.Launcher.TARGET);
                }
                else if(id==4){
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
			}
            selected=false;
			image=idleImage;
		}
	}
	
	void drag(InputEvent event)
    {
		if(selected && !menu.inBounds(event,bounds))
        {
			selected=false;
			image=idleImage;
		}
	}
	
}
