/*
 * Runs the level map screen: an intro camera pan over the map, a bottom unit panel that slides in,
 * the battle itself, and choosing a unit to deploy at a map cursor. updateFrame is called each
 * frame with the elapsed milliseconds and branches on state. setState first does exit work for the
 * old state, then entry work for the new one, and clears input. render draws the cursor, column
 * hints, floating texts and the panel from the same static fields. onKeyEvent only records key
 * bits and soft keys, and updateFrame and handleInput consume them later. initLevel(0) must run
 * before the other indices, and resetState must run before updateFrame or render because it
 * allocates the popup, column and unit arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 关卡地图画面
 * 管理部署单位用的游标、底部面板以及关卡流程状态
 */
public final class LevelScreen
{
      
	/** 按住中的方向键与确定键位 */
	private static int heldKeys;
	/** 最近按下的软键 */  
	private static int pendingKey = -1;
	/** 游标地图编号 */
	private static int cursor;
	/** 尚未处理的按键位 */
	private static int keyBits;
	
	/** 教学用的目标地图编号 */
	public static int cameraRow;
	/** 流程状态<br/>
	 * 1. 开场镜头上移<br/>
	 * 2. 开场镜头下移<br/>
	 * 3. 底部面板滑入<br/>
	 * 4. 战斗中<br/>
	 * 5. 跳过开场<br/>
	 * 6. 选择部署单位<br/>
	 * 7. 等待教学<br/>
	*/
	public static int state;
	
	/** 是否战斗中? */
	public static boolean inBattle;
	/** 是否显示游标? */ 
	public static boolean cursorVisible;
	/** 教学结束后的流程状态 */
	public static int nextState;
	/**
	 * Stage number, also used as an index into textIds for the intro title. Below 4, starting
	 * coins come from the level table unless the game is purchased. At 4, the purchase prompt is
	 * raised. Above 2, an extra offer line is added to the deploy failure messages.
	 */
	public static int stage;
	
	/** 游标状态 */
	private static int selectState;
	
	/**
	 * Cursor highlight sprite: animation 0 marks an empty cell, animation 1 a cell whose
	 * occupant's health bar is shown (see selectState).
	 */
	private static Animation selectBar;
	
	/** 四个方向的地图移动箭头 */
	private static Animation[] scrollArrows;
	/** 金币图标 */
	private static Animation messageSprite;
	/** 底部面板单位图标 */
	public static Animation[] itemSprites;
	/** 底部面板背景图片 */
	public static Animation bottomBar;
	/** 底部面板单位插槽 */
	private static Animation slotFrame;
	/** 底部面板单位等级图标 */
	public static Animation[] badgeSprites;
	/**
	 * Right-side panel decoration: frame 1 is drawn during selection (state 6) and frame 0
	 * otherwise; the Y of its first part becomes badgeOffset, which positions the kill counter.
	 */
	private static Animation levelBadge;
	/**
	 * Icon drawn against the right screen edge next to the kill/target counter; its width is
	 * subtracted when right-aligning that counter.
	 */
	public static Animation hudIcon;
	/** 底部面板高度 */
	public static int topOffset;
	/** 底部面板Y位置 */
	public static int layoutY;
	/** 底部面板等级图标Y偏移 */
	private static int badgeOffset;
	/** 金币图标宽度 */
	private static int messageWidth;
	/** 单位冷却完成动画计时 */
	private static int[] itemTimers;
	
	/**
	 * While set, updateFrame plays the coin icon animation; when it finishes, the flag clears and
	 * the icon rewinds to frame 0.
	 */
	public static boolean messageActive;
	/** 待确认的操作：0. 特殊单位 1. 拆除 */
	public static byte pendingAction;
	
	/** 特殊单位软键图标 */
	public static Animation cursorIcon;
	/** 部署游标 */
	private static Animation cursorSprite;
	/** 可生产单位列表 */
	private static int[] unitIds;
	/** 生产进度列表 */
	private static int[] progress;
	/** 底部面板选中的插槽 */
	private static int selectedIndex;
	/** 部署游标图片 */
	private static int[] cursorFrameIds =
	{
			0x000400b2, 0x00040080, 0x0004008b, 0x000400a6,
			0x0004009a, 0x00040073, -1, 0x0004006d,
			0x000400b4, 0x000400b6, 0x000400b8, 0x000400ba,
			0x0004008e, 0x00040091, 0x00040094, 0x00040097
	};
   
   	/**
   	 * Unit icon resources, loaded one per initLevel call; itemSprites is indexed by unit id, and
   	 * the final entry is the cooldown-complete effect addressed through lastItemIndex.
   	 */
   	private static final int[] itemImageIds =
   	{
   			0x00040239, 0x00040234, 0x00040236,
   			0x00040238, 0x00040237, 0x00040232,
	   	    0x00040230, 0x00040231, 0x00040233,
	   	    0x00040235
   	};
   	
   	/**
   	 * Badge resources; a badge index is Chance.getLevel(unitId) - 1, so level 0 draws no badge and
   	 * levels 1 to 4 pick these four entries.
   	 */
   	private static int[] overlayImageIds = {0x0004023A, 0x0004023B,	0x0004023C, 0x0004023D};
   	/** 各关卡标题文字编号 */
   	private static int[] textIds =
   	{
		100, 101, 102, 103, 104, 105, 106, 107, 108, 109,
		110, 111, 112, 113, 114, 115, 116, 117, 118, 119,
		120, 121, 122, 123, 124, 125, 126, 127, 128, 129,
		130, 131, 132, 133, 134, 135, 136, 137, 138, 139
   	}; 
   	
   	
   	/** 冷却完成动画在单位图标中的索引 */
   	public static final int lastItemIndex = itemImageIds.length - 1;

   	/**
   	 * Cleared at level start and set once the special unit is summoned through the confirm dialog
   	 * in handleInput.
   	 */
   	public static boolean disabled = false;
   	/** 血条颜色<br/>
   	 * 1. 绿色 2. 橘色 3. 红色
   	*/
   	private static final int[] barColors = {0x32cd32, 0xff8c00, 0xff0000};
   	
   	/** 地图上方各列的单位提示图片 */
   	private static int[] unlockFrameIds = {0x0003006c, 0x00030077, 0x0003002c, 0x0004000f, 0x0003003a, -1,
   											0x00030048, 0x00030051, 0x000400bf};
   	/**
   	 * One animation per unlockFrameIds entry; render selects the animation from columnTypes to
   	 * hint at the unit ahead in each column above the view.
   	 */
   	private static Animation unitSprite;
   	/**
   	 * Accumulated in initLevel as the hint sprite's anchor Y plus the coin icon height.
   	 */
   	private static int stripHeight;
   	/** 底部面板滑入位置（定点数） */
   	private static int scrollFixed;
   	
   	/** 显示移动地图箭头的计时器 */
   	private static int holdTimer;
   	/** 闪烁游标累计计时器 */
   	private static int blinkAccum;
   	/** 是否闪烁游标? */
   	private static boolean blinkOn;
   	/** 各列最前方的单位, 类型为-1则不显示 */
	private static Unit[] columnHeads;
	/**
	 * Per-column hint animation index for unitSprite, -1 when nothing is drawn; refreshSlots
	 * rebuilds the whole array every battle frame.
	 */
	private static int[] columnTypes;
	/**
	 * Per-column hint animation time in ms; it grows while a hint is shown and returns to 0 when
	 * the hint disappears or while selecting a unit.
	 */
	private static int[] columnTimers;
	/**
	 * Equals LevelMap.tileWidth, the number of map columns, once resetState has run.
	 */
	private static int columnCount;
   	
   	/** 消息环型队列数组 */
   	private static int[] popupX, popupY;
   	/**
   	 * Y positions with 15 fractional bits so the slow upward drift keeps sub-pixel precision;
   	 * popupY holds the integer pixel part used for drawing.
   	 */
   	private static int[] popupFixedY;
   	/**
   	 * Age of each floating text in ms; a slot is moved and drawn only while below 500, so 500
   	 * means the slot is free.
   	 */
   	private static int[] popupTimers;
   	private static String[] popupTexts;
   	/**
   	 * Next ring slot addMessage writes; it advances after every write.
   	 */
   	private static int popupHead = 0;
   	
   	/**
   	 * Gold for deploying. resetState sets it, a deployment spends it, and addCoins and each
   	 * removed obstacle (15) raise it.
   	 */
   	public static int coins;
   	/**
   	 * While below 3000 the red screen border flashes, and updateFrame adds dt until it reaches
   	 * 3000 again; resetState starts it at 3000, so no flash at level start.
   	 */
   	public static int idleTicks;
   	/**
   	 * Milliseconds since flashState last toggled; the border flips every 200 ms while idleTicks is
   	 * below 3000.
   	 */
   	private static int toggleTick;
   	/**
   	 * 1 draws the red double border at the end of render, 0 hides it.
   	 */
   	private static byte flashState;
   	/**
   	 * Milliseconds of intro camera travel, counted only after introTimer has run out; it is
   	 * clamped to 3000 when the upward pan ends and keeps growing during the downward pan.
   	 */
   	private static int transitionTime;
   	/**
   	 * 2000 ms pause before the intro camera moves; its untouched value of 2000, with
   	 * transitionTime 0 in state 1, marks the first intro frame.
   	 */
   	private static int introTimer;
   	/** 开场展示用的单位 */
   	private static Unit[] slotUnits;
   	public static boolean armed;
   	/**
   	 * True when the level's chargeUnit entry is not -1; enables the special-unit soft key, its
   	 * icon and the countdown blink.
   	 */
   	private static boolean hasCharge;
   	/** 游标下是否有可显示血条的目标 */
   	private static boolean targetLocked;
   	/**
   	 * Health bar fill in pixels under the cursor, computed in handleInput from the occupant's
   	 * current and maximum values.
   	 */
   	private static int barWidth;
   	/**
   	 * RGB colour from barColors chosen by the occupant's damage tier.
   	 */
   	private static int barColor;
   	
