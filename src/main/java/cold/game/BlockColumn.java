/*
 * Holds one column of LevelBlocks for a GameScreen, with list index equal to row, and runs the
 * per-turn steps on them. Starting colours come from the level's digit table, and replacements
 * come from randomDigit with bubbleSeed advanced after each draw. countLanded adds landed blocks
 * to the combo counters, then clearLanded removes them, or turns the touched one into a special,
 * and spawns as many new blocks above; relayout then reassigns rows and heights by index.
 * clearLanded branches on comboCount, so countLanded has to run first.
 */
package cold.game;

import java.util.ArrayList;
import cold.framework.Canvas;
import cold.framework.InputEvent;

public class BlockColumn{

    final GameScreen level;

    ArrayList<LevelBlock> blocks;
    int x;
    int column;

    public BlockColumn(GameScreen level,int x,int column){

        this.level=level;

        this.blocks=new ArrayList<LevelBlock>();

        this.x = x;
        this.column = column;
        // spawn balls
        for(int c=0;c<Assets.gridSizePlusOne;c++){

            // Starting colours are read from the level's digit table at layoutIndex and shifted to
            // 0-based. The offset stops at 99, so any further blocks reuse that digit.
            int clr = level.digitAt(level.levelTime-1, level.layoutIndex)-1;
            if(level.layoutIndex<99){
                level.layoutIndex++;
            }

            // Column comes from this.column and row from c. Row c sits at
            // (gridSizePlusOne-1-c)*cellSizeBase+180; with 9 and 40 that puts row 0 at
            // 8*40+180=500.
            LevelBlock block = new LevelBlock(level, this.column,c,this.x,(Assets.gridSizePlusOne-1-c)*Assets.cellSizeBase+180,clr);
            blocks.add(block);
        }
    }

    void resetFlags(){
        for(int i=0;i<blocks.size();i++)
        {
            blocks.get(i).landed=false;
            blocks.get(i).dropped=false;
        }
    }

    /**
     * New blocks take rows gridSizePlusOne and up, past the rows the constructor builds; with 9
     * and 40, row 9 gets y=(8-9)*40+180=140 and row 10 gets 100. relayout later gives them the row
     * of their list index.
     */
    void spawn(int number){
        for(int c=Assets.gridSizePlusOne; c<Assets.gridSizePlusOne+number; c++){
            int clr = level.randomDigit(level.bubbleSeed)-1;
            level.bubbleSeed++;
            LevelBlock block = new LevelBlock(level, this.column,c,this.x,(Assets.gridSizePlusOne-1-c)*Assets.cellSizeBase+180,clr);
            blocks.add(block);
        }
    }

    void draw(Canvas c){
        for(int i=0;i<blocks.size();i++){
            blocks.get(i).draw(c);
        }
    }

    /**
     * Rebuilds the target's list from blocks built with x=1, so no ids are drawn from nextId. Each
     * copy is then snapped to its targetX and targetY, so the copy holds every block at its
     * resting place.
     */
    void copyTo(BlockColumn blockColumn){
        blockColumn.x = x;
        blockColumn.column = column;
        blockColumn.blocks.clear();
        for(int i=0;i<blocks.size();i++){
            LevelBlock block = new LevelBlock(level, 1,1,1,1,1);
            blocks.get(i).copyTo(block);
            block.x = block.targetX;
            block.y = block.targetY;
            blockColumn.blocks.add(block);
        }
    }

    void checkTouch(InputEvent event){
        for(LevelBlock block:blocks){
            block.checkTouch(event);
        }
    }

    void drawShadow(Canvas c){
        for(int i=0;i<blocks.size();i++){
            blocks.get(i).drawShadow(c);
        }
    }

    void checkRelease(InputEvent event){
        for(LevelBlock block:blocks){
            block.checkRelease(event);
        }
        // If no drop is pending after every block has checked the release, all landed marks in
        // this column are cleared.
        if(!level.rebuildRequested){
            for(int i=blocks.size()-1;i>=0;i--)
            {
                if(blocks.get(i).landed){
                    blocks.get(i).landed=false;
                    blocks.get(i).dropped=false;
                }
            }
        }
    }

    boolean hasMoving(){

        boolean moves=false;

        for(int i=0;i<blocks.size();i++)
        {
            if(blocks.get(i).moving){
                moves= true;
                break;
            }
        }
        return moves;
    }

