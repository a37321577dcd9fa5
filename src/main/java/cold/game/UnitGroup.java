/*
 * Keeps an ordered list of blocks for one board column, with list index 0 as the bottom row, and
 * passes drawing and touch input to every block. countSelected adds the column's landed blocks to
 * the board's combo and chain counters. removeSelected reads that combo count to tally and remove
 * those blocks, or to upgrade one in place, and then refills the column with new random blocks
 * from above. layoutUnits derives each block's row and target height from its list position.
 * transferUnits hands blocks whose home column differs to that column's group through the board's
 * column list.
 */
package cold.game;

import cold.framework.Canvas;
import cold.framework.InputEvent;
import java.util.ArrayList;

// One column of blocks on the game board
public class UnitGroup {

		final GameBoard game;
		ArrayList<Block> units;
		int x;
		int column;
		
		public UnitGroup(GameBoard game, int x, int column) {
		    this.game = game;
		    this.units = new ArrayList<Block>();
		    this.x = x;
		    this.column = column;
		    for (int i = 0; i < Assets.gridSizePlusOne; i++) {
		        int kind = game.random.nextInt(Assets.colorCount);
		        // createdCount climbs by one per created block, across all columns, and stops at 99.
		        if (game.createdCount < 99) {
		            game.createdCount++;
		        }
		        // Index 0 gets the largest y, (gridSizePlusOne - 1) * cellSizeBase + 180, so it is
		        // drawn lowest, and the last index gets y 180.
		        this.units.add(new Block(game, column, i, this.x, ((Assets.gridSizePlusOne - 1) - i) * Assets.cellSizeBase + 180, kind));
		    }
		}
		
		void resetSelection() {
		    for (int i = 0; i < this.units.size(); i++) {
		        this.units.get(i).landed = false;
		        this.units.get(i).dropped = false;
		    }
		}

		void spawn(int count) {
		    // Indices start at gridSizePlusOne whatever the current list size. With count 2, the
		    // new rows are gridSizePlusOne and gridSizePlusOne + 1, at one and two cells above y
		    // 180. layoutUnits later reassigns row and target y from list position.
		    for (int index = Assets.gridSizePlusOne; index < Assets.gridSizePlusOne + count; index++) {
		        int kind = game.random.nextInt(Assets.colorCount);
		        this.units.add(new Block(game, this.column, index, this.x, ((Assets.gridSizePlusOne - 1) - index) * Assets.cellSizeBase + 180, kind));
		    }
		}

		void draw(Canvas canvas) {
			for (int i = 0; i < this.units.size(); i++) {
				this.units.get(i).draw(canvas);
			}
		}

		void checkTouch(InputEvent event) {
			for (Block block : this.units) {
				block.checkTouch(event);
			}
		}

		/**
		 * Replaces the target's blocks with new Block objects filled by Block.copyTo, then snaps
		 * each copy's x and y to its targets, so the copy has no motion left.
		 */
		void copyTo(UnitGroup target) {
		    target.x = this.x;
		    target.column = this.column;
		    target.units.clear();
		    for (int i = 0; i < this.units.size(); i++) {
		        Block temp = new Block(this.game, 1, 1, 1, 1, 1);
		        this.units.get(i).copyTo(temp);
		        temp.x = temp.targetX;
		        temp.y = temp.targetY;
		        target.units.add(temp);
		    }
		}

		void drawShadow(Canvas canvas) {
		    for (int i = 0; i < this.units.size(); i++) {
		        this.units.get(i).drawShadow(canvas);
		    }
		}

		void checkRelease(InputEvent event) {
		    for (Block block : this.units) {
		        block.checkRelease(event);
		    }
		    // When no drop is pending, the landed and dropped marks set during the touch are
		    // cleared.
		    if (!game.pendingDrop) {
		        for (int i = this.units.size() - 1; i >= 0; i--) {
		            if (this.units.get(i).landed) {
		                this.units.get(i).landed = false;
		                this.units.get(i).dropped = false;
		            }
		        }
		    }
		}

		/**
		 * Stops at the first moving block, and returns false for an empty column.
		 */
		boolean anyQueued() {
		    boolean queued = false;
		    for (int i = 0; i < this.units.size(); i++) {
		        if (this.units.get(i).moving) {
		            queued = true;
		            break;
		        }
		    }
		    return queued;
		}