	/**
	 * Maps a unit id to a cursorSprite animation. Ids 0 and 2 with a Chance level above 0 move to
	 * alternate animations 8 + level - 1 and 12 + level - 1, so unit 0 at level 2 uses animation
	 * 9. Any other id, or level 0, is returned unchanged.
	 */
	private static int mapLevelIndex(int raw) {
		if (raw == 0) {
			if (Chance.getLevel(raw) > 0)
				raw = 8 + Chance.getLevel(raw) - 1;
		} else if (raw == 2 && Chance.getLevel(raw) > 0)
			raw = 12 + Chance.getLevel(raw) - 1; 
		return raw;
	}
	
	/** 刷新软键 */
	private static boolean needsRefresh;   	
	
   	
   	/**
   	 * Returns the longest of the two icon tables, at least 1; with the tables as shown that is
   	 * itemImageIds' length.
   	 */
   	public static int getSlotCount() {
   		return Math.max(Math.max(1, itemImageIds.length), overlayImageIds.length);
   	}
   	
    
	/** 初始化描绘资源	 */
    public static void initLevel(int levelIndex)
    {

        // Index 0 allocates the icon arrays and loads the shared sprites, skipping any sprite
        // already loaded; every call then loads the icon and badge for its own index, so the
        // caller steps levelIndex upward from 0.
        if (levelIndex == 0) {
        	itemSprites = new Animation[itemImageIds.length];
        	itemTimers = new int[itemImageIds.length];
        	badgeSprites =
        		new Animation[overlayImageIds.length];
        	scrollArrows = new Animation[4];
        	// Arrow order follows handleInput: 0 top edge, 1 left edge, 2 bottom edge, 3 right
        	// edge; animation 0 is idle and 1 active.
        	scrollArrows[2] = new Animation(Loader.load(new int[] {0x00030022, 0x00030023}, false), true);
        	scrollArrows[1] = new Animation(Loader.load(new int[] {0x00030024, 0x00030025}, false), true);
        	scrollArrows[3] = new Animation(Loader.load(new int[] {0x00030026, 0x00030027}, false), true);
        	scrollArrows[0] = new Animation(Loader.load(new int[] {0x00030028, 0x00030029}, false), true);
        	if (selectBar == null) {
        		selectBar = new Animation(Loader.load(new int[] {0x00030021, 0x0003002a}, false), true);
        	}	
			if (unitSprite == null) 
			{ unitSprite = new Animation(Loader.load(unlockFrameIds, false), true);
	 		  // Starts the strip height from the hint sprite's anchor; the coin icon height is
	 		  // added below.
	 		  stripHeight = 0 + unitSprite.getAnchorY(); }
			
			if (messageSprite == null) 
			{ messageSprite = new Animation(Loader.load(0x0004024b, false), false);
			// The coin icon's first part supplies messageWidth for the panel's coin column and
			// adds its height to stripHeight.
			Frame frame = messageSprite.getPart(0);
			messageWidth = frame.getWidth();
			stripHeight += frame.getHeight(); }
			
			if (levelBadge == null)
			{ levelBadge = new Animation(Loader.load(0x00040244, false), false);
			// Vertical offset of the badge art, used to line the kill counter up inside it.
			badgeOffset = levelBadge.getPart(0).getY(); }
			
			if (hudIcon == null) hudIcon = new Animation(Loader.load(0x00040245, false), false);
			
			if (cursorSprite == null) cursorSprite = new Animation(Loader.load(cursorFrameIds, false), true);
			if (bottomBar == null) 
				bottomBar = new Animation(Loader.load(new int[] { 0x00040243, 0x000402d8 }, true), false); 
			if (cursorIcon == null) cursorIcon = new Animation(Loader.load(0x0002002a, false), false); 
			if (slotFrame == null) { 
				slotFrame = new Animation(Loader.load(0x00040246, true), false);
				// Distance from the panel top to the bottom bar art: slot frame height, 5 px
				// padding and the height of Gfx.sprites[4]; the finished panel top sits at
				// screenHeight - topOffset - bar height.
				topOffset = slotFrame.getHeight() + 5; topOffset += Gfx.sprites[4].getHeight();
			}

			
			Gfx.init();
        }

        // 依序加载单位图标
        if (levelIndex < itemImageIds.length) itemSprites[levelIndex] = new Animation(Loader.load(itemImageIds[levelIndex], false), false);

		// 依序加载单位等级图标
        if (levelIndex < overlayImageIds.length) 
        	badgeSprites[levelIndex] = new Animation(Loader.load(overlayImageIds[levelIndex], false), false);
    }
    
    
    /** 释放资源 */
	public static void releaseResources() {
        
        // Walks every icon slot, so each index up to itemImageIds.length - 1 is expected to have
        // been loaded by initLevel before this runs.
        for (int i = itemImageIds.length - 1; i > -1; i--)
        	itemSprites[i].release();
        itemSprites = null; itemTimers = null;
        
        // Intro units go back to the pool before the remaining sprites are released.
        releaseItems();
        
        for (int i = overlayImageIds.length - 1; i > -1; i--)
        	badgeSprites[i].release();
        badgeSprites = null;
        
        // All four scroll arrows are released in reverse index order.
        for (int i = 3; i > -1; i--)
        	scrollArrows[i].release();
        scrollArrows = null;
        
        selectBar.release(); selectBar = null;
        unitSprite.release();	 unitSprite = null;
		messageSprite.release(); messageSprite = null;
		levelBadge.release(); levelBadge = null;
		hudIcon.release(); hudIcon = null;
		cursorSprite.release(); cursorSprite = null;
		bottomBar.release(); bottomBar = null;
		cursorIcon.release(); cursorIcon = null;
		slotFrame.release(); slotFrame = null;
		// Column arrays are dropped too; resetState allocates them again for the next level.
		columnHeads = null;
		columnTypes = null;
		columnTimers = null;
		
	}
	
	/** 释放开场展示用的单位 */
	private static void releaseItems() {
		// Units are returned only while the sprite group lists exist; the array reference is
		// dropped either way.
		if (slotUnits != null && SpriteGroups.heads != null) {
			for (int i = 0; i < slotUnits.length; i++) {
				if (slotUnits[i] != null) {
					// Taken out of its group before recycling, so the lane lists no longer link to
					// a unit that is back in the pool.
					SpriteGroups.removeFromGroup(slotUnits[i]);
					Unit.recycle(slotUnits[i]);
				}
			}
		}
		slotUnits = null;
	}
	
	/**
	 * Restarts the screen state for the level by delegating to resetState.
	 */
	public static void update() {
		resetState();
		
	}
	
	/**
	 * 关卡开始时各变量设定
	 */
	public static void resetState() {
		
		// Cursor is a cell index, row * tileWidth + column, placed on row rowCount - 5 at column
		// offsetX + visibleWidth / 2. With rowCount 12, tileWidth 9, offsetX 0 and visibleWidth 5
		// it is 108 - 45 + 0 + 2 = 65, which is row 7, column 2.
		cursor = (LevelMap.rowCount * LevelMap.tileWidth - 5 * LevelMap.tileWidth) + LevelMap.offsetX
			   + (LevelMap.visibleWidth >> 1);
		// Tutorial target cell: the cell just before the starting cursor in index order.
		cameraRow = cursor - 1;
		
		// Unpurchased games below stage 4 start from the per-level table; otherwise coins carry
		// over from GameScreen.savedCoins.
		if (stage < 4 && !GameState.purchasedGame) 
			coins = UnitTypes.startCoins[LevelMap.levelIndex];
		else coins = GameScreen.savedCoins;
		
		// Choice 2 from the previous screen adds this level's bonus on top.
		if (GameScreen.lastChoice == 2) coins += UnitTypes.bonusCoins[LevelMap.levelIndex];
		
		// State 1 begins the intro; introTimer 2000 with transitionTime 0 lets the first
		// updateFrame build the intro units and show the title.
		state = 1; transitionTime = 0; cursorVisible = false; introTimer = 2000;
		idleTicks = 3000; toggleTick = 0; flashState = 0;
		
		// Popup arrays are allocated once and reused by later levels; the loop below marks every
		// slot free with a timer of 500 and rewinds popupHead.
		if (popupX == null) { 
			popupX = new int[20]; popupY = new int[20];
			popupFixedY= new int[20]; popupTimers = new int[20]; popupTexts = new String[20]; 
		}
		
				   
		for (int i = 0; i < 20; i++) {
			popupX[i] = popupY[i] = popupFixedY[i] = 0;
			popupTimers[i] = 500; popupHead = 0;
		}
		
		// Column arrays are sized to the map width and reset to no hint.
		columnHeads = new Unit[LevelMap.tileWidth];
		columnTypes = new int[LevelMap.tileWidth];
		columnTimers = new int[LevelMap.tileWidth];
		columnCount = columnTypes.length;
		
		for (int i = 0; i < columnCount; i++) {
			columnTypes[i] = -1; columnTimers[i] = 0;
		}
		
		// Cursor highlight starts in the empty-cell animation.
		selectState = 0; if (selectBar != null) selectBar.setAnimation(selectState, -1, true);
		armed = false;  disabled = false; 
		// A chargeUnit entry of -1 means the level has no special unit.
		hasCharge = (UnitTypes.chargeUnit[LevelMap.levelIndex] > -1);
		selectedIndex = 0; selectedIndex = 0;
		// First pass counts the non-negative ids among the 8 entries of this level's unit set so
		// unitIds can be sized exactly; the second pass copies them in set order.
		int count = 0;
		
		
        
		for (int i = 0; i < 8; i++)
        {
            byte unitId =
                UnitTypes.unitSets[UnitTypes.unitSetIndex[LevelMap.levelIndex]][i];
            {
                if (unitId > -1) count++;
            }
        }
        
        
		unitIds = new int[count]; progress = new int[count];
		for (int i = 0, sub = 0; i < 8; i++) {
			
                byte unitId =
                    UnitTypes.unitSets[UnitTypes.unitSetIndex[LevelMap.levelIndex]][i];
                if (unitId > -1) {
                	unitIds[sub] = unitId;
                	progress[sub] = 0; sub++;
                }
		}
        // If the set's first entry is -1, every offered unit starts fully charged. Otherwise only
        // the first offered unit (entry 0) starts charged and the rest charge from 0.
        if (UnitTypes.unitSets[UnitTypes.unitSetIndex[LevelMap.levelIndex]][0] == -1) {
        	for (int i = 0; i < count; i++)
                progress[i] = UnitTypes.cooldowns[unitIds[i]];
			} else progress[0] =
				UnitTypes.cooldowns[unitIds[0]];
        
        
        
        // layoutY at screen height keeps the panel below the screen until the slide-in.
        layoutY = MainMenuScreen.screenHeight; pendingAction = -1; flashCountdown = 0;
        MainMenuScreen.inAnimation = false; MainMenuScreen.idle = false;

	}
	
