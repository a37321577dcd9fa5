/*
 * A block in a GameScreen column: it keeps its grid cell, home column, screen position and a
 * target that update eases it toward, picks its sprite from kind in draw, and reports presses and
 * releases into shared GameScreen fields. BlockColumn owns these blocks, copies them through
 * copyTo and reads landed, id and kind when clearing them. With Assets.colorUnlocked[1] set,
 * bounds and drawing use 700-y.
 */
package cold.game;

import cold.framework.Bitmap;
import cold.framework.Button;
import cold.framework.Canvas;
import cold.framework.InputEvent;

public class LevelBlock {

    final GameScreen level;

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
    int stage;
    boolean falling;

    /**
     * An x of 1 marks a scratch block for copyTo. Only other blocks take an id from nextId and
     * advance it, so ids stay unique among real blocks.
     */
    LevelBlock(GameScreen level,int c,int r,int x,int y,int k){

        this.level=level;
        this.stage=0;
        this.falling=false;

        if(x!=1){
            id= level.nextId;
            level.nextId++;
        }
        this.column=c;
        this.row=r;
        this.x=x;
        this.homeX=column;
        this.y=y;
        this.targetX=this.x;
        this.targetY=this.y;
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
     * Moves only while moving is set, stepping x by 3 and y by 5 per call and snapping on
     * overshoot; for y=170 and targetY=180, y goes to 175, then 180. moving clears once x has
     * reached targetX and y equals targetY.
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
        // Kind 6 picks image 6 or 7 by flipped, and kind 7 shows image 8. Kind 8 alternates with
        // blinkPhase between image 9 and boltImages[frame].
        if(kind==8){
            if(level.blinkPhase){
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

        // Half alpha marks a landed block that is not yet dropped while level.moving is set.
        if(Assets.colorUnlocked[1]){

            if(landed && level.moving && !dropped){
                c.drawImageAlpha(sprite,x,700-y,0.5f);
            }else{
                c.drawImage(sprite,x,700-y);
            }
        }else{

            if(landed && level.moving && !dropped){
                c.drawImageAlpha(sprite,x,y,0.5f);
            }else{
                c.drawImage(sprite,x,y);
            }
        }

        // Stage 6 overlays the left transition image, 7 and 8 the middle one, and above 8 the
        // right one; stage 0 to 5 draws none.
        if(stage==6){
            c.drawImage(Assets.transitionLeft,x,Assets.colorUnlocked[1]?700-y:y);
        }else if(stage==7 || stage==8){
            c.drawImage(Assets.transitionMiddle,x,Assets.colorUnlocked[1]?700-y:y);
        }else if(stage>8){
            c.drawImage(Assets.transitionRight,x,Assets.colorUnlocked[1]?700-y:y);
        }
    }

    /**
     * Writes into an existing block and reuses its bounds object, changing only bounds.x and
     * bounds.y. stage, falling and dropped keep the target's values.
     */
    void copyTo(LevelBlock levelBlock){
        levelBlock.x=x;
        levelBlock.y=y;
        levelBlock.targetX=targetX;
        levelBlock.targetY=targetY;
        levelBlock.column=column;
        levelBlock.row=row;
        levelBlock.kind=kind;
        levelBlock.id=id;
        levelBlock.homeX=homeX;
        levelBlock.frame=frame;
        levelBlock.bounds.x=bounds.x;
        levelBlock.bounds.y=bounds.y;
        levelBlock.sprite=sprite;
        levelBlock.landed=landed;
        levelBlock.moving=moving;
        levelBlock.flipped=flipped;
    }

    void drawShadow(Canvas c){
    }

    /**
     * A press inside bounds marks this block landed, requests a rebuild and copies its cell, kind,
     * id, flip flag and frame into the level. Kinds 6, 7 and 8 turn on shootingMode; any other
     * kind restarts the traversal.
     */
    void checkTouch(InputEvent event){

        if(level.inBounds(event, bounds))
        {
            level.rebuildRequested =true;
            landed =true;

            level.cursorCol = column;
            level.cursorRow = row;
            level.startCol = column;
            level.startRow = row;

            level.mode = kind;

            level.currentId = id;
            level.vertical = flipped;
            level.activeColor = frame;

            if(level.mode==6 || level.mode==7 || level.mode==8 ){
                level.shootingMode = true;
            }else{
                level.resetTraversal();
            }
        }
    }


    /**
     * A release over a block that does not match cancels the pending rebuild. In expanding mode,
     * releasedId is recorded first and the block must have a different id from currentId;
     * otherwise the block must not be landed.
     */
    void checkRelease(InputEvent event){

        if(level.rebuildRequested && level.inBounds(event,bounds)){

            if(level.expanding){

                level.releasedId = id;

                if(id != level.currentId){
                    level.rebuildRequested = false;
                    level.needsRedraw = false;
                    level.expanding = false;
                }
            }else{

                if(!landed){
                    level.rebuildRequested = false;
                    level.needsRedraw = false;
                }
            }
        }
    }

}
