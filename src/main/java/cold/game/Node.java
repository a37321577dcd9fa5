/*
 * Text and its x,y position on a GameBoard; holds data only.
 */
package cold.game;

public class Node{

    final GameBoard game;
	
	int x;
	int y;
	String text;
	
	Node(GameBoard level,int _x,int _y,String _text){
        game=level;
		x=_x;
		y=_y;
		text=_text;
	}
}