	/**
	 * Changes the flow state. The first switch undoes the old state, the second sets up the new
	 * one, and then soft keys are flagged for refresh and all input is cleared.
	 */
	public static void setState(int newState) {
		
		switch (state) {
			
		// Leaving the downward pan returns the intro units and points the camera at the battle
		// centre; with no break, this case continues into case 5 and also recentres the cursor.
		case 2:
			releaseItems();
			Camera.targetY = GameField.cameraCenterY;
		
		// Leaving the skip state puts the cursor back on its starting cell, computed as in
		// resetState.
		case 5:
			cursor = (LevelMap.rowCount * LevelMap.tileWidth - 5 * LevelMap.tileWidth) + LevelMap.offsetX
				   + (LevelMap.visibleWidth >> 1);
			cameraRow = cursor - 1; break;
			
		// Leaving the slide-in stops battle input and hides the cursor, but keeps the game field
		// running.
		case 3:
			inBattle = false; cursorVisible = false; GameField.running = true; break;
			
		// Leaving selection resets to the first slot and its cursor graphic.
		case 6:
			selectedIndex = 0;
			cursorSprite.setAnimation(mapLevelIndex(unitIds[selectedIndex]), 0, false); break;

		default: break;
		}
		
		switch (newState) {
			case 6: // 开始选择部署单位
				selectedIndex = 0;
				cursorSprite.setAnimation(mapLevelIndex(unitIds[selectedIndex]), 0, false);
				// Advances the tutorial only at the steps that ask the player to open selection:
				// menu 0 option 1 or menu 1 option 0, with subState 7.
				if (MainMenuScreen.inAnimation && MainMenuScreen.subState == 7 
				&& ((MainMenuScreen.menuIndex == 0 && MainMenuScreen.optionIndex == 1) 
				|| (MainMenuScreen.menuIndex == 1 && MainMenuScreen.optionIndex == 0))) 
					MainMenuScreen.advanceOption(true);
				
				// Selection pauses the game field and shows the cursor without battle input.
				inBattle = false; cursorVisible = true; GameField.running = false; break;
			
			case 7: 
				MainMenuScreen.inAnimation = true; break;
			
			case 4: // 开始战斗
				inBattle = true; cursorVisible = true;
				GameField.running = true;
				
				// Under the tutorial animation, effects run only for option indices below 2;
				// otherwise they always run.
				if (MainMenuScreen.inAnimation)
					 Effects.active = MainMenuScreen.optionIndex < 2;
				else Effects.active = true;
				
				// With options showing, the tutorial animation flag is raised on entering battle.
				if (MainMenuScreen.showOptions)
					MainMenuScreen.inAnimation = true;
				break; 
						
			case 5:
				// Skipping during tutorial step menu 0 option 0 turns the tutorial animation on.
				if (MainMenuScreen.menuIndex == 0 && MainMenuScreen.optionIndex == 0) 
					MainMenuScreen.inAnimation = true; break;
					
			// Re-entering the intro restores the 2000 ms pause and zero travel.
			case 1: cursorVisible = false; introTimer = 2000; transitionTime = 0; break;
			
			case 2: break;
	
			// State 3 and any value not listed stop battle input, hide the cursor and stop the
			// game field.
			default: inBattle = false; cursorVisible = false; GameField.running = false; break;
		}
		
		state = newState;

		// Soft keys are rebuilt on the next updateFrame, except for state 7, which keeps the
		// current ones.
		if (newState != 7) needsRefresh = true;

		
		clearInput();
	}
	
