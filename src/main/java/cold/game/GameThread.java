/*
 * Runs the GameBoard frame loop: while game.ready is true it calls updateFrame and sleeps 17 ms;
 * an interrupt only prints its trace.
 */
package cold.game;

public class GameThread extends Thread{

    final GameBoard game;

    public GameThread(GameBoard level){

        super();
        this.game = level;
    }

    public void run()
    {
        while(game.ready)
        {
            game.updateFrame();
            try {
                Thread.sleep(17);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
