/*
 * Drives a GameScreen: while level.initialized is true it calls update and sleeps 17 ms; an
 * interrupt only prints its trace.
 */
package cold.game;

public class LevelGameThread extends Thread{

    final GameScreen level;

    public LevelGameThread(GameScreen level){

        super();
        this.level = level;
    }

    public void run(){

        while(level.initialized){
            level.update();

            try {
                Thread.sleep(17);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