	/**
	 * 每帧更新
	 * @param dt 时间间隔
	 */
	public static void updateFrame(int dt) {
		// Deferred so that soft keys reflect the state set by the previous frame or by an event
		// handler.
		if (needsRefresh) {
			setSoftKeys();
			needsRefresh = false;
		}

		
		hudIcon.update(dt);
		
		// States 1 and 2 are the intro pan; every path in this block returns before the battle
		// code.
		if (state < 3) {
			
			// 跳过开场
			if (pendingKey == 14 || (heldKeys & 0x10) != 0) {
				
				// Space between the bar and the panel top. The camera centre below uses the same
				// formula as the slide-in. With rowCount 12, bar height 20, screenHeight 320 and
				// topOffset 60, panelSpace is 240 and the centre is 432 - 72 - 120 - 36 + 40 =
				// 244.
				int panelSpace =
					MainMenuScreen.screenHeight - Gfx.getBarHeight()
					- topOffset;
				GameField.setCameraCenterY(LevelMap.rowCount * 36 - 72
						       - panelSpace / 2
						       - 36 + (Gfx.getBarHeight() << 1));
				
				Camera.setView(0, GameField.cameraCenterY, 0, GameField.cameraMargin);
				
				// Intro units exist only when padCount is 0, so only then are they returned.
				if (LevelMap.padCount == 0) releaseItems();
				
				setState(5);
				
				// The panel is placed straight into its final position instead of sliding.
				layoutY =
					MainMenuScreen.screenHeight - topOffset
					- Gfx.getBarHeight(); clearInput();
				MainMenuScreen.hidePopup();
				
				MainMenuScreen.checkItemUnlock();
				
				// Starts the bottom-edge arrow's active animation.
				scrollArrows[2].setAnimation(1, -1, true);
				return;
			}
			
			// First intro frame only: introTimer still at 2000, no travel yet, and state 1.
			if (transitionTime == 0 && introTimer == 2000 && state == 1) {
			
				if (LevelMap.padCount == 0) {
		            
		            // Up to 2 units of each of the 8 intro types (unit types 8 to 15) are lined
		            // up, or 1 when the level has a boss; types 13 and 15 are never shown.
		            int total = 0;
		            int[] deliveredCounts = new int[8];
		            int rightCount = 2;
		            if (UnitTypes.hasBoss(LevelMap.levelIndex))
		            	rightCount = 1;
		            for (int i = 0; i < 8; i++)
		            {
		            	int available = Effects.counts[i];
		                 if (available > rightCount) deliveredCounts[i] = rightCount;
		                 else deliveredCounts[i] = available;
		                 
		                 if (i == 7 || i == 5)
		                	 deliveredCounts[i] = 0;
	
		                 total += deliveredCounts[i];
		            }
		            
		            // The boss takes the last slot of slotUnits.
		            if (UnitTypes.hasBoss(LevelMap.levelIndex)) total++;
		            slotUnits = new Unit[total];
		            int[] frontX;
		            int[] frontY;
		            int[] backX;
		            int[] backY;
		            // Without a boss, the front row has two units 96 px apart at y 36 and two more
		            // at y 18. The back area is two rows of four, 48 px apart and 27 px apart
		            // vertically, starting at y 72. offsetX * 48 converts the first column to
		            // pixels.
		            if (rightCount == 2) {
			            frontX = new int[4];
			            frontY = new int[4];
			            backX = new int[8];
			            backY = new int[8];
			            frontX[0] = LevelMap.offsetX * 48 + 36;
			            frontY[0] = 36;
			            frontX[1] = LevelMap.offsetX * 48 + 36 + 96;
			            frontY[1] = 36;
			            frontX[2] = LevelMap.offsetX * 48 + 12 + 48;
			            frontY[2] = 18;
			            frontX[3] = LevelMap.offsetX * 48 + 12 + 144;
			            frontY[3] = 18;
		
			            for (int i = 0; i < 2; i++)
			            	for (int j = 0; j < 4; j++){
			                    backX[(i << 2) + j] = LevelMap.offsetX * 48 + 36
			                            + j * 48;
		                        backY[(i << 2) + j] = 72 
		                        		+ i * 27;
			            	}
		            } else {
			            // With a boss, the front keeps its two slots and the back shrinks to two
			            // rows of two at x + 24 and x + 192, leaving the middle free for the boss.
			            frontX = new int[2];
			            frontY = new int[2];
			            backX = new int[4];
			            backY = new int[4];
			            frontX[0] = LevelMap.offsetX * 48 + 36;
			            frontY[0] = 36;
			            frontX[1] = LevelMap.offsetX * 48 + 36 + 96;
			            frontY[1] = 36;
			            for (int i = 0; i < 2; i++)
			            	for (int j = 0; j < 2; j++){
			                    backX[(i << 1) + j] = 
			                    LevelMap.offsetX * 48
			                            + 24 + j * 168;
			                    backY[(i << 1) + j] = 72 
		                        		+ i * 27;
			            	}
		            }
		            
		            // a and b are the next free front and back positions and l the next slotUnits
		            // entry; isBackRow decides which row each unit joins.
		            for (int a = 0, b = 0, l = 0, i = 0; i < 8; i++)
		                 for (int j = 0; j < deliveredCounts[i]; j++)
		                 {
		                      if (UnitTypes.isBackRow(i + 8)) { 
			                	  slotUnits[l] =
				                          Unit.obtain(
				                              i + 8,
				                              0,
				                              backX[b],
				                              backY[b]);   
		                          b++;
		                      }
		                      else { 
			                      slotUnits[l] =
			                          Unit.obtain(
			                             i + 8,
			                             0,
			                             frontX[a],
			                             frontY[a]);     
			                      a++;
		                      }
		                      slotUnits[l].setState(
			                          16);
		                      l++;          

		                 }
		            
		            // 关卡头目
		            if (UnitTypes.hasBoss(LevelMap.levelIndex)) {
		            	int bossType =
		            		UnitTypes.getBossType(LevelMap.levelIndex);
		            	
		            	// The boss sprite is set to animation 0 before its width and anchor are
		            	// read for centring.
		            	Unit.sprites[bossType].setAnimation(0, 0, false);
		            	// Centres the sprite across the full map width (tileWidth * 48 px) and
		            	// adds the anchor, so the drawn image lands centred.
		            	int bossX =
		            			(LevelMap.tileWidth
		            			* 48 - Unit.sprites[bossType].getWidth()) / 2
				                + Unit.sprites[bossType].getAnchorX(); 
		            	// Unit heights are fixed point with 15 fractional bits; shifting by 15
		            	// gives pixels, so the boss is raised by its full height above y 72.
		            	int bossY =
		            		72
				                  - (Unit.height[0][bossType] >> 15);
		                slotUnits[total - 1] =
    			        Unit.obtain(
    			        		bossType,
    			        		0,
    			        		bossX,
    			        		bossY);   
		            
			            slotUnits[total - 1].setState(
			                    16);
		            	
		            }
		            SpriteGroups.updateAll(0);
				}
				
				// Maps with padCount above 0 get no extra camera margin; otherwise the margin is
				// 52 px minus the bar height.
				if (LevelMap.padCount > 0) 
					GameField.cameraMargin = 0;
				else GameField.cameraMargin = 72 - Gfx.getBarHeight() - 20 + LevelMap.padCount * 36;
				
				// 选择关卡0的第3~9关, 标题前加上关卡编号
				if (GameScreen.selectedChapter == 0 && stage > 2 && stage < 10) MainMenuScreen.showPopup("" + (
					(stage < 9 ? "" + stage + Resources.getString(textIds[stage]).substring(1) 
					: "" + stage + Resources.getString(textIds[stage]).substring(2))), 3);
				
				else MainMenuScreen.showPopup(Resources.getString(textIds[stage]), 3);
				// Locks the title popup for the upward pan; the lock is released when state 2
				// begins.
				MainMenuScreen.popupLocked = true;
			}
			
			// Pan distance in pixels: every row except the last five at 36 px each, plus half a
			// row; rowCount 12 gives 7 * 36 + 18 = 270.
			int targetCameraY = (LevelMap.rowCount - 5) * 36 + 18; // 总移动距离
			// The pause runs first, and travel time only accumulates once it reaches 0.
			if (introTimer <= 0) transitionTime += dt;
			else introTimer -= dt;
			
			// 镜头上移状态
			if (state == 1) {
				// Centre = 72 - (travel * t / 3000 - screenHeight / 2). With screenHeight 320 and
				// travel 270, it goes from 232 at t 0 to -38 at t 3000, so the view climbs the
				// whole distance in 3 s.
				GameField.setCameraCenterY(72 - (transitionTime * targetCameraY / 3000 - MainMenuScreen.screenHeight / 2));
				Camera.setView(0, GameField.cameraCenterY, 0, 0);
					
				// Clamping to 3000 makes the downward pan start exactly where the upward one
				// stopped.
				if (transitionTime > 3000) {
					transitionTime =
							3000;
					setState(2);
					
					MainMenuScreen.popupLocked = false;
					return;
				}
			} else {
			
				// 镜头下移
				int movedY = 3000 - transitionTime;
				movedY += 3000; 
				GameField.setCameraCenterY(72 - (movedY * targetCameraY / 3000 - MainMenuScreen.screenHeight / 2));
				Camera.setView(0, GameField.cameraCenterY, 0, GameField.cameraMargin);
				
				// The downward pan ends when the centre reaches rowCount * 36 - 72 + bar height.
				// scrollFixed is then loaded with screenHeight in fixed point as the slide-in
				// start.
				if (GameField.cameraCenterY >= LevelMap.rowCount
	                    * 36
	                  - 72 + Gfx.getBarHeight()) {
					scrollFixed =
						MainMenuScreen.screenHeight << 15;
					
					// Tutorial step menu 0 option 0 detours through state 7, with state 3 queued
					// as the next state.
					if (MainMenuScreen.menuIndex == 0 && MainMenuScreen.optionIndex == 0) {
						setState(7);
						nextState = 3;
					} else setState(
	                      3);
					MainMenuScreen.checkItemUnlock();
					layoutY =
					MainMenuScreen.screenHeight;
					// 未购买则在第4关弹出购买提示
		            if (stage == 4 && !GameState.purchasedGame) {
		            	// Unpurchased games raise the purchase prompt when the stage 4 intro
		            	// finishes.
		            	GameState.promptPendingGame = true;
		            	GameState.overlayMode = 1;
		            	GameState.promptPurchase(0);
		            	GameState.menuActive = true;
		            }
					return;
				}
			}
			
			return;
		}
		
		// The slide-in is held still while a dialog is open.
		if (state == 3 && !MainMenuScreen.dialogOpen) {
			int panelSpace =
				MainMenuScreen.screenHeight - Gfx.getBarHeight()
				- topOffset;
			GameField.setCameraCenterY(LevelMap.rowCount * 36 - 72
               - panelSpace / 2
		       - 36 + (Gfx.getBarHeight() << 1));
								
			// 3276800 is 100 << 15, so the panel rises 100 px per second in fixed point; dt 50
			// moves it 163840, which is 5 px.
			int scrollChange = dt * 3276800 / 1000;
			scrollFixed -= scrollChange;
			layoutY = scrollFixed >> 15;
			// Final panel top. Once the slide passes it, battle starts and layoutY is snapped to
			// exactly this value.
			int hideX =
				MainMenuScreen.screenHeight - topOffset
				- Gfx.getBarHeight();
			
			if (layoutY < hideX) {
				GameField.setCameraCenterY(LevelMap.rowCount * 36 - 72
			               - panelSpace / 2
					       - 36 + (Gfx.getBarHeight() << 1));
				
				setState(
					4); 
	
				layoutY =
					MainMenuScreen.screenHeight - topOffset
					- Gfx.getBarHeight();
				return;
			}
			
			// The camera is re-applied every slide frame with the battle margin.
			Camera.setView(0, GameField.cameraCenterY, 0, GameField.cameraMargin);
			
		} else if (state == 5) {
			// The skip state waits until Camera.targetY equals the centre minus half the screen
			// height, then starts battle, through tutorial state 7 when menu 0 option 0 is active.
			if (Camera.targetY == GameField.cameraCenterY
	                 - MainMenuScreen.screenHeight / 2)
			{
				 if (MainMenuScreen.menuIndex == 0 && MainMenuScreen.optionIndex == 0) {
					 setState(7);
					nextState = 4;
				} else setState(4);
			}
			// In state 5 the stage 4 purchase prompt is raised on every frame until battle starts.
			if (stage == 4 && !GameState.purchasedGame) {
            	GameState.promptPendingGame = true;
            	GameState.overlayMode = 1;
            	GameState.promptPurchase(0);
            	GameState.menuActive = true;
            }

			
		} else {
			
			// The coin icon plays once and is rewound when done.
			if (messageActive) { 
				messageSprite.update(dt);
				if (messageSprite.isFinished()) {
					messageActive = false;
					messageSprite.setFrame(0);
				}
			}
			// inBattle is true only in state 4, so cursor movement and production stop during
			// selection and the slide-in.
			if (inBattle) { 
				handleInput(dt);
				
				if (MainMenuScreen.tutorialPointer != null) 
					MainMenuScreen.tutorialPointer.update(dt);
				
				// Production is frozen on levels 1 and 3 while the tutorial animation runs;
				// everywhere else each unfinished slot gains dt ms per frame.
				if (LevelMap.levelIndex != 1 && LevelMap.levelIndex != 3 || !MainMenuScreen.inAnimation) {
					for (int i = 0, len = progress.length; i < len; i++) { 
						if (progress[i] < UnitTypes.cooldowns[unitIds[i]]) {  // 如果生产进度未满
							progress[i] += dt; 
							if (progress[i] >=
								UnitTypes.cooldowns[unitIds[i]])  {
								// Zeroing the slot's effect timer restarts the completion effect
								// drawn over its icon; at tutorial step menu 0 option 3 a finished
								// unit also advances the tutorial.
								itemTimers[i] = 0;
								if (MainMenuScreen.inAnimation && MainMenuScreen.menuIndex == 0 
								&& MainMenuScreen.optionIndex == 3) 
									MainMenuScreen.advanceOption(true);
							}
						} 
					}
				}
			}
			
			if (state == 6) {
				// The buffered bits are taken once, so a held key moves the selection only once
				// per press.
				int bufferedKey = 0;
				if (keyBits != 0) { bufferedKey = keyBits; keyBits = 0; } 
				
				// Right and left step through the offered units and stop at either end.
				if ((bufferedKey & 0x0002) != 0) { // 方向键右
					
					if (selectedIndex < unitIds.length - 1) selectedIndex++;
				} else if ((bufferedKey & 0x0001) != 0) { // 方向键左
					if (selectedIndex > 0) selectedIndex--;
				}
				
				// Without fire or soft key 0, the frame only waits, and soft key 5 cancels back to
				// battle. Fire or soft key 0 falls through to the deploy checks below, which try
				// deploy first, then cooldown, then cost.
				if (pendingKey != 0 && (bufferedKey & 0x0010) == 0) {
					
					if (pendingKey == 5)  { setState(4);
						
						if (MainMenuScreen.inAnimation && MainMenuScreen.subState == 7 && 
						( (MainMenuScreen.menuIndex == 0 && MainMenuScreen.optionIndex == 2) || 
						  (MainMenuScreen.menuIndex == 1 && MainMenuScreen.optionIndex == 1) ) )
							MainMenuScreen.advanceOption(false);
					}
					
				} else if (UnitTypes.costs[unitIds[selectedIndex]] <=
				coins && progress[selectedIndex] >= UnitTypes.cooldowns[unitIds[selectedIndex]]) { // 正常部署
					
					// Deploying during tutorial subState 7 advances the tutorial.
					if (MainMenuScreen.inAnimation && MainMenuScreen.subState == 7) MainMenuScreen.advanceOption(true);
					int unitId = unitIds[selectedIndex];
					int cost;
					// getCost(unitId, 0) is deducted only when coins cover it.
					if ((cost = UnitTypes.getCost(unitId, 0)) <= coins)
						coins -= cost;

					// Spawns the unit at the cursor cell's pixel position and records its pool
					// index as that cell's occupant.
					Unit u1 =
	                    Unit.obtain(
	                       unitIds[selectedIndex],
	                       2,
	                       GameField.columnToOffset(cursor),
	                       GameField.rowToOffset(cursor));
					LevelMap.setOccupant(u1.poolIndex, cursor);
					
					// Deploying empties the slot's progress, so it must recharge for its full
					// cooldown.
					progress[selectedIndex] = 0; // 部署完后进度清零
					setState(4);
					selectedIndex = 0;
					cursorSprite.setAnimation(mapLevelIndex(unitIds[selectedIndex]), 0, false);
					LevelMap.applyAreaEffect(u1, cursor % LevelMap.tileWidth);
					
				} else if (progress[selectedIndex] < 
				UnitTypes.cooldowns[unitIds[selectedIndex]]) { // 进度未完成
					
					// Cooldown not finished. From stage 3 on, the message adds an offer choice,
					// marked by offerType 1; the screen returns to battle either way.
					if (stage > 2) {
						GameState.offerType = 1;
						GameState.offerChoice = 0;
						MainMenuScreen.showMessage(Resources.getString(80),  
							Resources.getString(0x3e) + "\\n*秒速复原*\\n返回游戏");
						
					} else MainMenuScreen.showMessage(Resources.getString(80), Resources.getString(0x3e));	
					setState(4);
					
					if (MainMenuScreen.inAnimation && MainMenuScreen.subState == 7 && 
					(MainMenuScreen.menuIndex == 1 && MainMenuScreen.optionIndex == 1) )
						MainMenuScreen.advanceOption(false); 
					
				} else if (UnitTypes.costs[unitIds[selectedIndex]] > coins) { // 金币不足
					
					// Not enough coins. From stage 3 on, an offer choice tagged offerType 2 is
					// added; the screen returns to battle.
					if (stage > 2) { 
						GameState.offerType = 2;
						GameState.offerChoice = 0;
						MainMenuScreen.showMessage(Resources.getString(80),  
							Resources.getString(0x3d) + "\\n*9999金币*\\n返回游戏");
						
					} else MainMenuScreen.showMessage(Resources.getString(80), Resources.getString(0x3d));	
					setState(4);
					
					if (MainMenuScreen.inAnimation && MainMenuScreen.subState == 7 && 
						(MainMenuScreen.menuIndex == 1 && MainMenuScreen.optionIndex == 1) )
							MainMenuScreen.advanceOption(false); 
					
				}
				
				// Any buffered key clears all input and refreshes the cursor graphic for the slot
				// now selected.
				if (bufferedKey > 0) {
					clearInput();

					cursorSprite.setAnimation(mapLevelIndex(unitIds[selectedIndex]), 0, false);
				}
				
				
			}
			
			Gfx.update(dt);
			// Cursor animation and completion effects advance only in battle.
			if (state == 4) {
				selectBar.update(dt);
				updateCooldowns(dt);
			}
			
			// Each 200 ms the border flag flips while idleTicks climbs back to 3000.
			if (idleTicks < 3000) { 
				
				idleTicks += dt;
				
				if ((toggleTick += dt) > 200) { 
					toggleTick = 0;
					if (flashState != 1) flashState =
		                 1;
		            else flashState = 0; 
				}

			} else flashState = 0;

			
			// Hints are rebuilt before their timers advance, so a column that just lost its unit
			// resets its timer in the same frame.
			refreshSlots();
			updateSlotTimers(dt); 
			updateMessages(dt);
			if (holdTimer > 0) holdTimer -= dt;
			
			updateTimers(dt);
		} 
	}
	

