package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Level-select menu with one MapNode per chapter. Chapter 0 lists nine entries because one level
 * is skipped.
 */
public final class MenuScreen {
	private MapNode[] menuItems;

	private int heldKeys;

	private int lastKey = -1;

	private boolean dirty;

	private byte state;
	
	public final void setState(byte newState) {
		this.state = newState;
		// Chapter 0 has entries 0..8 only, so 9 is lowered to keep the selection in range.
		if(this.state == 1) {
			if (GameScreen.selectedChapter == 0 && GameScreen.levelInChapter == 9) {
				GameScreen.levelInChapter--;
			}
			this.menuItems[GameScreen.selectedChapter].setSelection(GameScreen.levelInChapter);
		}
		this.dirty = true;
	}


	private int tickCounter;

	private static int[][] MENU_IDS = { { 0x64, 0x65, 0x66, 0x67, 0x68,
		0x69, 0x6a, 0x6b, 0x6c, 0x6d },
		{ 0x6e, 0x6f, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77 },
		{ 0x78, 0x79, 0x7a, 0x7b, 0x7c, 0x7d, 0x7e, 0x7f, 0x80, 0x81 },
		{ 0x82, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89, 0x8a, 0x8b } };

	private static int ITEM_COUNT;

	static {
		int[] lockedIds = { 0x5c, 0x5d, 0x5e, 0x5f };
		ITEM_COUNT = 10;
	}

	public final void init(int phase) {
		if ((0 == phase)) {
			this.menuItems = new MapNode[4];
			Animation lockedStyle = new Animation(Loader.load(new int[] { 262229, 262229 }, true), false);
			for (int i = 0; i < 4; i++) {
				this.menuItems[i] = new MapNode();
				if ((0 == i)) {
					ITEM_COUNT = 9;
				} else {
					ITEM_COUNT = 10;
				}
				this.menuItems[i].setLayout(0, ITEM_COUNT, 0);
				this.menuItems[i].setType(3);
				this.menuItems[i].mode = 40;
				this.menuItems[i].setTitle(Resources.getString(0x5b),
						(Image) null, 3);
				for (int item = 0; item < ITEM_COUNT; item++) {
					String label = Resources.getString(MENU_IDS[i][item]);
					if ((0 == i) && (item > 2)) {
						// the first group skips one entry, so later labels come from the next id
						label = new StringBuffer().append("").append(1 + item)
								.append(item < 8 ? Resources.getString(MENU_IDS[i][item + 1]).substring(1)
										: Resources.getString(MENU_IDS[i][item + 1]).substring(2))
								.toString();
					}

					// An entry is locked once its index exceeds the chapter's furthest level.
					boolean levelLocked = (GameScreen.furthestLevel[i] < item);
					if (levelLocked){
						this.menuItems[i].setItem(item, 0, label, lockedStyle, 0);
					}
					else{
						this.menuItems[i].setItem(item, 0, label, (Animation) null, 0);
					}

				}
				this.menuItems[i].layout(Resources.getWidth(), Resources.getHeight());
			}
		}
	}

