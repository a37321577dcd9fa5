/*
 * Mutable x,y pair tied to a GameBoard; set overwrites both coordinates together.
 */
package cold.game;

public class Point
{
    final GameBoard game;

    int x;
    int y;

    public Point(GameBoard level,int x,int y){
        this.game=level;
        this.x=x;
        this.y=y;
    }

    void set(int x,int y){
        this.x=x;
        this.y=y;
    }
}