    /**
     * Each block whose column differs from homeX is copied into a new block appended to its home
     * column. The new block takes an id from nextId in its constructor, but copyTo then restores
     * the original id. Its target x is 355-cellSize-homeX*cellSize; with cellSize 40 and homeX 2
     * that is 355-40-80=235. The move is animated when colorUnlocked[5] is set and instant
     * otherwise.
     */
    void dropLanded(){
        for(int i=0;i<blocks.size();i++){
            LevelBlock block = blocks.get(i);

            if(block.column!=block.homeX){

                LevelBlock collect = new LevelBlock(level, block.column,block.row,block.x,block.y,block.kind);
                block.copyTo(collect);
                collect.column = collect.homeX;

                collect.targetX = 355-Assets.cellSize-collect.homeX*Assets.cellSize;

                if(Assets.colorUnlocked[5]){
                    collect.moving=true;
                }else{
                    collect.x = 355-Assets.cellSize-collect.homeX*Assets.cellSize;
                }
                collect.bounds.x = collect.targetX;

                level.columns.get(block.homeX).blocks.add(collect);
            }
        }

        // The originals are removed in a second pass from the end, so the first loop's indices
        // stay valid and no removal shifts an entry still to be visited.
        for(int i=blocks.size()-1;i>=0;i--)
        {
            LevelBlock b = blocks.get(i);
            if(b.column!=b.homeX){
                blocks.remove(i);
            }
        }
    }

    /**
     * Each landed block adds one to both comboCount and comboBonus; nothing here resets those
     * counters.
     */
    void countLanded(){

        for(int i=blocks.size()-1;i>=0;i--){

            LevelBlock block = blocks.get(i);

            if(block.landed){
                level.comboCount++;
                level.comboBonus++;
            }
        }
    }

    /**
     * removedCount ends as the number of blocks removed, and exactly that many replacements are
     * spawned.
     */
    void clearLanded(){

        level.removedCount=0;

        // Below six, every landed block is removed. Kinds 7 and 8 are counted one index higher in
        // popCounts and colorLimits, so kind 8 counts at index 9, and colorLimits never drops
        // below 0.
        if(level.comboCount<6){
            for(int i=blocks.size()-1;i>=0;i--){

                if(blocks.get(i).landed){
                    int kind = blocks.get(i).kind;
                    if(kind==7 || kind==8){
                        kind++;
                    }
                    level.popCounts[kind]++;
                    if(level.colorLimits[kind]>0){
                        level.colorLimits[kind]--;
                    }
                    blocks.remove(i);
                    level.removedCount++;
                }
            }
        }else{
            for(int i=blocks.size()-1;i>=0;i--){

                LevelBlock block = blocks.get(i);

                if(block.landed){
                    // From six up, the touched block (id equal to currentId, while mode is below
                    // 6) stays and becomes a special: exactly 6 gives kind 6, flipped when the
                    // roll is above 3; 7 or 8 gives kind 7; above 8 gives kind 8 with frame set to
                    // randomDigit-1. Its landed and dropped flags are cleared so that it is not
                    // removed.
                    if(block.id==level.currentId && level.mode<6){
                        if(level.comboCount==6){

                            block.kind=6;
                            block.stage=0;
                            int roll=level.randomDigit(level.bubbleSeed);
                            level.bubbleSeed++;
                            if(roll>3)
                            {
                                block.flipped=true;
                            }else{
                                block.flipped=false;
                            }
                        }else if(level.comboCount==7 || level.comboCount==8){

                            block.kind=7;
                            block.stage=0;
                        }else if(level.comboCount>8){
                            block.kind=8;
                            block.stage=0;
                            int bid = level.randomDigit(level.bubbleSeed)-1;
                            level.bubbleSeed++;
                            block.frame=bid;
                        }
                        block.landed=false;
                        block.dropped=false;
                    }else{
                        int kind = block.kind;
                        if(kind==7 || kind==8){
                            kind++;
                        }
                        level.popCounts[kind]++;
                        if(level.colorLimits[kind]>0){
                            level.colorLimits[kind]--;
                        }
                        blocks.remove(i);
                        level.removedCount++;
                    }
                }
            }
        }
        spawn(level.removedCount);
    }

    /**
     * Each block's row becomes its list index and its targetY becomes
     * (gridSizePlusOne-1-index)*cellSizeBase+180, so after removals the remaining blocks close up
     * from index 0. bounds.y jumps straight to the final position, as 700-targetY when
     * colorUnlocked[1] is set, even while the sprite is still animating toward it.
     */
    void relayout(){
        for(int i=0;i<blocks.size();i++){
            LevelBlock block = blocks.get(i);
            block.targetY = (Assets.gridSizePlusOne-1-i)*Assets.cellSizeBase+180;
            if(Assets.colorUnlocked[5]){
                block.moving = true;
                level.stillMoving = true;
            }else{
                block.y = (Assets.gridSizePlusOne-1-i)*Assets.cellSizeBase+180;
            }
            if(Assets.colorUnlocked[1]){
                block.bounds.y=700-block.targetY;
            }else{
                block.bounds.y=block.targetY;
            }
            block.row=i;
        }
    }
}
