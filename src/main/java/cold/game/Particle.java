package cold.game;

/**
 * A special queued on a GameBoard to fire later: where it stood and its kind, id, flip flag and
 * frame as they were when it was queued. It has no logic of its own.
 */
public class Particle{

    final GameBoard game;

    int x,y;
    int kind,id;
    boolean flipped;
    int frame;

    public Particle(GameBoard level,int x,int y, int kind, int id,boolean flipped,int frame){

        this.game=level;

        this.x=x;
        this.y=y;
        this.kind=kind;
        this.id=id;
        this.flipped=flipped;
        this.frame=frame;
    }
}