	/**
	 * setSoftKeys sets showCursor when the special-unit key is offered; blink selects cursorIcon
	 * frame 0 when true and frame 1 when false.
	 */
	public static boolean showCursor, blink;
	/** 特殊单位倒数计时 */
	public static int flashCountdown;
	private static int blinkTick;
	

	
	/**
	 * While the special-unit countdown runs, blink toggles every 200 ms; at zero it stays on, a
	 * redraw is requested and soft keys are refreshed. Without a charge unit, blink is always
	 * false.
	 */
	public static void updateTimers(int i)
    {
		if (hasCharge && flashCountdown > 0) {
			flashCountdown -= i; 
			if ((blinkTick += i) >= 200) {
				blinkTick = 0;
				blink = !blink; 
			}
			if (flashCountdown <=
				0) {
				blink = true;
				MainMenuScreen.needRedraw =
					true;
				needsRefresh = true;
				return;
			}
		} else if (flashCountdown <=
			0 && hasCharge) blink = true;
		else blink = false;
    }
	
	
	/**
	 * Draws in layers: cursor highlight and arrows, tutorial marker, column hints, floating texts,
	 * panel, special-unit icon, deploy marker, and finally the red border so it lies on top.
	 */
	public static void render(Graphics g)
    {
		
		if (cursorVisible) { 
			
			// Adding 24, half of the 48 px cell, puts cursorX at the centre of the cell.
			int cursorX =
				GameField.columnToScreenX(cursor)
                  + 24;
			int cursorY =
				GameField.rowToScreenY(cursor);
			selectBar.draw(g, cursorX, cursorY);	
			
			if (targetLocked) { 
				// 目标血条
				int barY = cursorY + selectBar.getHeight()
					- selectBar.getAnchorY();
				// The bar spans 70% of the cursor width and is centred; width 48 gives a 33 px bar
				// with 7 px on each side.
				int barLength =
                  selectBar.getWidth() * 70 / 100;
				int barOffset =
                  (selectBar.getWidth() - barLength) / 2;
				g.setColor(0xffffff);

				g.fillRect(
						cursorX - selectBar.getAnchorX() + barOffset,
						barY,
						barLength,
						4);

				// The coloured fill sits 1 px inside the white 4 px strip; barWidth was scaled to
				// barLength - 2.
				g.setColor(barColor);
				g.fillRect(
						cursorX + 1 - selectBar.getAnchorX() + barOffset,
						barY + 1,
						barWidth,
						2);

			}
			
			// After an edge press, the arrows show for holdTimer's second. The left and right
			// arrows are drawn only if they stay within the screen.
			if (holdTimer > 0) {
				
				scrollArrows[0].draw(g, cursorX, cursorY);
				scrollArrows[2].draw(g, cursorX, cursorY);
				if (cursorX - scrollArrows[1].getAnchorX() > 0)
					scrollArrows[1].draw(
					g,
					cursorX,
					cursorY);
				if (cursorX
                    - scrollArrows[3].getAnchorX()
                  + scrollArrows[3].getWidth() < MainMenuScreen.screenWidth)
					scrollArrows[3].draw(g, cursorX, cursorY);
				
			}
			
			// 教学：标出目标格子
			if (MainMenuScreen.inAnimation && MainMenuScreen.menuIndex == 0 && MainMenuScreen.optionIndex == 4) {
				// Tutorial marker: the target cell is computed like the cursor, flashes
				// translucent green on alternate 500 ms phases, and the pointer is centred below
				// it.
				int targetX =
					GameField.columnToScreenX(cameraRow)
	                  + 24;
				int targetY = GameField.rowToScreenY(cameraRow);
				// 增加闪烁效果
				if (blinkOn) {
					Gfx.fillAlphaRect(g, 0x8000ff00,
							targetX - selectBar.getAnchorX(), targetY,
							48,
							36);
					g.setClip(0, 0, MainMenuScreen.screenWidth, MainMenuScreen.screenHeight);	
				}
				MainMenuScreen.tutorialPointer.draw(g,
					targetX - MainMenuScreen.tutorialPointer.getWidth() / 2, 
					targetY + 18); 
			}
			
		}
		
		// Column hints and the panel are drawn only after the intro (state above 2) and when the
		// main screen's mode is 0.
		if (state > 2 && MainMenuScreen.instance.mode == 0) {
			
			// columnX starts at the map's left edge on screen and steps 48 px per column.
			int columnX = GameField.viewX - Camera.x;
			for (int i = 0; i < columnCount; i++) {
				
				if (columnTypes[i] > -1) {
					// The one shared sprite is switched to each column's hint and advanced by that
					// column's own elapsed time before drawing.
					unitSprite.setAnimation(columnTypes[i],
							-1, false);
					unitSprite.update(columnTimers[i]);
					unitSprite.draw(g, columnX
			                  + 24,
			                  unitSprite.getAnchorY());
				}
				columnX += 48;
			}
			
			// Floating texts and the panel are hidden during the tutorial animation (except
			// subState 7), during the intro and while a dialog is open.
			if ((!MainMenuScreen.inAnimation || (MainMenuScreen.inAnimation && MainMenuScreen.subState == 7)) 
			&& state >= 3 && !MainMenuScreen.dialogOpen) {
				
				// 显示文字
				for (int i = 0; i < 20; i++) {
					
					// Only slots younger than 500 ms are drawn.
					if (popupTimers[i] <
						500)
						MainMenuScreen.font.drawString(g,
							popupTexts[i],
							popupX[i],
							popupY[i],
							0x11);
				}
				
				// Panel content starts at viewX, or at 0 when the view begins left of the screen.
				int offsetX = GameField.viewX < 0 ? 0 : GameField.viewX;
				
				int panelY =
					layoutY;
	            // 底部面板开始
		        bottomBar.setAnimation(1, 0, false);
				// Selection dims the whole screen and turns the panel gradient orange; the normal
				// panel is blue.
				if (state == 6) {
					Gfx.fillAlphaRect(g, 0x88000000,
		              0, 0, MainMenuScreen.screenWidth,
		              MainMenuScreen.screenHeight);
					MapNode
	                    .fillGradient(
	                      g,
	                      0,
	                      panelY,
	                      MainMenuScreen.screenWidth,
	                      slotFrame.getHeight() + 5
	                  + bottomBar.getAnchorY(),
	                  0xff921e,
	                  0xc34900,
	                  1);
					levelBadge.setFrame(1);
				} else { 
					MapNode
					    .fillGradient(g, 0, panelY, MainMenuScreen.screenWidth,
			              slotFrame.getHeight() + 5
		                  + bottomBar.getAnchorY(),
						  0x1585cc,
		                  0x00355c,
						  1);
					levelBadge.setFrame(0);
				}
				Gfx.drawPanelBorder(g, 0, panelY,
					MainMenuScreen.screenWidth,
					slotFrame.getHeight() + 5
		                  + bottomBar.getAnchorY());
				
				// Coin column width: the icon plus 15 px, with the icon and the coin count both
				// centred in it.
				int messageInc = (messageWidth + 15);
				messageSprite.draw(g,
		              offsetX
		                  + (messageInc - messageWidth) / 2,
		              panelY);
				
				// Centres the coin count within the coin column.
				int x = offsetX + (messageInc - 
				Gfx.numberWidth(coins, Gfx.digitCount(coins))) / 2;
				Gfx.drawNumber(g,
			                Gfx.digits,
			                coins,
			                Gfx.digitCount(coins),
			                x,
			                panelY
			                  + messageSprite.getFrameHeight(0)
			                  + 5,
			                false);
				
				int rightY = layoutY;				           
				
				// Both are placed from the right screen edge, and their anchors decide how far
				// they reach inside.
				levelBadge.draw(g, 
				MainMenuScreen.screenWidth + 10, rightY);
				hudIcon.draw(g,
				MainMenuScreen.screenWidth, rightY);
				
				// Right-aligns "kills, separator, target" beside the HUD icon with a 5 px gap:
				// subtract the icon width, both number widths and the width of digit frame 10,
				// which is drawn between the numbers.
				int counterX = MainMenuScreen.screenWidth
					- hudIcon.getWidth()
			        - Gfx.numberWidth(
			          GameField.kills,
			          Gfx.digitCount(
			            GameField.kills))
			        - Gfx.digits.getFrameWidth(10)
			        - Gfx.numberWidth(
			    	         GameField.targetCount,
			                 Gfx.digitCount(
			                   GameField.targetCount))
			        - 5;
				// Places the counter a quarter of the badge height below the badge art's offset,
				// minus 2 px.
				int counterY = rightY +
					badgeOffset
		                  + levelBadge.getHeight() / 4
		                  - 2;
				Gfx.drawNumber(g,
	                Gfx.digits,
	                GameField.kills,
	                Gfx.digitCount(GameField.kills),
	                counterX,
	                counterY,
	                false);
				counterX +=
		        Gfx.numberWidth(
		          GameField.kills,
		          Gfx.digitCount(
		            GameField.kills));
				Gfx.digits.setFrame(10);
				Gfx.digits.draw(g, counterX, counterY);
				counterX +=
		        Gfx.digits.getFrameWidth(10);
				Gfx.drawNumber(g,
		          Gfx.digits,
		          GameField.targetCount,
		          Gfx.digitCount(
		            GameField.targetCount),
		          counterX,
		          counterY,
		          false);
	            
				int len = unitIds.length;
				// Icons sit 5 px below the panel top.
				panelY += 5;
				int slotX = offsetX + messageInc;
				   
				// Six slot frames are always drawn, and only the first unitIds.length get icons. A
				// deployable unit (enough coins and full progress) uses frame 0 plus the
				// completion effect; any other unit uses frame 2.
				for (int i = 0; i < 6; i++) {
					
					// 游标 
					if (i == selectedIndex
					  && state == 6)
						slotFrame.setFrame(1);
					else
						slotFrame.setFrame(0);
					slotFrame.draw(g, slotX, panelY);
					if (i < len) { 
						// Badge index from the unit's Chance level; -1 means no badge.
						int badgeIndex = Chance.getLevel(unitIds[i]) - 1;
						int cost = UnitTypes.costs[unitIds[i]];

						if (cost <= coins &&
						progress[i] >= UnitTypes.cooldowns[unitIds[i]]) {
							itemSprites[unitIds[i]]
		                         .setFrame(0);
							itemSprites[unitIds[i]]
		                        .draw(g,
		                        slotX,
		                        panelY);
							// The completion effect is replayed to this slot's itemTimers value,
							// which updateCooldowns stops at the effect's duration.
							itemSprites[lastItemIndex].setAnimation(0, -1, false);
							itemSprites[lastItemIndex].update(itemTimers[i]);
							itemSprites[lastItemIndex].draw(
		                          g,
		                          slotX,
		                          panelY);
							if (badgeIndex > -1) {
								badgeSprites[
							          badgeIndex].setFrame(
							          0);
								badgeSprites[
								       badgeIndex].draw(
								         g,
								         slotX,
								         panelY - badgeSprites[badgeIndex].getAnchorY());
							}
							
						} else { 
							// At tutorial step menu 0 option 3, the pointer marks slots that
							// cannot deploy yet.
							if (MainMenuScreen.inAnimation && MainMenuScreen.menuIndex == 0
							&& MainMenuScreen.optionIndex == 3) {
								MainMenuScreen.tutorialPointer.draw(g, 
								slotX + MainMenuScreen.tutorialPointer.getWidth() / 2, 
								panelY);
							}
							itemSprites[unitIds[i]]
		                         .setFrame(2);
							itemSprites[unitIds[i]]
		                         .draw(g,
		                         slotX,
		                         panelY);        
							
							if (badgeIndex > -1) { 
								badgeSprites[
								       badgeIndex].setFrame(
								         2);
								badgeSprites[
								       badgeIndex].draw(
								         g,
								         slotX,
								         panelY - badgeSprites[badgeIndex].getAnchorY());
							}
							
						}
						
						
						// 如果生产进度未满, 则绘制进度
				        if (progress[i] <
							UnitTypes.cooldowns[unitIds[i]])
						{
							// Charging is drawn as frame 1 clipped to the top sizeC - filled rows,
							// so the uncovered lower part grows with progress. An icon height of
							// 40 at three quarters of the cooldown gives filled 30 and a 10-row
							// clip.
							int sizeC = itemSprites[0].getHeight();
							int filled = progress[i]
									* sizeC
				                  / UnitTypes.cooldowns[unitIds[i]];
							g.setClip(
				              slotX
				                  - itemSprites[0]
				                      .getAnchorX(),
			                  panelY
			                  - itemSprites[0]
			                      .getAnchorY(),
				              sizeC,
				              sizeC - filled);
							
							itemSprites[unitIds[i]]
		                          .setFrame(1);
							itemSprites[unitIds[i]]
		                          .draw(g,
		                          slotX,
		                          panelY);
							
							if (badgeIndex > -1) { 
								badgeSprites[
								       badgeIndex].setFrame(
								         1);
								badgeSprites[
								       badgeIndex].draw(
								         g,
								         slotX,
								         panelY - badgeSprites[badgeIndex].getAnchorY());
							}
							
							
							// The clip is restored, then a 1 px light green line marks the charge
							// edge.
							g.setClip(0, 0, MainMenuScreen.screenWidth, MainMenuScreen.screenHeight);
							g.setColor(0xc5eb7c);
							g.fillRect(
									slotX
			                          - itemSprites[0]
			                              .getAnchorX(),
			                      panelY
			                      + (sizeC - filled)
			                      - itemSprites[0]
			                          .getAnchorY(),
			                      itemSprites[0]
			                          .getWidth() - 1, 1);
							
		        		}
						
						// The cost is centred under the slot frame, 5 px below the icon.
						int costX = slotX
                              + (slotFrame
                                .getWidth()
                                - Gfx.numberWidth(
                                  cost,
                                  Gfx.digitCount(
                                    cost))) / 2;
						Gfx.drawNumber(g,
			                  Gfx.digits,
			                  cost,
			                  Gfx.digitCount(cost),
	                		  costX,
	                		  panelY
	                  + itemSprites[0].getHeight()
	                  + 5,
			                  false);
					
					}
					// Slots are laid out side by side at the frame width.
					slotX +=
						slotFrame.getWidth();

				}

				
				// The bottom bar draws animation 1 at x 0, then animation 0 is repeated from one
				// tile width to the right screen edge.
				bottomBar.draw(g, 0, layoutY + topOffset);
	            
				int barEnd = MainMenuScreen.screenWidth
	                  - bottomBar.getWidth();
				int barStart = bottomBar.getWidth();
				bottomBar.setAnimation(0, 0, false);
	              
				for (int i = barStart; i < barEnd
		                  + bottomBar.getWidth(); i += bottomBar.getWidth())
					bottomBar.draw(g, i, layoutY + topOffset);
				
				// Special-unit icon in the bottom-left corner, blinking through updateTimers, with
				// the badge for unit 6's Chance level above it.
				if (showCursor) {
					if (blink)
						cursorIcon.setFrame(0);
					else
						cursorIcon.setFrame(1);
					cursorIcon.draw(g,
							2,
					        MainMenuScreen.screenHeight
		                  - 2);
					int badgeIndex;
		            if ((badgeIndex =
					Chance.getLevel(6) - 1) >
					-1)
		            {
		               badgeSprites[
		                     badgeIndex].setFrame(0);
		               badgeSprites[
		                     badgeIndex].draw(
		                   g,
		                   2
		                       + badgeSprites[
		                           badgeIndex]
		                           .getAnchorX(),
		                   MainMenuScreen.screenHeight
		                       - 2
		                       - cursorIcon.getHeight()
		                       + badgeSprites[
		                           badgeIndex]
		                           .getAnchorY());
		            }	
				}
				
				// 绘制部署游标和插槽选框
				if (state == 6) {

					// The deploy marker appears only when the selected unit can actually be
					// deployed; its position is the cursor cell's pixel origin minus the camera.
					if (UnitTypes.costs[unitIds[selectedIndex]] <=
					coins && progress[selectedIndex] >= UnitTypes.cooldowns[unitIds[selectedIndex]]) {
						
						int markX =
							GameField.viewX + cursor
			                  % LevelMap.tileWidth * GameField.CELL_WIDTH
			                  - Camera.x;
						int markY =
							0 + cursor / LevelMap.tileWidth * GameField.CELL_HEIGHT
						               - Camera.y;
						cursorSprite.draw(g, markX, markY);
					}
					// Selection frame around the chosen slot, offset past the coin column by slot
					// index times the frame width.
					Gfx.drawSelection(g,
			              slotFrame.getFrameWidth(1)
			                  * selectedIndex
			                  + messageInc,
			              panelY,
			              slotFrame.getFrameWidth(0)
			                  - slotFrame.getAnchorX(),
			              slotFrame.getFrameHeight(0)
			                  - slotFrame.getAnchorY());
				}
			}
			
		}
		
		// 红框闪烁
		if (flashState == 1) {
			 // Two nested 1 px rectangles give a 2 px red border.
			 g.setColor(0xff0000);
			 g.drawRect(0, 0, MainMenuScreen.screenWidth, MainMenuScreen.screenHeight);
			 g.drawRect(1, 1, MainMenuScreen.screenWidth - 2,
					 MainMenuScreen.screenHeight - 2);
		} 
	}
	

    
	/**
	 * Runs each battle frame. It takes the buffered key bits, moves the cursor within the allowed
	 * cells, handles the special-unit and removal dialogs, and updates the health bar under the
	 * cursor.
	 */
	private static void handleInput(int dt) {
		int input = 0;
		if (keyBits != 0) { 
			input = keyBits;
			keyBits = 0; 
		}
		
		// The cursor cell index is split into column and row; the row range is 5 + padCount up to
		// rowCount - 5.
		int cx = cursor % LevelMap.tileWidth;
		int cy = cursor / LevelMap.tileWidth;
		int ox = cx, oy = cy; 
	    
		// 到达边缘时显示移动地图箭头
		if (cx <= LevelMap.offsetX) {
			// At each edge the matching arrow switches from idle (0) to active (1); a move away
			// from that edge sets it back.
			if (scrollArrows[1].getAnimation() == 0)  { 
				scrollArrows[1].setAnimation(1, -1, true);
			}
		}
		
		if (cx + 1 > LevelMap.endX) {
			if (scrollArrows[3].getAnimation() == 0)  { 
				scrollArrows[3].setAnimation(1, -1, true);
			}
		}
		
		if (cy <= 5 + LevelMap.padCount) {
			if (scrollArrows[0].getAnimation() == 0) {
				scrollArrows[0].setAnimation(1, -1, true);
			}
		}
		
		if (cy + 1 >= LevelMap.rowCount - 4) {
			if (scrollArrows[2].getAnimation() == 0) {
				scrollArrows[2].setAnimation(1, -1, true);
			}
		}
		
		// Pressing against an edge sets holdTimer to 1000 ms so render shows the arrows for a
		// second.
		if ((input & 0x0001) != 0) { // 方向键左
			if (cx > LevelMap.offsetX) {
				cx--; holdTimer = 0;
			} else if (cx == LevelMap.offsetX) holdTimer = 1000;
			
			if (scrollArrows[3].getAnimation() == 1) {
				scrollArrows[3].setAnimation(0, -1, true);
			}
		}
		
		if ((input & 0x0002) != 0) { // 方向键右
			if (cx < LevelMap.endX) {
				cx++;
				if (scrollArrows[1].getAnimation() == 1) {
					scrollArrows[1].setAnimation(0, -1, true);
				}
				holdTimer = 0;
			} else if (cx == LevelMap.endX) holdTimer = 1000;
		}
		
		if ((input & 0x0004) != 0) { // 方向键上
			if (cy > 5 + LevelMap.padCount) {
				--cy;
				// Vertical moves also shift the camera centre 27 px per row.
				GameField.setCameraCenterY(GameField.cameraCenterY - 27);
				if (scrollArrows[2].getAnimation() == 1) {
					scrollArrows[2].setAnimation(0, -1, true);
				}
				holdTimer = 0; 
			} else if (cy == 5 + LevelMap.padCount) {
				holdTimer = 1000;
			}
		}
		
		if ((input & 0x0008) != 0) { // 方向键下
			if (cy < LevelMap.rowCount - 5) {
				cy++;
				GameField.setCameraCenterY(GameField.cameraCenterY + 27);
				if (scrollArrows[0].getAnimation() == 1) {
					scrollArrows[0].setAnimation(0, -1, true);
				}
				holdTimer = 0; 
			} else if (cy == LevelMap.rowCount - 5) {
				holdTimer = 1000;
			}
		}
		
		// 移动游标
		if (cx != ox || cy != oy) {
			// The cell index is rebuilt only when the column or row changed.
			cursor = cy * LevelMap.tileWidth + cx;				
		}
		
		// The special-unit soft key opens a confirm dialog with pendingAction 0; the answer comes
		// back later through MainMenuScreen.nextScene.
		if (pendingKey == GameScreen.FIRST_MENU_ID && MainMenuScreen.nextScene == -1) {
		
			// 军火库选单内容
            MainMenuScreen.showMessage(Resources.getString(71), Resources.getString(0x3b));
			
            GameState.offerType = 4;
			GameState.offerChoice = 0;
			
			MainMenuScreen.showMessage("军火库", "*1.优惠购买*\\n2.绝地轰炸\\n3.技能升级\\n4.双倍赚钱\\n5.9999金币\\n6.秒速复原\\n绝对优惠开启军火库中所有功能"
					);
			
			MainMenuScreen.dialogType = 3; pendingAction = 0; clearInput();
			
		} else if (MainMenuScreen.nextScene > -1) {
			if (MainMenuScreen.nextScene == 0 && pendingAction == 0) {
				// Without purchasedMissile, once debugFlagD has been set, a confirm returns here
				// without summoning.
				if (!GameState.purchasedMissile && GameState.debugFlagD) return;
				
				disabled = true;
				// Spawns the special unit at the middle column, on row rowCount - 4, lowered by
				// half of unit type 6's height (shift by 16 = pixels divided by 2).
				int spawnX = GameField.cellsToPixelsX(LevelMap.tileWidth / 2);
				int spawnY = GameField.cellsToPixelsY(LevelMap.rowCount - 4) + (Unit.height[0][6] >> 16);
				Unit.player = Unit.obtain(UnitTypes.chargeUnit[LevelMap.levelIndex], 2, spawnX, spawnY);
				
				if (!GameState.purchasedMissile) GameState.debugFlagD = true;
			
			} else if (MainMenuScreen.nextScene == 0 && pendingAction == 1) {
				
				if (MainMenuScreen.inAnimation && MainMenuScreen.menuIndex == 2) MainMenuScreen.advanceOption(true);
				// Removal: the reward text floats from the occupant's centre, converted from fixed
				// point to screen pixels; then 15 coins are added and the cell is freed.
				Unit target = Unit.pool[LevelMap.occupants[cursor]];
			
			    int cameraX = Camera.x << 15;
				addMessage(
					GameField.viewX
	                  + ((target.worldX
	                     + (Unit.width[0][target.typeId] >> 1)
	                      - cameraX) >> 15),
	                    0
	                      + ((target.getScreenPos(0) >>
	                          15)
	                      - Camera.y),
	                  UnitTypes.getRewardText()); coins += 15; LevelMap.setOccupant(-1, cursor);
			 }
			 
			 MainMenuScreen.nextScene = -1;
			 setState(4); 
			 setSoftKeys(); pendingAction = -1;
		}
	
	    
		// Fire on a solid unit asks to remove it for 15 coins (pendingAction 1). Otherwise, when
		// Chance.state is -1, fire opens selection; at tutorial step menu 0 option 4 only
		// cameraRow is accepted.
		if ((input & 0x0010) != 0) { // 确定键
			if (LevelMap.hasSolidUnit(cursor)) {
				// 确定是否拆除
				MainMenuScreen.showMessage(Resources.getString(71),
                  Resources.format(Resources.getString(0x3a), new String[]{"" + 15}));
				
				MainMenuScreen.dialogType = 3; pendingAction = 1;	
				
			} else if (Chance.state == -1) {
				if (MainMenuScreen.inAnimation && MainMenuScreen.menuIndex == 0 
				&& MainMenuScreen.optionIndex == 4 && cursor != cameraRow) return;
				setState(6); 
			}
			
			 clearInput(); 
		}
		
		
		// 游标下的目标血条
		targetLocked = false;
		// The health bar shows only when the cell has an occupant and canPlace allows it; the
		// highlight animation is switched only on a change.
		if (LevelMap.occupants[cursor] != -1 && LevelMap.canPlace(2, cursor, -9999)) {
			
			if (selectState != 1) {
				selectState = 1; selectBar.setAnimation(selectState, -1, true);
			}
			
			targetLocked = true;
			Unit target = Unit.pool[LevelMap.occupants[cursor]];
		    // A zero maximum hides the bar instead of dividing by it.
		    if (target.stats[0] == 0) targetLocked = false;
			else {
				int barLength =
	              selectBar.getWidth() * 70 / 100;
				// Fill = current * (barLength - 2) / maximum; a 33 px bar at 30 of 60 gives 15 px.
				barWidth =
	              target.timers[0]
	                  * (barLength - 2)
	                  / target.stats[0];
				// Damage tier + 1 indexes barColors, so tiers -1, 0 and 1 pick green, orange and
				// red.
				barColor = barColors[target.getDamageTier()
	                     + 1];
			}
			
		} else {
			if (selectState != 0) {
				selectState = 0; selectBar.setAnimation(selectState, -1, true);
			}
		}
	
		
		for (int i = 0; i < 4; i++) scrollArrows[i].update(dt);
		
		// The tutorial target flashes every 500 ms.
		if (MainMenuScreen.inAnimation && MainMenuScreen.menuIndex == 0 && MainMenuScreen.optionIndex == 4) {
			if ((blinkAccum+= dt) >= 500) { blinkAccum = 0; blinkOn = !blinkOn; }
		}
		
	}
	
