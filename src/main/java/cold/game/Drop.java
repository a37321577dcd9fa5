package cold.game;

/**
 * A special queued on a GameScreen to fire later: where it stood and its kind, id, flip flag and
 * frame as they were when it was queued. It has no logic of its own.
 */
public class Drop{

    final GameScreen level;

    int col,row;
    int kind;
    int id;
    boolean flipped;
    int frame;

    public Drop(GameScreen level,int col,int row,int kind,int id,boolean flipped,int frame){

        this.level=level;

        this.col=col;
        this.row=row;
        this.kind=kind;
        this.id=id;
        this.flipped=flipped;
        this.frame=frame;
    }
}
