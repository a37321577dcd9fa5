/*
 * Floating score popup for a GameScreen: setPosition anchors it at a pointer event, show splits
 * the score and clamps x, tick raises it until it hides, and draw needs level.lastResult above 0.
 */
package cold.game;

import java.util.ArrayList;
import java.util.Collections;
import cold.framework.Button;
import cold.framework.Canvas;
import cold.framework.InputEvent;

public class LevelScoreDisplay
{
    final GameScreen level;

    int score;
    int x,y;
    int prevX,prevY;

    Button bounds;
    ArrayList<Integer> digits;

    boolean visible;

    public LevelScoreDisplay(GameScreen level)
    {
        this.level=level;

        this.score=0;
        this.x=0;
        this.y=0;

        this.prevX=0;
        this.prevY=0;


        this.bounds=new Button(0,0,0,0);

        this.digits=new ArrayList<Integer>();
    }

    void tick()
    {
        if(visible)
        {
            // prevY keeps the starting height, so the popup hides on the 151st tick.
            y--;
            if(y<prevY-150)
            {
                visible=false;
            }
        }
    }

    /**
     * Digits are collected from the lowest up and then reversed, so 305 collects 5,0,3 and ends as
     * 3,0,5. A number of 0 or less leaves the list empty.
     */
    void splitDigits(int number, ArrayList<Integer> collect)
    {
        collect.clear();
        while(number>0)
        {
            int d=number%10;
            collect.add(d);
            number=number/10;
        }
        Collections.reverse(collect);
    }

    void draw(Canvas c)
    {
        if(visible && level.lastResult>0)
        {
            drawDigits(c,digits);
        }
    }

    void drawDigits(Canvas c,ArrayList<Integer> digits)
    {
        c.drawImage(Assets.plusImage,x-20,y-45);
        for(int i=0;i<digits.size();i++)
        {
            c.drawImage(Assets.newDigitImages[digits.get(i)],x+i*16,y-50);
        }
    }

    void setPosition(InputEvent event)
    {
        x=event.x;
        prevX=(event.x);
        y=event.y;
        prevY=event.y;
    }

    void show()
    {
        splitDigits(score, digits);
        // For x=15, x becomes 30. With three digits and x=330, 330+42=372 is past 350, so x
        // becomes 308.
        if(x-20<10)
        {
            x=30;
        }
        if(x+digits.size()*14>350)
        {
            x=350-digits.size()*14;
        }
        visible=true;
    }
}