	/**
	 * Advances the completion-effect timer of the first 8 slots until it reaches the effect's
	 * duration, so the effect plays once after each refill.
	 */
	private static void updateCooldowns(int dt) {
		for (int i = 0; i < 8; i++) 
			if (itemTimers[i] <
	                 itemSprites[lastItemIndex].getDuration())
				itemTimers[i] += dt;
	}
	
	/** 增加若干金币 */
	public static void addCoins(int amount) {
		coins += amount;
		if (coins > Integer.MAX_VALUE) coins = Integer.MAX_VALUE;
	}
	
	/** 找出地图上方各列最前方的单位 */
	private static void refreshSlots()
    {
        // For each column, walks lane 0 backwards from its tail and keeps the first tracked unit
        // whose bottom, in fixed point, lies above the camera top; type - 8 becomes the hint.
        for (int i = 0; i < columnCount; i++) {
			
			columnTypes[i] = -1;
			columnHeads[i] = null;
			for (Unit unit = SpriteGroups.tails[0][i]; unit != null; unit = unit.prevInLane)
	        {
		        if (UnitTypes.isTracked(unit)
		            && unit.getScreenPos(0)
		                  + Unit.height[0][unit.typeId] < Camera.y << 15)
		        {
		        	columnHeads[i] =
		            	unit;
		        	columnTypes[i] =
          	              unit.typeId
                  - 8;                      
		            break;
		        }
	        }
		}
		
	    // Units in group 1's first list are assigned to columns by x: 1572864 is 48 << 15, one 48
	    // px cell in fixed point.
	    for (Unit unit = SpriteGroups.tails[1][0]; unit != null; unit = unit.prevInLane)
        {
            if (UnitTypes.isTracked(unit)
                && unit.getScreenPos(0)
                      + Unit.height[0][unit.typeId] < Camera.y << 15)
            {
                 int column =
                    unit.worldX
                              / 1572864;
                 
                 // Type 18 uses its target position while moving in state 0. Otherwise its column
                 // is clamped to offsetX..endX, and a column already inside the range moves one to
                 // the right.
                 if (unit.typeId == 18) {
                	 if (unit.state == 0 && unit.moveState != 0) {
                		 column = unit.targetPos / 1572864;
                	 } else {
                		 if (column < LevelMap.offsetX) column =
                			 LevelMap.offsetX;
                         else if (column > LevelMap.endX) column =
                         	LevelMap.endX;
                         else column++;
                	 }
                	
                 }
                 
                 // In each column, the unit with the greatest worldY is kept.
                 if ((columnHeads[column] == null) || (
                 columnHeads[column].worldY < unit.worldY))
                	 columnHeads[column] = unit;
                 columnTypes[column] = columnHeads[column].typeId;
                 
                 // Types 16 and above end up as hint 8, or as -1 (nothing drawn) when the unit's
                 // state is 15, after the common -8.
                 if (columnTypes[column] >= 16) { 
                	 if (columnHeads[column].state == 15) 
                		 columnTypes[column] = 7;
                	 else columnTypes[column] = 16;                 	 
                 }
                 
                 columnTypes[column] -= 8;
            }
        }
       
    }
	
	
	/**
	 * Timers run only while a hint shows and are held at 0 during selection.
	 */
	private static void updateSlotTimers(int dt) {
		for (int i = 0; i < columnCount; i++) {
			if (columnTypes[i] > -1) { 
				columnTimers[i] +=  dt;
				
			} else columnTimers[i] = 0;
			
			if (state == 6) columnTimers[i] = 0;
		}
	}

