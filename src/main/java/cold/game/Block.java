/*
 * A block on a GameBoard grid: it keeps its grid cell, home column, screen position and a target
 * position that update eases it toward, and draw picks its sprite from kind. Touch and release
 * checks write the selection into shared GameBoard fields such as pendingDrop, the cursor and
 * spawn cells, currentId and bombQueued, so a press on one block and a release on another are
 * resolved through that board state. When Assets.colorUnlocked[1] is set, bounds and drawing both
 * use 700-y instead of y.
 */
package cold.game;

import cold.framework.Bitmap;
import cold.framework.Button;
import cold.framework.Canvas;
import cold.framework.InputEvent;

public class Block{

    final GameBoard game;

    int x;
    int y;
    int kind;
    /**statuses*/
    boolean landed;
    boolean dropped;
    boolean moving;
    boolean flipped;

    int column;
    int homeX;
    int row;
    int id;
    Button bounds;
    Bitmap sprite;

    int targetX;
    int targetY;

    int frame;
    int stage=0;
    boolean counted=false;

    /**
     * An x of 1 skips taking an id, so such a block keeps id 0 until copyTo fills it; any other x
     * takes game.nextId and advances the counter.
     */
    Block(GameBoard level,int c,int r,int x,int y,int k){

    	this.game=level;

        if(x!=1){
            id=game.nextId;
            game.nextId++;
        }
    	this.column=c;
    	this.row=r;
    	this.x=x;
    	this.homeX=column;
        this.y=y;
	    targetX=this.x;
	    targetY=this.y;
    	this.kind=k;

        if(Assets.colorUnlocked[1]){

            bounds=new Button(x,700-y,
                    Assets.cellSize,
                    Assets.cellSizeBase);
        }
        else
        {
            bounds=new Button(x,y,Assets.cellSize,Assets.cellSizeBase);
        }

    	sprite=Assets.extraBubbleImages[k];
    }

    /**
     * Moves only while moving is set, stepping x by 3 and y by 5 per call and snapping to the
     * target on overshoot; for x=10 and targetX=15, x goes to 13, then 16 is clamped to 15. moving
     * clears once x has reached targetX and y equals targetY.
     */
    void update(){

        // increase the X untill X = targetX
        if(moving){
            if(x < targetX){
                x+=3;
                if(x>=targetX){
                    x=targetX;
                }
            }
            if(y < targetY){
                y+=5;
                if(y>=targetY){
                    y=targetY;
                }

            }
            if(x>=targetX && y==targetY) moving=false;
        }
    }

    void draw(Canvas c){

        sprite=Assets.extraBubbleImages[kind];
        if(kind==8){
            // Kind 8 alternates with the board's blink flag, between image 9 and the
            // boltImages entry chosen by frame.
            if(game.blinkOn){
                sprite=Assets.extraBubbleImages[9];
            }else{
                sprite=Assets.boltImages[frame];
            }
        }else if(kind==6){
            if(flipped){
                sprite=Assets.extraBubbleImages[7];
            }else{
                sprite=Assets.extraBubbleImages[6];
            }
        }else if(kind==7){
            sprite=Assets.extraBubbleImages[8];
        }

        // A landed block that is not yet dropped is drawn at half alpha while the board is
        // dropping. With colorUnlocked[1] set, y is mirrored, so y=500 is drawn at 200.
        if(Assets.colorUnlocked[1]){

            if(landed && game.dropping && !dropped){
                c.drawImageAlpha(sprite,x,700-y,0.5f);
            }else{
                c.drawImage(sprite,x,700-y);
            }
        }else{

            if(landed && game.dropping && !dropped){
                c.drawImageAlpha(sprite,x,y,0.5f);
            }else{
                c.drawImage(sprite,x,y);
            }
        }

        // Stage 6 overlays the left transition image, 7 and 8 the middle one, and anything above 8
        // the right one; stages below 6, including the initial 0, draw no overlay.
        if(stage==6){
            c.drawImage(Assets.transitionLeft,x,Assets.colorUnlocked[1]?700-y:y);
        }else if(stage==7 || stage==8){
            c.drawImage(Assets.transitionMiddle,x,Assets.colorUnlocked[1]?700-y:y);
        }else if(stage>8){
            c.drawImage(Assets.transitionRight,x,Assets.colorUnlocked[1]?700-y:y);
        }
    }

    /**
     * Fills an existing block rather than creating one. bounds is updated in place, so the target
     * needs its own. stage, counted and dropped are not copied.
     */
    void copyTo(Block blocks){
        blocks.x=x;
        blocks.y=y;
        blocks.targetX=targetX;
        blocks.targetY=targetY;
        blocks.column=column;
        blocks.row=row;
        blocks.kind=kind;
        blocks.id=id;
        blocks.homeX=homeX;
        blocks.frame=frame;
        blocks.bounds.x=bounds.x;
        blocks.bounds.y=bounds.y;
        blocks.sprite=sprite;
        blocks.landed=landed;
        blocks.moving=moving;
        blocks.flipped=flipped;
    }

    void drawShadow(Canvas c){
    }

    /**
     * A press inside bounds marks this block landed and makes it the start of a selection by
     * copying its cell, kind, id, flip flag and frame into the board. Kinds 6, 7 and 8 switch the
     * board into cascadeMode instead of starting a normal selection with beginSelection.
     */
    void checkTouch(InputEvent event){

        if(game.inBounds(event, bounds))
        {
            game.pendingDrop = true;
            landed = true;

            game.cursorCol = column;
            game.cursorRow = row;
            game.spawnCol = column;
            game.spawnRow = row;

            game.targetKind = kind;

            game.currentId = id;
            game.vertical = flipped;
            game.selectedKind = frame;

            if(game.targetKind==6 || game.targetKind==7 || game.targetKind==8 ){
                game.cascadeMode = true;
            }else{
                game.beginSelection();
            }
        }
    }

    /**
     * Ends the pending drop when released over a block that does not match. In bomb mode that
     * means a different id; otherwise it means a block never marked landed.
     */
    void checkRelease(InputEvent event){

        if(game.pendingDrop && game.inBounds(event,bounds)){

            if(game.bombQueued){

                // releasedId is set before the id comparison, so the board learns which block the
                // release ended on even when it is the pressed one.
                game.releasedId = id;

                if(id != game.currentId){
                    game.pendingDrop = false;
                    game.stepping = false;
                    game.bombQueued = false;
                }
            }else{

                if(!landed){
                    game.pendingDrop = false;
                    game.stepping = false;
                }
            }
        }
    }
}
