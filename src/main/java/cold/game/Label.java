package cold.game;

/**
 * Text and a position tied to a GameBoard. It holds no drawing logic of its own.
 */
public class Label{

    final GameBoard game;
	
	int x;
	int y;
	String text;
	
	Label(GameBoard level,int _x,int _y,String _text){
        game=level;
		x=_x;
		y=_y;
		text=_text;
	}
}