	/** 按键事件 */
	public static void onKeyEvent(int keyCode,
	          int eventType)
	    {
	    	// Types 0 and 1 are press and release. Type 3 only records the key as pendingKey for
	    	// soft-key handling, and other types are ignored.
	    	if (eventType != 0 && eventType != 1) {
				if (eventType == 3)
				{
					pendingKey =
	                  keyCode;
				}
				return;	
			}
			
			// Mapped codes 52, 54, 50, 56 and 53 become the left, right, up, down and fire bits;
			// any other key yields no bit.
			int action = Resources.mapKey(keyCode);
			int i = 0;
	        switch (action) {
		        case 52:
			        i = 0x0001;
			        break;
			    case 54:
				    i = 0x0002;
				    break;
				case 50:
					i = 0x0004;
					break;
				case 56:
					i = 0x0008;
					break;
				case 53:
					i = 0x0010;
					break;
				default:
					break;
			}
	        
	        // A press sets the bit in heldKeys and in the one-shot keyBits, while a release clears
	        // only heldKeys, so a quick tap between frames is still seen once.
	        if (eventType == 0) {
				heldKeys |= i;
				keyBits |= i; 
				
				// When saveSuspended is set, key code 48 adds 100 coins.
				if (GameScreen.saveSuspended && keyCode == 48) {
	                addCoins(100);
				}
			} else heldKeys &= ~i;
	        
	        // 教学：移动游标时显示方向箭头
	        if (MainMenuScreen.inAnimation && MainMenuScreen.optionIndex == 1 
	        && MainMenuScreen.menuIndex == 0 && heldKeys > 0) {
	        	// At tutorial step menu 0 option 1, any held direction lights all four arrows for
	        	// a second and discards the input.
	        	if ((heldKeys & 0x0010) == 0) {
		        	scrollArrows[0].setAnimation(1, -1, true);
		     		scrollArrows[2].setAnimation(1, -1, true);
	 				scrollArrows[1].setAnimation(1, -1, true);
	 				scrollArrows[3].setAnimation(1, -1, true);
	 				holdTimer = 1000;
	 				clearInput();
	        	}
	        }   	
	    }
	    
	
	/** 清除输入 */
	private static void clearInput()
	    {
		
			// Resets the pending soft key and both key sets here and in MainMenuScreen, so nothing
			// carries into the next state.
			pendingKey = -1;
			heldKeys = 0;
			keyBits = 0;
			MainMenuScreen.clearInput();
	        
	    }
	
