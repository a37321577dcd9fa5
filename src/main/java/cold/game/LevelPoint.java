package cold.game;

/**
 * Mutable col,row pair tied to a GameScreen. set overwrites both coordinates together.
 */
public class LevelPoint
{
    final GameScreen level;

    int col;
    int row;

    public LevelPoint(GameScreen level, int x, int y){
        this.level=level;
        this.col=x;
        this.row=y;
    }

    void set(int x,int y){
        this.col=x;
        this.row=y;
    }
}
