package cold.game;

/**
 * Mutable x,y pair tied to a GameScreen. set overwrites both coordinates together.
 */
public class LevelPoint
{
    final GameScreen level;

    int x;
    int y;

    public LevelPoint(GameScreen level, int x, int y){
        this.level=level;
        this.x=x;
        this.y=y;
    }

    void set(int x,int y){
        this.x=x;
        this.y=y;
    }
}