		/**
		 * The first pass copies blocks out to their home column, and the second removes them from
		 * this list, walking backwards so that removals do not shift indices still to be visited.
		 */
		void transferUnits() {
		    for (int i = 0; i < this.units.size(); i++) {
		        Block block = this.units.get(i);
		        if (block.column != block.homeX) {
		            Block moved = new Block(game, block.column, block.row, block.x, block.y, block.kind);
		            block.copyTo(moved);
		            moved.column = moved.homeX;
		            // With homeX 0 the target is 355 - cellSize, and each higher homeX lies one
		            // cellSize further left.
		            moved.targetX = 355 - Assets.cellSize - moved.homeX * Assets.cellSize;
		            // When colorUnlocked[5] is set, the copy animates toward targetX. Otherwise it
		            // is placed there at once.
		            if (Assets.colorUnlocked[5]) {
		                moved.moving = true;
		            } else {
		                moved.x = 355 - Assets.cellSize - moved.homeX * Assets.cellSize;
		            }
		            moved.bounds.x = moved.targetX;
		            game.columns.get(block.homeX).units.add(moved);
		        }
		    }
		    for (int i = this.units.size() - 1; i >= 0; i--) {
		        Block block = this.units.get(i);
		        if (block.column != block.homeX) {
		            this.units.remove(i);
		        }
		    }
		}

		/**
		 * Adds one to both counters per landed block and never resets them, so totals from several
		 * columns accumulate.
		 */
		void countSelected() {
		    for (int i = this.units.size() - 1; i >= 0; i--) {
		        if (this.units.get(i).landed) {
		            game.comboCount++;
		            game.chainCount++;
		        }
		    }
		}

		void removeSelected() {
		    // removedCount counts the blocks removed here and sizes the refill at the end, so the
		    // column keeps its block count.
		    game.removedCount = 0;
		    // Below 6, every landed block is removed and none is upgraded.
		    if (game.comboCount < 6) {
		        for (int i = this.units.size() - 1; i >= 0; i--) {
		            if (this.units.get(i).landed) {
		                int kind = this.units.get(i).kind;
		                // Kind 7 is tallied at slot 8 and kind 8 at slot 9, and remainingCounts
		                // stops at zero.
		                if (kind == 7 || kind == 8) {
		                    kind++;
		                }
		                game.scoreCounts[kind]++;
		                if (game.remainingCounts[kind] > 0) {
		                    game.remainingCounts[kind]--;
		                }
		                this.units.remove(i);
		                game.removedCount++;
		            }
		        }
		    } else {
		        for (int i = this.units.size() - 1; i >= 0; i--) {
		            Block block = this.units.get(i);
		            if (block.landed) {
		                // With 6 or more landed, the block carrying currentId is upgraded in place
		                // instead of removed, when targetKind is below 6. A count of 6 gives kind 6, 7
		                // or 8 gives kind 7, and more gives kind 8.
		                if (block.id == game.currentId && game.targetKind < 6) {
		                    if (game.comboCount == 6) {
		                        block.kind = 6;
		                        block.stage = 0;
		                        // Kind 6 gets a random flipped flag, with a 50/50 chance.
		                        if (game.random.nextInt(2) == 1) {
		                            block.flipped = true;
		                        } else {
		                            block.flipped = false;
		                        }
		                    } else if (game.comboCount == 7 || game.comboCount == 8) {
		                        block.kind = 7;
		                        block.stage = 0;
		                    } else if (game.comboCount > 8) {
		                        block.kind = 8;
		                        block.stage = 0;
		                        block.frame = game.random.nextInt(Assets.colorCount);
		                    }
		                    // The upgraded block stays in the column and is not added to
		                    // removedCount, so no refill slot is made for it.
		                    block.landed = false;
		                    block.dropped = false;
		                } else {
		                    int kind = this.units.get(i).kind;
		                    if (kind == 7 || kind == 8) {
		                        kind++;
		                    }
		                    game.scoreCounts[kind]++;
		                    if (game.remainingCounts[kind] > 0) {
		                        game.remainingCounts[kind]--;
		                    }
		                    this.units.remove(i);
		                    game.removedCount++;
		                }
		            }
		        }
		    }
		    // When nothing was removed, spawn adds no blocks.
		    this.spawn(game.removedCount);
		}

		void layoutUnits() {
		    for (int i = 0; i < this.units.size(); i++) {
		        Block block = this.units.get(i);
		        // Uses the same formula as the constructor, so a block's height follows its
		        // current list index once removals have closed gaps.
		        block.targetY = ((Assets.gridSizePlusOne - 1) - i) * Assets.cellSizeBase + 180;
		        if (Assets.colorUnlocked[5]) {
		            block.moving = true;
		            game.hasFlashing = true;
		        } else {
		            block.y = ((Assets.gridSizePlusOne - 1) - i) * Assets.cellSizeBase + 180;
		        }
		        // When colorUnlocked[1] is set, the hit box y is mirrored as 700 - targetY, so a
		        // targetY of 180 gives 520.
		        if (Assets.colorUnlocked[1]) {
		            block.bounds.y = 700 - block.targetY;
		        } else {
		            block.bounds.y = block.targetY;
		        }
		        // Row always equals the list index after this call.
		        block.row = i;
		    }
		}
}
