/*
 * Holds the static state of a two-lane board, with one row of cells for the enemy lane and one for
 * the player lane, each cell carrying a tile id, an animation flag and a timer. reset() lays out
 * the board, loads its animations once and allocates the cell arrays, then startLevel() clears
 * them. Each tick, update() drives effects, sprite groups, the camera, cell animations and column
 * spawns, and render() draws the board under and over the sprites. onEvent() turns hits, kills and
 * cell damage into counters and tile changes, which isLevelLost() and isLevelDone() read; vertical
 * bounds and lane positions are in 15-bit fixed point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameField {
    // Row indices of the two lanes
    public static final int TEAM_ENEMY   = 0;
    public static final int TEAM_PLAYER  = 1;
    // Cell states
    public static final int EMPTY = 0;
    // Cell dimensions in pixels
    public static final int CELL_WIDTH = 48 , CELL_HEIGHT = 36;
    // Four rows, in 15-bit fixed point
    public static final int initialOffset = 4 * CELL_HEIGHT << 15;
    /**
     * viewX and gridX get the same value in layout(), and firstCol stays 0; bottomBound,
     * lane0Start and lane1Start are 15-bit fixed point, set by reset().
     */
    public static int viewX,  firstCol, bottomBound,
            lane0Start,
            lane1Start;
    // Layout (computed in layout() and reset())
    private static int topBound, columns, gridX;
    public static int scrollOffset;
    private static Animation backdrop, tileAnim, overlayAnim, borderAnim, frameAnim;
    public static int cameraCenterY; // the map y that the camera centres
    public static int cameraMargin; // the least camera y: the rows above stay hidden
    private static Animation bgAnim;
    public static int animOffset; // vertical offset of the upper row's tiles
    // Gameplay state
    private static int[][] cellFlags, cellTimers, cellIds;
    /**
     * Indexed by column minus LevelMap.offsetX. In spawnPhase, -1 is idle, 0 to 3 counts units
     * already spawned in that column, and 4 means done.
     */
    private static int[] spawnTimers, spawnPhase;
    public static int kills, targetCount;
    private static int elapsed;
    public static boolean running;
    /**
     * baseHitsLeft is the number of base hits absorbed before isLevelLost() reports a loss;
     * eventCount is compared against targetCount by isLevelDone().
     */
    private static int
            baseHitsLeft,
            eventCount;
    /**
     * Set when a key is pressed while saving is suspended; it makes isLevelDone() true and
     * isLevelLost() false.
     */
    private static boolean forceEnd;

    public static void reset() {
        int extraRows = LevelMap.padCount;
        // Example: padCount 1 and rowCount 12 give topBound 3*36 = 108 px, bottomBound 9*36 = 324
        // px, lane0Start 6*36 = 216 px and lane1Start 8*36 = 288 px, each shifted left by 15.
        topBound = (2+extraRows) * CELL_HEIGHT << 15;
        int r = LevelMap.rowCount - 3;
        bottomBound = r * CELL_HEIGHT << 15;
        lane0Start = (5+extraRows) * CELL_HEIGHT << 15;
        lane1Start = (r - 1) * CELL_HEIGHT << 15;
        // The board animations load only on the first reset and are kept until dispose() releases
        // them.
        if (borderAnim == null) {
            Sprite[] boardCfg = Loader.load(131126, false);
            borderAnim = new Animation(boardCfg, false);
            boardCfg = Loader.load(131128, false);
            backdrop = new Animation(boardCfg, false);
            boardCfg = Loader.load(131127, false);
            frameAnim = new Animation(boardCfg, true);
        }

        {
            int theme = 0;
            int lvlDigit = LevelMap.levelIndex % 10;
            int world = LevelMap.levelIndex / 10;
            // Only levels whose last digit is 4 or 9 get a theme, and the tens digit picks it:
            // levelIndex 14 gives theme 2, 24 gives 3, 4 or 39 gives 1, and 13 leaves Gfx
            // disabled.
            if (lvlDigit == 4 || lvlDigit == 9) {
                theme = 1;
                if (world == 1) {
                    theme = 2;
                } else if (world == 2) {
                    theme = 3;
                }
            }
            Gfx.enabled = (theme != 0);
            if (Gfx.enabled) Gfx.setStyle(theme);
        }

        // layout() must run before the arrays below are allocated, because it sets columns, their
        // width.
        layout();
        if (tileAnim == null) {
            tileAnim = new Animation(Loader.load(131131, false), false);
            tileAnim.setFrame(0);
            // animOffset is the distance from frame 0's anchor to its bottom edge, and renderRow()
            // lifts the enemy lane by this amount.
            animOffset = tileAnim.getHeight() - tileAnim.getAnchorY();
            overlayAnim = new Animation(Loader.load(new int[]{131132, 131133}, false), false);
            if (bgAnim == null) {
                bgAnim = new Animation(Loader.load(131134, false), false);
            }
        }
        cellFlags = new int[2][columns];
        cellTimers = new int[2][columns];
        cellIds = new int[2][columns];

        spawnTimers = new int[LevelMap.visibleWidth];
        spawnPhase = new int[LevelMap.visibleWidth];

        // startLevel() fills the freshly allocated arrays, so it relies on reset() having run at
        // least once.
        startLevel();
    }

    /**
     * The null checks mean a second call releases nothing twice; bgAnim is released together with
     * tileAnim because both are created in the same branch of reset().
     */
    public static void dispose() {
        cellIds = null;
        spawnTimers = null;
        spawnPhase = null;
        if (borderAnim != null) {
            borderAnim.release();
            borderAnim = null;
            backdrop.release();
            backdrop = null;
            frameAnim.release();
            frameAnim = null;
        }
        if (tileAnim != null) {
            cellFlags = null;
            cellTimers = null;
            tileAnim.release();
            tileAnim = null;
            overlayAnim.release();
            overlayAnim = null;
            bgAnim.release();
            bgAnim = null;
        }
        Gfx.reset();
    }

    public static void startLevel() {
        // With one hit left, the first event 0 brings this to zero, and from then on isLevelLost()
        // reports true.
        baseHitsLeft = 1;
        targetCount = Effects.enemyCount;
        // Bonus stages need one event more than the enemy count before isLevelDone() is satisfied.
        if (UnitTypes.isStageBonus(LevelScreen.stage)) targetCount += 1;
        kills = 0;
        eventCount = 0;
        running = true;
        cameraCenterY = 0;
        elapsed = 0;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < columns; j++) {
                // Columns outside offsetX..endX start at -2 so update() never times them; playable
                // ones start at -1.
                if (j < LevelMap.offsetX || j > LevelMap.endX) {
                    cellFlags[i][j] = -2;
                } else {
                    cellFlags[i][j] = -1;
                }
                cellTimers[i][j] = 0;
                cellIds[i][j] = 0;
            }
        }
        for (int i = 0; i < LevelMap.visibleWidth; i++) {
            spawnTimers[i] = 0;
            spawnPhase[i] = -1;
        }
        // 72 px is two cell heights.
        cameraMargin = 72;
        forceEnd = false;

        if (Gfx.enabled) refreshBorder();
    }

    /**
     * Compute layout positions from the field dimensions.
     */
    public static void layout() {
        // Centres the board horizontally: a 240 px screen and tileWidth 4 give (240 - 192) >> 1 =
        // 24; a board wider than the screen gives a negative offset.
        viewX = (MainMenuScreen.screenWidth - LevelMap.tileWidth * CELL_WIDTH) >> 1;

        firstCol = 0;
        columns = LevelMap.tileWidth;
        int anchorWidth = columns * CELL_WIDTH;
        gridX = (MainMenuScreen.screenWidth - anchorWidth) >> 1;
        scrollOffset = 0;
        if (Gfx.enabled) refreshBorder();
    }

    private static void refreshBorder() {
        final int midScreen = MainMenuScreen.screenWidth >> 1;
        {
            // Style 1 and style 3 override the colours; every other style keeps the grays. Layer 0
            // covers only the right half of the screen, from midScreen onward, while layer 1
            // covers the whole screen.
            int fillColor = 0x999999; // default: gray
            if (Gfx.style == 1) fillColor = 0x666666;
            else if (Gfx.style == 3) fillColor = 0x000000;
            Gfx.fillLayer(0, midScreen, 0, MainMenuScreen.screenWidth - midScreen, MainMenuScreen.screenHeight, fillColor, 8);
            int outlineColor = 0xDDDDDD; // default: light gray
            if (Gfx.style == 1) outlineColor = 0x9696CF;
            else if (Gfx.style == 3) outlineColor = 0x333333;
           Gfx.fillLayer(1, 0, 0, MainMenuScreen.screenWidth, MainMenuScreen.screenHeight, outlineColor, 4);
        }
    }

    public static void setCameraCenterY(int y) {
        cameraCenterY = y;
    }

    // Converts cell count to pixel offset along X axis
    public static int cellsToPixelsX(int cells) {
        return cells * CELL_WIDTH;

    }

    // Converts cell count to pixel offset along Y axis
    public static int cellsToPixelsY(int cells) {
        return cells * CELL_HEIGHT;
    }

    // in-screen position

    public static int columnToOffset(int col) {
        // Takes a linear cell index, not a column: with tileWidth 5, index 7 lies in column 2,
        // giving 96 px, and rowToOffset puts it in row 1, giving 36 px.
        return (col % LevelMap.tileWidth) * CELL_WIDTH;
    }

    public static int rowToOffset(int row) {
        return (row / LevelMap.tileWidth) * CELL_HEIGHT;
    }

    public static int columnToScreenX(int col) {
        return viewX + columnToOffset(col);
    }

    public static int rowToScreenY(int row) {
        int screenY = 0 + rowToOffset(row);
        return screenY - Camera.y;
    }

    /**
     * Inverse of the linear index from fixed-point coordinates: x = 100<<15 and y = 40<<15 with
     * tileWidth 5 give column 2, row 1, index 7.
     */
    public static int cellIndex(int x_shl15, int y_shl15) {
        int col = x_shl15 / (CELL_WIDTH<< 15) ;
        int row = y_shl15 / (CELL_HEIGHT << 15);
        return row * LevelMap.tileWidth + col;
    }

    /**
     * Tests a fixed-point y against the vertical bounds, with both ends inclusive.
     */
    public static boolean inHorizontalRange(int y1) {
        return !(y1 < topBound || y1 > bottomBound);
    }

    /**
     * True when the span from y1 to y1 + h1 touches the range between topBound and bottomBound.
     */
    public static boolean overlapsRange(int y1, int h1) {
        return !(y1 + h1 < topBound || y1 > bottomBound);
    }

    public static void update(int passedTime) {
        elapsed += passedTime;
        if ((GameScreen.saveSuspended &&
                (MainMenuScreen.keyState & 0x40) != 0)) {
            forceEnd = true;
        }

        // Effects and sprite groups advance only while running; the camera, cell timers and spawns
        // keep going regardless.
        if (running) {
            Effects.update(passedTime);
            SpriteGroups.updateAll(passedTime);
        }
        Camera.follow(0, cameraCenterY, cameraMargin);

        for (int i = 0; i < 2; i++) {
            // Selecting lane i's animation first makes getDuration() return that lane's overlay
            // length.
            overlayAnim.setAnimation(i, -1, false);
            for (int j = LevelMap.offsetX; j <= LevelMap.endX; j++) {
                if (cellFlags[i][j] <= -1) continue;
                cellTimers[i][j] += passedTime;
                // Each active overlay plays once: when its timer reaches the duration, the flag
                // drops to -2 and the cell is skipped from then on.
                if (cellTimers[i][j] >= overlayAnim.getDuration()) cellFlags[i][j] = -2;
            }
        }
        Unit.update(passedTime);
        for (int i = 0; i < LevelMap.visibleWidth; i++) {
            // Only columns armed by onEvent() spawn; after the fourth unit the phase reaches 4 and
            // the column stops.
            if (spawnPhase[i] <= -1 || spawnPhase[i]>= 4) continue;
            spawnTimers[i] -= passedTime;
            // Timers start at 0 from startLevel(), so a column armed then spawns on the next tick
            // with positive passedTime; a column armed again later waits the full 400 left by its
            // last spawn.
            if (spawnTimers[i] < 0) {
                int col = i + LevelMap.offsetX;
                // Each unit sits one cell height above the last: phase 0 spawns at lane1Start,
                // phase 3 spawns 108 px higher.
                Unit s = Unit.obtain(34, 5, col * CELL_WIDTH, (lane1Start>>15) - spawnPhase[i] * CELL_HEIGHT);
                s.stats[10] = CELL_WIDTH << 15;
                s.stats[11] = CELL_HEIGHT << 15;
                s.stats[7] = 9999;
                spawnTimers[i] = 100 * 4;

                spawnPhase[i]++;
            }
        }

        if (frameAnim != null) frameAnim.update(passedTime);
    }

    /**
     * Event 0 is a base hit, 1 a rewarded kill, 2 a counted event, 4 a kill that also counts, and
     * 3 and 5 damage the player or enemy lane.
     */
    public static void onEvent(int eventType, Unit obj) {
        switch (eventType) {
            case 0 -> {
                // Once the count is zero, further base hits change nothing.
                if (baseHitsLeft > 0) {
                    baseHitsLeft--;
                    return;
                }
            }

            case 1 -> {
                kills++;
                LevelScreen.hudIcon.setAnimation(0, 1, true);
                if (UnitTypes.getReward(obj.typeId,obj.level) > 0) {
                    LevelScreen.addCoins(UnitTypes.getReward(obj.typeId,obj.level));
                    LevelScreen.messageActive = true;

                }
            }
            case 5, 3 -> {
                // Picks the column under the centre of the unit's box; stationary units instead
                // cover every column from the box's left edge to its right edge, clamped to the
                // playable range.
                int col = SpriteGroups.colOf(obj.getBoxX(0) + (Unit.width[0][obj.typeId] >> 1));
                int minCol = col, maxCol = col;
                if (UnitTypes.isStationary(obj.typeId)) {
                    minCol = SpriteGroups.colOf(obj.getBoxX(0));
                    maxCol = SpriteGroups.colOf(obj.getBoxX(0) + Unit.width[0][obj.typeId]);
                    if (minCol < LevelMap.offsetX) minCol = LevelMap.offsetX;
                    if (maxCol > LevelMap.endX) maxCol = LevelMap.endX;
                }
                int team = eventType == 3 ? TEAM_PLAYER : TEAM_ENEMY;
                for (int col1 = minCol; col1 <= maxCol; col1++) {
                    // A destroyed cell is skipped, so its flag is set to 0 only once; since the
                    // cell was never timed before, its overlay starts from time 0.
                    if (cellIds[team][col1] == FORBID) continue; //concrete cannot be destroyed
                    cellFlags[team][col1] = 0;
                    if(col1 < cellIds[team].length && cellIds[team][col1] != FORBID){
                        cellIds[team][col1] = FORBID;
                        // In the player lane, from stage 4 on and while no missile is bought, each
                        // newly destroyed column opens the purchase prompt and switches the level
                        // screen to state 4.
                        if(!GameState.purchasedMissile && team == TEAM_PLAYER && LevelScreen.stage >= 4){
                            GameState.offerType = 3;
                            GameState.offerChoice = 0;
                            MainMenuScreen.showMessage("确认","我军危在旦夕，马上召唤绝地轰炸，全屏杀敌？");
                            LevelScreen.setState(4);
                        }
                         int centerIdx = col1;
                        // Neighbours take a tile that faces the hole: destroying column 3 turns an
                        // empty column 2 into RBOX and an empty column 4 into LBOX. A neighbour
                        // already holding a box becomes ABOX, so column 4 becomes ABOX once column
                        // 5 also falls.
                        if(centerIdx>0){
                            if(cellIds[team][centerIdx-1] == EMPTY)
                                cellIds[team][centerIdx-1] = RBOX;
                            else if(cellIds[team][centerIdx-1] != FORBID)
                                 cellIds[team][centerIdx-1] = ABOX;
                        }
                        if(centerIdx<cellIds[team].length-1){
                            if(cellIds[team][centerIdx+1] == EMPTY){
                                cellIds[team][centerIdx+1] = LBOX;
                            }
                            else if(cellIds[team][centerIdx+1] != FORBID)
                                cellIds[team][centerIdx+1] = ABOX;
                        }
                    }
                    if (team == TEAM_PLAYER) {
                        if (!UnitTypes.isStationary(obj.typeId)) {
                            obj.setState(14);
                        }
                        // Re-arms that column's spawn stack, so four units rise from the damaged
                        // player cell.
                        spawnPhase[col1 - LevelMap.offsetX] = 0;
                    }
                }
            }

            case 2 -> {
                eventCount++;
            }

            case 4 -> {
                kills++;
                LevelScreen.hudIcon.setAnimation(0, 1, true);
                eventCount++;
            }
        }
    }

    /**
     * These values also serve as tileAnim frame numbers in renderRow().
     */
    public static final int ABOX = 1, RBOX = 2, LBOX = 3, FORBID = 4;
    public static void render(Graphics g) {
        LevelMap.drawMap(g);
        // Centres the backdrop as if the board were 240 px wide, and scrolls it with the camera.
        int anchorX = (MainMenuScreen.screenWidth - 240 + backdrop.getWidth()) >> 1;
        backdrop.draw(g, anchorX, -Camera.y);
        // This pass draws only destroyed cells, under the sprites; SpriteGroups.paint() later
        // draws the player lane's intact tiles and overlays over them.
        for (int rowType = 0; rowType < 2; rowType++) {
            renderRow(g, rowType, true);
        }

        SpriteGroups.paint(g);
        if(Unit.player != null)
            Unit.player.draw(g);
        Gfx.paint(g);
    }

    public static void renderRow(Graphics g, int rowType, boolean drawTile) {
        // The enemy lane shows overlays only for flags of 0 or more, while the player lane also
        // shows them for untouched -1 cells.
        int thresh = rowType == TEAM_ENEMY ? -1 : -2;
        int yLevelShl15 = rowType == TEAM_ENEMY ? lane0Start : lane1Start;
        int screenY = (yLevelShl15 >> 15) - Camera.y;
        if (rowType == TEAM_ENEMY) screenY -= animOffset;
        for (int c = 0; c < columns; c++) {
            int screenX = gridX + c * CELL_WIDTH;
            // With drawTile set, only FORBID cells inside the playable range are drawn; without
            // it, every non-FORBID cell is drawn, including those outside the range.
            if (drawTile && cellIds[rowType][c] == FORBID && c >= LevelMap.offsetX && c <= LevelMap.endX || !drawTile && cellIds[rowType][c] != FORBID) {
                bgAnim.draw(g, screenX, screenY);
                tileAnim.setFrame(cellIds[rowType][c]);
                tileAnim.draw(g, screenX, screenY);
            }

            if (!drawTile && cellFlags[rowType][c] > thresh) {
                overlayAnim.setAnimation(rowType, -1, false);
                // Advancing the freshly selected overlay by the cell's accumulated timer makes it
                // show that cell's own progress.
                overlayAnim.update(cellTimers[rowType][c]);
                overlayAnim.draw(g, screenX, screenY);
            }
        }
        // The border and frame are drawn only with the player lane, at its screen y.
        if (rowType == TEAM_PLAYER) {
            int bx = (MainMenuScreen.screenWidth - 240 + borderAnim.getWidth()) >> 1;
            borderAnim.draw(g, bx, screenY);
            frameAnim.draw(g, bx, screenY);
        }
    }

    public static boolean isLevelLost() {
        if(forceEnd) return false;
        // A forced end never counts as a loss.
        return baseHitsLeft == 0;
    }

    /**
     * True only while no playable player-lane cell has been destroyed or changed into a box tile.
     */
    public static boolean isRowEmpty() {
        for (int col = LevelMap.offsetX; col <= LevelMap.endX; col++) {
            if (cellIds[TEAM_PLAYER][col] != EMPTY) return false;
        }
        return true;
    }

    // Level is over when it was forced to end or enough events were counted.
    public static boolean isLevelDone() {
        if (forceEnd) return true;
        if (eventCount >= targetCount) return true;
        return false;
    }
}
