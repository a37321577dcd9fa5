package cold.game;

/**
 * Holds a particle's position, velocity, alive flag and remaining life. It has no update logic of
 * its own.
 */
public class Particle{

    final GameBoard game;

    int x,y;
    int vx,vy;
    boolean alive;
    int life;

    public Particle(GameBoard level,int x,int y, int v2, int v3,boolean alive,int life){

        this.game=level;

        this.x=x;
        this.y=y;
        this.vx=v2;
        this.vy=v3;
        this.alive=alive;
        this.life=life;
    }
}
