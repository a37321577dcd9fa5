/*
 * Text and its x,y position on a GameScreen; holds data only.
 */
package cold.game;

public class LevelLabel{

    final GameScreen level;
	
	int x;
	int y;
	String text;
	
	LevelLabel(GameScreen level, int _x, int _y, String _text){
        this.level=level;
		x=_x;
		y=_y;
		text=_text;
	}
}