	public final int update(int elapsed) {
		if ((this.dirty)) {
			Resources.clearSoftKeys();
			if ((MainMenuScreen.dialogOpen)) {
				Resources.setSoftKey(1, 0);
			} else if ((1 == this.state)) {
				this.menuItems[GameScreen.selectedChapter].setSoftkey(-1, 0);
				this.menuItems[GameScreen.selectedChapter].setSoftkey(-1, 1);
				this.menuItems[GameScreen.selectedChapter].setSoftkey(0, 0);
				this.menuItems[GameScreen.selectedChapter].setSoftkey(5, 1);
				this.menuItems[GameScreen.selectedChapter].invalidate();
			}
			this.dirty = false;
		}
		// Work runs at most once per 16 ms of accumulated time. A step is capped at 333 ms so a
		// long stall does not jump the menu far ahead.
		this.tickCounter += elapsed;
		if ((this.tickCounter < 16))
			return 0;
		elapsed = this.tickCounter;
		if ((elapsed > 333))
			elapsed = 333;
		this.tickCounter = 0;
		if ((MainMenuScreen.dialogOpen)) {
			int[] menuActionIds = MainMenuScreen.menu.update(elapsed);
			// Bit 0x10 is set while game key 53 is held (see onKey).
			if ((0 != (this.heldKeys & 0x10)) || (null != menuActionIds)) {
				MainMenuScreen.dialogOpen = false;
				this.reset();
				this.dirty = true;
			}
		} else if ((1 == this.state)) {
			int[] menuActionIds = this.menuItems[GameScreen.selectedChapter].update(elapsed);
			// A confirm comes from held key 53, lastKey 0, or the menu reporting action 1.
			if ((0 != (this.heldKeys & 0x10))
					|| (0 == this.lastKey)
					|| ((null != menuActionIds)
					&& (1 == menuActionIds[0]))) {
				this.reset();
				// Choosing a locked entry shows a message instead of starting.
				if ((GameScreen.furthestLevel[GameScreen.selectedChapter] < this.menuItems[GameScreen.selectedChapter].getSelection())) {
					MainMenuScreen.showMessage(
							Resources
									.getString(0x60),
							Resources
									.getString(0x61));
					MainMenuScreen.menu.mode = 3;
					this.dirty = true;
				} else {
					// Chapter 0 skips level 3, so entries past 2 map one level up. E.g. chapter 0
					// entry 3 gives stage 4; chapter 2 entry 5 gives stage 25.
					GameScreen.levelInChapter = this.menuItems[GameScreen.selectedChapter].getSelection();
					if ((0 == GameScreen.selectedChapter) && (GameScreen.levelInChapter > 2))
						GameScreen.levelInChapter++;
					LevelScreen.stage = GameScreen.selectedChapter * 10 + GameScreen.levelInChapter;
					return 7;
				}
			} else if ((5 == this.lastKey)) {
				this.reset();
				return 8;
			}
		}
		return 0;
	}

	public final void render(Graphics g) {
		if ((1 == this.state)) {
			this.menuItems[GameScreen.selectedChapter].paint(g);
		}
		if ((MainMenuScreen.dialogOpen)) {
			MainMenuScreen.paintDialog(g);
		}
	}

	public final void onKey(int keyCode, int action) {
		if ((MainMenuScreen.dialogOpen)) {
			MainMenuScreen.menu.keyEvent(keyCode, action);
		} else if ((1 == this.state)) {
			this.menuItems[GameScreen.selectedChapter].keyEvent(keyCode, action);
		}
		// Action 3 only records the key for update; actions 0 and 1 set or clear the held-key
		// mask.
		if (action != 0 && 1 != action) {
			if ((3 == action))
				this.lastKey = keyCode;
		} else {
			int gameKey = Resources.mapKey(keyCode);
			int mask = 0;
			switch (gameKey) {
				case 50:
					mask = 4;
					break;
				case 52:
					mask = 1;
					break;
				case 53:
					mask = 16;
					break;
				case 54:
					mask = 2;
					break;
				case 56:
					mask = 8;
					break;
				default:
					break;
			}
			switch (keyCode) {
				// Key 42 with saves suspended unlocks the chapter up to the current entry; entry 9
				// unlocks through the last one.
				case 42:
					if ((GameScreen.saveSuspended) && (0 == action) && (1 == this.state)) {
						int selected = this.menuItems[GameScreen.selectedChapter].getSelection();
						GameScreen.furthestLevel[GameScreen.selectedChapter] = selected;
						if ((9 == selected)) {
							GameScreen.furthestLevel[GameScreen.selectedChapter] = 10;
						}
						// setState rebuilds soft keys but resets the selection from
						// levelInChapter, so the selection is restored afterward.
						this.setState(this.state);
						this.menuItems[GameScreen.selectedChapter].setSelection(selected);
					}
					break;
				default:
					break;
			}

			if ((0 != action)) {
				this.heldKeys &= ~mask;
			} else {
				this.heldKeys |= mask;
			}
		}
	}

	private void reset() {
		this.lastKey = -1;
		this.heldKeys = 0;
	}

}
