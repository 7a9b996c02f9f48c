/*
 * Runs every game unit of a level from one fixed pool of 150 objects. load fills static per-type
 * tables step by step: animations, fixed-point box sizes and offsets, and a state-to-animation
 * map. createPool builds the pool and its free list, obtain takes a unit off that list and sets it
 * up from UnitData, and recycle returns it. Each frame, advance runs a unit's timers, its state
 * machine in setState, movement, collisions with units in SpriteGroups lanes and damage, while
 * draw, drawHealth and drawBonusTimer render it. Positions and sizes are fixed point with 15
 * fractional bits. Load step 0 must run before createPool, obtain or draw touch the tables, and
 * unload drops them all.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Unit
{
    /**
     * All 150 pooled units in poolIndex order. createPool fills it and destroyPool drops it; the
     * constructor is private, so units exist only here.
     */
    public static Unit[] pool;

    /**
     * Head of the free list, linked through nextFree. obtain pops the head and recycle pushes onto
     * it, so the most recently recycled unit is handed out next; null means the pool is exhausted
     * and obtain returns null.
     */
    private static Unit freeList;

    /**
     * Fixed-point X offset of a box from worldX, indexed [box kind][type id] with 7 kinds and 39
     * types. Kind 0 is the body box and kind 1 the hit box, whose size stats[10] and stats[11] can
     * override. Kinds 2 to 6 are launch points: kind n + 2 holds the nth launcher part found by
     * applyFrames.
     */
    public static int[][] offsetX;

    /**
     * Fixed-point Y offset of each box from worldY, in the same [kind][type] layout as offsetX;
     * getScreenPos adds it to worldY.
     */
    public static int[][] offsetY;

    /**
     * Fixed-point box widths, [kind][type]. A part width in pixels is shifted left by 15 when
     * stored, so a 48 px part becomes 1572864.
     */
    public static int[][] width;

    /**
     * Fixed-point box heights, [kind][type]. applyFrames stores launch points of types 8 to 15 and
     * of bosses with height 0.
     */
    public static int[][] height;

    /**
     * Up to three marker points per type slot, in pixels relative to the drawn position, each the
     * centre of a type-3 frame part. -9999 in this table means the point is absent; draw places
     * damage markers at the points that exist.
     */
    private static int[][] centerX;

    /**
     * Y companion of centerX, in pixels; only read where the matching centerX entry is set.
     */
    private static int[][] centerY;

    /**
     * Pixel position of the level badge for types 0 to 7, taken from a type-4 part; -9999 means
     * the type shows no badge.
     */
    private static int[] anchorX;

    /**
     * Y companion of anchorX, in pixels.
     */
    private static int[] anchorY;

    /**
     * Health-bar rectangle per type, in pixels relative to the drawn position, taken from the
     * type-5 frame part. drawHealth fills it and draw centres the countdown above it.
     */
    private static int[] boxX;

    /**
     * Top of the health-bar rectangle per type, in pixels.
     */
    public static int[] boxY;

    /**
     * Health-bar width per type in pixels; drawHealth scales the fill against it.
     */
    private static int[] boxW;

    /**
     * Health-bar height per type in pixels. A height of 2 or less leaves no room for the 1 px
     * border, so drawHealth then fills the whole box.
     */
    private static int[] boxH;

    /**
     * Per type 8 to 19, stored at typeId - 8: the Y of a type-10 frame part in pixels. For teams 0
     * and 1, advance adds it to worldY when testing against GameField.bottomBound, so units on
     * those teams are expected to have a type of 8 or above.
     */
    private static int[] reach;

    public static boolean loaded = false;

    /**
     * Resource ids of the single damage-marker animations, one per damage tier; targetMarkers[k]
     * is built from leftIds[k].
     */
    private static int[] leftIds =
    {
        262209, 262208
    };

    /**
     * Resource ids of the paired damage-marker animations, matched by index with leftIds. Both
     * arrays need the same length because pairCount is taken from leftIds alone.
     */
    private static int[] rightIds =
    {
        262207, 262206
    };

    /**
     * Number of damage tiers. It bounds getDamageTier, both marker arrays and the last index read
     * from UnitData.damageThresholds.
     */
    private static int pairCount = leftIds.length;

    /**
     * Marker drawn at a type's only marker point, chosen by getDamageTier.
     */
    private static Animation[] targetMarkers;

    /**
     * Marker drawn at both marker points when a type has a second one.
     */
    private static Animation[] targetMarkerPairs;

    /**
     * Shared effect animation: draw shows its animation 0 over type 11 in state 6 and its
     * animation 1 over type 9 in state 3.
     */
    private static Animation shadow;

    /**
     * Badge animation indexed by level - 1; drawn for types 0 to 7 with a level above 0.
     */
    private static Animation levelBadge;

    /**
     * Main animation per type id, 39 entries. Each load step fills only its own types, so an entry
     * stays null until its step has run.
     */
    public static Animation[] sprites;

    /**
     * Second animation per type, drawn before the main one with the flash tint lifted so it never
     * shows the tint; null for types that have none.
     */
    private static Animation[] overlays;

    /**
     * Countdown animation. draw sets its time to 1500 - countdown, so it plays forward as the
     * countdown runs down.
     */
    private static Animation countdownDigits;

    /**
     * Playback speed of this unit's animations. advance resets it to Animation.normalSpeed every
     * frame and, while walking, scales it by current speed over base speed.
     */
    private int animSpeed;

    /**
     * Milliseconds since the current animation started. setState resets it on most entries,
     * advance adds elapsed and passes it to setTime, and comparing it with getDuration detects
     * when an animation has ended.
     */
    private int stateTime;

    /**
     * Animation index for the current state, looked up in frameMap. -1 means none, which advance
     * treats as an animation that has already ended.
     */
    private int animFrame;

    /**
     * Animation index per [state][type], 18 states by 39 types, -1 for none. Load step 0 fills it
     * with -1 and later steps set the states each type supports; most types share one animation
     * between states 7 and 8.
     */
    private static byte[][] frameMap;

    /**
     * Types whose animation index is shifted by level, so each level has its own set of
     * animations.
     */
    private static boolean[] variantTypes;

    /**
     * Deepest depth band a boss has reached. setState compares the current band with it to decide
     * when to grant a new hop allowance.
     */
    public int tier;

    /**
     * Hops a boss may still make in its current band. It is set to 1 + Gfx.random(3) when a deeper
     * band is entered and decremented on each later decision in the same band; a hop needs it at 0
     * or above.
     */
    private int tierTimer;

    /**
     * Per type 8 to 15, stored at typeId - 8: the level given to units of those types outside team
     * 2. createPool computes it from UnitData.unlockLevels and the current level.
     */
    private static int[] unlockCounts;

    /**
     * Type 18 only: fixed-point X distance part 1 moves from frame step - 1 to frame step of its
     * hop animation. During a hop, advance moves worldX by stepTable[lastStep] every frame.
     */
    private static int[] stepTable;

    /**
     * Frame index of type 18's hop animation at the current stateTime, captured in advance so
     * stepTable can be indexed by it.
     */
    private static int lastStep;

    /**
     * Milliseconds between two cells laid by the spawner in update.
     */
    private static int spawnInterval = 100;

    /**
     * Rows near the top that the spawner leaves unfilled: update lays (bottomRow - spawnRows + 3)
     * rows times the visible width.
     */
    private static int spawnRows = 5;

    /**
     * Index of the last cell the spawner laid; -1 before the first. advance also uses spawnIndex >
     * -1 to skip the type 6 unit's own vertical step, because update moves it instead.
     */
    private static int spawnIndex;

    /**
     * Milliseconds until the spawner lays its next cell.
     */
    private static int spawnTimer;

    /**
     * Unit that update moves and measures. recycle clears it whenever a type 6 unit goes back to
     * the pool, which stops update.
     */
    public static Unit player;

    /**
     * Link to the next unit on the free list; null while the unit is in use and on the last free
     * unit.
     */
    private Unit nextFree;

    /**
     * True from clearState until obtain. recycle checks it so a unit recycled twice is not pushed
     * twice, which would let the free list hand it out twice.
     */
    private boolean inPool;

    /**
     * Backward link in the unit's SpriteGroups lane. Scans that start at SpriteGroups.tails walk
     * it.
     */
    public Unit prevInLane;

    /**
     * Forward link in the unit's SpriteGroups lane. Scans that start at SpriteGroups.heads walk
     * it, and several loops read it before acting because the current unit may be removed during
     * the step.
     */
    public Unit nextInLane;

    public Unit prevDrawn;

    public Unit nextDrawn;

    /**
     * Draw-order key computed at the end of advance from the bottom row, lift and X, then passed
     * to SpriteGroups.insertSorted; obtain sets it to -1.
     */
    public int depthKey;

    /**
     * Behaviour group checked throughout advance, setState and takeDamage. Teams 0 and 1 walk,
     * collide and raise GameField events; team 2 holds a LevelMap cell; teams 3, 4 and 6 are shots
     * resolved by collideWith; team 5 damages what it overlaps.
     */
    public int team;

    /**
     * Index into every per-type table here, 0 to 38.
     */
    public int typeId;

    /**
     * Position in pool. State 9 compares it with LevelMap.occupants so the unit frees only a cell
     * it still holds.
     */
    public int poolIndex;

    /**
     * X in fixed point with 15 fractional bits. Dividing by 1572864 (48 << 15) gives the column
     * passed to GameField.cellsToPixelsX elsewhere.
     */
    public int worldX;

    /**
     * Y in fixed point. Dividing by 1179648 (36 << 15) gives the row.
     */
    public int worldY;

    /**
     * Y before the latest vertical step. collideWith uses it to catch a hit that a fast shot
     * stepped past within one frame.
     */
    public int prevY;

    /**
     * Fixed-point height above the ground. draw subtracts it from worldY, and the airdrop states
     * 10 to 13 drive it through liftSpeed and liftVelocity.
     */
    public int lift;

    /**
     * Acceleration applied to liftVelocity on each simulated step; negative values pull the unit
     * down.
     */
    private int liftSpeed;

    /**
     * Vertical speed of lift, integrated by advance with a fixed 50 ms step.
     */
    private int liftVelocity;

    /**
     * Side step or climb in progress. 0 is none; 1 and 2 move left and right toward targetPos in
     * X; 3 moves toward targetPos while worldY decreases and 4 while it increases.
     */
    public int moveState;

    /**
     * Direction index passed to SineTable.cos and SineTable.sin for movement; UnitData supplies
     * the left, right, up, down and hop values.
     */
    public int speedSet;

    /**
     * Direction restored when a side step ends or a unit loses its target.
     */
    public int defaultSpeedSet;

    /**
     * Whether advance applies velocity and lift this frame. Several states clear it so the unit
     * stands still while animating.
     */
    private boolean moving;

    /**
     * Set once the unit has entered the GameField range, only for types that UnitData.tracksScreen
     * accepts. Leaving the range afterwards removes the unit, except for teams 0 and 1, which stay
     * unless a retreating boss also leaves sideways.
     */
    public boolean onScreen;

    /**
     * True from obtain until clearState; advance skips most of its work for a unit with this
     * false.
     */
    public boolean active;

    /**
     * Seven switches. [0] takes part in body collisions; [1] is armed, which canAttack needs; [2]
     * to [6] enable launch points 0 to 4, and [2] also gates the reload countdowns.
     */
    public boolean[] flags;

    /**
     * Scratch list of group indices whose launch points matched in tryLaunch; holds up to 4.
     */
    private int[] candidates;

    /**
     * Whether the unit is drawn and counts its own hits. Attached types start unengaged and become
     * engaged on a hit or when their owner fires; updateEngaged clears it when the animation ends.
     */
    private boolean engaged;

    /**
     * Current state, 0 to 17, also the frameMap row. isActive treats 7 and above as finished,
     * except 14. 7 and 8 lead to removal, 9 removes the unit, 10 to 13 form the airdrop sequence
     * and 15 is a boss retreat.
     */
    public int state;

    /**
     * Linked unit. A spawned shot points back to its launcher. Types 4 and 16, type 18 with a type
     * 37 child, and units with an attached group point to that child. Hooks and types 25, 29 and
     * 37 dereference it.
     */
    public Unit mount;

    /**
     * Base values, 22 entries. Indices 0 to 6 are copied into timers by applyStats: [0] is maximum
     * health, [2] base speed, [3] to [6] the reload of groups 0 to 3. Group g keeps its damage at
     * 7 + 5g, its shot type at 8 + 5g and its shot height at 9 + 5g. [10] and [11] override the
     * kind-1 box size.
     */
    public int[] stats;

    /**
     * Running values: [0] health, [1] hit or stun timer in ms, [2] current speed, [3] to [6]
     * reload countdowns of groups 0 to 3.
     */
    public int[] timers;

    /**
     * Upgrade level. obtain uses it to pick per-level stats, and for variant types it picks the
     * animation set; clearState sets it to 0.
     */
    public int level;

    /**
     * tryLaunch sets it on a triggers[0] == 3 shooter while something is in range, and advance
     * clears it at the end of each frame. Such a unit in state 4 goes back to state 0 once it is
     * no longer pushed.
     */
    public boolean pushed;

    /**
     * True for one frame when a stopped unit starts moving again. draw then shows facing animation
     * 0 instead of 1 for types 11 and 15 in state 3.
     */
    private boolean turned;

    /**
     * Goal of the current side step or climb: an X or a Y, depending on moveState. Hook types use
     * it as the fixed-point Y of their anchor.
     */
    public int targetPos;

    /**
     * Two behaviour codes from UnitData. [0] selects the attack mode, with special handling for 2,
     * 3 and 4; [1] == 1 sends the unit into state 15 below 40 percent health.
     */
    public byte[] triggers;

    /**
     * Whether the unit is steering toward targetPos or may start a detour; setState recomputes it
     * from the type's movement rules.
     */
    private boolean hasTarget;

    /**
     * Shots left in the current burst of each group; used by fireMode 1 groups.
     */
    public int[] remaining;

    /**
     * Milliseconds of hit flash left. takeDamage sets 300, and draw tints the unit while it is
     * positive.
     */
    private int flashTimer;

    /**
     * Boss delay in ms before its next move or attack; advance counts it down only while aggro.
     */
    public int cooldown;

    /**
     * Boss is in its move-and-attack cycle. Type 18 also clears it during a hop and sets it again
     * when the hop lands.
     */
    public boolean aggro;

    /**
     * Whether a type 35 unit has already damaged this unit; only the first such hit counts.
     */
    private boolean bonusTaken;

    /**
     * Countdown in ms, shown with countdownDigits while it is 0 or more. obtain sets it to -1 and
     * advance decreases it.
     */
    public int countdown;

    /**
     * Grace time in ms after obtain. A boss or type 15 kills a blocking unit only once that unit's
     * shieldTime has dropped below 0.
     */
    private int shieldTime;

    /**
     * Returns the spawner to its start: spawnIndex -1 so the first cell laid is index 0, a zero
     * timer so that cell is laid on the next update that runs, and no player.
     */
    public static void resetSpawner()
    {
        spawnIndex = -1;
        spawnTimer = 0;
        player = null;
    }

    /**
     * Runs the spawner and moves the player while the player's body bottom is no lower than row
     * rowCount - 4. Each expiry of spawnTimer lays exactly one cell, even when elapsed covers
     * several intervals.
     */
    public static void update(int elapsed)
    {
        // + binds tighter than >>, so the whole fixed-point sum is shifted down to pixels before
        // the comparison.
        if(player != null && player.worldY + height[0][6] >> 15 <= GameField.cellsToPixelsY(LevelMap.rowCount - 4))
        {
            if((spawnTimer -= elapsed) <= 0)
            {
                // spawnTimer is 0 or negative here, so elapsed becomes the part of the frame
                // before the timer ran out. With 30 ms left and 50 ms elapsed, spawnTimer is -20
                // and elapsed becomes 30, so the player moves only 30 ms worth this frame.
                elapsed = spawnTimer + elapsed;
                spawnIndex++;
                spawnTimer = spawnInterval;
                int bottomRow = LevelMap.rowCount - 4 - 1;
                // Cells to lay: the rows from bottomRow up to row spawnRows - 3, times the visible
                // width. With rowCount 20 and spawnRows 5, bottomRow is 15 and 13 rows are laid.
                int cells = (bottomRow - spawnRows + 3) * LevelMap.visibleWidth;
                if(spawnIndex < cells)
                {
                    int offset = LevelMap.offsetX;
                    int row = bottomRow;
                    // lane counts rows up from the bottom row, so y = row - lane climbs one row
                    // every visible width of cells.
                    int lane = spawnIndex / LevelMap.visibleWidth;
                    int y = row - lane;
                    int column = spawnIndex % LevelMap.visibleWidth;
                    int x;
                    // чётные ряды идут слева направо, нечётные — справа налево
                    if(lane % 2 == 0)
                    {
                        x = offset + column;
                    }
                    else
                    {
                        // Odd rows run right to left, so the path snakes. With a visible width of
                        // 8, index 8 is lane 1, column 0, and lands in the last column of the
                        // second row.
                        x = offset + (LevelMap.visibleWidth - column - 1);
                    }
                    Unit spawned;
                    (spawned = obtain(35, 5, GameField.cellsToPixelsX(x), GameField.cellsToPixelsY(y))).stats[10] = 1572864;
                    spawned.stats[11] = 1179648;
                    spawned.stats[7] = 27000;
                }
            }
            player.prevY = player.worldY;
            // The player moves only vertically, by speed times the sine of speedSet over 1000, per
            // ms of elapsed.
            player.worldY += player.timers[2] * SineTable.sin(player.speedSet) / 1000 * elapsed;
        }
    }

    /**
     * Разбор частей кадров анимации в статические таблицы габаритов.
     */
    private static void applyFrames(Animation anim, int slot)
    {
        // moveCount counts launcher parts seen so far. The nth one, counting from 0, is stored as
        // box kind n + 2 and becomes launch point n.
        int moveCount = 0;
        Frame[] frames;
        int length = (frames = anim.getFrames()).length;

        // Next free marker point in centerX and centerY; three fit per slot.
        int pointIndex = 0;
        for(int frameIdx = 0; frameIdx < length; frameIdx++)
        {
            int kind;
            // Type 3 parts are marker points placed at the part's centre.
            if((kind = frames[frameIdx].getType()) == 3)
            {
                centerX[slot][pointIndex] = frames[frameIdx].getX() +
                                            frames[frameIdx].getWidth() / 2;
                centerY[slot][pointIndex] = frames[frameIdx].getY() +
                                            frames[frameIdx].getHeight() / 2;
                pointIndex++;
            }
            else if(kind == 4)
            {
                // Type 4 gives the level-badge anchor; anchorX only has room for slots 0 to 7.
                anchorX[slot] = frames[frameIdx].getX();
                anchorY[slot] = frames[frameIdx].getY();
            }
            else if(kind == 5)
            {
                // Type 5 gives the health-bar rectangle in pixels.
                boxX[slot] = frames[frameIdx].getX();
                boxY[slot] = frames[frameIdx].getY();
                boxW[slot] = frames[frameIdx].getWidth();
                boxH[slot] = frames[frameIdx].getHeight();
            }
            else if(kind == 10)
            {
                // Type 10 gives the reach, stored at slot - 8, so only slots 8 to 19 can carry it.
                reach[slot - 8] = frames[frameIdx].getY();
            }
            else
            {
                // Every other part is a box. Kinds 0 and 1 are stored as they are, while launch
                // parts of type 2, 6 or 7 are moved to kind 2 + moveCount.
                boolean movable = false;
                if(kind == 2 || (kind >= 6 && kind <= 7))
                {
                    // A type 2 part belongs to group 0; types 6 and 7 belong to groups 1 and 2.
                    int slotIdx;
                    if(kind == 2)
                    {
                        slotIdx = 0;
                    }
                    else
                    {
                        slotIdx = kind - 6 + 1;
                        kind = 2;
                    }
                    int moveSlot = moveCount;
                    movable = true;
                    kind += moveCount;
                    moveCount++;
                    // attackGroup maps each launch point to its group, groupSize counts the points
                    // per group and groupStart keeps a group's first point; this relies on
                    // groupStart holding -1 for groups not yet seen. Parts of type 2, 6, 2 in that
                    // order become kinds 2, 3, 4 in groups 0, 1, 0, with groupSize[0] = 2 and
                    // groupStart 0 and 1.
                    UnitData.attackGroup[slot][moveSlot] = (byte) (slotIdx);
                    UnitData.groupSize[slot][slotIdx]++;
                    if(UnitData.groupStart[slot][slotIdx] == -1)
                    {
                        UnitData.groupStart[slot][slotIdx] = (byte) (moveSlot);
                        // The first point of a group also records the group's shot type from base
                        // stat 8 + 5 * group and adds the group to groupCount.
                        UnitData.groupProjectile[slot][slotIdx] = (byte) (UnitData.baseStat(slot, 8 +
                            slotIdx *
                            5));
                        UnitData.groupCount[slot]++;
                    }
                }
                // Pixel sizes and Y are shifted left by 15 into fixed point.
                width[kind][slot] = frames[frameIdx].getWidth() << 15;
                height[kind][slot] = frames[frameIdx].getHeight() << 15;
                offsetY[kind][slot] = frames[frameIdx].getY() << 15;
                boolean pairFlag;
                // pairFlag marks types 8 to 15 and bosses. Those types, and slots 3 and 6, keep
                // the part's own X; every other type is centred in a 48 px column.
                if((pairFlag = (slot >= 8 && slot <= 15) || UnitData.isBoss(slot)) ==
                    false && slot != 3 && slot != 6)
                {
                    // Subtraction binds before >>, so this is (1572864 - width) / 2. A 32 px part
                    // gives (1572864 - 1048576) >> 1 = 262144, an 8 px margin on each side of the
                    // column.
                    offsetX[kind][slot] = 1572864 -
                                          width[kind][slot] >>
                                          1;
                }
                else
                {
                    offsetX[kind][slot] = frames[frameIdx].getX() << 15;
                }
                if(movable && pairFlag)
                {
                    height[kind][slot] = 0;
                }
            }
        }
        // slotCount keeps how many launch points the slot has.
        UnitData.slotCount[slot] = (byte) (moveCount);
        // Slot 2 gets its body box copied into kinds 1 to 6, so all its boxes match kind 0.
        if(slot == 2)
        {
            for(int k = 1; k < 7; k++)
            {
                width[k][slot] = width[0][slot];
                height[k][slot] = height[0][slot];
                offsetX[k][slot] = offsetX[0][slot];
                offsetY[k][slot] = offsetY[0][slot];
            }
        }
    }

    /**
     * Загрузка анимаций и габаритов юнитов по шагу загрузки.
     */
    public static void load(int type)
    {
        // Step 0 allocates every table and shared animation and must run before any other step,
        // because they all write into these arrays. Marker points and anchors start at -9999 so
        // draw can tell a missing part from a real position.
        if(type == 0)
        {
            frameMap = new byte[18][39];
            for(int frame = 0; frame < 18; frame++)
            {
                for(int typeId = 0; typeId < 39; typeId++)
                {
                    frameMap[frame][typeId] = -1;
                }
            }
            boxX = new int[20];
            boxY = new int[20];
            boxW = new int[20];
            boxH = new int[20];
            offsetX = new int[7][39];
            offsetY = new int[7][39];
            width = new int[7][39];
            height = new int[7][39];
            centerX = new int[20][3];
            centerY = new int[20][3];
            anchorX = new int[8];
            anchorY = new int[8];
            reach = new int[12];
            // UnitData.init runs here, before any applyFrames call writes UnitData's group tables.
            UnitData.init();
            for(int slot = 0; slot < 20; slot++)
            {
                for(int point = 0; point < 3; point++)
                {
                    centerX[slot][point] = -9999;
                }
                if(slot < 8)
                {
                    anchorX[slot] = -9999;
                }
            }
            sprites = new Animation[39];
            overlays = new Animation[39];
            targetMarkers = new Animation[pairCount];
            targetMarkerPairs = new Animation[pairCount];
            // One single and one paired marker animation per damage tier.
            for(int k = 0; k < pairCount; k++)
            {
                targetMarkers[k] = new Animation(Loader.load(leftIds[k], false),
                    true);
                targetMarkerPairs[k] = new Animation(Loader.load(rightIds[k],
                    false), true);
            }
            shadow = new Animation(Loader.load(new int[]
                {
                262165, 196728
            }, false), true);
            levelBadge = new Animation(Loader.load(new int[]
                {
                262188, 262189, 262190, 262191
            }, false), false);
            countdownDigits = new Animation(Loader.load(262361, false), true);
            variantTypes = new boolean[39];
            // unlockCounts is allocated here and filled later by createPool.
            unlockCounts = new int[8];
        }
        else if(type == 1)
        {
            // Each later step loads one type's main and overlay animations from lists of resource
            // ids, fills that type's frameMap column, selects an animation and lets applyFrames
            // derive the type's boxes.
            sprites[8] = new Animation(Loader.load(new int[]
                {
                196721, 196723, 196725, 196717, 196719
            }, false), true);
            overlays[8] = new Animation(Loader.load(new int[]
                {
                196722, 196724, 196726, 196718, 196720
            }, false), true);
            // Type 8 uses animation 0 in state 0, 1 in state 3, 2 in state 4, 3 in both states 7
            // and 8, and 4 in state 6; states left at -1 have no animation.
            frameMap[0][8] = 0;
            frameMap[3][8] = 1;
            frameMap[4][8] = 2;
            frameMap[7][8] = 3;
            frameMap[8][8] = 3;
            frameMap[6][8] = 4;
            // applyFrames reads parts through getFrames, so the animation selected here decides
            // which parts define the boxes.
            sprites[8].setAnimation(0, -1, false);
            applyFrames(sprites[8], 8);
        }
        else if(type == 2)
        {
            // Type 9 has two asset sets; the second is used from the level in
            // UnitData.unlockLevels[1][0] onward.
            if(LevelMap.levelIndex < UnitData.unlockLevels[1][0])
            {
                sprites[9] = new Animation(Loader.load(new int[]
                    {
                    262144, 262146, 262148, 196717, 196729
                }, false), true);
                overlays[9] = new Animation(Loader.load(new int[]
                    {
                    262145, 262147, 262149, 196718, 196730
                }, false), true);
            }
            else
            {
                sprites[9] = new Animation(Loader.load(new int[]
                    {
                    262153, 262155, 262157, 196717, 262151
                }, false), true);
                overlays[9] = new Animation(Loader.load(new int[]
                    {
                    262154, 262156, 262158, 196718, 262152
                }, false), true);
            }
            frameMap[0][9] = 0;
            frameMap[3][9] = 1;
            frameMap[4][9] = 2;
            frameMap[7][9] = 3;
            frameMap[8][9] = 3;
            frameMap[6][9] = 4;
            sprites[9].setAnimation(0, -1, false);
            applyFrames(sprites[9], 9);
        }
        else if(type == 3)
        {
            sprites[10] = new Animation(Loader.load(new int[]
                {
                196658, 196662, 196664, 196660, 196717, 196656
            }, false), true);
            overlays[10] = new Animation(Loader.load(new int[]
                {
                196659, 196663, 196665, 196661, 196718, 196657
            }, false), true);
            frameMap[0][10] = 0;
            frameMap[3][10] = 1;
            frameMap[4][10] = 2;
            frameMap[5][10] = 3;
            frameMap[7][10] = 4;
            frameMap[8][10] = 4;
            frameMap[6][10] = 5;
            sprites[10].setAnimation(0, 0, false);
            applyFrames(sprites[10], 10);
        }
        else if(type == 4)
        {
            sprites[11] = new Animation(Loader.load(new int[]
                {
                262166, 262170, 262168, 262172, 262169, 262163
            }, false), true);
            overlays[11] = new Animation(Loader.load(new int[]
                {
                262167, 262171, 262167, 262171, 262167, 262164
            }, false), true);
            frameMap[0][11] = 0;
            // Type 11 uses animation 4 in state 3 and animation 1 in both states 4 and 6.
            frameMap[3][11] = 4;
            frameMap[4][11] = 1;
            frameMap[7][11] = 5;
            frameMap[8][11] = 5;
            frameMap[6][11] = 1;
            sprites[11].setAnimation(2, 0, false);
            applyFrames(sprites[11], 11);
        }
        else if(type == 5)
        {
            sprites[12] = new Animation(Loader.load(new int[]
                {
                196669, 196675, 196677, 196717, 196667, 196670, 196672
            }, false), true);
            overlays[12] = new Animation(Loader.load(new int[]
                {
                196674, 196676, 196678, 196718, 196668, 196671, 196673
            }, false), true);
            frameMap[0][12] = 0;
            frameMap[3][12] = 1;
            frameMap[4][12] = 2;
            frameMap[7][12] = 3;
            frameMap[8][12] = 3;
            frameMap[6][12] = 4;
            // Type 12 has separate animations in frameMap rows 1 and 2, which setState picks while
            // moveState is 1 or 2.
            frameMap[1][12] = 5;
            frameMap[2][12] = 6;
            sprites[12].setAnimation(0, -1, false);
            applyFrames(sprites[12], 12);
        }
        else if(type == 6)
        {
            sprites[13] = new Animation(Loader.load(new int[]
                {
                196707, 196710, 196712, 196714, 196717, 196701, 196703,
                196706, 196705, 196704, 196709
            }, false), true);
            overlays[13] = new Animation(Loader.load(new int[]
                {
                196708, 196711, 196713, 196715, 196718, 196702, -1, -1, -1,
                -1, 196709
            }, false), true);
            // Type 13 also gets animations 6 to 9 for the airdrop states 10 to 13.
            frameMap[0][13] = 0;
            frameMap[5][13] = 1;
            frameMap[3][13] = 2;
            frameMap[4][13] = 3;
            frameMap[7][13] = 4;
            frameMap[8][13] = 4;
            frameMap[6][13] = 5;
            frameMap[10][13] = 6;
            frameMap[11][13] = 7;
            frameMap[12][13] = 8;
            frameMap[13][13] = 9;
            sprites[13].setAnimation(0, -1, false);
            applyFrames(sprites[13], 13);
        }
        else if(type == 7)
        {
            sprites[14] = new Animation(Loader.load(new int[]
                {
                196679, 196687, 196684
            }, false), true);
            overlays[14] = new Animation(Loader.load(new int[]
                {
                196686, 196688, 196685
            }, false), true);
            frameMap[0][14] = 0;
            // Type 14 shares animation 0 between states 0 and 4.
            frameMap[4][14] = 0;
            frameMap[3][14] = 1;
            frameMap[7][14] = 2;
            frameMap[8][14] = 2;
            sprites[14].setAnimation(0, 0, false);
            applyFrames(sprites[14], 14);
        }
        else if(type == 8)
        {
            sprites[15] = new Animation(Loader.load(new int[]
                {
                196696, 196696, 196698, 196693
            }, false), true);
            overlays[15] = new Animation(Loader.load(new int[]
                {
                196697, 196697, 196697, 196694
            }, false), true);
            frameMap[0][15] = 0;
            frameMap[3][15] = 2;
            frameMap[4][15] = 1;
            frameMap[7][15] = 3;
            frameMap[8][15] = 3;
            frameMap[6][15] = 0;
            sprites[15].setAnimation(0, 0, false);
            applyFrames(sprites[15], 15);
        }
        else if(type == 9)
        {
            // Step 9 loads the boss of the current level. Every boss starts from the same state
            // map, and each case overrides parts of it.
            int slot = UnitData.bossTypeFor(LevelMap.levelIndex);
            frameMap[0][slot] = 0;
            frameMap[3][slot] = 5;
            frameMap[4][slot] = 3;
            frameMap[7][slot] = 4;
            frameMap[6][slot] = 3;
            frameMap[8][slot] = 4;
            switch(slot)
            {
                case 16:
                    sprites[slot] = new Animation(Loader.load(new int[]
                        {
                        131135, -1, -1, 131143, 131137, 131141, 131139
                    }, false), true);
                    overlays[slot] = new Animation(Loader.load(new int[]
                        {
                        131136, 131144, 131140, 131142, 131140
                    }, false), true);
                    // Row 17 holds the boss's final animation, which advance plays before state 9;
                    // -1 there (types 17 and 19) sends the boss straight to state 9.
                    frameMap[17][slot] = 6;
                    sprites[slot].setAnimation(5, 0, false);
                    break;
                case 17:
                    sprites[slot] = new Animation(Loader.load(new int[]
                        {
                        196622, -1, -1, -1, 196620, 196628, 196624, 196626
                    }, false), true);
                    overlays[slot] = new Animation(Loader.load(new int[]
                        {
                        196623, -1, 196621, 196629, 196625, 196627
                    }, false), true);
                    frameMap[4][slot] = 0;
                    frameMap[6][slot] = 0;
                    frameMap[17][slot] = -1;
                    sprites[slot].setAnimation(0, 0, false);
                    break;
                case 18:
                {
                    int frameCount;
                    // Type 18 also has side-hop animations in rows 1 and 2; its hop moves X by the
                    // per-frame deltas in stepTable.
                    sprites[slot] = new Animation(Loader.load(new int[]
                        {
                        131152, 196610, 196608, 196617, 131149, 196615,
                        196613, 196613, 131151
                    }, false), true);
                    overlays[slot] = new Animation(Loader.load(new int[]
                        {
                        196612, 196611, 196609, 196618, 131150, 196616,
                        196614, 196616
                    }, false), true);
                    frameMap[1][slot] = 1;
                    frameMap[2][slot] = 2;
                    frameMap[6][slot] = 0;
                    frameMap[17][slot] = 8;
                    // stepTable is measured on animation 2 and used for both hop directions,
                    // subtracted for a left hop and added for a right one.
                    sprites[slot].setAnimation(2, 0, false);
                    // шаг смещения по X между соседними кадрами
                    stepTable = new int[frameCount = sprites[slot].getFrameCount()];
                    for(int step = 1; step < frameCount; step++)
                    {
                        sprites[slot].setFrame(step);
                        Frame curFrame;
                        // Each delta is part 1's X in this frame minus its X in the previous
                        // frame, shifted into fixed point. A frame missing part 1 copies the
                        // previous delta, which is already in fixed point, so the continue skips
                        // the shift.
                        if((curFrame = sprites[slot].getPart(1)) != null)
                        {
                            stepTable[step] = curFrame.getX();
                        }
                        else
                        {
                            stepTable[step] = stepTable[step - 1];
                            continue;
                        }
                        sprites[slot].setFrame(step - 1);
                        Frame prevFrame;
                        if((prevFrame = sprites[slot].getPart(1)) != null)
                        {
                            stepTable[step] -= prevFrame.getX();
                        }
                        else
                        {
                            stepTable[step] = stepTable[step - 1];
                            continue;
                        }
                        stepTable[step] <<= 15;
                    }
                    // Frame 0 has no predecessor and moves nothing.
                    stepTable[0] = 0;
                    // Animation 0 is selected again, so applyFrames reads the idle animation's
                    // parts.
                    sprites[slot].setAnimation(0, 0, false);
                    break;
                }
                case 19:
                    sprites[slot] = new Animation(Loader.load(new int[]
                        {
                        196634, -1, -1, 196638, 196632, 196636
                    }, false), true);
                    overlays[slot] = new Animation(Loader.load(new int[]
                        {
                        196635, -1, -1, 196639, 196633, 196637
                    }, false), true);
                    frameMap[17][slot] = -1;
                    sprites[slot].setAnimation(0, 0, false);
                    break;
                default:
                    break;
            }
            // State 9 reuses the animation of row 17.
            frameMap[9][slot] = frameMap[17][slot];
            applyFrames(sprites[slot], slot);
        }
        else if(type == 12)
        {
            // Step 12 sets up type 0 by hand. Its boxes come straight from every part type other
            // than 4 and 5 and are centred in the column.
            sprites[0] = new Animation(Loader.load(new int[]
                {
                262332, 262322, 262324, 262326, 262328, 262330
            }, false), false);
            sprites[0].setAnimation(3, 0, false);
            variantTypes[0] = true;
            overlays[0] = new Animation(Loader.load(new int[]
                {
                262333, 262323, 262325, 262327, 262329, 262331
            }, false), false);
            // Type 0 uses animation 1 in state 0 and animation 0 in states 7 and 8.
            frameMap[0][0] = 1;
            frameMap[7][0] = 0;
            frameMap[8][0] = 0;
            Frame[] frames;
            int length2 = (frames = sprites[0].getFrames()).length;
            for(int frameIdx = 0; frameIdx < length2; frameIdx++)
            {
                int kind;
                if((kind = frames[frameIdx].getType()) == 4)
                {
                    anchorX[0] = frames[frameIdx].getX();
                    anchorY[0] = frames[frameIdx].getY();
                }
                else if(kind != 5)
                {
                    width[kind][0] = (frames[frameIdx].getWidth() << 15);
                    height[kind][0] = (frames[frameIdx].getHeight() << 15);
                    offsetX[kind][0] = (1572864 - width[kind][0] >> 1);
                    offsetY[kind][0] = (frames[frameIdx].getY() << 15);
                }
            }
            // Kind 2 shares the body's width and X offset but has a fixed height of 353894. The
            // widths are equal, so the centring term adds 0.
            width[2][0] = width[0][0];
            height[2][0] = 353894;
            offsetX[2][0] = (offsetX[0][0] + (width[0][0] - width[2][0] >> 1));
            offsetY[2][0] = (offsetY[0][0]);
        }
        else if(type == 13)
        {
            sprites[5] = new Animation(Loader.load(new int[]
                {
                262259, 262263, 262260
            }, false), false);
            overlays[5] = new Animation(Loader.load(new int[]
                {
                262262, 262264, 262261
            }, false), false);
            frameMap[0][5] = 0;
            frameMap[3][5] = 1;
            frameMap[7][5] = 2;
            frameMap[8][5] = 2;
            sprites[5].setAnimation(1, 0, false);
            applyFrames(sprites[5], 5);
        }
        else if(type == 14)
        {
            sprites[1] = new Animation(Loader.load(new int[]
                {
                262272, 262281, 262278
            }, false), false);
            overlays[1] = new Animation(Loader.load(new int[]
                {
                262280, 262282, 262279
            }, false), false);
            frameMap[0][1] = 0;
            frameMap[3][1] = 1;
            frameMap[7][1] = 2;
            frameMap[8][1] = 2;
            sprites[1].setAnimation(1, 0, false);
            applyFrames(sprites[1], 1);
        }
        else if(type == 15)
        {
            // Type 2 plays animation 5 in every state except 7, which uses animation 0. It is a
            // variant type, so its index is shifted by level, and setState(7) sets it to level.
            for(int frame = 0; frame < 18; frame++)
            {
                frameMap[frame][2] = 5;
            }
            sprites[2] = new Animation(Loader.load(new int[]
                {
                262284, 262287, 262290, 262293, 262296, 262283, 262286,
                262289, 262292, 262295
            }, false), false);
            overlays[2] = new Animation(Loader.load(new int[]
                {
                262285, 262288, 262291, 262294, 262297, -1, -1, -1, -1, -1
            }, false), false);
            sprites[2].setAnimation(5, 0, false);
            variantTypes[2] = true;
            frameMap[7][2] = 0;
            sprites[2].setAnimation(5, 0, false);
            applyFrames(sprites[2], 2);
        }
        else if(type == 16)
        {
            sprites[3] = new Animation(Loader.load(new int[]
                {
                262310, 262320, 262317
            }, false), false);
            overlays[3] = new Animation(Loader.load(new int[]
                {
                262319, 262321, 262318
            }, false), false);
            frameMap[0][3] = 0;
            frameMap[3][3] = 1;
            frameMap[7][3] = 2;
            frameMap[8][3] = 2;
            sprites[3].setAnimation(1, 0, false);
            applyFrames(sprites[3], 3);
        }
        else if(type == 19)
        {
            sprites[4] = new Animation(Loader.load(new int[]
                {
                262298, 262308, 262305
            }, false), false);
            overlays[4] = new Animation(Loader.load(new int[]
                {
                262307, 262309, 262306
            }, false), false);
            frameMap[0][4] = 0;
            frameMap[3][4] = 1;
            frameMap[7][4] = 2;
            frameMap[8][4] = 2;
            sprites[4].setAnimation(0, 0, false);
            applyFrames(sprites[4], 4);
        }
        else if(type == 20)
        {
            // Type 6 has a single animation, used in state 0.
            sprites[6] = new Animation(Loader.load(262230, false), false);
            overlays[6] = new Animation(Loader.load(262231, false), false);
            frameMap[0][6] = 0;
            sprites[6].setAnimation(0, 0, false);
            applyFrames(sprites[6], 6);
        }
        else if(type == 21)
        {
            sprites[7] = new Animation(Loader.load(new int[]
                {
                262253, 262256, 262254
            }, false), false);
            overlays[7] = new Animation(Loader.load(new int[]
                {
                262258, 262257, 262255
            }, false), false);
            frameMap[0][7] = 0;
            frameMap[3][7] = 1;
            frameMap[7][7] = 2;
            frameMap[8][7] = 2;
            sprites[7].setAnimation(0, 0, false);
            applyFrames(sprites[7], 7);
        }
        else if(type == 22)
        {
            sprites[22] = new Animation(Loader.load(new int[]
                {
                262265, 262266, 262267, 262268, 262269, 262270
            }, false), false);
            overlays[22] = new Animation(Loader.load(new int[]
                {
                -1, 262271, 262271, 262271, 262271
            }, false), false);
            variantTypes[22] = true;
            sprites[22].setAnimation(1, 0, false);
            Frame frame;
            // getPart reads from the animation just selected. If part 0 is absent, the boxes of
            // type 22 stay at their earlier values.
            if((frame = sprites[22].getPart(0)) != null)
            {
                for(int kind = 0; kind < 7; kind++)
                {
                    width[kind][22] = (frame.getWidth() << 15);
                    height[kind][22] = (frame.getHeight() << 15);
                    offsetX[kind][22] = (1572864 - width[kind][22] >> 1);
                    offsetY[kind][22] = (frame.getY() << 15);
                }
            }
            // State 7 uses animation 0 and every other state animation 1; the same map recurs for
            // types 21, 23, 24, 26, 27, 28 and 30.
            for(int frameI = 0; frameI < 18; frameI++)
            {
                frameMap[frameI][22] = (frameI == 7) ? (byte) 0 : (byte) 1;
            }
        }
        else if(type == 23)
        {
            sprites[21] = new Animation(Loader.load(new int[]
                {
                262311, 262312, 262313, 262314, 262315, 262316
            }, false), false);
            variantTypes[21] = true;
            sprites[21].setAnimation(1, 0, false);
            for(int frameI = 0; frameI < 18; frameI++)
            {
                frameMap[frameI][21] = (frameI == 7) ? (byte) 0 : (byte) 1;
            }
            Frame frame;
            // Type 21's part-0 box fills all seven kinds with X offset 0 instead of being centred;
            // draw shifts it by half its width.
            if((frame = sprites[21].getPart(0)) != null)
            {
                for(int kind = 0; kind < 7; kind++)
                {
                    width[kind][21] = (frame.getWidth() << 15);
                    height[kind][21] = (frame.getHeight() << 15);
                    offsetX[kind][21] = 0;
                    offsetY[kind][21] = (frame.getY() << 15);
                }
            }
        }
        else if(type == 25)
        {
            sprites[25] = new Animation(Loader.load(new int[]
                {
                262299, 262300, 262301, 262302, 262303, 262304
            }, false), false);
            variantTypes[25] = true;
            sprites[25].setAnimation(1, 0, false);
            Frame frame = sprites[25].getPart(0);
            // Type 25 has zero height in every kind. Its kind 0 is shifted left by half of type
            // 4's kind-2 width, so step 19 must have run before this step for that shift to be
            // nonzero.
            for(int kind = 0; kind < 7; kind++)
            {
                if(kind == 0)
                {
                    width[kind][25] = (frame.getWidth() << 15);
                    height[kind][25] = 0;
                    offsetX[kind][25] = -(width[2][4] >> 1);
                }
                else
                {
                    width[kind][25] = (width[0][25]);
                    height[kind][25] = 0;
                    offsetX[kind][25] = 0;
                }
                offsetY[kind][25] = 0;
            }
            for(int frameI = 0; frameI < 18; frameI++)
            {
                frameMap[frameI][25] = 0;
            }
        }
        else if(type == 26)
        {
            sprites[23] = new Animation(Loader.load(new int[]
                {
                196653, 196654
            }, false), false);
            overlays[23] = new Animation(Loader.load(new int[]
                {
                -1, 196655
            }, false), false);
            sprites[23].setAnimation(1, 0, false);
            for(int frameI = 0; frameI < 18; frameI++)
            {
                frameMap[frameI][23] = (frameI == 7) ? (byte) 0 : (byte) 1;
            }
            Frame frame;
            // Types 23, 24, 26, 27, 28 and 30 take their box from part 2 and keep the part's own X
            // and Y in every kind.
            if((frame = sprites[23].getPart(2)) != null)
            {
                for(int kind = 0; kind < 7; kind++)
                {
                    width[kind][23] = (frame.getWidth() << 15);
                    height[kind][23] = (frame.getHeight() << 15);
                    offsetX[kind][23] = (frame.getX() << 15);
                    offsetY[kind][23] = (frame.getY() << 15);
                }
            }
        }
        else if(type == 28)
        {
            sprites[24] = new Animation(Loader.load(new int[]
                {
                262160, 262161
            }, false), false);
            overlays[24] = new Animation(Loader.load(new int[]
                {
                -1, 262162
            }, false), false);
            sprites[24].setAnimation(1, 0, false);
            for(int frameI = 0; frameI < 18; frameI++)
            {
                frameMap[frameI][24] = (frameI == 7) ? (byte) 0 : (byte) 1;
            }
            Frame frame;
            if((frame = sprites[24].getPart(2)) != null)
            {
                for(int kind = 0; kind < 7; kind++)
                {
                    width[kind][24] = (frame.getWidth() << 15);
                    height[kind][24] = (frame.getHeight() << 15);
                    offsetX[kind][24] = (frame.getX() << 15);
                    offsetY[kind][24] = (frame.getY() << 15);
                }
            }
        }
        else if(type == 30)
        {
            sprites[26] = new Animation(Loader.load(new int[]
                {
                196699, 196700
            }, false), false);
            sprites[26].setAnimation(1, 0, false);
            for(int frameI = 0; frameI < 18; frameI++)
            {
                frameMap[frameI][26] = (frameI == 7) ? (byte) 0 : (byte) 1;
            }
            Frame frame;
            if((frame = sprites[26].getPart(2)) != null)
            {
                for(int kind = 0; kind < 7; kind++)
                {
                    width[kind][26] = (frame.getWidth() << 15);
                    height[kind][26] = (frame.getHeight() << 15);
                    offsetX[kind][26] = (frame.getX() << 15);
                    offsetY[kind][26] = (frame.getY() << 15);
                }
            }
        }
        else if(type == 31)
        {
            sprites[27] = new Animation(Loader.load(new int[]
                {
                196681, 196682
            }, false), false);
            overlays[27] = new Animation(Loader.load(new int[]
                {
                -1, 196683
            }, false), false);
            sprites[27].setAnimation(1, 0, false);
            for(int frameI = 0; frameI < 18; frameI++)
            {
                frameMap[frameI][27] = (frameI == 7) ? (byte) 0 : (byte) 1;
            }
            Frame frame;
            if((frame = sprites[27].getPart(2)) != null)
            {
                for(int kind = 0; kind < 7; kind++)
                {
                    width[kind][27] = (frame.getWidth() << 15);
                    height[kind][27] = (frame.getHeight() << 15);
                    offsetX[kind][27] = (frame.getX() << 15);
                    offsetY[kind][27] = (frame.getY() << 15);
                }
            }
        }
        else if(type == 33)
        {
            sprites[28] = new Animation(Loader.load(new int[]
                {
                196690, 196691
            }, false), false);
            overlays[28] = new Animation(Loader.load(new int[]
                {
                -1, 196692
            }, false), false);
            sprites[28].setAnimation(1, 0, false);
            for(int frameI = 0; frameI < 18; frameI++)
            {
                frameMap[frameI][28] = (frameI == 7) ? (byte) 0 : (byte) 1;
            }
            Frame frame;
            if((frame = sprites[28].getPart(2)) != null)
            {
                for(int kind = 0; kind < 7; kind++)
                {
                    width[kind][28] = (frame.getWidth() << 15);
                    height[kind][28] = (frame.getHeight() << 15);
                    offsetX[kind][28] = (frame.getX() << 15);
                    offsetY[kind][28] = (frame.getY() << 15);
                }
            }
        }
        else if(type == 34)
        {
            // Types 34 and 35 only animate in state 7; every other state maps to -1.
            sprites[34] = new Animation(Loader.load(131132, false), false);
            for(int frameI = 0; frameI < 18; frameI++)
            {
                frameMap[frameI][34] = (byte) (frameI == 7 ? 0 : -1);
            }
        }
        else if(type == 35)
        {
            sprites[35] = new Animation(Loader.load(new int[]
                {
                131132, 262232, 262233, 262234, 262235, 262236
            }, false), false);
            for(int frameI = 0; frameI < 18; frameI++)
            {
                frameMap[frameI][35] = (byte) (frameI == 7 ? 0 : -1);
            }
        }
        else if(type == 36)
        {
            sprites[31] = new Animation(Loader.load(new int[]
                {
                262273, 262274, 262275, 262276, 262277
            }, false), false);
            sprites[31].setAnimation(0, 0, false);
            variantTypes[31] = true;
            // Types 31 and 37 keep their full height only in kind 0. Kinds 1 to 6 have height 0
            // and Y offset 0, and draw stretches these types to stats[11] pixels instead.
            Frame frame = sprites[31].getPart(0);
            for(int kind = 0; kind < 7; kind++)
            {
                width[kind][31] = (frame.getWidth() << 15);
                offsetX[kind][31] = 1572864 - width[kind][31] >> 1;
                if(kind == 0)
                {
                    height[kind][31] = (frame.getHeight() << 15);
                }
                else
                {
                    height[kind][31] = 0;
                }
                offsetY[kind][31] = 0;
            }
            sprites[37] = new Animation(Loader.load(131148, false), false);
            Frame frame2 = sprites[37].getPart(0);
            for(int kind = 0; kind < 7; kind++)
            {
                width[kind][37] = (frame2.getWidth() << 15);
                offsetX[kind][37] = 1572864 - width[kind][37] >> 1;
                if(kind == 0)
                {
                    height[kind][37] = (frame2.getHeight() << 15);
                }
                else
                {
                    height[kind][37] = 0;
                }
                offsetY[kind][37] = 0;
            }
            for(int frameI = 0; frameI < 18; frameI++)
            {
                frameMap[frameI][37] = 0;
            }
            // Type 20 gets a square box of 314572 in every kind, placed so its centre sits 18 px
            // (589824) below worldY.
            for(int kind = 0; kind < 7; kind++)
            {
                width[kind][20] = 314572;
                height[kind][20] = width[kind][20];
                offsetX[kind][20] = 0;
                offsetY[kind][20] = 589824 - height[kind][20] / 2;
            }
            // These types have no animation to measure, so their boxes are set here; obtain copies
            // width[1] and height[1] into stats[10] and stats[11] as defaults. Type 32 is 36 px
            // square, type 33 is 36 by 108 px, types 34 and 35 are 48 px wide, and type 38's body
            // spans tileWidth columns by one row.
            int baseY = 1179648;
            width[1][32] = 1179648;
            height[1][32] = 1179648;
            // baseY equals type 32's 36 px width, so its X offset is 0.
            offsetX[1][32] = baseY - width[1][32] >> 1;
            offsetY[1][32] = 0;
            width[1][33] = 1179648;
            height[1][33] = 3538944;
            offsetX[1][33] = 0;
            offsetY[1][33] = 0;
            width[1][34] = 1572864;
            width[1][35] = 1572864;
            height[1][35] = 1179648;
            width[0][38] = LevelMap.tileWidth * 1572864;
            height[0][38] = 1179648;
        }
        else if(type == 37)
        {
            sprites[29] = new Animation(Loader.load(new int[]
                {
                131145, 131146
            }, false), false);
            sprites[29].setAnimation(1, 0, false);
            Frame frame = sprites[29].getPart(0);
            for(int kind = 0; kind < 7; kind++)
            {
                if(kind == 0)
                {
                    width[kind][29] = (frame.getWidth() << 15);
                    height[kind][29] = 0;
                    // Type 29 uses the same layout as type 25 and also reads type 4's kind-2
                    // width.
                    offsetX[kind][29] = -(width[2][4] >> 1);
                }
                else
                {
                    width[kind][29] = (width[0][29]);
                    height[kind][29] = 0;
                    offsetX[kind][29] = 0;
                }
                offsetY[kind][29] = 0;
            }
            for(int frameI = 0; frameI < 18; frameI++)
            {
                frameMap[frameI][29] = 1;
            }
        }
        else if(type == 38)
        {
            sprites[30] = new Animation(Loader.load(new int[]
                {
                196630, 196631
            }, false), false);
            sprites[30].setAnimation(1, 0, false);
            for(int frameI = 0; frameI < 18; frameI++)
            {
                frameMap[frameI][30] = (frameI == 7) ? (byte) 0 : (byte) 1;
            }
            Frame frame;
            if((frame = sprites[30].getPart(2)) != null)
            {
                for(int kind = 0; kind < 7; kind++)
                {
                    width[kind][30] = (frame.getWidth() << 15);
                    height[kind][30] = (frame.getHeight() << 15);
                    offsetX[kind][30] = (frame.getX() << 15);
                    offsetY[kind][30] = (frame.getY() << 15);
                }
            }
        }
    }

    /**
     * Releases every animation and drops all tables. The shared animations are released without
     * null checks, so load step 0 must have run; sprites and overlays entries of types never
     * loaded are skipped.
     */
    public static void unload()
    {
        frameMap = null;
        for(int i = 0; i < pairCount; i++)
        {
            targetMarkers[i].release();
            targetMarkerPairs[i].release();
        }
        targetMarkers = null;
        targetMarkerPairs = null;
        shadow.release();
        shadow = null;
        levelBadge.release();
        levelBadge = null;
        anchorX = null;
        anchorY = null;
        countdownDigits.release();
        countdownDigits = null;
        for(int i = 0; i < 39; i++)
        {
            if(sprites[i] != null)
            {
                sprites[i].release();
            }
            if(overlays[i] != null)
            {
                overlays[i].release();
            }
        }
        sprites = null;
        overlays = null;
        offsetX = null;
        offsetY = null;
        width = null;
        height = null;
        boxX = null;
        boxY = null;
        boxW = null;
        boxH = null;
        centerX = null;
        centerY = null;
        reach = null;
        UnitData.release();
        variantTypes = null;
        unlockCounts = null;
        stepTable = null;
    }

    /**
     * Builds the pool and computes the per-type levels for the current LevelMap.levelIndex, then
     * chains the free list. It needs load step 0 to have run for unlockCounts.
     */
    public static void createPool()
    {
        pool = new Unit[150];
        for(int i = 0; i < 150; i++)
        {
            pool[i] = new Unit(i);
        }
        for(int i = 0; i < 8; i++)
        {
            int length = UnitData.unlockLevels[i].length;
            int idx;
            // Counts the unlock levels below the current level and adds one if the next entry
            // equals it, which for an ascending list counts the entries at or below the level.
            // With unlock levels 3, 7 and 12, level 7 gives 2, level 8 gives 2 and level 2 gives
            // 0.
            for(idx = 0; idx < length && UnitData.unlockLevels[i][idx] < LevelMap.levelIndex; idx++)
            {
            }
            if(idx < length && UnitData.unlockLevels[i][idx] == LevelMap.levelIndex)
            {
                unlockCounts[i] = idx + 1;
            }
            else
            {
                unlockCounts[i] = idx;
            }
        }
        resetPool();
    }

    /**
     * Drops the pool and the free list and resets the spawner, so player no longer points into the
     * dropped pool.
     */
    public static void destroyPool()
    {
        pool = null;
        freeList = null;
        resetSpawner();
    }

    /**
     * Puts every unit back on the free list in index order, so obtain hands out pool[0] first, and
     * resets the spawner.
     */
    public static void resetPool()
    {
        for(int i = 0; i < 150; i++)
        {
            if(i == 149)
            {
                pool[i].nextFree = null;
            }
            else
            {
                pool[i].nextFree = pool[i + 1];
            }
            pool[i].clearState();
        }
        freeList = pool[0];
        loaded = false;
        resetSpawner();
    }

    /**
     * Takes the head of the free list and prepares it as a unit of typeId and team at pixel
     * position px, py. When the list is empty it returns null and changes nothing; otherwise the
     * unit is added to SpriteGroups before it is returned.
     */
    public static Unit obtain(int typeId, int team, int px, int py)
    {
        Unit unit = null;
        if(freeList != null)
        {
            freeList = (unit = freeList).nextFree;
            unit.nextFree = null;
            unit.inPool = false;
            int y = py;
            int x = px;
            int t = team;
            int type = typeId;
            Unit spawned = unit;
            unit.active = true;
            // Every new unit gets 750 ms of shieldTime.
            spawned.shieldTime = 750;
            // Every unit on the free list has passed clearState, so level is 0 and this reset
            // runs. It zeroes stats and the first seven timers, and seeds stats[10] and stats[11]
            // with the type's kind-1 box size.
            if(spawned.level == 0)
            {
                for(int k = 0; k < 22; k++)
                {
                    spawned.stats[k] = 0;
                    if(k < 7)
                    {
                        spawned.timers[k] = 0;
                    }
                    else if(k == 10)
                    {
                        spawned.stats[k] = (width[1][type]);
                    }
                    else if(k == 11)
                    {
                        spawned.stats[k] = (height[1][type]);
                    }
                }
            }
            spawned.typeId = type;
            spawned.team = t;
            // Types above 30 keep the zeroed stats.
            if(type <= 30)
            {
                if(t == 2)
                {
                    // Team 2 gets the type's level-0 entries first, then its level from Dice; the
                    // call below adds that level's entries.
                    spawned.applyStats(UnitData.statsFor(type, 0));
                    spawned.level = Dice.levelOf(spawned.typeId);
                }
                else if(spawned.typeId >= 8 && spawned.typeId <= 15)
                {
                    // Other teams with types 8 to 15 take their level from unlockCounts. The
                    // level-0 entries are applied first only when that level is above 0, so the
                    // percent rule in applyStats scales them.
                    spawned.level = unlockCounts[spawned.typeId - 8];
                    if(spawned.level > 0)
                    {
                        spawned.applyStats(UnitData.statsFor(type, 0));
                    }
                }
                // At level 0 this sets the base values; at a higher level it adds percentages to
                // values already set.
                spawned.applyStats(UnitData.statsFor(type, spawned.level));
            }
            if(t == 4)
            {
                spawned.level = Dice.levelOf(spawned.typeId);
            }
            // timers[1] starts at -1, so the firing check in advance (timers[1] >= 0) stays off
            // until something sets it.
            spawned.timers[1] = -1;
            spawned.hasTarget = false;
            spawned.moveState = 0;
            spawned.liftVelocity = 0;
            spawned.liftSpeed = 0;
            // mount is cleared after placing, so the loop below starts with no child.
            UnitData.place(spawned, x, y);
            spawned.mount = null;
            if(spawned.team == 0 || spawned.team == 1
                    || spawned.team == 2)
            {
                // Walks the groups from last to first. For each group whose shot type is attached,
                // any earlier child is removed and recycled before a new one spawns, so the child
                // of the lowest such group is the one kept. Each spawn is followed by setState(0)
                // and a 1000 ms first reload.
                for(int k = UnitData.groupTotal(spawned.typeId) - 1; k > -1; k--)
                {
                    if(UnitData.isAttached(spawned.stats[8 + k * 5]))
                    {
                        if(spawned.mount != null)
                        {
                            SpriteGroups.removeFromGroup(spawned.mount);
                            recycle(spawned.mount);
                            spawned.mount = null;
                        }
                        spawned.mount = spawned.spawnMount(UnitData.groupStart[spawned.typeId][k]);
                        spawned.setState(0);
                        spawned.timers[3] = 1000;
                    }
                }
            }
            else
            {
                // Units on the other teams start 1 px (32768) above the ground.
                spawned.lift = 32768;
            }
            // Attached types start unengaged; draw hides them until their owner uses them.
            spawned.engaged = !UnitData.isAttached(spawned.typeId);
            spawned.flashTimer = 0;
            spawned.depthKey = -1;
            spawned.countdown = -1;
            SpriteGroups.addToGroup(unit);
        }
        return unit;
    }

    /**
     * Returns a unit to the free list; callers remove it from SpriteGroups first. A null unit is
     * ignored.
     */
    public static void recycle(Unit unit)
    {
        if(unit == null)
        {
            return;
        }
        // Recycling any type 6 unit clears player, which stops update.
        if(unit.typeId == 6)
        {
            player = null;
        }
        // The inPool check keeps a second recycle of the same unit from pushing it again.
        if(!unit.inPool)
        {
            unit.clearState();
            unit.nextFree = freeList;
            freeList = unit;
        }
    }

    /**
     * Returns {position, size} in fixed point for box kind slot, along X for axis 0 and along Y
     * for any other axis, using the unit's size overrides.
     */
    private static int[] axisSpan(int axis, Unit unit, int slot)
    {
        int[] span = new int[2];
        if(axis == 0)
        {
            int pos = unit.getBoxX(slot);
            int size = width[slot][unit.typeId];
            // The kind-1 width comes from stats[10], centred within the table width. A 48 px table
            // box with a stats[10] of 24 px starts 12 px further right.
            if(slot == 1)
            {
                size = unit.stats[10];
                pos += width[1][unit.typeId] - size >> 1;
            }
            span[0] = pos;
            span[1] = size;
        }
        else
        {
            int pos = unit.getScreenPos(slot);
            int size = height[slot][unit.typeId];
            // Launch points 2 to 5 take their height from their group's stats[9 + 5g]. While
            // stats[2] is 0 or less they are bottom-aligned in the table box.
            if(slot >= 2 && slot <= 5)
            {
                int idx = UnitData.groupOf(unit.typeId, slot - 2) * 5;
                size = unit.stats[idx + 9];
                if(unit.stats[2] <= 0)
                {
                    pos += height[slot][unit.typeId] - size;
                }
            }
            else if(slot == 1)
            {
                // The kind-1 height comes from stats[11]. For types that are not attached, it is
                // centred vertically while stats[2] is 0 or less.
                size = unit.stats[11];
                if(!UnitData.isAttached(unit.typeId) && unit.stats[2] <= 0)
                {
                    pos += height[1][unit.typeId] - size >> 1;
                }
            }
            span[0] = pos;
            span[1] = size;
        }
        return span;
    }

    // проверка всегда идёт по оси X, независимо от axis
    private static boolean overlapsOnAxis(int axis, Unit a, Unit b, int slot)
    {
        int[] spanA = axisSpan(0, a, slot);
        int[] spanB = axisSpan(0, b, slot);
        int posA = spanA[0];
        int sizeA = spanA[1];
        int posB = spanB[0];
        int sizeB = spanB[1];
        // Edges count, so spans that only touch still overlap.
        if(posB + sizeB >= posA && posB <= posA + sizeA)
        {
            return true;
        }
        return false;
    }

    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2,
            int y2, int w2, int h2)
    {
        // Inclusive on every edge, so two boxes that share only a border collide; the two
        // rectangles can be given in either order.
        if(y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1)
        {
            return true;
        }
        return false;
    }

    /**
     * Tests the same box kind on both units.
     */
    public static boolean intersects(Unit a, Unit b, int slot)
    {
        return collidesAt(a, slot, b, slot);
    }

    /**
     * Builds each unit's X and Y spans for its own box kind and tests them with rectsOverlap. Kind
     * 0 is used for body contact, kind 1 for hit boxes and kinds 2 and up for launch points.
     */
    private static boolean collidesAt(Unit a, int slotA, Unit b, int slotB)
    {
        int[] spanAX = axisSpan(0, a, slotA);
        int[] spanAY = axisSpan(1, a, slotA);
        int[] spanBX = axisSpan(0, b, slotB);
        int[] spanBY = axisSpan(1, b, slotB);
        return rectsOverlap(spanAX[0], spanAY[0], spanAX[1], spanAY[1], spanBX[0],
                        spanBY[0], spanBX[1], spanBY[1]);
    }

    /**
     * Drives the shared badge, marker and countdown animations from one clock, so every unit shows
     * them in step.
     */
    public static void setSharedTime(int time)
    {
        levelBadge.setTime(time);
        for(int i = 0; i < pairCount; i++)
        {
            targetMarkers[i].setTime(time);
            targetMarkerPairs[i].setTime(time);
        }
        countdownDigits.setTime(time);
    }

    /**
     * Allocates the per-unit arrays once; obtain and clearState reuse them.
     */
    private Unit(int poolIndex)
    {
        this.poolIndex = poolIndex;
        flags = new boolean[7];
        stats = new int[22];
        timers = new int[7];
        triggers = new byte[2];
        remaining = new int[4];
        candidates = new int[4];
        clearState();
    }

    /**
     * Resets only level, active, inPool and bonusTaken. Other fields keep their values until
     * obtain or setState overwrite them.
     */
    private void clearState()
    {
        level = 0;
        active = false;
        inPool = true;
        bonusTaken = false;
    }

    /**
     * Moves the unit into newState. The first switch undoes the effects of the state being left;
     * the second sets up the new one: animation index, stateTime, movement and, in some states,
     * events, removal or boss decisions. It also runs when newState equals the current state,
     * which callers use to refresh the animation.
     */
    public final void setState(int newState)
    {
        // A unit that is already finished is never sent to state 7 again, so its ending is not
        // restarted.
        if(newState == 7 && !isActive())
        {
            return;
        }
        int typeLimit = UnitData.launcherCount(typeId);
        int next = newState;
        int limit = typeLimit;
        Unit self = this;
        switch(state)
        {
            case 3:
                // Leaving state 3 refills the burst of every fireMode 1 group, so the next attack
                // starts a full burst.
                if(next != 3 && self.typeId < 20)
                {
                    for(int k = UnitData.groupTotal(self.typeId) - 1; k > -1; k--)
                    {
                        byte slotByte;
                        if((slotByte = UnitData.groupStart[self.typeId][k]) > -1 &&
                                UnitData.fireMode(self.typeId, slotByte) == 1)
                        {
                            self.remaining[k] = UnitData.burstSize(self.typeId, k);
                        }
                    }
                }
                break;

            case 5:
                // Leaving state 5 re-enables the launch points disabled on entry.
                for(int k = 0; k < limit; k++)
                {
                    self.flags[k + 2] = true;
                }
                break;

            case 13:
                // Leaving state 13 ends the airdrop: lift motion stops, current speed returns to
                // base, pushed is set and every switch is turned on.
                self.liftSpeed = 0;
                self.liftVelocity = 0;
                self.timers[2] = self.stats[2];
                self.pushed = true;
                for(int k = 0; k < 7; k++)
                {
                    self.flags[k] = true;
                }
                break;

            default:
                break;
        }
        int oldState = state;
        state = newState;
        // Types that move while attacking keep their target in states 0 and 3, idle movers only in
        // state 0; other types keep hasTarget unchanged.
        if(UnitData.movesWhileAttacking(typeId))
        {
            hasTarget = (state == 0 || state == 3);
        }
        else if(UnitData.movesWhileIdle(typeId))
        {
            hasTarget = (state == 0);
        }
        // Without a target, an unfinished side step is cancelled.
        if(!hasTarget && speedSet != defaultSpeedSet)
        {
            speedSet = defaultSpeedSet;
            moveState = 0;
        }
        // In attack mode 2, launch points are enabled only during state 3.
        if(triggers[0] == 2)
        {
            for(int k = 0; k < typeLimit; k++)
            {
                flags[k + 2] = (state == 3);
            }
        }
        switch(state)
        {
            case 0:
            {
                int frameKey = state;
                // Non-boss units in a side step use the left or right walking row of frameMap.
                if(!UnitData.isBoss(typeId) && speedSet != defaultSpeedSet)
                {
                    if(moveState == 1)
                    {
                        frameKey = 1;
                    }
                    else if(moveState == 2)
                    {
                        frameKey = 2;
                    }
                }
                animFrame = frameMap[frameKey][typeId];
                if(variantTypes[typeId])
                {
                    animFrame += level;
                }
                // The unit walks only if its base speed is nonzero.
                moving = stats[2] != 0;
                // An aggro boss decides its next move each time it comes back to state 0 from
                // another state. It first gets a cooldown of 4000 ms plus Gfx.random(4000), then,
                // if not already moving, it may hop left or right.
                if(UnitData.isBoss(typeId) && oldState != 0 && aggro)
                {
                    cooldown = 4000 + Gfx.random(4000);
                    if(moveState == 0)
                    {
                        // A boss whose body bottom has reached row rowCount - 5 leaves its cycle.
                        int limitY = GameField.cellsToPixelsY(LevelMap.rowCount - 3 - 2) << 15;
                        int top;
                        if((top = getScreenPos(0)) + height[0][typeId] >= limitY)
                        {
                            aggro = false;
                            break;
                        }
                        // Column of the body centre; a hop toward a side needs that column inside
                        // LevelMap.offsetX to endX.
                        int column = SpriteGroups.colOf(getBoxX(0) + (width[0][typeId] >> 1));
                        boolean canLeft = column > LevelMap.offsetX;
                        boolean canRight = column < LevelMap.endX;
                        int zoneY = GameField.cellsToPixelsY(6) << 15;
                        int[] bands = new int[2];
                        int[] hpLimits = new int[2];
                        // Two depth bands starting at rows 6 and 8, with health limits of 60 and
                        // 20 percent of maximum; with 1000 maximum health these are 600 and 200.
                        for(int band = 0; band < 2; band++)
                        {
                            bands[band] = GameField.cellsToPixelsY(6 + (band << 1)) << 15;
                            hpLimits[band] = stats[0] * (100 - (band + 1) * 40) / 100;
                        }
                        int bottom;
                        if((bottom = top + height[0][typeId]) >= zoneY)
                        {
                            int band;
                            // band ends at 1 once the body bottom is below row 8, otherwise at 0.
                            for(band = 0; band < 1 && bottom > bands[band + 1]; band++)
                            {
                            }
                            // Entering a deeper band resets the hop allowance; each later decision
                            // in the same band uses one up. With tierTimer at 1, the entering
                            // decision and the next one may hop, and the one after that finds -1.
                            if(band > this.tier)
                            {
                                this.tier = band;
                                tierTimer = 1 + Gfx.random(3);
                            }
                            else
                            {
                                tierTimer--;
                            }
                            // A hop also needs current health at or above the band's limit.
                            if(band != 2 && timers[0] >= hpLimits[band] && tierTimer >= 0)
                            {
                                int dir;
                                // A random side is chosen and switched to the other side when the
                                // chosen one is at the edge.
                                if((dir = Gfx.random(100) < 50 ? 1 : 2) == 1 && !canLeft)
                                {
                                    dir = 2;
                                }
                                else if(dir == 2 && !canRight)
                                {
                                    dir = 1;
                                }
                                boolean belowZone = top > zoneY;
                                // Type 18 hops two columns, other bosses one.
                                int stride = typeId == 18 ? 2 : 1;
                                if(dir == 3 && belowZone)
                                {
                                    moveState = 3;
                                    targetPos = worldY - 1179648;
                                    speedSet = UnitData.upDirection;
                                }
                                else if(dir == 1 && canLeft)
                                {
                                    targetPos = worldX - stride * 1572864;
                                    speedSet = UnitData.hopLeftDirection;
                                    moveState = 1;
                                }
                                else if(dir == 2 && canRight)
                                {
                                    targetPos = worldX + stride * 1572864;
                                    // A right hop is clamped so the body stays left of the column
                                    // after endX.
                                    int edge = GameField.cellsToPixelsX(LevelMap.endX + 1) << 15;
                                    if(targetPos >= edge)
                                    {
                                        targetPos = edge - width[0][typeId];
                                    }
                                    speedSet = UnitData.hopRightDirection;
                                    moveState = 2;
                                }
                                // Type 18 plays its hop animation without velocity. advance moves
                                // it by stepTable, and setState(4) snaps it to targetPos and sets
                                // aggro again.
                                if(typeId == 18)
                                {
                                    int key = -1;
                                    if(moveState == 1)
                                    {
                                        key = 1;
                                    }
                                    else if(moveState == 2)
                                    {
                                        key = 2;
                                    }
                                    if(key != -1)
                                    {
                                        animFrame = frameMap[key][typeId];
                                        stateTime = 0;
                                        moving = false;
                                        aggro = false;
                                        hasTarget = false;
                                        break;
                                    }
                                    moving = true;
                                    aggro = true;
                                }
                            }
                        }
                        return;
                    }
                }
                break;
            }

            case 3:
            {
                // stateTime restarts only on entering state 3, so repeated setState(3) calls from
                // spawnMount during an attack keep the animation running.
                if(oldState != state)
                {
                    stateTime = 0;
                }
                int stateKey = state;
                if(frameMap[stateKey][typeId] != -1)
                {
                    animFrame = frameMap[stateKey][typeId];
                }
                // Bosses stand still while attacking.
                if(UnitData.isBoss(typeId))
                {
                    moving = false;
                    return;
                }
                break;
            }

            case 4:
                stateTime = 0;
                animFrame = frameMap[state][typeId];
                if(UnitData.isBoss(typeId))
                {
                    moving = false;
                    // Type 18 ends a hop here: it lands exactly on targetPos and resumes its
                    // cycle.
                    if(typeId == 18 && !aggro)
                    {
                        aggro = true;
                        worldX = targetPos;
                        return;
                    }
                }
                break;

            case 5:
                moving = false;
                animFrame = frameMap[state][typeId];
                // State 5 disables every launch point of the type and holds still until advance
                // sees the animation end and fires.
                for(int k = 0; k < typeLimit; k++)
                {
                    flags[k + 2] = false;
                }
                stateTime = 0;
                return;

            case 6:
                // Only types with a state-6 animation stop and play it; others keep their current
                // animation and movement.
                if(frameMap[state][typeId] > -1)
                {
                    moving = false;
                    animFrame = frameMap[state][typeId];
                    stateTime = 0;
                    return;
                }
                break;

            case 7:
            case 8:
                // Type 35 keeps the animation chosen in advance.
                if(typeId != 35)
                {
                    animFrame = frameMap[state][typeId];
                }
                moving = false;
                for(int k = 0; k < 7; k++)
                {
                    flags[k] = false;
                }
                stateTime = 0;
                // Type 2 uses an animation index equal to its level.
                if(typeId == 2)
                {
                    animFrame = level;
                }
                else if(typeId != 7 && UnitData.ownsMount(typeId) && mount != null)
                {
                    // Owners other than type 7 remove and recycle their linked child.
                    SpriteGroups.removeFromGroup(mount);
                    recycle(mount);
                }
                flashTimer = 0;
                // Teams 0 and 1 report event 1.
                if(team == 0 || team == 1)
                {
                    GameField.onEvent(1, this);
                }
                // When a boss finishes, every active unit in group 0 lanes and every non-boss unit
                // in group 1 lane 0 finishes with it. Each loop reads prevInLane before setState,
                // because setState can remove and recycle units.
                if(UnitData.isBoss(typeId))
                {
                    for(int k = 0; k < SpriteGroups.laneCount; k++)
                    {
                        Unit nextB;
                        for(Unit cur = SpriteGroups.tails[0][k]; cur != null; cur = nextB)
                        {
                            nextB = cur.prevInLane;
                            if(cur.isActive())
                            {
                                cur.setState(7);
                            }
                        }
                    }
                    Unit nextB2;
                    for(Unit cur = SpriteGroups.tails[1][0]; cur != null; cur = nextB2)
                    {
                        nextB2 = cur.prevInLane;
                        if(cur.isActive() && !UnitData.isBoss(cur.typeId))
                        {
                            cur.setState(7);
                        }
                    }
                    return;
                }
                break;

            // State 9 removes the unit: teams 3 and 4 always; team 2 except type 6, after freeing
            // its LevelMap cell if it still holds it; other teams except bosses.
            case 9:
                stateTime = 0;
                animFrame = frameMap[state][typeId];
                if(team == 0 || team == 1)
                {
                    GameField.onEvent(2, this);
                    // Teams 0 and 1 raise event 2 and play sound 0.
                    Sound.play(0);
                }
                if(team == 3 || team == 4)
                {
                    SpriteGroups.removeFromGroup(this);
                    recycle(this);
                }
                else if(team == 2)
                {
                    if(typeId != 6)
                    {
                        int cell = GameField.cellIndex(worldX, worldY);
                        if(LevelMap.occupants[cell] == poolIndex)
                        {
                            LevelMap.setOccupant(-1, cell);
                        }
                        SpriteGroups.removeFromGroup(this);
                        recycle(this);
                    }
                }
                else if(!UnitData.isBoss(typeId))
                {
                    SpriteGroups.removeFromGroup(this);
                    recycle(this);
                }
                return;

            // Airdrop start. lift is set from Airdrop.altitude rounded down to whole 36 px rows
            // (altitude 100 gives 72 px) and falls under negative speed and acceleration. advance
            // then enters 11 when lift drops below 36 px, 12 when the state-11 animation ends, 13
            // when lift reaches 0 and 0 when the state-13 animation ends.
            case 10:
                stateTime = 0;
                animFrame = frameMap[state][typeId];
                timers[2] = 0;
                lift = Airdrop.altitude / 36 * 1179648;
                liftSpeed = -4718592;
                liftVelocity = -9437184;
                moving = true;
                for(int k = 0; k < 7; k++)
                {
                    flags[k] = false;
                }
                return;

            case 11:
                animFrame = frameMap[state][typeId];
                stateTime = 0;
                // Velocity is zeroed at the 36 px level; the acceleration from state 10 remains,
                // so the fall restarts from rest.
                liftVelocity = 0;
                return;

            case 12:
                animFrame = frameMap[state][typeId];
                stateTime = 0;
                // A smaller pull for the final descent.
                liftSpeed = -235929;
                liftVelocity = 0;
                break;

            case 13:
                animFrame = frameMap[state][typeId];
                stateTime = 0;
                return;

            // States 14 and 16 hold still with the state-4 animation; state 14 still counts as
            // active.
            case 14:
                moving = false;
                stateTime = 0;
                animFrame = frameMap[4][typeId];
                return;

            // Boss retreat: the boss moves up at eight times its speed, deals no damage, drops to
            // attack mode 0 and takes no damage in takeDamage.
            case 15:
                if(UnitData.isBoss(typeId))
                {
                    speedSet = UnitData.upDirection;
                    animFrame = frameMap[0][typeId];
                    triggers[0] = 0;
                    moving = true;
                    stats[7] = 0;
                    timers[2] <<= 3;
                    stats[2] <<= 3;
                    hasTarget = false;
                    return;
                }
                break;

            case 16:
                moving = false;
                stateTime = 0;
                animFrame = frameMap[4][typeId];
                return;

            case 17:
                animFrame = frameMap[state][typeId];
                stateTime = 0;
                return;

            default:
                break;
        }
    }

    /**
     * Reports flags[0], the body-collision switch.
     */
    public final boolean isEngaged(int unused)
    {
        return flags[0];
    }

    /**
     * Applies (stat index, value) pairs. A pair sets the value when the stat is still 0 or the
     * unit is at level 0; otherwise it adds that many percent. A stats[0] of 200 with the pair (0,
     * 25) at level 2 becomes 250. Indices below 7 are copied into timers, so current values
     * restart at the new base.
     */
    private void applyStats(int[] entries)
    {
        int length = entries.length;
        for(int i = 0; i < length; i += 2)
        {
            int statIdx = entries[i];
            if(stats[statIdx] != 0 && level != 0)
            {
                stats[statIdx] += stats[statIdx] * entries[i + 1] / 100;
            }
            else
            {
                stats[statIdx] = entries[i + 1];
            }
            if(statIdx < 7)
            {
                timers[statIdx] = stats[statIdx];
            }
        }
    }

    /**
     * Runs one frame of elapsed ms for this unit; lo is the lane scanned. The order is: timers,
     * boss cooldown, reloads, hook handling, animation time, state changes when an animation ends,
     * movement and body collisions, GameField events, targeting or hit resolution by team,
     * steering, and last the depth key and SpriteGroups.insertSorted.
     */
    public final void advance(int elapsed, int lo)
    {
        if(shieldTime > 0)
        {
            shieldTime -= elapsed;
        }

        if(isActive() && countdown >= 0)
        {
            countdown -= elapsed;
        }

        int hi = lo;
        if(flashTimer > 0)
        {
            flashTimer -= elapsed;
        }

        if(UnitData.isBoss(typeId) && aggro)
        {
            cooldown -= elapsed;
            if(state == 4 && cooldown <= 0)
            {
                setState(0);
            }
        }

        // A type 37 unit is removed once the unit in mount is no longer active.
        if(typeId == 37 && !mount.isActive())
        {
            SpriteGroups.removeFromGroup(this);
            recycle(this);
        }

        // Team 1 scans every lane instead of lane lo alone.
        if(team == 1)
        {
            lo = 0;
            hi = SpriteGroups.laneCount - 1;
        }

        // Reload countdowns run only while launch point 0 is enabled. When a group's countdown
        // expires, attack mode 4 fires by itself: type 2 releases its contents through spawnGroup,
        // other types fire that group's first point. Attached types become armed.
        if(flags[2])
        {
            for(int k = UnitData.groupTotal(typeId) - 1; k > -1; k--)
            {
                int timerIdx = k + 3;
                if(timers[timerIdx] > 0)
                {
                    timers[timerIdx] -= elapsed;
                    if(timers[timerIdx] <= 0)
                    {
                        if(triggers[0] == 4)
                        {
                            if(isCarrier())
                            {
                                spawnGroup();
                            }
                            else
                            {
                                spawnMount(UnitData.groupStart[typeId][k]);
                            }
                        }
                        if(UnitData.isAttached(typeId))
                        {
                            flags[1] = true;
                        }
                    }
                }
            }
        }

        animSpeed = Animation.normalSpeed;
        boolean fire;
        // A hook keeps being processed while its owner is not attacking or once its own animation
        // has played out, even before timers[1] is set.
        if(fire = isActive())
        {
            fire = timers[1] >= 0;
            if(UnitData.isHook(typeId) && !fire)
            {
                fire = mount.state != 3 ||
                       sprites[typeId].getDuration() <= stateTime;
            }
        }

        if(fire)
        {
            timers[1] -= elapsed;
            // A hook is held back only while its animation is still playing, timers[3] has just
            // reached stats[3] and timers[1] is still positive. Otherwise it goes to state 7 and
            // sends its owner to state 0, or to state 4 for an aggro boss.
            if(UnitData.isHook(typeId))
            {
                boolean ready = true;
                if(sprites[typeId].getDuration() > stateTime)
                {
                    timers[3]++;
                    if(timers[3] == stats[3])
                    {
                        ready = timers[1] <= 0;
                    }
                }
                if(ready)
                {
                    setState(7);
                    if(mount.isActive())
                    {
                        if(UnitData.isBoss(mount.typeId) && aggro)
                        {
                            mount.setState(4);
                        }
                        else
                        {
                            mount.setState(0);
                        }
                    }
                }
            }
        }

        // Type 0 advances its animation only in states 7 and 8; in other states draw picks its
        // frame by health.
        if((animFrame > -1 && typeId != 0) ||
            (typeId == 0 && (state == 7 || state == 8)))
        {
            stateTime += elapsed;
            // For type 18's hop, the frame index at stateTime is read into lastStep before
            // stepTable is applied below.
            if(typeId == 18 && state == 0 && moveState != 0)
            {
                sprites[typeId].setAnimation(animFrame, -1, false);
                sprites[typeId].setTime(stateTime);
                lastStep = sprites[typeId].getFrameIndex();
                sprites[typeId].setAnimation(animFrame, -1, true);
            }
            else
            {
                sprites[typeId].setAnimation(animFrame, -1, false);
                sprites[typeId].setSpeed(animSpeed);
                if(UnitData.isBoss(typeId))
                {
                    // Boss animations play backwards while retreating or climbing.
                    sprites[typeId].setReversed(state == 15 || moveState == 3);
                }
            }
            sprites[typeId].setTime(stateTime);
        }

        if(active)
        {
            // An attack-mode-3 unit that has stopped and is no longer pushed starts walking again.
            if(state == 4 && triggers[0] == 3 && !pushed)
            {
                setState(0);
            }

            // This test fails only in states 11 and 13 once their animation has ended; those two
            // cases branch to 12 and 0 further down.
            if(state != 11 && state != 13 || sprites[typeId].getDuration() > stateTime)
            {
                if(state != 7 && state != 8 && state != 17)
                {
                    // An attack animation has ended. Type 18 stops and drops its child. Other
                    // types whose group-0 shot is not attached go back to state 0, or to 4 in
                    // attack mode 3 or as an aggro boss. Types 4 and 16 stay in state 3.
                    if(state == 3 && sprites[typeId].getDuration() <= stateTime &&
                            typeId != 4 && typeId != 16)
                    {
                        if(typeId == 18)
                        {
                            setState(4);
                            if(mount != null)
                            {
                                SpriteGroups.removeFromGroup(mount);
                                recycle(mount);
                                mount = null;
                            }
                        }
                        else if(!UnitData.isAttached(stats[8]))
                        {
                            setState(triggers[0] != 3 &&
                                     (!UnitData.isBoss(typeId) || !aggro) ? 0 : 4);
                        }
                    }
                    else if(state == 6 && timers[1] <= 0)
                    {
                        // A stagger ends once both the stun timer and the animation are over.
                        if(animFrame == -1 ||
                            sprites[typeId].getDuration() <= stateTime)
                        {
                            setState(0);
                        }
                    }
                    else if(state == 5)
                    {
                        // After the state-5 windup, the unit fires launch point 0.
                        if(animFrame == -1 ||
                            sprites[typeId].getDuration() <= stateTime)
                        {
                            spawnMount(0);
                        }
                    }
                    else if(UnitData.isBoss(typeId) && state == 0)
                    {
                        int animKey;
                        // During type 18's hop animation, worldX moves by the current frame's
                        // delta but never past targetPos.
                        if(typeId == 18 &&
                           ((animKey = sprites[typeId].getAnimation()) == frameMap[1][typeId] ||
                             animKey == frameMap[2][typeId]))
                        {
                            if(animKey == frameMap[1][typeId])
                            {
                                this.worldX -= stepTable[lastStep];
                                if(this.worldX < targetPos)
                                {
                                    this.worldX = targetPos;
                                }
                            }
                            else
                            {
                                this.worldX += stepTable[lastStep];
                                if(this.worldX > targetPos)
                                {
                                    this.worldX = targetPos;
                                }
                            }
                        }
                        // An aggro boss standing still attacks once its cooldown runs out, and
                        // type 18 also stops once its hop animation is over. Either way the next
                        // cooldown is 2000 ms plus Gfx.random(2000).
                        if(aggro && cooldown <= 0 && moveState == 0 ||
                            typeId == 18 &&
                            sprites[typeId].getDuration() < stateTime &&
                            (moveState == 1 || moveState == 2))
                        {
                            setState(4);
                            cooldown = 2000 + Gfx.random(2000);
                        }
                    }
                }
                else if(animFrame == -1 ||
                        sprites[typeId].getDuration() <= stateTime)
                {
                    // States 7, 8 and 17 end the unit once their animation is over. A boss with a
                    // row-17 animation plays state 17 first and is removed four animation lengths
                    // after it starts.
                    if(UnitData.isBoss(typeId) && frameMap[17][typeId] > -1)
                    {
                        if(state != 17)
                        {
                            setState(17);
                        }
                        else if(stateTime >= sprites[typeId].getDuration() << 2)
                        {
                            setState(9);
                        }
                    }
                    else
                    {
                        setState(9);
                    }
                }
            }
            else if(state == 13)
            {
                setState(0);
            }
            else
            {
                // State 11 with its animation finished continues the airdrop in state 12.
                setState(12);
            }

            // hitFlag becomes 1 once the unit is removed or out of play this frame, which skips
            // the targeting block.
            int hitFlag = 0;
            turned = false;
            if(isActive() || moving)
            {
                int savedY = this.worldY;
                int savedX = this.worldX;
                if(moving)
                {
                    // Position moves by current speed times the cos or sin of speedSet over 1000,
                    // per ms of elapsed.
                    int stepElapsed = elapsed;
                    Unit self = this;
                    int liftAmount = timers[2];
                    // While walking (states 0 to 2), animation speed follows the ratio of current
                    // to base speed, so a slowed unit animates slower.
                    if(self.stats[2] > 0 && self.state >= 0 &&
                            self.state <= 2)
                    {
                        self.animSpeed = Gfx.scale(liftAmount, self.stats[2],
                                Animation.normalSpeed);
                    }
                    // Bosses move at double speed during a side hop.
                    if(UnitData.isBoss(self.typeId) &&
                            (self.moveState == 1 ||
                             self.moveState == 2))
                    {
                        liftAmount <<= 1;
                    }
                    self.worldX += liftAmount *
                                   SineTable.cos(self.speedSet) /
                                   1000 * stepElapsed;
                    // The type 6 unit keeps its Y here while the spawner runs, since update moves
                    // it.
                    if(self.typeId != 6 || spawnIndex <= -1)
                    {
                        self.prevY = self.worldY;
                        self.worldY += liftAmount *
                                       SineTable.sin(self.speedSet) /
                                       1000 * stepElapsed;
                    }
                    // Lift is integrated with a fixed 50 ms step, whatever elapsed is. A liftSpeed
                    // of -4718592 adds -235929 to liftVelocity in one frame, which then lowers
                    // lift by 11796.
                    if(self.liftSpeed != 0 || self.liftVelocity != 0)
                    {
                        self.liftVelocity += self.liftSpeed * 50 /
                                             1000;
                        int liftStep = self.liftVelocity * 50 / 1000;
                        self.lift += liftStep;
                        int ceiling = 1179648;
                        // In state 10, dropping below 36 px stops lift at that level and enters
                        // state 11. Below 0, lift is clamped to the ground, and in state 12 the
                        // unit lands in state 13.
                        if(self.state == 10 && self.lift < ceiling)
                        {
                            self.setState(11);
                            self.lift = ceiling;
                        }
                        else if(self.lift < 0)
                        {
                            self.lift = 0;
                            if(self.state == 12)
                            {
                                self.setState(13);
                            }
                        }
                    }
                }

                // A unit that is not active and not retreating only moves; it skips collisions and
                // targeting.
                if(!isActive() && state != 15)
                {
                    hitFlag = 1;
                }
                else
                {
                    // Units whose first launch point has fire mode 3 become armed once they are
                    // more than their kind-1 height away from targetPos in Y.
                    if(!flags[1] && UnitData.fireMode(typeId, 0) == 3)
                    {
                        flags[1] = Math.abs(targetPos -
                                            this.worldY) >
                                   height[1][typeId];
                    }

                    // Body collisions for teams 0 and 1, checked in order: units in group 2 lanes
                    // lo to hi, then the units after this one in its own lane, then the other
                    // group.
                    if(flags[0])
                    {
                        switch(team)
                        {
                            case 0:
                            case 1:
                            {
                                // reachY is the body bottom. Each lane scan stops at the first
                                // unit whose body top lies below it, which relies on lanes being
                                // ordered by top.
                                int reachY = getScreenPos(0) +
                                             height[0][typeId];
                                Unit hit = null;
                                for(int col = lo; col <= hi; col++)
                                {
                                    for(Unit other = SpriteGroups.heads[2][col];
                                            other != null &&
                                            reachY >= other.getScreenPos(0);
                                            other = other.nextInLane)
                                    {
                                        if(other.flags[0])
                                        {
                                            // hit keeps the first unit touched, for the attack
                                            // decision below.
                                            if(collidesAt(this, 0, other, 0))
                                            {
                                                if(hit == null)
                                                {
                                                    hit = other;
                                                }
                                                // Touching a carrier makes it release its contents.
                                                if(other.isCarrier())
                                                {
                                                    other.spawnGroup();
                                                }
                                                else if(typeId != 15 &&
                                                        !UnitData.isBoss(typeId))
                                                {
                                                    // Team 1 first undoes its X step to slide along the
                                                    // blocker. Only if it still touches does it keep its
                                                    // X and stand on top of the blocker; if sliding
                                                    // cleared the contact, the blocker stops counting as
                                                    // hit.
                                                    if(team == 1)
                                                    {
                                                        int savedWorldX = this.worldX;
                                                        if(overlapsOnAxis(0, this, other, 0))
                                                        {
                                                            this.worldX = savedX;
                                                        }
                                                        if(collidesAt(this, 0, other, 0))
                                                        {
                                                            this.worldX = savedWorldX;
                                                            // Places this body's bottom exactly on the other
                                                            // body's top: worldY + offsetY + height equals
                                                            // other.worldY plus the other's offsetY.
                                                            this.worldY = other.worldY +
                                                              offsetY[0][other.typeId] -
                                                              height[0][typeId] -
                                                              offsetY[0][typeId];
                                                            reachY = getScreenPos(0) +
                                                              height[0][typeId];
                                                        }
                                                        else if(hit == other)
                                                        {
                                                            hit = null;
                                                        }
                                                    }
                                                    else
                                                    {
                                                        this.worldY = other.worldY +
                                                          offsetY[0][other.typeId] -
                                                          height[0][typeId] -
                                                          offsetY[0][typeId];
                                                        reachY = getScreenPos(0) +
                                                          height[0][typeId];
                                                    }
                                                }
                                                else
                                                {
                                                    // Bosses and type 15 kill a blocking unit once its
                                                    // shield has run out and leave a type 34 unit with
                                                    // damage 0 at the killed unit's cell; type 15 then
                                                    // returns to its old X and stops.
                                                    if(other.isActive() &&
                                                            other.shieldTime < 0)
                                                    {
                                                        other.setState(7);
                                                        int cellX = other.worldX / 1572864;
                                                        int cellY = other.worldY / 1179648;
                                                        Unit shot;
                                                        (shot = obtain(34, 5,
                                                            GameField.cellsToPixelsX(cellX),
                                                            GameField.cellsToPixelsY(cellY) + 18)).stats[10] = 1572864;
                                                        shot.stats[11] = 1179648;
                                                        shot.stats[7] = 0;
                                                    }
                                                    if(typeId == 15)
                                                    {
                                                        this.worldX = savedX;
                                                        setState(4);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // Attack mode 2 starts attacking on the first contact and stops
                                // when nothing touches. When the unit it touched is no longer
                                // active, it goes to state 4, or to 0 for type 16 when not aggro.
                                if(triggers[0] == 2)
                                {
                                    if(hit == null && state == 3)
                                    {
                                        setState(0);
                                    }
                                    else if(state == 0 && hit != null)
                                    {
                                        setState(3);
                                        // Units that move while attacking step toward the column
                                        // of the unit they hit.
                                        if(UnitData.movesWhileAttacking(typeId) &&
                                                moveState == 0)
                                        {
                                            // Column of the hit unit, converted back to fixed
                                            // point.
                                            targetPos = GameField.cellsToPixelsX(hit.worldX / 1572864) << 15;
                                            if(this.worldX > targetPos)
                                            {
                                                speedSet = UnitData.leftDirection;
                                                moveState = 1;
                                            }
                                            else
                                            {
                                                speedSet = UnitData.rightDirection;
                                                moveState = 2;
                                            }
                                        }
                                    }
                                    else if(state == 3 && hit != null &&
                                            !hit.isActive())
                                    {
                                        if(typeId == 16 && !aggro)
                                        {
                                            setState(0);
                                        }
                                        else
                                        {
                                            setState(4);
                                        }
                                    }
                                    else if(typeId == 12 &&
                                            (state == 4 || state == 3) &&
                                            hit != null)
                                    {
                                        // Type 12 realigns itself to a column while attacking,
                                        // taking cellCol from its right edge. In state 3 it snaps
                                        // once within 1 px (32768) of the column and otherwise
                                        // steers toward it; from state 4 it picks a neighbouring
                                        // column and attacks again.
                                        int cellCol = (this.worldX +
                                          width[0][typeId]) / 1572864;
                                        if(state == 3)
                                        {
                                            if(hasTarget)
                                            {
                                                int snapX;
                                                if(Math.abs((snapX = GameField.cellsToPixelsX(cellCol) << 15) -
                                                   this.worldX) < 32768)
                                                {
                                                    speedSet = defaultSpeedSet;
                                                    hasTarget = false;
                                                    moveState = 0;
                                                    this.worldX = targetPos;
                                                }
                                                else
                                                {
                                                    chooseDirection(snapX < this.worldX,
                                                      snapX > this.worldX, null,
                                                      null, snapX, snapX);
                                                    hasTarget = true;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            chooseDirection(cellCol > LevelMap.offsetX,
                                              cellCol < LevelMap.endX,
                                              null, null,
                                              GameField.cellsToPixelsX(cellCol - 1) << 15,
                                              GameField.cellsToPixelsX(cellCol + 1) << 15);
                                            setState(3);
                                            hasTarget = true;
                                        }
                                    }
                                }

                                // Units after this one in the same lane. Contact involving type 15
                                // follows that type's rules; any other unit ahead blocks this one.
                                Unit nextL;
                                for(Unit lnk = this.nextInLane; lnk != null;
                                        lnk = nextL)
                                {
                                    nextL = lnk.nextInLane;
                                    if(lnk.flags[0])
                                    {
                                        if(collidesAt(this, 0, lnk, 0))
                                        {
                                            if(typeId == 15)
                                            {
                                                this.worldX = savedX;
                                            }
                                            else if(lnk.typeId == 15)
                                            {
                                                // If this unit touches a type 15 only because of
                                                // this frame's Y step (there is no contact at its
                                                // old Y), it returns to its old Y and stops.
                                                if(!rectsOverlap(getBoxX(0),
                                                   savedY + offsetY[0][typeId],
                                                   width[0][typeId],
                                                   height[0][typeId],
                                                   lnk.getBoxX(0),
                                                   lnk.getScreenPos(0),
                                                   width[0][lnk.typeId],
                                                   height[0][lnk.typeId]))
                                                {
                                                    this.worldY = savedY;
                                                    setState(4);
                                                }
                                            }
                                            else
                                            {
                                                // Same slide-then-stand rule as against group 2
                                                // lanes.
                                                if(overlapsOnAxis(0, this, lnk, 0))
                                                {
                                                    this.worldX = savedX;
                                                }
                                                if(collidesAt(this, 0, lnk, 0))
                                                {
                                                    this.worldY = lnk.worldY +
                                                      offsetY[0][lnk.typeId] -
                                                      height[0][typeId] -
                                                      offsetY[0][typeId];
                                                }
                                                // A blocked unit whose Y did not change stops in
                                                // state 4.
                                                if(state != 4 && state != 3 &&
                                                        this.worldY == savedY)
                                                {
                                                    setState(4);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Team 0 keeps its old Y when it touches any unit in group 1 lane
                                // 0.
                                if(team == 0)
                                {
                                    for(Unit other = SpriteGroups.heads[1][0]; other != null;
                                            other = other.nextInLane)
                                    {
                                        if(other.flags[0])
                                        {
                                            if(collidesAt(this, 0, other, 0))
                                            {
                                                this.worldY = savedY;
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // Team 1 against units in group 0 lanes.
                                    for(int col = lo; col <= hi; col++)
                                    {
                                        for(Unit other = SpriteGroups.heads[0][col];
                                                other != null;
                                                other = other.nextInLane)
                                        {
                                            if(other.flags[0])
                                            {
                                                if(collidesAt(this, 0, other, 0))
                                                {
                                                    if(typeId == 15)
                                                    {
                                                        // If the contact comes from this frame's X step
                                                        // (there is none at the old X), type 15 returns to
                                                        // its old X and stops.
                                                        if(!rectsOverlap(savedX +
                                                           offsetX[0][typeId],
                                                           getScreenPos(0),
                                                           width[0][typeId],
                                                           height[0][typeId],
                                                           other.getBoxX(0),
                                                           other.getScreenPos(0),
                                                           width[0][other.typeId],
                                                           height[0][other.typeId]))
                                                        {
                                                            this.worldX = savedX;
                                                            setState(4);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        int savedWorldX2 = this.worldX;
                                                        if(overlapsOnAxis(0, this, other, 0))
                                                        {
                                                            this.worldX = savedX;
                                                        }
                                                        if(collidesAt(this, 0, other, 0))
                                                        {
                                                            this.worldX = savedWorldX2;
                                                            this.worldY = other.worldY +
                                                              offsetY[0][other.typeId] -
                                                              height[0][typeId] -
                                                              offsetY[0][typeId];
                                                            // A mover that ends up standing on a blocker below
                                                            // lane0Start steps aside to a neighbouring column.
                                                            if(UnitData.movesWhileAttacking(typeId) &&
                                                                    moveState == 0 &&
                                                                    this.worldY > GameField.lane0Start)
                                                            {
                                                                int cellI;
                                                                chooseDirection((cellI =
                                                                  this.worldX / 1572864) >
                                                                  LevelMap.offsetX,
                                                                  cellI < LevelMap.endX,
                                                                  null,
                                                                  null,
                                                                  GameField.cellsToPixelsX(cellI - 1) << 15,
                                                                  GameField.cellsToPixelsX(cellI + 1) << 15);
                                                                hasTarget = true;
                                                            }
                                                        }
                                                        boolean stop;
                                                        // A unit that moved on neither axis stops, except
                                                        // type 12 in state 3, which is aligning itself.
                                                        if((stop =
                                                             (state != 4 &&
                                                              this.worldY == savedY &&
                                                              this.worldX == savedX)) &&
                                                                typeId == 12)
                                                        {
                                                            stop = (state != 3);
                                                        }
                                                        if(stop)
                                                        {
                                                            setState(4);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // Non-boss units stop when this frame left their Y unchanged, and
                                // a stopped unit that did move resumes walking, marked turned.
                                if(!UnitData.isBoss(typeId))
                                {
                                    if(this.worldY == savedY)
                                    {
                                        if(state == 0)
                                        {
                                            setState(4);
                                        }
                                    }
                                    else
                                    {
                                        if(state == 4)
                                        {
                                            turned = true;
                                            setState(0);
                                        }
                                    }
                                }
                                break;
                            }

                            default:
                                break;
                        }
                    }

                    int nowY = this.worldY;
                    boolean go = true;
                    // Units on teams 0 and 1 that reach GameField.bottomBound raise event 0, play
                    // sound 1 and skip the range checks.
                    if((team == 0 || team == 1) &&
                            nowY + (reach[typeId - 8] << 15) >= GameField.bottomBound)
                    {
                        GameField.onEvent(0, this);
                        Sound.play(1);
                        hitFlag = 0;
                        go = false;
                    }

                    if(go)
                    {
                        // Inside the GameField range, type 15 leaving through the left edge raises
                        // events 1 and 2 and is removed. Teams 0 and 1 raise event 5 while their
                        // bottom is in the one-row band under gap (type 13 excepted), and event 3
                        // once past lane1Start.
                        if(GameField.overlapsRange(nowY, height[0][typeId]))
                        {
                            if(!this.onScreen && UnitData.tracksScreen(typeId))
                            {
                                this.onScreen = true;
                            }

                            if(typeId == 15)
                            {
                                if(getBoxX(0) + width[0][typeId] <=
                                        GameField.cellsToPixelsX(LevelMap.offsetX))
                                {
                                    GameField.onEvent(1, this);
                                    GameField.onEvent(2, this);
                                    SpriteGroups.removeFromGroup(this);
                                    recycle(this);
                                }
                            }
                            else if(team == 0 || team == 1)
                            {
                                int screenY = getScreenPos(0) +
                                  height[0][typeId];
                                // gap is lane0Start moved up by GameField.animOffset pixels.
                                int gap = GameField.lane0Start -
                                          (GameField.animOffset << 15);
                                if(typeId != 13 &&
                                        screenY <= gap + 1179648 &&
                                        screenY >= gap)
                                {
                                    GameField.onEvent(5, this);
                                }
                                if(screenY >= GameField.lane1Start)
                                {
                                    GameField.onEvent(3, this);
                                }
                            }
                        }
                        else if(this.onScreen)
                        {
                            // Outside the range after having been inside, the unit is removed. For
                            // teams 0 and 1, only a retreating boss that is also outside the
                            // horizontal range raises event 4 and is removed.
                            hitFlag = 1;
                            if(team == 0 || team == 1)
                            {
                                if(UnitData.isBoss(typeId) && state == 15)
                                {
                                    if(!GameField.inHorizontalRange(getScreenPos(0) +
                                         height[0][typeId]))
                                    {
                                        GameField.onEvent(4, this);
                                    }
                                    else
                                    {
                                        hitFlag = 0;
                                    }
                                }
                                else
                                {
                                    hitFlag = 0;
                                }
                            }

                            if(hitFlag != 0)
                            {
                                SpriteGroups.removeFromGroup(this);
                                recycle(this);
                            }
                        }
                    }
                }
            }

            // Attack mode 3 stays attacking only while an armed unit's hit box touches launch
            // point 0 within reach; otherwise the unit returns to state 0.
            if(triggers[0] == 3 && isActive())
            {
                int reachX = getScreenPos(2) + stats[9];
                boolean hitCount = false;
                for(int col = lo; !hitCount && col <= hi; col++)
                {
                    for(Unit other = SpriteGroups.heads[2][col];
                            other != null && !hitCount &&
                            reachX >= other.getScreenPos(1);
                            other = other.nextInLane)
                    {
                        if(other.canAttack() &&
                                collidesAt(this, 2, other, 1))
                        {
                            hitCount = true;
                        }
                    }
                }

                if(!hitCount)
                {
                    setState(0);
                }
            }

            // Targeting and hit resolution, skipped once the unit has been removed or gone out of
            // play this frame.
            if(hitFlag == 0)
            {
                int topY = getScreenPos(1);
                switch(team)
                {
                    case 0:
                    case 1:
                        // An armed unit on team 0 or 1 offers itself to each group 2 unit whose
                        // launch point bottom is at or below its hit-box top, walking lanes from
                        // the tail; tryLaunch decides whether that unit fires.
                        if(canAttack())
                        {
                            for(int row = lo; row <= hi; row++)
                            {
                                for(Unit other = SpriteGroups.tails[2][row];
                                        other != null &&
                                        other.getScreenPos(2) +
                                        height[2][other.typeId] >= topY;
                                        other = other.prevInLane)
                                {
                                    tryLaunch(other);
                                }
                            }
                        }
                        break;

                    case 2:
                        // Team 2 offers itself the same way to group 0 lane lo and group 1 lane 0.
                        if(canAttack())
                        {
                            for(Unit other = SpriteGroups.tails[0][lo];
                                    other != null;
                                    other = other.prevInLane)
                            {
                                tryLaunch(other);
                            }
                            for(Unit other = SpriteGroups.tails[1][0];
                                    other != null;
                                    other = other.prevInLane)
                            {
                                tryLaunch(other);
                            }
                        }
                        break;

                    // Team 3 shots are resolved against group 2 lane lo, from the head, while
                    // those units' hit boxes start within the shot's reach; the scan ends when
                    // collideWith reports the shot used up.
                    case 3:
                    {
                        boolean alive = updateEngaged();
                        if(flags[1])
                        {
                            int limitX = topY + stats[11];
                            Unit cur = SpriteGroups.heads[2][lo];
                            for(boolean z = true;
                                    z && cur != null &&
                                    limitX >= cur.getScreenPos(1);)
                            {
                                Unit nextLn = cur.nextInLane;
                                z = collideWith(alive, cur);
                                cur = nextLn;
                            }
                        }
                        break;
                    }

                    // Team 4 shots are resolved against group 0 lane lo and then group 1 lane 0,
                    // walking from the tails.
                    case 4:
                    {
                        boolean alive = updateEngaged();
                        if(flags[1])
                        {
                            boolean z = true;
                            Unit cur = SpriteGroups.tails[0][lo];
                            Unit nextBk;
                            for(; z && cur != null;)
                            {
                                nextBk = cur.prevInLane;
                                z = collideWith(alive, cur);
                                cur = nextBk;
                            }
                            Unit cur2 = SpriteGroups.tails[1][0];
                            Unit nextBk2;
                            for(; z && cur2 != null;)
                            {
                                nextBk2 = cur2.prevInLane;
                                z = collideWith(alive, cur2);
                                cur2 = nextBk2;
                            }
                        }
                        break;
                    }

                    // Team 5 damages every active unit it overlaps in all group 0 lanes and in
                    // group 1 lane 0, calling takeDamage in both directions. Type 35 then shows
                    // animation 0 if it touched something, and otherwise 1 plus the level Dice
                    // gives type 6.
                    case 5:
                    {
                        boolean keepGoing = true;
                        if(isActive())
                        {
                            boolean hitAny = false;
                            for(int row = 0; row < SpriteGroups.laneCount; row++)
                            {
                                Unit nextLn;
                                for(Unit cur = SpriteGroups.heads[0][row];
                                        keepGoing && cur != null;
                                        cur = nextLn)
                                {
                                    nextLn = cur.nextInLane;
                                    if(cur.isActive() &&
                                            UnitData.canHit(this, cur) &&
                                            collidesAt(this, 1, cur, 0))
                                    {
                                        cur.takeDamage(this);
                                        keepGoing = !takeDamage(cur);
                                        hitAny = true;
                                    }
                                }
                            }
                            Unit nextLn2;
                            for(Unit cur = SpriteGroups.heads[1][0];
                                    keepGoing && cur != null;
                                    cur = nextLn2)
                            {
                                nextLn2 = cur.nextInLane;
                                if(cur.isActive())
                                {
                                    if(collidesAt(this, 1, cur, 1))
                                    {
                                        cur.takeDamage(this);
                                        keepGoing = !takeDamage(cur);
                                        hitAny = true;
                                    }
                                }
                            }
                            if(typeId == 35)
                            {
                                if(hitAny)
                                {
                                    animFrame = 0;
                                }
                                else
                                {
                                    animFrame = 1;
                                    animFrame += Dice.levelOf(6);
                                }
                            }
                            // Types that die on hit end after a single pass, whether they hit or
                            // not.
                            if(UnitData.diesOnHit(typeId))
                            {
                                setState(7);
                            }
                        }
                        break;
                    }

                    // Team 6 shots are resolved against every group 2 lane; once collideWith
                    // reports the shot used up, the remaining lanes are skipped.
                    case 6:
                    {
                        boolean z = true;
                        if(isActive())
                        {
                            boolean alive = updateEngaged();
                            for(int row = 0; row < SpriteGroups.laneCount; row++)
                            {
                                Unit cur = SpriteGroups.heads[2][row];
                                Unit nextLn;
                                for(; z && cur != null;)
                                {
                                    nextLn = cur.nextInLane;
                                    z = collideWith(alive, cur);
                                    cur = nextLn;
                                }
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
            }

            // pushed is cleared every frame; tryLaunch sets it again while something stays in
            // range.
            if(triggers[0] == 3)
            {
                pushed = false;
            }

            if(active)
            {
                // Steering: a side step or climb finishes once targetPos is reached or passed;
                // otherwise the unit looks for an obstacle ahead and picks a detour.
                if(hasTarget)
                {
                    boolean needsMove = true;
                    // Type 12 attacking only needs to move while more than 1 px from its target.
                    if(typeId == 12 && state == 3)
                    {
                        needsMove = Math.abs(this.worldX - targetPos) > 32768;
                    }
                    if(speedSet != defaultSpeedSet && needsMove)
                    {
                        // Reaching or passing the target snaps the unit onto it. An aggro boss
                        // then gets a cooldown of 1000 ms plus Gfx.random(2000) and enters state
                        // 4; others refresh their current state.
                        if(this.worldX <= targetPos && moveState == 1 ||
                                this.worldX >= targetPos && moveState == 2 ||
                                this.worldY <= targetPos && moveState == 3 ||
                                this.worldY >= targetPos && moveState == 4)
                        {
                            if(moveState == 1 || moveState == 2)
                            {
                                this.worldX = targetPos;
                            }
                            else
                            {
                                if(moveState == 3 || moveState == 4)
                                {
                                    this.worldY = targetPos;
                                }
                            }
                            speedSet = defaultSpeedSet;
                            moveState = 0;
                            if(aggro && UnitData.isBoss(typeId))
                            {
                                cooldown = 1000 + Gfx.random(2000);
                                setState(4);
                            }
                            else
                            {
                                setState(state);
                            }
                        }
                    }
                    else if(state != 3 && !UnitData.isBoss(typeId))
                    {
                        // обход препятствия в соседнюю колонку
                        int cellI = this.worldX / 1572864;
                        // Looks in the unit's own column of group 2, down to one row below its
                        // body bottom, for an active obstacle that overlaps its body box extended
                        // by 72 px (2359296).
                        int reachLimit = getScreenPos(0) +
                                         height[0][typeId] + 1179648;
                        Unit blocker = null;
                        int baseY = getScreenPos(0);
                        for(Unit cand = SpriteGroups.heads[2][cellI];
                                blocker == null && cand != null &&
                                reachLimit >= cand.getScreenPos(0);
                                cand = cand.nextInLane)
                        {
                            if(cand.isActive() &&
                                    UnitData.isObstacle(cand.typeId) &&
                                    rectsOverlap(getBoxX(0),
                                                 baseY,
                                                 width[0][typeId],
                                                 height[0][typeId] + 2359296,
                                                 cand.getBoxX(0),
                                                 cand.getScreenPos(0),
                                                 width[0][cand.typeId],
                                                 height[0][cand.typeId]))
                            {
                                blocker = cand;
                            }
                        }
                        if(blocker != null)
                        {
                            // For each open side, finds the first obstacle in that column between
                            // this unit's top and the blocker's top. The side is closed when the
                            // blocker's stats[7] is at most that obstacle's.
                            boolean leftOk = cellI > LevelMap.offsetX;
                            boolean rightOk = cellI < LevelMap.endX;
                            Unit leftCand = null;
                            Unit rightCand = null;
                            int blockerY = blocker.getScreenPos(0);
                            int leftX = 0;
                            int rightX = 0;
                            if(leftOk)
                            {
                                leftX = GameField.cellsToPixelsX(cellI - 1) << 15;
                                for(Unit cand = SpriteGroups.heads[2][cellI - 1];
                                        leftCand == null && cand != null &&
                                        reachLimit >= cand.getScreenPos(0);
                                        cand = cand.nextInLane)
                                {
                                    if(cand.isActive() &&
                                            UnitData.isObstacle(cand.typeId) &&
                                            rectsOverlap(leftX,
                                                         baseY,
                                                         width[0][typeId],
                                                         blockerY - baseY +
                                                         height[0][typeId],
                                                         cand.getBoxX(0),
                                                         cand.getScreenPos(0),
                                                         width[0][cand.typeId],
                                                         height[0][cand.typeId]))
                                    {
                                        leftCand = cand;
                                    }
                                }
                                if(leftCand != null &&
                                        blocker.stats[7] <= leftCand.stats[7])
                                {
                                    leftOk = false;
                                }
                            }

                            if(rightOk)
                            {
                                rightX = GameField.cellsToPixelsX(cellI + 1) << 15;
                                for(Unit cand = SpriteGroups.heads[2][cellI + 1];
                                        rightCand == null && cand != null &&
                                        reachLimit >= cand.getScreenPos(0);
                                        cand = cand.nextInLane)
                                {
                                    if(cand.isActive() &&
                                            UnitData.isObstacle(cand.typeId) &&
                                            rectsOverlap(rightX,
                                                         baseY,
                                                         width[0][typeId],
                                                         blockerY - baseY +
                                                         height[0][typeId],
                                                         cand.getBoxX(0),
                                                         cand.getScreenPos(0),
                                                         width[0][cand.typeId],
                                                         height[0][cand.typeId]))
                                    {
                                        rightCand = cand;
                                    }
                                }
                                if(rightCand != null &&
                                        blocker.stats[7] <= rightCand.stats[7])
                                {
                                    rightOk = false;
                                }
                            }

                            chooseDirection(leftOk,
                                            rightOk,
                                            leftCand,
                                            rightCand,
                                            leftX,
                                            rightX);
                            // setState refreshes the walking animation for the side step chosen.
                            setState(state);
                        }
                    }
                }

                // Type 6 is not depth-sorted here.
                if(typeId != 6)
                {
                    // ключ сортировки по глубине отрисовки
                    int baseOff = height[0][typeId];
                    int yPos;
                    // rowIdx is the row of the body bottom and colIdx the pixel offset inside that
                    // row (0 to 35). The key is that row with a 15-bit fraction, plus rowCount
                    // rows per pixel of lift, scaled by tileWidth * 48, plus X in pixels. With the
                    // bottom at 80 px, no lift, tileWidth 10 and X 100 px: rowIdx 2, colIdx 8,
                    // scratch 72817, key 1066 + 100 = 1166.
                    int rowIdx = (yPos = getScreenPos(0) + baseOff) / 1179648;
                    int colIdx = (yPos >> 15) % 36;
                    long scratch = ((rowIdx + (lift >> 15) * LevelMap.rowCount) << 15) +
                                   (colIdx << 15) / 36;
                    depthKey = (int) (scratch * (LevelMap.tileWidth * 48) >> 15);
                    if(typeId == 18)
                    {
                        // Type 18 sorts 96 px later than its X alone would place it.
                        depthKey += (this.worldX >> 15) + 96;
                    }
                    else
                    {
                        depthKey += this.worldX >> 15;
                    }
                    SpriteGroups.insertSorted(this);
                }
            }
        }
    }

    /**
     * Starts a side step toward leftPos or rightPos. With both sides open, a coin flip decides
     * when neither side has an obstacle, and the side without one is taken when only one side has
     * one. With neither side open, nothing changes.
     */
    private void chooseDirection(boolean left, boolean right, Unit leftCand,
                                 Unit rightCand, int leftPos, int rightPos)
    {
        if(left && right)
        {
            if(leftCand == null && rightCand == null)
            {
                left = Gfx.random(100) < 50;
            }
            else
            {
                if(leftCand == null)
                {
                    left = true;
                }
                else
                {
                    if(rightCand == null)
                    {
                        left = false;
                    }
                    else
                    {
                        if(leftCand.stats[7] < rightCand.stats[7])
                        {
                            left = true;
                        }
                    }
                }
            }
            right = !left;
        }

        if(left)
        {
            targetPos = leftPos;
            speedSet = UnitData.leftDirection;
            moveState = 1;
            return;
        }

        if(right)
        {
            targetPos = rightPos;
            speedSet = UnitData.rightDirection;
            moveState = 2;
        }
    }

    /**
     * Resolves this shot against an armed target; returns false when the shot is used up, so the
     * caller stops scanning.
     */
    private boolean collideWith(boolean hitOk, Unit other)
    {
        boolean keep = true;
        boolean hit = false;
        if(other.canAttack() && UnitData.canHit(this, other))
        {
            boolean check = true;
            // Types 29 and 25 only hit on one side of their owner in Y: type 29 skips targets
            // whose hit box starts above the owner's, type 25 those that start below it.
            if(typeId == 29 || typeId == 25)
            {
                int[] spanO = axisSpan(1, other, 1);
                int[] spanM = axisSpan(1, mount, 1);
                if(typeId == 29 && spanM[0] > spanO[0] ||
                        typeId == 25 && spanM[0] < spanO[0])
                {
                    check = false;
                }
            }
            if(check)
            {
                if(collidesAt(this, 1, other, 1))
                {
                    // An attached shot becomes engaged on its first hit, which restarts its
                    // animation.
                    if(hitOk && !engaged)
                    {
                        engaged = true;
                        stateTime = 0;
                    }
                    hit = true;
                }
                else
                {
                    // Without overlap, a moving shot that overlaps the target in X may have passed
                    // it between prevY and now.
                    if(moving && overlapsOnAxis(0, this, other, 1))
                    {
                        // попадание между прошлой и текущей позицией
                        if(speedSet == UnitData.downDirection)
                        {
                            // With the down direction, it is a hit if the current top is at or
                            // past the target's bottom while the previous bottom had not yet
                            // passed it.
                            int reachA = offsetPos(prevY, 1) + height[1][typeId];
                            int reachB = other.getScreenPos(1) +
                                         height[1][other.typeId];
                            hit = getScreenPos(1) >= reachB &&
                                  reachA <= reachB;
                        }
                        else
                        {
                            // In the other direction, it is a hit if the current bottom is at or
                            // above the target's top while the previous bottom was at or below it.
                            int reachA = getScreenPos(1) + height[1][typeId];
                            int reachB = other.getScreenPos(1);
                            int reachC = offsetPos(prevY, 1) + height[1][typeId];
                            hit = reachA <= reachB &&
                                  reachC >= reachB;
                        }
                        if(hit)
                        {
                            // A swept hit pulls the shot back by half its last step: with prevY
                            // 100 and worldY 140, worldY becomes 120.
                            this.worldY -= this.worldY - prevY >> 1;
                        }
                    }
                }
            }
            // Damage is applied both ways; the shot's own takeDamage tells whether it is used up.
            if(hit)
            {
                other.takeDamage(this);
                keep = !(takeDamage(other));
            }
        }
        return keep;
    }

    /**
     * For attached types that are engaged and armed, ends the engagement when the animation has
     * played out, or when there is none, and sends a non-boss owner back to state 0. Returns
     * whether the type is attached.
     */
    private boolean updateEngaged()
    {
        boolean alive;
        if((alive = UnitData.isAttached(typeId)) && engaged && flags[1])
        {
            if(animFrame > -1)
            {
                engaged = sprites[typeId].getDuration() >= stateTime;
                if(!engaged && mount != null && mount.isActive() &&
                        !UnitData.isBoss(mount.typeId))
                {
                    mount.setState(0);
                }
            }
            else
            {
                engaged = false;
            }
        }
        return alive;
    }

    /**
     * Lets other fire at this unit: other is the possible shooter, and this unit's hit box must
     * touch one of other's launch points. A random matching group is picked, and each of its ready
     * points fires through other.spawnMount.
     */
    private void tryLaunch(Unit other)
    {
        int savedType = this.typeId;
        Unit target = other;
        // Shooters in attack mode 3 are marked pushed so they stay out of state 0.
        if(other.triggers[0] == 3)
        {
            target.pushed = true;
        }
        // No firing while the shooter is staggered (state 6), while a boss shooter is mid-move,
        // or, for shooters on teams 0 and 1, while the shooter's launch point is above the field
        // start.
        boolean ok = target.state != 6;
        if(UnitData.isBoss(target.typeId))
        {
            ok = ok && (target.moveState == 0);
        }
        if(ok && (target.team == 0 || target.team == 1))
        {
            int[] spanT;
            ok = (spanT = axisSpan(1, target, 2))[0] >=
                 GameField.initialOffset + LevelMap.padCount * 1179648;
        }
        // The shooter needs damage above 0, and UnitData.canTarget must allow its type against
        // this unit's type.
        if(target.stats[7] > 0 && UnitData.canTarget(target.typeId, savedType) && ok)
        {
            int picked = 0;
            for(int i = UnitData.groupTotal(other.typeId) - 1; i > -1; i--)
            {
                boolean match = false;
                for(int j = UnitData.groupSlots(other.typeId, i) - 1; j >= 0 && !match; j--)
                {
                    // Type 16's points only match when this unit's hit-box top is at or below type
                    // 16's body top.
                    if((match = collidesAt(this, 1, other, j + 2 +
                                           UnitData.groupStart[other.typeId][i])) &&
                            other.typeId == 16)
                    {
                        int[] spanO = axisSpan(1, other, 0);
                        int[] spanS = axisSpan(1, this, 1);
                        if(spanO[0] > spanS[0])
                        {
                            match = false;
                        }
                    }
                }
                if(match)
                {
                    candidates[picked] = i;
                    picked++;
                }
            }
            if(picked > 0)
            {
                int pick = Gfx.random(picked);
                int slotRow = candidates[pick];
                // Type 17 on animation 5 and type 18, when already attacking, keep the group of
                // their current animation.
                if(other.state == 3 &&
                        (other.typeId == 17 && other.animFrame == 5 ||
                         other.typeId == 18))
                {
                    if(other.typeId == 18)
                    {
                        slotRow = other.animFrame - 5;
                    }
                    else
                    {
                        slotRow = 0;
                    }
                }

                for(int j = UnitData.groupSlots(other.typeId, slotRow) - 1; j >= 0; j--)
                {
                    int slotIdx = j + UnitData.groupStart[other.typeId][slotRow];
                    Unit owner = other;
                    int group = UnitData.groupOf(other.typeId, slotIdx);
                    boolean go = true;
                    // In a fireMode 1 group with a burst delay, only the point whose position in
                    // the group equals remaining modulo the group size fires. With 3 points and 5
                    // shots left, the point at index 2 fires.
                    if(UnitData.fireMode(owner.typeId, slotIdx) == 1 &&
                            UnitData.burstDelay(owner.typeId, group) > 0)
                    {
                        go = owner.remaining[group] % UnitData.groupSlots(owner.typeId, group) ==
                             slotIdx - UnitData.groupStart[owner.typeId][group];
                    }
                    // A point fires only after its group's reload and while its switch in flags is
                    // on.
                    if(go && owner.timers[group + 3] <= 0 &&
                            owner.flags[slotIdx + 2])
                    {
                        other.spawnMount(j + UnitData.groupStart[other.typeId][slotRow]);
                    }
                }
            }
        }
    }

    /**
     * States 0 to 6 and 14 count as active.
     */
    public final boolean isActive()
    {
        return !(state >= 7 && state != 14);
    }

    public final int getBoxX(int slot)
    {
        return worldX + offsetX[slot][typeId];
    }

    public final int getScreenPos(int slot)
    {
        return offsetPos(worldY, slot);
    }

    /**
     * Adds the box kind's Y offset to pos. For kind 1 of a stopped unit (stats[2] of 0 or less)
     * whose type lies outside UnitData.rangeStart to rangeEnd, the shrunk hit box is
     * bottom-aligned: a 36 px box with a stats[11] of 20 px starts 16 px lower.
     */
    private int offsetPos(int pos, int slot)
    {
        int result = pos + offsetY[slot][typeId];
        if(slot == 1 && stats[2] <= 0 &&
                (typeId < UnitData.rangeStart || typeId > UnitData.rangeEnd))
        {
            result += height[slot][typeId] - stats[11];
        }
        return result;
    }

    /**
     * True for armed shooters whose body bottom has passed GameField.initialOffset plus padCount
     * rows.
     */
    private boolean canAttack()
    {
        if(UnitData.isShooter(typeId) && flags[1] &&
                getScreenPos(0) + height[0][typeId] >=
                GameField.initialOffset + LevelMap.padCount * 1179648)
        {
            return true;
        }
        return false;
    }

    /**
     * Only type 2 releases contents when touched.
     */
    private boolean isCarrier()
    {
        if(typeId == 2)
        {
            return true;
        }
        return false;
    }

    /**
     * Releases a type 2's contents: a unit of type stats[8], sized stats[10] by stats[11], aligned
     * to this unit's hit box and carrying its damage. At levels 2 and 3, a type 33 unit with the
     * two sizes swapped also spawns 36 px higher. The carrier then goes to state 7.
     */
    private void spawnGroup()
    {
        // Pixel row of the shrunk hit box's top. When the contents' own kind-1 height differs, the
        // row shifts by half the difference; the >> 16 halves and converts from fixed point in one
        // step.
        int offY = height[1][typeId] - stats[11] >> 1;
        int rowA = worldY + offY + offsetY[1][typeId] >> 15;
        if(stats[11] != height[1][stats[8]])
        {
            rowA += stats[11] - height[1][stats[8]] >> 16;
        }
        // The same alignment in X, using stats[10].
        int colA = (width[1][typeId] - stats[10] >> 1) +
                   offsetX[1][typeId];
        int colB = worldX + colA >> 15;
        if(stats[10] != width[1][stats[8]])
        {
            colB += stats[10] - width[1][stats[8]] >> 16;
        }
        Unit first;
        (first = obtain(stats[8], 5, colB, rowA)).stats[10] = stats[10];
        first.stats[11] = stats[11];
        first.stats[7] = stats[7];
        if(typeId == 2 && level >= 2 && level < 4)
        {
            Unit second;
            (second = obtain(33, 5, colB, rowA - 36)).stats[10] = stats[11];
            second.stats[11] = stats[10];
            second.stats[7] = stats[7];
        }
        setState(7);
    }

    /**
     * Fires launch point idx. It may instead start a windup in state 5; otherwise it enters state
     * 3, reloads the group and spawns the shot. It returns the shot, the existing attached child,
     * or null for type 7 and for windups.
     */
    private Unit spawnMount(int idx)
    {
        // Type 7 fires only once a strike target exists.
        if(typeId == 7 && Strike.targetY == Integer.MAX_VALUE)
        {
            return null;
        }
        int group = UnitData.groupOf(typeId, idx);
        boolean blocked;
        // Attack mode 3 needs a windup first: outside state 5 the unit goes to state 5 instead of
        // firing, and a burst group does this only at the start of a burst.
        if((blocked = triggers[0] == 3 && state != 5) &&
                UnitData.fireMode(typeId, idx) == 1)
        {
            blocked = remaining[group] == UnitData.burstSize(typeId, group);
        }
        if(blocked)
        {
            setState(5);
            return null;
        }
        setState(3);
        // Group g's attack animation is the state-3 animation plus g.
        animFrame += group;
        int mountType;
        boolean isAttached;
        // An attached shot is reused: the existing child becomes engaged and nothing new spawns.
        if((isAttached = UnitData.isAttached(mountType = stats[8 + group * 5])) &&
                mount != null)
        {
            mount.engaged = true;
            return mount;
        }
        int timerIdx = group + 3;
        // Burst groups wait burstDelay between shots and the full reload after the last one. With
        // a burst of 3, remaining goes from 3 to 2 and from 2 to 1 with the short delay, and going
        // from 1 to 0 refills it to 3 and waits stats[g + 3].
        if(UnitData.fireMode(typeId, idx) == 1)
        {
            remaining[group]--;
            if(remaining[group] > 0)
            {
                timers[timerIdx] = UnitData.burstDelay(typeId, group);
            }
            else
            {
                remaining[group] = UnitData.burstSize(typeId, group);
                timers[timerIdx] = stats[timerIdx];
            }
        }
        else
        {
            timers[timerIdx] = stats[timerIdx];
        }
        // Instead of spawning, type 7 starts a strike at its body centre in screen pixels, with
        // UnitData.strikeRadius and its own damage.
        if(typeId == 7)
        {
            int camX = Camera.x << 15;
            int camY = Camera.y << 15;
            Strike.start(GameField.viewX + (worldX + (width[0][typeId] >> 1) -
                             camX >> 15), 0 + (worldY - camY >> 15), UnitData.strikeRadius());
            Strike.setPower(stats[7]);
            Strike.armed = true;
            return null;
        }
        int slot = idx + 2;
        // The shot's body box is aligned to launch point slot = idx + 2.
        int mX = worldX + offsetX[slot][typeId] - offsetX[0][mountType];
        int mY = worldY + offsetY[slot][typeId] - offsetY[0][mountType];
        // Shots that are not attached, other than types 24 and 28, start their full body height
        // above the point; team 2 shooters move the shot down by the point's height.
        if(!isAttached && mountType != 24 && mountType != 28)
        {
            mY -= height[0][stats[group * 5 + 8]];
        }
        if(team == 2)
        {
            mY += height[slot][typeId];
        }
        // A type 37 child starts at the point's top; shooters of types 0 and 31 spawn their shot
        // at their own worldY.
        if(typeId != 0 && typeId != 31)
        {
            if(mountType == 37)
            {
                mY = worldY + offsetY[slot][typeId];
            }
        }
        else
        {
            mY = worldY;
        }
        // This value is the shot's team: 6 for shooters of types 15 and 12, 4 for team 2 shooters
        // and 3 otherwise.
        int mountState = typeId != 15 && typeId != 12 ?
                         (team == 2 ? 4 : 3) :
                         6;
        int statBase = group * 5;
        // The shot takes its group's damage.
        Unit spawned;
        (spawned = obtain(stats[statBase + 8], mountState, mX >> 15,
                          mY >> 15)).stats[7] = stats[statBase + 7];
        // Type 20 shots have no animation and take their height from stats[9 + 5g].
        if(spawned.typeId == 20)
        {
            spawned.animFrame = -1;
            spawned.stats[11] = stats[statBase + 9];
        }
        else if(typeId == 1 || typeId == 4 || typeId == 16 ||
                mountType == 37)
        {
            // Shots from types 1, 4 and 16, and type 37 children, show animation 0 (plus level for
            // variant types) and take their height from the group and their width from the point.
            // For type 37 the shared height[1] entry is overwritten, which affects every type 37
            // unit.
            spawned.animFrame = 0;
            if(variantTypes[mountType])
            {
                spawned.animFrame += spawned.level;
            }
            spawned.stats[11] = stats[statBase + 9];
            spawned.stats[10] = width[slot][typeId];
            if(mountType == 37)
            {
                height[1][spawned.typeId] = spawned.stats[11];
            }
        }
        spawned.mount = this;
        // Types 4 and 16, and type 18 with a type 37 child, keep the shot as their mount.
        if(typeId == 4 || typeId == 16 ||
                (typeId == 18 && mountType == 37))
        {
            mount = spawned;
        }
        return spawned;
    }

    /**
     * Applies other's hit to this unit and returns true when this unit is used up: dead for teams
     * 0 to 2, consumed for the shot teams 3, 4 and 6.
     */
    private boolean takeDamage(Unit other)
    {
        boolean dead = false;
        switch(team)
        {
            case 0:
            case 1:
            case 2:
            {
                int gain = 0;
                // A hook hits once per 500 ms stun and deals damage only after 300 ms of its
                // animation.
                if(UnitData.isHook(other.typeId))
                {
                    if(other.timers[1] <= 0)
                    {
                        timers[1] = 500;
                        gain = other.stateTime >= 300 ?
                               other.stats[7] +
                               other.stats[7] *
                               UnitData.damageBonus(other.typeId, typeId) /
                               100 : 0;
                        setState(6);
                    }
                }
                else
                {
                    // Damage is the attacker's stats[7] plus UnitData.damageBonus percent of it:
                    // 40 with a 50 percent bonus deals 60.
                    gain = other.stats[7] +
                           other.stats[7] *
                           UnitData.damageBonus(other.typeId, typeId) /
                           100;
                }
                // Bosses take no damage while retreating, and a type 34 hit with damage 9999 deals
                // 5 percent of the boss's maximum health.
                if(UnitData.isBoss(typeId))
                {
                    if(state == 15)
                    {
                        gain = 0;
                    }
                    else if(other.typeId == 34 && other.stats[7] == 9999)
                    {
                        gain = stats[0] * 5 / 100;
                    }
                }
                if(other.typeId == 35)
                {
                    if(bonusTaken)
                    {
                        gain = 0;
                    }
                    else
                    {
                        bonusTaken = true;
                    }
                }
                // Damage is capped at the health left.
                if(gain > timers[0])
                {
                    gain = timers[0];
                }
                timers[0] -= gain;
                if(timers[0] <= 0)
                {
                    setState(8);
                    dead = true;
                    break;
                }
                // A unit that survives flashes for 300 ms.
                flashTimer = 300;
                // A hit from a unit whose mount is type 0 staggers the target.
                if(other.mount != null && other.mount.typeId == 0)
                {
                    setState(6);
                }
                // With triggers[1] == 1, the unit retreats once below 40 percent of its maximum
                // health.
                if(triggers[1] == 1 && state != 15 &&
                        timers[0] < stats[0] * 40 / 100)
                {
                    setState(15);
                }
                break;
            }

            case 3:
            case 4:
            case 6:
                // Shots that die on hit are left to advance. Hook shots latch onto the centre of
                // the target's hit box and count hits; other shots that are not attached, except
                // type 37, go to state 7.
                if(!UnitData.diesOnHit(typeId))
                {
                    if(UnitData.isHook(typeId))
                    {
                        dead = true;
                        worldY = other.getScreenPos(1) +
                                 (other.stats[11] >> 1);
                        prevY = worldY;
                        moving = false;
                        engaged = true;
                        // After 300 ms, each new 500 ms window resets the hit count and disables
                        // launch point 0; each hit is counted in stats[3].
                        if(stateTime >= 300)
                        {
                            if(timers[1] <= 0)
                            {
                                timers[1] = 500;
                                timers[3] = 0;
                                stats[3] = 0;
                                flags[2] = false;
                            }
                            stats[3]++;
                        }
                        break;
                    }
                    if(!UnitData.isAttached(typeId) && typeId != 37)
                    {
                        setState(7);
                        dead = true;
                    }
                }
                break;

            default:
                break;
        }
        return dead;
    }

    /**
     * Draws the unit at worldY minus lift, relative to Camera, tinted while it flashes. Hooks are
     * stretched between targetPos and worldY, type 0 picks a frame by health, and types 31 and 37
     * are stretched to stats[11] px. Other types draw overlay then sprite, plus markers, level
     * badge and countdown. Nothing is drawn while unengaged or without an animation.
     */
    public final void draw(Graphics graphics)
    {
        if(typeId == 38)
        {
            GameField.renderRow(graphics, 0, false);
        }
        int screenY = worldY - lift;
        if(engaged && animFrame > -1)
        {
            int camYs = Camera.y << 15;
            int tintRed = 0;
            int tintBlue = 0;
            if(flashTimer > 0)
            {
                // Teams 0 and 1 flash red, others blue.
                if(team == 0 || team == 1)
                {
                    tintRed = 125;
                    Resources.renderer().setTint(255, 125, 0, 0);
                }
                else
                {
                    tintBlue = 125;
                    Resources.renderer().setTint(255, 0, 0, 125);
                }
            }
            int baseX = GameField.viewX;
            int baseRowX = 0;
            if(UnitData.isHook(typeId))
            {
                if(isActive())
                {
                    // Hook body: stretched up from the anchor at targetPos by the distance to
                    // worldY. The head is drawn at the top end once the hook has stopped moving.
                    int hx = baseX + (this.worldX + offsetX[0][typeId] >> 15);
                    int hy = 0 + (targetPos + offsetY[0][typeId] - camYs >> 15);
                    int hw = targetPos - worldY >> 15;
                    int hv = variantTypes[typeId] ? level : 0;
                    sprites[typeId].setAnimation(hv + 1, -1, false);
                    sprites[typeId].setTime(stateTime);
                    int hxm = hx + ((stats[10] >> 16) + 1);
                    Gfx.drawStretched(graphics,
                                       sprites[typeId],
                                       hxm, hy,
                                       sprites[typeId].getFrameWidth(),
                                       hw,
                                       sprites[typeId].getFrameHeight(),
                                       true, false);
                    if(!moving)
                    {
                        int hy2 = hy - hw;
                        sprites[typeId].setAnimation(0, -1, false);
                        sprites[typeId].setTime(stateTime);
                        sprites[typeId].draw(graphics, hxm, hy2);
                    }
                }
            }
            else if(typeId == 0)
            {
                baseX += this.worldX >> 15;
                baseRowX = 0 + (screenY - camYs >> 15);
                // Outside states 7 and 8, type 0 shows frame 1 instead of 0 at or below the last
                // damage threshold; in those states it plays its animation.
                if(state != 7 && state != 8)
                {
                    if(overlays != null)
                    {
                        overlays[typeId].setAnimation(animFrame, 0, false);
                        if(flashTimer > 0)
                        {
                            // The overlay is drawn without tint and the tint is restored
                            // afterwards; the same pattern recurs below.
                            Resources.renderer().resetTint(-8355712);
                        }
                        overlays[typeId].draw(graphics, baseX, baseRowX);
                        if(flashTimer > 0)
                        {
                            Resources.renderer().setTint(255, tintRed, 0, tintBlue);
                        }
                    }
                    sprites[typeId].setAnimation(animFrame, 0, false);
                    sprites[typeId].setFrame(0);
                    if(timers[0] <= stats[0] *
                            UnitData.damageThresholds[pairCount - 1] / 100)
                    {
                        sprites[typeId].setFrame(1);
                    }
                    sprites[typeId].draw(graphics, baseX, baseRowX);
                }
                else
                {
                    sprites[typeId].setAnimation(animFrame, -1, false);
                    sprites[typeId].setTime(stateTime);
                    sprites[typeId].draw(graphics, baseX, baseRowX);
                }
            }
            else
            {
                int drawX = this.worldX;
                int animKey;
                // During type 18's hop animation it is drawn 96 px from targetPos, which is its
                // starting X for an unclamped two-column hop, so the animation itself carries the
                // visible motion.
                if(typeId == 18 && moveState != 0 &&
                        ((animKey = sprites[typeId].getAnimation()) == frameMap[1][typeId] ||
                         animKey == frameMap[2][typeId]))
                {
                    if(animKey == frameMap[1][typeId])
                    {
                        drawX = targetPos + 3145728;
                    }
                    else
                    {
                        drawX = targetPos - 3145728;
                    }
                }
                baseX += drawX >> 15;
                baseRowX = 0 + (screenY - camYs >> 15);
                // Types 21 and 22 are shifted by their kind-1 X, types 22 and 27 by half their
                // kind-1 width, and type 21 later by half its body width.
                if(typeId == 21 || typeId == 22)
                {
                    baseX += offsetX[1][typeId] >> 15;
                }
                if(typeId == 22 || typeId == 27)
                {
                    baseX += width[1][typeId] >> 16;
                }
                if(typeId != 31 && typeId != 37)
                {
                    if(typeId != 11 && typeId != 15 || state != 3)
                    {
                        // The airdrop states first draw animation 10 at ground level: adding lift
                        // back cancels the lift subtracted in screenY.
                        if(state >= 10 && state <= 13)
                        {
                            if(overlays[typeId] != null)
                            {
                                overlays[typeId].setAnimation(10, -1, false);
                                overlays[typeId].setSpeed(animSpeed);
                                overlays[typeId].setTime(stateTime);
                                if(flashTimer > 0)
                                {
                                    Resources.renderer().resetTint(-8355712);
                                }
                                overlays[typeId].draw(graphics, baseX,
                                  baseRowX + (lift >> 15));
                                if(flashTimer > 0)
                                {
                                    Resources.renderer().setTint(255, tintRed, 0, tintBlue);
                                }
                            }
                            sprites[typeId].setAnimation(10, -1, false);
                            sprites[typeId].setSpeed(animSpeed);
                            sprites[typeId].setTime(stateTime);
                            sprites[typeId].draw(graphics, baseX, baseRowX +
                                                 (lift >> 15));
                        }
                    }
                    else
                    {
                        // Types 11 and 15 in state 3 first draw a facing animation: 0 right after
                        // turning, 1 otherwise.
                        int faceIdx = turned ? 0 : 1;
                        if(overlays[typeId] != null)
                        {
                            overlays[typeId].setAnimation(faceIdx, -1, false);
                            overlays[typeId].setSpeed(animSpeed);
                            overlays[typeId].setTime(stateTime);
                            if(flashTimer > 0)
                            {
                                Resources.renderer().resetTint(-8355712);
                            }
                            overlays[typeId].draw(graphics, baseX, baseRowX);
                            if(flashTimer > 0)
                            {
                                Resources.renderer().setTint(255, tintRed, 0, tintBlue);
                            }
                        }
                        sprites[typeId].setAnimation(faceIdx, -1, false);
                        sprites[typeId].setSpeed(animSpeed);
                        sprites[typeId].setTime(stateTime);
                        sprites[typeId].draw(graphics, baseX, baseRowX);
                    }
                    // Then the state animation is set up; the overlay is switched only if it has
                    // that many animations.
                    if(typeId != 0)
                    {
                        if(overlays[typeId] != null &&
                                animFrame < overlays[typeId].getAnimationCount())
                        {
                            overlays[typeId].setAnimation(animFrame, -1, false);
                            overlays[typeId].setSpeed(animSpeed);
                            overlays[typeId].setTime(stateTime);
                        }
                        sprites[typeId].setAnimation(animFrame, -1, false);
                        sprites[typeId].setSpeed(animSpeed);
                        sprites[typeId].setTime(stateTime);
                    }
                    if(typeId == 21)
                    {
                        baseX += width[0][typeId] >> 16;
                    }
                    if(overlays[typeId] != null)
                    {
                        if(flashTimer > 0)
                        {
                            Resources.renderer().resetTint(-8355712);
                        }
                        overlays[typeId].draw(graphics, baseX, baseRowX);
                        if(flashTimer > 0)
                        {
                            Resources.renderer().setTint(255, tintRed, 0, tintBlue);
                        }
                    }
                    sprites[typeId].draw(graphics, baseX, baseRowX);
                    if(typeId == 11)
                    {
                        // Type 11 adds animation animFrame + 2 on top while animFrame is below 2,
                        // and draws the shared effect in state 6.
                        if(animFrame < 2)
                        {
                            sprites[typeId].setAnimation(animFrame + 2, -1, false);
                            sprites[typeId].setSpeed(animSpeed);
                            sprites[typeId].setTime(stateTime);
                            sprites[typeId].draw(graphics, baseX, baseRowX);
                        }
                        if(state == 6)
                        {
                            shadow.setAnimation(0, -1, false);
                            shadow.setTime(stateTime);
                            shadow.draw(graphics, baseX, baseRowX);
                        }
                    }
                    if(typeId == 9 && state == 3)
                    {
                        shadow.setAnimation(1, -1, false);
                        shadow.setTime(stateTime);
                        shadow.draw(graphics, baseX, baseRowX);
                    }
                }
                else
                {
                    baseX += offsetX[0][typeId] >> 15;
                    // Types 31 and 37 are stretched to stats[11] pixels tall.
                    int dirIdx = stats[11] >> 15;
                    sprites[typeId].setAnimation(animFrame, -1, false);
                    sprites[typeId].setTime(stateTime);
                    if(typeId == 37)
                    {
                        baseX += width[0][typeId] >> 16;
                    }
                    Gfx.drawStretched(graphics,
                                       sprites[typeId], baseX, baseRowX,
                                       sprites[typeId].getFrameWidth(),
                                       dirIdx,
                                       height[0][typeId] >> 15, false, typeId == 37);
                }
                int tag;
                // Damage markers are drawn for active types below 20 that have a marker point, at
                // the tier from getDamageTier; a second point switches to the paired markers.
                if(typeId < 20 && centerX[typeId][0] > -9999 && isActive() &&
                        (tag = getDamageTier()) >= 0)
                {
                    if(centerX[typeId][1] > -9999)
                    {
                        targetMarkerPairs[tag].draw(
                          graphics,
                          baseX + centerX[typeId][0],
                          baseRowX + centerY[typeId][0]);
                        targetMarkerPairs[tag].draw(
                          graphics,
                          baseX + centerX[typeId][1],
                          baseRowX + centerY[typeId][1]);
                    }
                    else
                    {
                        targetMarkers[tag].draw(
                          graphics,
                          baseX + centerX[typeId][0],
                          baseRowX + centerY[typeId][0]);
                    }
                }
                // The level badge is drawn for types 0 to 7 that have an anchor and a level above
                // 0.
                if(typeId < 8 && anchorX[typeId] > -9999 && level > 0 &&
                        isActive())
                {
                    levelBadge.setAnimation(level - 1, 0, false);
                    levelBadge.draw(
                      graphics,
                      baseX + anchorX[typeId],
                      baseRowX + anchorY[typeId]);
                }
            }
            if(flashTimer > 0)
            {
                Resources.renderer().resetTint(-8355712);
            }
            // The countdown is centred above the health bar.
            if(isActive() && countdown >= 0)
            {
                countdownDigits.setAnimation(0, -1, false);
                countdownDigits.setTime(1500 - countdown);
                countdownDigits.draw(
                  graphics,
                  baseX + boxX[typeId] + (boxW[typeId] >> 1),
                  baseRowX + boxY[typeId] - countdownDigits.getBoundsHeight());
            }
        }
    }

    /**
     * Draws the health bar for active units on teams 0 and 1: the box first, then a fill inset by
     * 1 px and proportional to health. A 20 px box at 50 of 100 health fills 9 px. A box of height
     * 2 or less is filled edge to edge instead.
     */
    public final void drawHealth(Graphics graphics)
    {
        if(team == 0 || team == 1)
        {
            if(isActive())
            {
                int screenY = worldY - lift;
                int camXs = Camera.x << 15;
                int camYs = Camera.y << 15;
                int barX = GameField.viewX + (worldX - camXs >> 15);
                int barY = 0 + (screenY - camYs >> 15);
                graphics.setColor(16777215);
                graphics.fillRect(barX + boxX[typeId],
                                  barY + boxY[typeId],
                                  boxW[typeId],
                                  boxH[typeId]);
                graphics.setColor(16711680);
                int fillW = timers[0] * (boxW[typeId] - 2) / stats[0];
                int fillH = boxH[typeId] - 2;
                int fillX = barX + 1 + boxX[typeId];
                int fillY = barY + 1 + boxY[typeId];
                if(fillH <= 0)
                {
                    fillH = boxH[typeId];
                    fillW = timers[0] * boxW[typeId] / stats[0];
                    fillX = barX + boxX[typeId];
                    fillY = barY + boxY[typeId];
                }
                graphics.fillRect(fillX, fillY, fillW, fillH);
            }
        }
    }

    /**
     * Shows timers[3] as whole seconds, 1 to 3, at the bottom left of the kind-1 box. tick is
     * timers[3] / 1000 + 1, and integer division truncates toward zero, so values from -999 to
     * 2999 ms are shown. Chapter 1 tints the digits.
     */
    public final void drawBonusTimer(Graphics graphics)
    {
        int tick;
        if(isActive() && engaged && animFrame > -1 &&
                (tick = timers[3] / 1000 + 1) > 0 && tick < 4)
        {
            int screenY = worldY - lift;
            int camXs = Camera.x << 15;
            int camYs = Camera.y << 15;
            int baseX = GameField.viewX + (worldX - camXs >> 15);
            int baseY = 0 + (screenY - camYs >> 15);
            int tx = baseX + (offsetX[1][typeId] >> 15);
            int ty = baseY + (offsetY[1][typeId] + height[1][typeId] >> 15);
            if(GameScreen.selectedChapter == 1)
            {
                Resources.renderer().setTint(255, 0, -255, -255);
            }
            Gfx.drawNumber(graphics, Gfx.digits, tick, 1, tx, ty, false);
            if(GameScreen.selectedChapter == 1)
            {
                Resources.renderer().resetTint(-8355712);
            }
        }
    }

    /**
     * Counts the leading entries of UnitData.damageThresholds that health is at or below, minus
     * one. If the thresholds were 75 and 35 percent of maximum, 50 percent health would give 0, 30
     * percent 1 and 80 percent -1, which draw treats as no marker. Inactive units get 0.
     */
    public final int getDamageTier()
    {
        int i = 0;
        if(isActive())
        {
            for(i = 0;
                    i < pairCount && timers[0] <=
                    stats[0] * UnitData.damageThresholds[i] / 100; i++)
            {
            }
            i--;
        }
        return i;
    }
}