	/**
	 * 设置软键内容
	 */
	public static void setSoftKeys() {
		// Soft keys are rebuilt from scratch for the current state; showCursor is cleared and set
		// again only where the special unit is offered.
		Resources.clearSoftKeys();
		
		showCursor = false;
		switch (state) {
			case 1:
			case 2:
				// The intro offers key 14, which updateFrame treats as skip.
				Resources.setSoftKey(14, 3);
				break;
		
			case 4:
				// In battle, the special-unit key and its icon appear only for levels with a
				// charge unit while Chance.state is -1.
				if (hasCharge && Chance.state == -1) {
					Resources.setSoftKey(GameScreen.FIRST_MENU_ID, 1);
					showCursor = true;
				}
				
				Resources.setSoftKey(9, 0);
				break;
			case 6:
				// Selection offers key 0 to confirm and key 5 to cancel, matching the state 6
				// checks in updateFrame.
				Resources.setSoftKey(0, 0);
				Resources.setSoftKey(5, 0);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Writes into the ring slot at popupHead and starts its 500 ms life; when every slot is busy,
	 * the oldest entry is overwritten.
	 */
	public static void addMessage(int posX, int posY, String text) {
		popupX[popupHead] = posX;
		popupY[popupHead] = posY;
		popupFixedY[popupHead] = posY << 15;
		popupTimers[popupHead] = 0;
		popupTexts[popupHead] = text;
		popupHead = (popupHead + 1) % 19;
	}
	
	/**
	 * Active texts rise 30 px per second: 983040 is 30 << 15, so dt 100 lifts a text 3 px.
	 */
	private static void updateMessages(int dt) {
		
		for (int i = 0; i < 20; i++) 
			if (popupTimers[i] < 500) {
				popupFixedY[i] -= dt * 983040 / 1000;
				popupY[i] = popupFixedY[i] >> 15;
				popupTimers[i] += dt;
			}
	}
	
};
