/*
 * Draws one numbered level bubble on a LevelSelectScreen and turns touches on it into a level
 * choice. Positions are stored unscrolled, and the owner's scrollY is added at draw time.
 * updateBounds moves the hit box to match, so it must run after scrolling for touches to line up.
 * A touch goes through press and then either cancel or release. cancel drops the press once the
 * pointer leaves. release, for a playable level, copies that level's goals from UnitTable into
 * Assets and opens the owner's panel.
 */
package cold.game;

import cold.framework.Bitmap;
import cold.framework.Button;
import cold.framework.Canvas;
import cold.framework.InputEvent;

public class LevelButton {
	final LevelSelectScreen owner;
	Bitmap image;
	Button bounds;
	boolean pressed;
	int posX;
	int posY;
	int baseY;
	int level;
	int hundreds;
	int tens;
	int ones;
	int kind;
	
	public LevelButton(LevelSelectScreen screen, int x, int y, Bitmap buttonImage, int levelNumber) {
		this.owner = screen;
		this.level = levelNumber;
		// Splits the number into digit fields for drawDigits. A two-digit level reuses hundreds
		// and tens for its tens and ones digits, so 47 gives hundreds 4 and tens 7. A one-digit
		// level leaves all three fields at 0.
		if(this.level > 99) {
			int remainder = this.level % 100;
			this.hundreds = this.level / 100;
			this.tens = remainder / 10;
			this.ones = remainder % 10;
		} else if(this.level > 9) {
			this.hundreds = this.level / 10;
			this.tens = this.level % 10;
		}
		if(this.level % 12 == 0) {
			this.kind = 1;
		} else {
			this.kind = 2;
		}
		this.posX = x;
		this.posY = y;
		this.baseY = y;
		this.image = buttonImage;
		this.bounds = new Button(x, y, this.image.getWidth(), this.image.getHeight());
	}
	
	void updateBounds() {
		this.bounds.y = this.baseY + this.owner.scrollY;
	}
	
	void draw(Canvas canvas) {
		int colorIndex = 0;
		if(this.level < Assets.lastPlayableLevel) {
			colorIndex = 2;
		} else if(this.level == Assets.lastPlayableLevel) {
			colorIndex = 1;
		}
		// Only playable levels get the half-transparent pressed look; locked ones draw unchanged.
		if(this.pressed && this.level <= Assets.lastPlayableLevel) {
			canvas.drawImageAlpha(Assets.colorBubbles[colorIndex], this.posX, this.posY + this.owner.scrollY, 0.5f);
		} else {
			canvas.drawImage(Assets.colorBubbles[colorIndex], this.posX, this.posY + this.owner.scrollY);
		}
	}
	
	void press(InputEvent event) {
		if(this.owner.inBounds(event, this.bounds)) {
			this.pressed = true;
		}
	}
	
	void drawDigits(Canvas canvas) {
		if(this.level < 10) {
			canvas.drawImage(Assets.mediumNumberImages[this.level], this.posX + 22, this.posY + 18 + this.owner.scrollY);
		} else if(this.level < 100) {
			canvas.drawImage(Assets.mediumNumberImages[this.hundreds], this.posX + 15, this.posY + 18 + this.owner.scrollY);
			canvas.drawImage(Assets.mediumNumberImages[this.tens], this.posX + 30, this.posY + 18 + this.owner.scrollY);
		} else {
			canvas.drawImage(Assets.mediumNumberImages[this.hundreds], this.posX + 8, this.posY + 18 + this.owner.scrollY);
			canvas.drawImage(Assets.mediumNumberImages[this.tens], this.posX + 23, this.posY + 18 + this.owner.scrollY);
			canvas.drawImage(Assets.mediumNumberImages[this.ones], this.posX + 38, this.posY + 18 + this.owner.scrollY);
		}
	}
	
	void release(InputEvent event) {
		if(this.pressed) {
			if(this.owner.inBounds(event, this.bounds)) {
				if(this.level <= Assets.lastPlayableLevel) {
					this.owner.fillDigits(this.level, this.owner.levelDigits);
					Assets.selectedLevel = this.level;
					Assets.levelTargets.clear();
					Assets.levelBonuses.clear();
					// Rows 1 to 4 of the level's UnitTable entries supply the goals. A target of
					// 10 or more is skipped together with its bonus, which keeps the two lists
					// aligned. Levels are 1-based, hence the index level - 1, so level 0 would
					// fail here.
					for(int rowIndex = 1; rowIndex < 5; rowIndex++) {
						int targetValue = UnitTable.units[this.level - 1].values[rowIndex];
						int bonusValue = UnitTable.unitStats[this.level - 1].values[rowIndex];
						if(targetValue < 10) {
							Assets.levelTargets.add(Integer.valueOf(targetValue));
							Assets.levelBonuses.add(Integer.valueOf(bonusValue));
						}
						Assets.bonusScore = 0;
						int priceValue = 0;
						// Column 5 gives the bonus score only when its units value is positive;
						// otherwise both bonusScore and the shown price are 0.
						if(UnitTable.units[this.level - 1].values[5] > 0) {
							Assets.bonusScore = UnitTable.unitStats[this.level - 1].values[5];
							priceValue = Assets.bonusScore;
						}
						this.owner.fillDigits(priceValue, this.owner.priceDigits);
					}
					this.owner.panelOpen = true;
				}
			}
			this.pressed = false;
		}
	}
	
	void cancel(InputEvent event) {
		if(this.pressed) {
			if(!this.owner.inBounds(event, this.bounds)) {
				this.pressed = false;
			}
		}
	}
}
