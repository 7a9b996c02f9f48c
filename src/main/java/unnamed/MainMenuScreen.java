/*
 * Runs the in-level layer of the game on top of GameField and LevelScreen. It loads a level in
 * numbered steps and updates and paints each frame. On top of the field it shows story panels, a
 * scrolling option ticker, win and loss popups, item-unlock and offer dialogs, and a spark effect.
 * tick() advances one of three modes: 0 field play with options, 1 story panels, 2 the Chance
 * screen. paint() draws that same state, and onKey() turns key events into the keyState bit mask
 * and lastKey that tick() reads and then clears. Nearly all state is static and shared, so a mode
 * change is staged in pendingMode and entered by enterPendingMode(). Panel positions use fixed
 * point shifted left by 15, and unlock flags and upgrades go through writeState/readState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The constructor stores each new object in the static instance field, and most fields are static,
 * so all objects share one dialog menu, font, popup and dialog state; only the story-panel,
 * option-scroll and spark fields belong to the object.
 */
public final class MainMenuScreen {
    /**
     * onKey sets and clears bits 1, 2, 4, 8, 16 and 64 from mapped game actions; tick treats bit
     * 16 as confirm.
     */
    public static int keyState=0;      // our own key state
    /**
     * Raw keyCode of the last state-3 key event, or -1 after clearInput; tick compares it with the
     * ids 9, 14 and 15, and the dialog branch with 2 and 7.
     */
    private static int lastKey=-1;
    /**
     * Holds 0, 1 or 2 and picks the branch of tick, paint and updateMenuKeys; it is assigned only
     * in enterPendingMode, from pendingMode.
     */
    public int mode;
    /**
     * Mode waiting to be entered, or -1 when none; a tick that finds one enters it and does
     * nothing else.
     */
    private int pendingMode;
    /**
     * Milliseconds gathered across tick calls until at least 16 are available for one update.
     */
    private int frameAccum;
    /**
     * Shared dialog box for story lines, option text, unlock messages and offers; showDialog and
     * showMessageWithIcon refill and resize it before each use.
     */
    public static MapNode menu;
    public static boolean dialogOpen;
    /**
     * -1 for boxed messages from showMessageWithIcon, 0 to 2 for panel dialogs (the slot value
     * given to showDialog), 3 for the two-choice dialog whose keys 2 and 7 pick nextScene.
     */
    public static int dialogType;
    /**
     * Set to -1 during setup, to 0 or 1 when the type-3 dialog closes, and to 0 by the bonus check
     * in tick.
     */
    public static int nextScene;
    /**
     * Panel picture drawn by both panel paints and paintDialog; resetScene, clearImages and the
     * loaders replace or null it, so every path that opens a panel loads it first.
     */
    private static Animation bgImage;
    private static Animation frameImage;
    /**
     * Top-left of the dialog box, written by showDialog and showMessageWithIcon and used by every
     * dialog paint.
     */
    private static int dialogX;
    private static int dialogY;
    /**
     * One resource id per item; selectMenuItem loads entry i into itemIcons[i], which
     * checkItemUnlock shows when item i unlocks.
     */
    private static int[] itemIds ={
            262187,
            262179,
            262181,
            262185,
            262183,
            262177,
            262173,
            262175};
    private static Animation[] itemIcons =new Animation[itemIds.length];
    public static boolean needRedraw;
    public static MainMenuScreen instance;
    public static int screenWidth;
    public static int screenHeight;
    public static GameFont font;
    /**
     * Eight flags indexed by the item number from UnitTypes.levelItem; resetUnlocks or readState
     * must allocate the array before checkItemUnlock or writeState use it.
     */
    public static boolean[] unlocked;
    public static boolean initialized;
    /**
     * Text id of the unlock message for each item index, in the same order as itemIds.
     */
    private static final int[] dialogTextIds ={
            141,
            149,
            153,
            157,
            161,
            145,
            164,
            167 };
    /**
     * Stages that can start the option sequence; the position of the matching entry becomes
     * menuIndex, so the order must follow the rows of optionTextIds and optionFlags.
     */
    private static final int[] validStates ={0, 1};
    /**
     * Every dismissal of a story line, option panel or dialog moves this from 1 to 2; any other
     * value is left alone.
     */
    public static int pendingFlag;
    public static boolean hintShown;
    public static boolean paused;
    /**
     * Set by the item-6 unlock dialog; while it is set and the flash countdown runs, the first key
     * only cancels the countdown instead of closing the dialog.
     */
    private static boolean waitingClose;
    private static String[] lines;
    /**
     * -1 when no popup shows and 2 while one does; showPopup does nothing unless it is -1.
     */
    private static int popupMode;
    /**
     * Milliseconds the popup has been shown; paint draws its text only after 100, and tick closes
     * it at 2500.
     */
    private static int popupTimer;
    private static int popupHeight;
    private static int popupWidth;
    private static int popupX;
    private static int popupY;
    /**
     * Id passed to showPopup: tick uses 1 for a cleared level and 2 for a lost one, and 4 gets
     * other colours and restarts the flash countdown on close.
     */
    private static int popupAction;
    /**
     * While set, the popup never times out and its timer is held at 101 so the text stays drawn.
     */
    public static boolean popupLocked;
    /**
     * One row per story branch, indexed by branchIndex, and one entry per line. A value of 0
     * slides the picture in from the left and any other value from the right. The value also picks
     * the sprite animation in showDialog, where 2 uses frame animation 1. Row lengths must match
     * textIds.
     */
    private static int[][] textSlots={
            {1, 0},
            {1},
            {1, 0},
            {0, 1},
            {1},
            {0, 1},
            {0, 1},
            {1},
            {0, 1},
            {0, 1},
            {1},
            {0, 1, 0, 2}
    };
    /**
     * Text id for each story line, the same shape as textSlots.
     */
    private static int[][] textIds ={
            {185, 186},
            {85},
            {187, 188},
            {189, 190},
            {85},
            {191, 192},
            {193, 194},
            {85},
            {195, 196},
            {197, 198},
            {85},
            {199, 200, 201, 202}
    };
    /**
     * Resource ids loaded together as one Animation for each branch's panel picture.
     */
    private static int[][] imageIds ={
            {262247, 196651},
            {262247, 196651},
            {262247, 196651},
            {262247, 131115},
            {262247, 131115},
            {262247, 131115},
            {262247, 262221},
            {262247, 262221},
            {262247, 262221},
            {262247, 262222},
            {262247, 262222},
            {262247, 262222, 262338}
    };
    /**
     * Row into textSlots, textIds and imageIds; written only by matchesGroup when it finds a
     * match.
     */
    private static int branchIndex;
    /**
     * Current line within the branch while mode 1 runs.
     */
    private int stepIndex;
    /**
     * Story panel phase 0 to 6: border in, panel opens, picture in, wait for key, picture out,
     * panel closes, border out.
     */
    private int animPhase;
    /**
     * x of the panel border, fixed point.
     */
    private int slideY;
    /**
     * Top of the panel, fixed point; it moves at half the rate the height changes so the panel
     * grows and shrinks about its centre.
     */
    private int panelY;
    /**
     * Used as the panel height, fixed point, not as a speed.
     */
    private int panelVelocity;
    /**
     * x of the panel picture, fixed point.
     */
    private int scrollX;
    /**
     * Last group passed to matchesGroup, even when that call returned false; showDialog and
     * resetScene read it.
     */
    private static int choice;
    private String[] labels;
    private int frameCount;
    /**
     * Stages that have a story branch; the index of the match is the branch index. Positions 0, 3,
     * 6 and 9 form group 0, positions 2, 5, 8 and 11 group 1, and positions 1, 4, 7 and 10 group
     * 2.
     */
    private static int[] menuGroupStarts ={
            0,
            4,
            9,
            10,
            14,
            19,
            20,
            24,
            29,
            30,
            34,
            39
    };
    /**
     * Text id of each option, one row per menuIndex.
     */
    private static final int[][] optionTextIds ={
            {203, 204, 205, 208, 206},
            {204, 207}
    };
    /**
     * Starting subState for each option: 0 runs the sliding panel first and ends in the ticker, 7
     * goes straight to the ticker.
     */
    private static final int[][] optionFlags ={
            {0, 7, 7, 7, 7},
            {7, 7}
    };
    /**
     * True while the option sequence drives subState; restart and clearImages clear it.
     */
    public static boolean inAnimation;
    /**
     * Once true, enterPendingMode no longer starts the option sequence; clearImages and the
     * loading steps set it, and restart clears it.
     */
    public static boolean idle;
    /**
     * Option phase 0 to 7, the same steps as the story panel phases plus 7 for the scrolling
     * ticker.
     */
    public static int subState;
    public static int optionIndex;
    public static int menuIndex;
    public static boolean showOptions;
    /**
     * Option panel border x, fixed point.
     */
    private int scrollPos;
    /**
     * Option panel top, fixed point.
     */
    private int scrollY;
    /**
     * Option panel height, fixed point.
     */
    private int scrollVel;
    /**
     * Option picture x, fixed point.
     */
    private int scrollVelY;
    private static String[] optionLabels;
    /**
     * Pixel width of the current option label, or -1 to hide the ticker.
     */
    private static int optionWidth;
    /**
     * Ticker text x, fixed point.
     */
    private static int scrollOffset;
    /**
     * Milliseconds the ticker waits before a wide label starts to scroll.
     */
    private static int waitTicks;
    public static Animation tutorialPointer;
    /**
     * One timer per spark group: a negative value is a wait in milliseconds that counts up to zero
     * before the group moves and draws.
     */
    private int[] sparkTimers;
    /**
     * Five groups of ten sparks, seven ints each, as laid out in initSparks.
     */
    private int[][][] sparks;
    private long startTime;
    public  static boolean effectsActive=false;
    private static Animation effectImage;

    /**
     * Keeps only textFont, as the shared font, and sets up the shared dialog menu. Setting
     * initialized makes paint draw the field even under an open dialog.
     */
    public MainMenuScreen(GameFont mainFont, GameFont menuFont, GameFont textFont) {
        instance = this;
        font = textFont;
        Gfx.init();
        screenWidth = Resources.getWidth();
        screenHeight = Resources.getHeight();
        GameField.layout();
        menu = new MapNode();
        menu.setLayout(1, 3, 3);
        menu.setPadding(5);
        menu.setFonts(font, font, font);
        menu.textColor = 659854;
        initialized = true;
    }

    // total number of loading steps handled by selectMenuItem
    public static int getMenuCount() {
        // Resetting levelIndex to -1 makes getStartIndex return 5 until LevelMap.levelIndex
        // matches the stage again. For example, with 3 Chance steps and 2 slots the count is 3 + 2
        // + 39 + 8 + 8 = 60.
        LevelMap.levelIndex=-1;
        initialized = true;
        return Chance.getLoadStepCount() + LevelScreen.getSlotCount() + 39 + itemIds.length + 8;
    }

    /**
     * Returns 0 when LevelMap.levelIndex already equals LevelScreen.stage, otherwise 5.
     */
    public static int getStartIndex() {
        initialized = true;
        if (LevelMap.levelIndex==LevelScreen.stage){
            return 0;
        }
        return 5;
    }

    /**
     * Each action 0 to 4 repeats one piece of the finishing work at the end of selectMenuItem.
     * Action 4 also enters the first mode, so it must come after the others.
     */
    public final void runAction(int i) {
        if (i==0) {
            nextScene=-1;
            Unit.createPool();
            inAnimation=false;
            idle=true;
            showOptions=false;
            return;
        }
        if (i==1) {
            LevelMap.loadLevel(LevelScreen.stage);
            return;
        }
        if (i==2) {
            LevelScreen.resetState();
            return;
        }
        if (i==3) {
            hidePopup();
            // matchesGroup sets branchIndex and choice as a side effect, so the order 0, 2, 1
            // decides which group choice ends on.
            if (matchesGroup(0)||matchesGroup(2)||matchesGroup(1)) {
                bgImage=new Animation(Loader.load(imageIds[branchIndex], true),false);
                frameImage=new Animation(Loader.load(new int[]{262237,262242}, true),false);
            }
            return;
        }
        if (i==4) {
            // Rows are 36 pixels apart in this maths. For example, rowCount 20 and padCount 2 give
            // (20 - 2) * 36 - 72 = 576.
            GameField.setCameraCenterY((LevelMap.rowCount-LevelMap.padCount)*36-72);
            if (LevelMap.padCount==0){
                Camera.setView(0,GameField.cameraCenterY,0,72);
            }else{
                Camera.setView(0,GameField.cameraCenterY,0,0);
            }
            needRedraw=true;
            LevelScreen.blink=true;
            effectsActive=false;
            // startMode must come before enterPendingMode because it stages the mode that call
            // enters.
            startMode();
            LevelScreen.setState(1);
            enterPendingMode();
            Resources.clearSoftKeys();
            Chance.state=-1;
            frameCount=0;
        }
    }

    /**
     * Each index is consumed range by range: Chance load steps, then LevelScreen slots, then 39
     * unit loads, then the eight item icons, then the final steps. For example, with 3 Chance
     * steps and 2 slots, index 4 is slot 1, 5 is Unit.load(0), 44 is icon 0, and 52 is final step
     * 0.
     */
    public final void selectMenuItem(int index) {
        // Step 0 also records the loaded stage and clears the option flags before Chance step 0
        // runs below.
        if (index==0){
            LevelMap.levelIndex=LevelScreen.stage;
            inAnimation=false;
            idle=true;
            showOptions=false;
            frameCount=0;
        }
        int chanceSteps = Chance.getLoadStepCount();
        if (index < chanceSteps) {
            Chance.loadStep(index);
            return;
        }
        index -= chanceSteps;
        int playerSteps = LevelScreen.getSlotCount();
        if (index < playerSteps) {
            LevelScreen.initLevel(index);
            return;
        }
        if ((index -= playerSteps) < 39) {
            Unit.load(index);
            return;
        }
        if ((index -= 39) < itemIds.length) {
            itemIcons[index] = new Animation(Loader.load(itemIds[index], false),false);
            return;
        }
        // Final steps: 0 loads the story pictures, 1 builds the unit pool, 2 loads the map, 3
        // resets LevelScreen, 4 hides the popup, 5 sets the camera, and 7 loads the spark sprite.
        if ((index -= itemIds.length) == 0) {
            if (matchesGroup(0)||matchesGroup(2)||matchesGroup(1)) {
                bgImage=new Animation(Loader.load(imageIds[branchIndex], false),false);
                frameImage=new Animation(Loader.load(new int[] {262237,262242}, false),false);
            }
        }else if (index==1) {
            nextScene=-1;
            Unit.createPool();
        }else if (index==2) {
            LevelMap.loadLevel(LevelScreen.stage);
        }else if (index==3) {
            LevelScreen.resetState();
        }else if (index==4) {
            hidePopup();
        }else if (index==5) {
            GameField.setCameraCenterY((LevelMap.rowCount-LevelMap.padCount)*36-72);
            if (LevelMap.padCount==0){
                Camera.setView(0,GameField.cameraCenterY,0,72);
            }else{
                Camera.setView(0,GameField.cameraCenterY,0,0);
            }
        }else if (index==7) {
            // The spark sprite is kept across loads and freed only by releaseResources.
            if (effectImage==null) {
                effectImage=new Animation(Loader.load(131147, false),false);
            }
            effectsActive=false;
        }
    }

    /**
     * Frees the map, level screen, units, pool, Chance data and the spark sprite. effectImage is
     * set to null so the next load's step 7 creates it again.
     */
    public static void releaseResources() {
        LevelMap.unloadLevel();
        LevelScreen.releaseResources();
        Unit.unload();
        Unit.destroyPool();
        Chance.release();
        if (effectImage != null) {
            effectImage.release();
            effectImage = null;
        }
    }

    /**
     * Enters pendingMode, sets mode, and resets input and soft keys. Case 0 may start the option
     * sequence, case 1 starts the story panels, and case 2 starts the Chance screen with music
     * picked from Chance.state.
     */
    private void enterPendingMode() {
        switch (pendingMode) {
            case 0:
                inAnimation = false;
                menuIndex = -1;
                int i=0;
                boolean found=false;
                // The option sequence starts only when the stage appears in validStates and idle
                // is false; the position found becomes menuIndex.
                while (i<validStates.length) {
                    if (validStates[i] != LevelScreen.stage||idle) {
                        i++;
                        continue;
                    }
                    menuIndex=i;
                    if (optionIndex<2) {
                        Effects.active=false;
                    }
                    found=true;
                    break;
                }
                if (found) {
                    // Starting at -1 makes the advanceOption(true) call below land on option 0.
                    optionIndex=-1;
                    if (bgImage==null) {
                        bgImage=new Animation(Loader.load(262247, true),false);
                        frameImage=new Animation(Loader.load(262237, true),false);
                    }
                    // i is reused here as the number of options in this menu row.
                    i=optionTextIds[menuIndex].length;
                    if (menuIndex==0&&tutorialPointer==null) {
                        tutorialPointer=new Animation(Loader.load(262210, true),true);
                    }
                    optionLabels=new String[i];
                    for(int j=0;j<i;j++) {
                        optionLabels[j]=Resources.getString(optionTextIds[menuIndex][j]);
                    }
                    advanceOption(true);
                    // The border starts one screen width off to the left and the panel starts as a
                    // line of height zero at the centre of the dialog. The picture starts at the
                    // border's x.
                    scrollPos=-screenWidth << 15;
                    scrollY=(dialogY+menu.getHeight()/2) << 15;
                    scrollVel=0;
                    scrollVelY=scrollPos;
                    Effects.active=false;
                    showOptions=true;
                }
                break;

            case 1:
                frameCount=0;
                stepIndex=0;
                animPhase=0;
                // Loads every line of the branch up front; branchIndex must already be set by
                // matchesGroup.
                labels=new String[textSlots[branchIndex].length];
                    for(int k=0;k<textSlots[branchIndex].length;k++) {
                    labels[k]=Resources.getString(textIds[branchIndex][k]);
                }
                showDialog(labels[stepIndex], textSlots[branchIndex][stepIndex]);
                // The minus binds before the shift, so this is (-screenWidth) << 15, one screen
                // width left of 0.
                slideY=-screenWidth << 15;
                panelY=(dialogY+menu.getHeight()/2) << 15;
                panelVelocity=0;
                // A left-side line starts its picture one screen width to the left. Otherwise
                // -slideY << 1 places it two screen widths to the right.
                if (textSlots[branchIndex][stepIndex]==0) {
                    scrollX=slideY;
                }else{
                    scrollX=-slideY << 1;
                }
                pendingMode=1;
                // Centres the camera on a point five rows above the padded bottom of the map.
                GameField.setCameraCenterY((LevelMap.rowCount-5-LevelMap.padCount)*36+18+72-screenHeight/2);
                if (LevelMap.padCount==0){
                    Camera.setView(0,GameField.cameraCenterY,0,72);
                }else{
                    Camera.setView(0,GameField.cameraCenterY,0,0);
                }
                break;

            case 2:
                Chance.start();
                Resources.stopMusic();
                if (Chance.state==0){
                    Resources.playMusic(131077,1);
                }else if (Chance.state==1) {
                    Resources.playMusic(131078,1);
                }
                break;
        }
        // Commits the staged mode and marks nothing pending; the cleared input stops the key that
        // led here from acting again in the new mode.
        mode=pendingMode;
        pendingMode=-1;
        clearInput();
        updateMenuKeys();
    }

    // positions of the sliding panels are kept in fixed point (<< 15)
    public final int tick(int delta) {
        // Entering a staged mode uses up the whole tick, so its first update happens on the next
        // call.
        if (pendingMode != -1) {
            enterPendingMode();
            return 0;
        }
        if (needRedraw) {
            updateMenuKeys();
            needRedraw = false;
        }
        // Input is not cleared on these early returns, so keys wait for the next processed tick.
        // For example, calls of 6, 6 and 6 ms return 0 twice, then run one update with delta 18. A
        // 500 ms stall runs as 333.
        frameAccum += delta;
        if (frameAccum<16) {
            return 0;
        }
        if (frameAccum>333){
            frameAccum=333;
        }
        delta=frameAccum;
        frameAccum=0;
        Gfx.update(delta);
        // In mode 2 a non-zero result from Chance.tick is passed straight back to the caller.
        // Otherwise input is cleared and only the shared update below runs, because the field
        // update needs mode below 2.
        if (mode==2) {
            int result=Chance.tick(delta);
            if (result!=0) {
                return result;
            }
            clearInput();
        }
        if (!dialogOpen) {
            if (mode==1) {
                int step = delta;
                // Key 14 is the skip soft key set in updateMenuKeys when the branch has more than
                // one line; resetScene ends the story at once.
                if (lastKey==14) {
                    resetScene();
                    if (pendingFlag == 1) {
                        pendingFlag = 2;
                    }
                }
                // On the last line, once its panel is closing, any pending soft keys 1 or 3 are
                // cleared.
                if (textSlots[branchIndex].length-1==stepIndex&&animPhase>=4&&(Resources.getSoftKey(1)  != -1||Resources.getSoftKey(3)  != -1)) {
                    Resources.clearSoftKeys();
                }
                switch (animPhase) {
                    case 0:
                        // At 24576 fixed-point units per millisecond, motion is 0.75 pixels per
                        // millisecond. For example, a 20 ms step moves 491520 units, which is 15
                        // pixels.
                        slideY += step * 24576;
                        if (slideY>0) {
                            slideY=0;
                            animPhase=1;
                        }
                        break;

                    case 1:
                        // The top rises half as fast as the height grows, so after menu height / 2
                        // pixels the panel is fully open around its centre. The height is then set
                        // exactly to the menu height.
                        panelY -= (step*24576)/2;
                        panelVelocity += step*24576;
                        int limit=dialogY<<15;
                        if (panelY<limit) {
                            panelY=limit;
                            panelVelocity=menu.getHeight() << 15;
                            animPhase=2;
                        }
                        break;

                    case 2:
                        // A left line's picture moves right until x reaches 0. A right line's
                        // picture moves left until x reaches screenWidth.
                        if (textSlots[branchIndex][stepIndex]==0) {
                            scrollX += step * 24576;
                            if (scrollX>0) {
                                scrollX=0;
                                animPhase=3;
                                updateMenuKeys();
                            }
                        }else{
                            scrollX -= step*24576;
                            if (scrollX<screenWidth<<15) {
                                scrollX=screenWidth<<15;
                                animPhase=3;
                                updateMenuKeys();
                            }
                        }
                        break;

                    case 3:
                        menu.update(step);
                        // Waits for confirm (bit 16) or the soft key 15 set for this phase.
                        if ((keyState&16)!=0||lastKey==15) {
                            animPhase=4;
                            if (pendingFlag == 1) {
                                pendingFlag = 2;
                            }
                            updateMenuKeys();
                        }
                        break;

                    case 4:
                        // Moves the picture back out the way it came: a left line's past
                        // -screenWidth, a right line's past twice screenWidth.
                        if (textSlots[branchIndex][stepIndex]==0) {
                            scrollX -= step*24576;
                            if (scrollX < -(screenWidth<<15)) {
                                animPhase=5;
                            }
                        }else{
                            scrollX += step*24576;
                            if (scrollX > screenWidth*2<<15) {
                                animPhase=5;
                            }
                        }
                        break;

                    case 5:
                        // Reverses phase 1. Once the height reaches zero, the top is reset to the
                        // centre for the next line.
                        panelY += (step*24576)/2;
                        panelVelocity -= step*24576;
                        if (panelVelocity<=0) {
                            panelVelocity=0;
                            panelY=(dialogY+menu.getHeight()/2)<<15;
                            // For the next line, the picture restarts off its own side and the
                            // panel reopens from phase 1. After the last line, the border slides
                            // out.
                            if (stepIndex < textSlots[branchIndex].length-1) {
                                stepIndex++;
                                showDialog(labels[stepIndex], textSlots[branchIndex][stepIndex]);
                                if (textSlots[branchIndex][stepIndex]==0) {
                                    scrollX=-screenWidth<<15;
                                }else{
                                    scrollX=screenWidth*2<<15;
                                }
                                animPhase=1;
                            }else{
                                animPhase=6;
                            }
                        }
                        break;
                    case 6:
                        slideY -= step*24576;
                        // As above, the minus binds before the shift; when the border is fully off
                        // screen, resetScene frees the pictures and picks the next mode.
                        if (slideY < -screenWidth<<15) {
                            resetScene();
                        }
                        break;
                }
                // frameCount counts up to 15 only while choice is 1.
                if (choice==1&&this.frameCount<15) {
                    this.frameCount++;
                }
            }else{
                // Key 9 makes tick return 1 to the caller with input cleared.
                if (lastKey==9) {
                    clearInput();
                    return 1;
                }
                int step = delta;
                if (inAnimation) {
                    // During option 0 of menu 0, LevelScreen's battle flag and cursor are kept off
                    // while its state is 4; advanceOption turns them back on for later options.
                    if (menuIndex==0&&optionIndex==0) {
                        if (LevelScreen.state==4) {
                            LevelScreen.inBattle=false;
                            LevelScreen.cursorVisible=false;
                        }
                    }
                    // Key 14 skips the rest of the option sequence.
                    if (lastKey==14) {
                        clearImages();
                    }
                    if (optionIndex<2) {
                        Effects.active=false;
                    }
                    switch (subState) {
                        case 0:
                            // States 0 to 6 play the same slide-in, open, picture-in, wait,
                            // picture-out, close and slide-out steps as the story panel, using the
                            // scroll fields.
                            scrollPos += step * 24576;
                            if (scrollPos>0) {
                                scrollPos=0;
                                subState=1;
                            }
                            break;

                        case 1:
                            scrollY -= step*24576/2;
                            scrollVel += step*24576;
                            int limit=dialogY<<15;
                            if (scrollY < limit) {
                                scrollY=limit;
                                scrollVel=menu.getHeight() << 15;
                                subState=2;
                            }
                            break;

                        case 2:
                            scrollVelY += step*24576;
                            if (scrollVelY>0) {
                                scrollVelY=0;
                                subState=3;
                                updateMenuKeys();
                            }
                            break;

                        case 3:
                            menu.update(step);
                            if ((keyState&16)!=0||lastKey==15) {
                                subState=4;
                                // Confirming an option panel also moves LevelScreen to its
                                // nextState.
                                LevelScreen.setState(LevelScreen.nextState);
                                clearInput();
                                updateMenuKeys();
                                if (pendingFlag == 1) {
                                    pendingFlag = 2;
                                }
                            }
                            break;

                        case 4:
                            scrollVelY -= step*24576;
                            if (scrollVelY < -(screenWidth<<15)) {
                                subState=5;
                            }
                            break;

                        case 5:
                            scrollY += (step*24576)/2;
                            scrollVel -= step*24576;
                            if (scrollVel <= 0) {
                                scrollVel=0;
                                scrollY=(dialogY+menu.getHeight()/2)<<15;
                                subState=6;
                            }
                            break;

                        // When the border has left the screen, the next option is chosen; past the
                        // last option, advanceOption ends the sequence.
                        case 6:
                            scrollPos -= step*24576;
                            if (scrollPos < -screenWidth<<15) {
                                subState=7;
                                updateMenuKeys();
                                advanceOption(true);
                            }
                            break;

                        case 7:
                            // labels wider than the screen scroll as a ticker after a pause
                            if (optionWidth > Resources.getWidth()) {
                                if (waitTicks>0) {
                                    waitTicks -= step;
                                }else if (((scrollOffset -= step*1638400/1000) >> 15) + optionWidth <= 0) {
                                    scrollOffset=screenWidth << 15;
                                }
                            }
                            break;
                    }
                }
                if (mode<2) {
                    GameField.update(step);
                    LevelScreen.updateFrame(step);
                    // Same condition as paint's bottom hint: with no player unit, keyRegister3 at
                    // 48, stage 4 or later, and either the missile bought or debugFlagD false,
                    // nextScene and LevelScreen.pendingAction become 0.
                    if (Unit.player==null&&GameState.keyRegister3==48) {
                        if (LevelScreen.stage>=4) {
                            if (GameState.purchasedMissile||!GameState.debugFlagD) {
                                nextScene=0;
                                LevelScreen.pendingAction=0;
                            }
                        }
                    }
                    // Checked only while no popup shows and Chance.state is -1. Setting
                    // Chance.state to 0 or 1 below stops a second popup for the same result.
                    if (popupMode==-1&&Chance.state==-1) {
                        if (GameField.isLevelLost()) {
                            // A loss halves the coins (integer division, so 7 becomes 3) and saves
                            // before the field stops.
                            showPopup(Resources.getString(73),2);
                            Chance.state=1;
                            LevelScreen.coins/=2;
                            GameScreen.saveGame();
                            GameField.running=false;
                            LevelScreen.inBattle=false;
                            LevelScreen.cursorVisible=false;
                        }else if (GameField.isLevelDone()) {
                            showPopup(Resources.getString(72),1);
                            // An empty row on a win starts the sparks: each of the five groups
                            // gets fresh sparks and a start timer from Gfx.random(500).
                            if (GameField.isRowEmpty()) {
                                int delay = 3000;
                                startTime=System.currentTimeMillis()+delay;
                                sparkTimers=new int[5];
                                sparks=new int[5][10][7];
                                for(int i=0;i<sparks.length;i++) {
                                    initSparks(sparks[i]);
                                    sparkTimers[i]=Gfx.random(500);
                                }
                                effectsActive=true;
                            }
                            Chance.firstClear=1;
                            // firstClear stays 1 only when the level just played is the furthest
                            // one. In chapter 0 with furthestLevel above 2, the target is one past
                            // it. For example, chapter 0 with furthest 3 needs levelIndex 4, and
                            // chapter 1 with furthest 2 needs 2 + 10 = 12.
                            int index = GameScreen.selectedChapter;
                            if (index==0&&GameScreen.furthestLevel[index]>2) {
                                index=GameScreen.furthestLevel[index]+1;
                            }else{
                                index=GameScreen.furthestLevel[index];
                            }
                            if (LevelMap.levelIndex != index+GameScreen.selectedChapter*10) {
                                Chance.firstClear=0;
                            }
                            GameField.running=false;
                            LevelScreen.inBattle=false;
                            LevelScreen.cursorVisible=false;
                            Chance.state=0;
                        }
                        if (Chance.state != -1) {
                            needRedraw=true;
                        }
                    }
                    // This block reacts once, on the tick when the popup closes, because
                    // everything below checks popupMode == -1 inside popupMode > -1.
                    if (popupMode>-1) {
                        if (popupMode==2) {
                            if (!popupLocked) {
                                popupTimer += step;
                                if (popupTimer >= 2500) {
                                    popupTimer=0;
                                    popupMode=-1;
                                }
                            }else{
                                // A locked popup never times out, and 101 keeps it past paint's
                                // 100 ms text threshold.
                                popupTimer=101;
                            }
                        }
                        if (popupAction==4&&popupMode==-1) {
                            LevelScreen.flashCountdown=3000;
                        }
                        // A win on a group 1 or group 2 stage stages the story for the next tick.
                        // matchesGroup also sets choice, so resetScene later goes to mode 2. Other
                        // wins and all losses enter mode 2 at once.
                        if (popupMode==-1) {
                            if (popupAction==1) {
                                if (matchesGroup(1)) {
                                    pendingMode=1;
                                }else if (matchesGroup(2)) {
                                    pendingMode=1;
                                }else{
                                    pendingMode=2;
                                    enterPendingMode();
                                }
                            }else if (popupAction==2) {
                                pendingMode=2;
                                enterPendingMode();
                            }
                        }
                    }
                }
            }
            // Sparks stay alive while inside the screen plus a margin of one eighth of the screen
            // width on each side.
            if (effectsActive) {
                int margin=screenWidth>>3;
                for(int i=0;i<sparks.length;i++) {
                    if (sparkTimers[i]<0) {
                        sparkTimers[i] += delta;
                    }else{
                        int[][] group = sparks[i];
                        boolean alive = false;
                        for(int j=0;j<group.length;j++) {
                            int[] spark = group[j];
                            // Age -1 marks a dead spark; a spark dies when its age passes its
                            // lifetime or it leaves the margin box.
                            if (spark[4]!=-1) {
                                spark[4] += delta;
                                if (spark[4] > spark[5]) {
                                    spark[4]=-1;
                                }else if (spark[0] >= Gfx.toFixed(-margin)&&spark[0] <= Gfx.toFixed(screenWidth+margin)&&spark[1] >= Gfx.toFixed(-margin)&&spark[1] <= Gfx.toFixed(Resources.getHeight()+margin)) {
                                    alive=true;
                                    // Movement scales with delta / 20 in Gfx fixed point. Each
                                    // step, both velocities are passed through Gfx.mul with 32768,
                                    // and a constant Gfx.div(1, 100) is added to vy.
                                    int factor=Gfx.div(delta,20);
                                    spark[0] += Gfx.mul(spark[2],factor);
                                    spark[1] += Gfx.mul(spark[3],factor);
                                    spark[2]=Gfx.mul(spark[2],32768);
                                    spark[3]=Gfx.mul(spark[3],32768);
                                    int gravity=Gfx.div(1,100);
                                    spark[3] += gravity;
                                }else{
                                    spark[4]=-1;
                                }
                            }
                        }
                        // When a group has no live spark left, it is refilled and waits a new
                        // Gfx.random(500) milliseconds before it shows again.
                        if (!alive) {
                            initSparks(group);
                            sparkTimers[i]=-Gfx.random(500);
                        }
                    }
                }
                System.currentTimeMillis();
            }
            clearInput();
        }else{
            // While a dialog is open, only LevelScreen timers and the menu advance; the blink
            // stops once the flash countdown runs out.
            LevelScreen.updateTimers(delta);
            if (LevelScreen.flashCountdown<=0) {
                LevelScreen.blink=false;
            }
            menu.update(delta);
            // Confirm or any state-3 key closes the dialog, except that while waitingClose and the
            // countdown run, the first key only cancels the countdown.
            if (((keyState&16)!=0) || lastKey>-1) {
                if (waitingClose&&LevelScreen.flashCountdown>0){
                    waitingClose=false;
                    clearInput();
                    LevelScreen.flashCountdown=0;
                    needRedraw=true;
                    return 0;
                }
                // Key 2 or confirm picks nextScene 0 and key 7 picks 1, matching the soft keys
                // updateMenuKeys sets for dialog type 3.
                if (dialogType == 3) {
                    if (lastKey==2||(keyState&16)!=0) {
                        nextScene=0;
                    }else if (lastKey==7) {
                        nextScene=1;
                    }
                }
                // Closing also clears GameState.offerType, so later keys no longer go to the offer
                // handlers in onKey.
                dialogOpen = false;
                GameState.offerType = 0;
                needRedraw = true;
                if (pendingFlag == 1) {
                    pendingFlag = 2;
                }
                if (LevelScreen.stage==4) {
                    LevelScreen.blink=true;
                    LevelScreen.setSoftKeys();
                }
                clearInput();
            }
        }
        return 0;
    }

    /**
     * Paints in layers: the field, sparks in mode 0, LevelScreen, then a popup or the bonus hint.
     * Next come the story panel or the Chance screen, then the option panel or ticker, and last
     * any open dialog with its cursor icon.
     */
    public final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // initialized is set by the constructor and the load calls, so the field is normally drawn
        // even under a dialog.
        if (!dialogOpen || initialized) {
            GameField.render(g);
            if (effectsActive&&mode==0) {
                paintSparks(g);
            }
            LevelScreen.render(g);
            if (popupMode==2&&mode!=1) {
                if (popupAction==4){
                    MapNode.fillGradient(g, popupX, popupY, popupWidth, popupHeight, 798311, 4023721, 1);
                }else{
                    MapNode.fillGradient(g, popupX, popupY, popupWidth, popupHeight, 210251, 428976, 1);
                }
                Gfx.drawPanelBorder(g, popupX, popupY, popupWidth, popupHeight);
                // Text appears only after the popup has been up for 100 ms; each wrapped line is
                // centred across the screen and drawn one font height below the last.
                if (popupMode==2&&popupTimer>100) {
                    int i=0;
                    int j=lines.length;
                    int k = popupY+4;
                    for(int l=0;l<j;l++) {
                        int x=(screenWidth-font.stringWidth(lines[l]))/2;
                        font.drawString(g, lines[l], x, k, 20);
                        k += font.getHeight();
                    }
                }
            }else if (!LevelScreen.disabled && (GameState.purchasedMissile || !GameState.debugFlagD)){
                if (LevelScreen.stage >= 4) {
                    g.setColor(16777215);
                    g.drawString("按0键绝地轰炸", GameState.screenWidth/2+10, GameState.screenHeight, 33);
                } 
            }
        }
        if (mode==1) {
            // Fixed-point fields are shifted back to pixels; panelVelocity is the height.
            int x = scrollX>>15;
            int h = panelVelocity>>15;
            int y = panelY>>15;
            int frameX = slideY>>15;
            bgImage.draw(g, x, dialogY);
            if (h>1) {
                if (dialogType == 0) {
                    MapNode.fillGradient(g, 0, y, screenWidth, h, 798311, 4023721, 1);
                }else{
                    MapNode.fillGradient(g, 0, y, screenWidth, h, 7931398, 13238272, 1);
                }
            }
            // The border spans 20 pixels past each side of the screen so its ends stay off screen.
            Gfx.drawPanelBorder(g, frameX-20, y, screenWidth+40, h);
            // Menu text and the frame sprite appear only while the panel waits for a key.
            if (animPhase==3) {
                menu.paint(g, dialogX, dialogY);
                if (dialogType == 0) {
                    frameImage.draw(g, bgImage.getWidth() / 6, y);
                }else{
                    frameImage.draw(g, screenWidth, y);
                }
            }
        }else if (mode==2) {
            Gfx.fillAlphaRect(g, -2147483648, 0, 0, screenWidth, screenHeight);
            if (effectsActive) {
                paintSparks(g);
            }
            Chance.paint(g);
        }
        if (inAnimation) {
            if (subState==7&&optionWidth > -1) {
                int lineHeight = font.getHeight();
                int barY = Resources.getHeight() - LevelScreen.topOffset - lineHeight >> 1;
                int limitY = GameField.rowToScreenY(LevelScreen.cameraRow) - 18;
                if (barY+lineHeight >= limitY) {
                    barY -= barY+lineHeight-limitY+5;
                }
                Gfx.drawPanelBorder(g, -20, barY, screenWidth+40, lineHeight);
                MapNode.fillGradient(g, 0, barY, screenWidth, lineHeight, 798311, 4023721, 1);
                font.drawString(g, optionLabels[optionIndex], scrollOffset>>15, barY, 20);
            }else {
                // Same drawing as the story panel, using the option scroll fields.
                int x = scrollVelY>>15;
                int h = scrollVel>>15;
                int y = scrollY>>15;
                int frameX = scrollPos>>15;
                bgImage.draw(g, x, dialogY);
                if (h>1) {
                    if (dialogType == 0) {
                        MapNode.fillGradient(g, 0, y, screenWidth, h, 798311, 4023721, 1);
                    }else{
                        MapNode.fillGradient(g, 0, y, screenWidth, h, 7931398, 13238272, 1);
                    }
                }
                Gfx.drawPanelBorder(g, frameX-20, y, screenWidth+40, h);
                if (subState==3) {
                    menu.paint(g, dialogX, dialogY);
                    if (dialogType == 0) {
                        frameImage.draw(g, bgImage.getWidth() / 6, y);
                    }else{
                        frameImage.draw(g, screenWidth, y);
                    }
                }
            }
        }
        if (dialogOpen) {
            paintDialog(g);
            if (LevelScreen.showCursor) {
                if (LevelScreen.blink) {
                    LevelScreen.cursorIcon.setFrame(0);
                }else{
                    LevelScreen.cursorIcon.setFrame(1);
                }
                LevelScreen.cursorIcon.draw(g,2,screenHeight-2);
            }
        }
    }

    /**
     * Checks the current stage's item. If it is not yet unlocked, item 6 gets a panel dialog with
     * a 3000 ms flash countdown, and other items get a boxed message with their icon. The item is
     * then marked unlocked so it is shown once.
     */
    public static void checkItemUnlock() {
        int item;
        if ((item=UnitTypes.levelItem[LevelScreen.stage])>-1&&!unlocked[item]) {
            if (item==6) {
                // showDialog draws with bgImage and frameImage, so both are loaded here if
                // missing.
                if (bgImage==null) {
                    bgImage=new Animation(Loader.load(262247, true),false);
                    frameImage=new Animation(Loader.load(262237, true),false);
                }
                showDialog(Resources.getString(dialogTextIds[item]),0);
                LevelScreen.flashCountdown=3000;
                dialogOpen=true;
                waitingClose=true;
            }else{
                showMessageWithIcon(Resources.getString(60), Resources.getString(dialogTextIds[item]),itemIcons[item]);
            }
            unlocked[item]=true;
        }
    }

    /**
     * Fills the shared menu with one line and sizes it as a panel dialog. bgImage and frameImage
     * must be loaded first. It does not set dialogOpen; the callers do.
     */
    private static void showDialog(String info, int flag) {
        menu.setTitle(null,(Animation) null, 3);
        menu.setItem(0, 1, info, (Animation) null, 0);
        menu.setItem(1, 1,null,(Animation) null, 0);
        menu.setItem(2, 1,null,(Animation) null, 0);
        bgImage.setAnimation(flag,0,false);
        // For choice 1, a right-side line shows picture frame 1.
        if (choice==1&&flag==1) {
            bgImage.setFrame(1);
        }
        int animIndex=flag;
        if (flag==2) {
            animIndex=1;
        }
        frameImage.setAnimation(animIndex,0,false);
        int w = screenWidth*9/10;
        menu.setSize(w, screenHeight);
        // The height is at least a quarter of the screen, or two border heights plus two font
        // lines if that is taller, before menu.measure sets the final value.
        int h = Math.max(screenHeight/4,(MapNode.border.getHeight()<<1)+(font.getHeight() <<1) );
        h = menu.measure(w,h);
        dialogX=(screenWidth-w)/2;
        // Centres the box with the picture height added, then raises it above the soft-key bar.
        // For example, screen 320, box 200, picture 60: (320 - 200 + 60) / 2 = 90, ending at 290.
        // With a 40-pixel bar the limit is 280, so dialogY becomes 80.
        dialogY=screenHeight-h;
        dialogY+=bgImage.getHeight();
        dialogY >>= 1;
        if (dialogY+h > screenHeight-Resources.getSoftKeyHeight()) {
            dialogY -= dialogY+h-(screenHeight-Resources.getSoftKeyHeight());
        }
        menu.setSize(w,h);
        Engine.getInstance().requestRepaint();
        needRedraw=true;
        dialogType=flag;
        clearInput();
    }

    public static void showMessage(String title, String message) {
        showMessageWithIcon(title, message,null);
    }

    /**
     * Builds a boxed dialog with a title, the icon in row 1 and the message in row 2. Row 0
     * becomes a blank spacer when there is an icon. dialogType -1 makes paintDialog draw the boxed
     * style and gives soft key 1.
     */
    private static void showMessageWithIcon(String title, String message, Animation icon) {
        menu.setTitle(title, (Animation) null, 3);
        if (icon!=null) {
            menu.setItem(0, 1," ",(Animation) null, 0);
        }else{
            menu.setItem(0, 1,null,(Animation) null, 0);
        }
        menu.setItem(1, 1, null, icon, 0);
        menu.setItem(2, 1, message,(Animation) null, 0);
        int w = screenWidth*9/10;
        menu.setSize(w, screenHeight-(Gfx.getMargin() << 1));
        int h = menu.measure(w,screenHeight-(Gfx.getMargin() << 1));
        dialogX=(screenWidth-w)/2;
        // Centres the box vertically in the screen minus one margin.
        dialogY=(screenHeight-Gfx.getMargin()-h)/2;
        menu.setBounds(dialogX, dialogY, w, h);
        Engine.getInstance().requestRepaint();
        needRedraw=true;
        dialogOpen=true;
        dialogType=-1;
    }

    /**
     * Mode 2 sends every key to Chance. Otherwise, open dialogs, story panels and waiting option
     * panels see the key first, and offer dialogs handle their own keys before the menu. onKey
     * then updates lastKey or the keyState bits.
     */
    public final void onKey(int keyCode, int state) {
        if (mode==2){
            Chance.onKey(keyCode, state);
            return;
        }
        if (dialogOpen || mode == 1 || (inAnimation && subState == 3)) {
            int action = keyCode;
            String title;
            String message;
            // Offer types 1 and 2 toggle between two choices with actions 50 and 56. Confirm is a
            // press of action 53 or action 0 in state 3. Confirming choice 0 opens a purchase
            // prompt and returns. Otherwise the message is rebuilt so the starred entry follows
            // offerChoice.
            if(GameState.offerType == 1){
                action = Resources.mapKey(keyCode);
                System.out.println("gameAction = " + action);
                if((action == 50)  && state == 0){
                    if(GameState.offerChoice == 0){
                        GameState.offerChoice = 1;
                    }else{
                        GameState.offerChoice = 0;
                    }
                }else if( action == 56 && state == 0){
                    if(GameState.offerChoice == 0){
                        GameState.offerChoice = 1;
                    }else{
                        GameState.offerChoice = 0;
                    }
                }else if((action == 53 && state == 0) || (action==0&&state==3)){
                    if(GameState.offerChoice == 0){
                        GameState.promptPendingProduction = true;
                        GameState.overlayMode = 1;
                        GameState.promptPurchase(8);
                        if(GameState.purchasedProduction){
                            GameState.purchaseHandler.setPage(2);
                        }
                        GameState.resetKeyRegisters();
                        return;
                    }
                }
                switch(GameState.offerChoice){
                    case 0:
                        title = Resources.getString(80);
                        message = Resources.getString(62) + "\\n*秒速复原*\\n返回游戏";
                        showMessageWithIcon(title,message,null);
                        break;
                    case 1:
                        title = Resources.getString(80);
                        message = Resources.getString(62) + "\\n秒速复原\\n*返回游戏*";
                        showMessageWithIcon(title,message,null);
                        break;
                    default:
                        break;
                }
            }else if(GameState.offerType == 2){
                action = Resources.mapKey(keyCode);
                if((action == 50 ) && state == 0){
                    if(GameState.offerChoice == 0){
                        GameState.offerChoice = 1;
                    }else{
                        // Only values 0 and 1 are used, so this decrement always lands on 0.
                        GameState.offerChoice --;
                    }
                }else if(  action == 56 && state == 0){
                    if(GameState.offerChoice == 1){
                        GameState.offerChoice = 0;
                    }else{
                        GameState.offerChoice ++;
                    }
                }else if((action == 53 && state == 0) ||(action==0&&state==3)){
                    if(GameState.offerChoice == 0){
                        GameState.promptPendingCoins = true;
                        GameState.promptPurchase(5);
                        GameState.overlayMode = 1;
                        return;
                    }

                }
                switch(GameState.offerChoice){
                    case 0:
                        title = Resources.getString(80);
                        message = Resources.getString(61) + "\\n*9999金币*\\n返回游戏";
                        showMessageWithIcon(title,message,null);
                        break;
                    case 1:
                        title = Resources.getString(80);
                        message = Resources.getString(61) + "\\n9999金币\\n*返回游戏*";
                        showMessageWithIcon(title,message,null);
                        break;
                    default:
                        break;
                }
            }else if(GameState.offerType == 3){
                action = Resources.mapKey(keyCode);
                // Offer type 3 has one choice: confirm opens the missile prompt. Its confirm by
                // action 0 in state 3 also needs keyCode 1.
                if( action == 53 && state == 0 || (action==0&&keyCode==1&&state==3)){
                    GameState.promptPendingMissile = true;
                    GameState.overlayMode = 1;
                    GameState.promptPurchase(2);
                    if(GameState.purchasedMissile){
                        GameState.purchaseHandler.setPage(2);
                    }
                    GameState.resetKeyRegisters();
                    return;
                }
            }else if(GameState.offerType == 4){
                action = Resources.mapKey(keyCode);
                if((action == 50 ) && state == 0){
                    if(GameState.offerChoice == 0){
                        GameState.offerChoice = 5;
                    }else{
                        GameState.offerChoice --;
                    }
                }else if( action == 56 && state == 0){
                    if(GameState.offerChoice == 5){
                        GameState.offerChoice = 0;
                    }else{
                        GameState.offerChoice ++;
                    }
                }else if(action == 53 && state == 0||(action==0&&keyCode==1&&state==3)){
                    switch(GameState.offerChoice){
                        case 0:
                            GameState.promptPendingBundle = true;
                            GameState.overlayMode = 1;
                            GameState.promptPurchase(7);
                            if(GameState.purchasedBundle || GameState.registered){
                                GameState.purchaseHandler.setPage(2);
                            }
                            GameState.resetKeyRegisters();
                            return;
                        case 1:
                            GameState.promptPendingMissile = true;
                            GameState.overlayMode = 1;
                            GameState.promptPurchase(2);
                            if(GameState.purchasedMissile){
                                GameState.purchaseHandler.setPage(2);
                            }
                            GameState.resetKeyRegisters();
                            return;
                        case 2:
                            GameState.promptPendingSkill = true;
                            GameState.overlayMode = 1;
                            GameState.promptPurchase(4);
                            if(GameState.purchasedSkill){
                                GameState.purchaseHandler.setPage(2);
                            }
                            GameState.resetKeyRegisters();
                            return;
                        case 3:
                            GameState.promptPendingBank = true;
                            GameState.overlayMode = 1;
                            GameState.promptPurchase(3);
                            if(GameState.purchasedBank){
                                GameState.purchaseHandler.setPage(2);
                            }
                            GameState.resetKeyRegisters();
                            return;
                        case 4:
                            GameState.promptPendingCoins = true;
                            GameState.overlayMode = 1;
                            // Cases 4 and 5 break out and reach resetKeyRegisters and return
                            // below, like the other cases.
                            GameState.promptPurchase(5);
                            break;
                        case 5:
                            GameState.promptPendingProduction = true;
                            GameState.overlayMode = 1;
                            GameState.promptPurchase(8);
                            if(GameState.purchasedProduction){
                                GameState.purchaseHandler.setPage(2);
                            }
                            break;
                        default:
                            return;
                    }
                    GameState.resetKeyRegisters();
                    return;
                }
                switch(GameState.offerChoice){
                    case 0:
                        message = "*1.优惠购买*\\n2.绝地轰炸\\n3.技能升级\\n4.双倍赚钱\\n5.9999金币\\n6.秒速复原\\n绝对优惠开启军火库中所有功能";
                        title = "军火库";
                        showMessage(title, message);
                        break;
                    case 1:
                        message = "1.优惠购买\\n*2.绝地轰炸*\\n3.技能升级\\n4.双倍赚钱\\n5.9999金币\\n6.秒速复原\\n开启“绝地轰炸”，全屏杀敌";
                        title = "军火库";
                        showMessage(title, message);
                        break;
                    case 2:
                        message = "1.优惠购买\\n2.绝地轰炸\\n*3.技能升级*\\n4.双倍赚钱\\n5.9999金币\\n6.秒速复原\\n将所有装备属性全部升至顶级";
                        title = "军火库";
                        showMessage(title, message);
                        break;
                    case 3:
                        message = "1.优惠购买\\n2.绝地轰炸\\n3.技能升级\\n*4.双倍赚钱*\\n5.9999金币\\n6.秒速复原\\n获得银行赚钱速度翻倍";
                        title = "军火库";
                        showMessage(title, message);
                        break;
                    case 4:
                        message = "1.优惠购买\\n2.绝地轰炸\\n3.技能升级\\n4.双倍赚钱\\n*5.9999金币*\\n6.秒速复原\\n获得9999金币";
                        title = "军火库";
                        showMessage(title, message);
                        break;
                    case 5:
                        message = "1.优惠购买\\n2.绝地轰炸\\n3.技能升级\\n4.双倍赚钱\\n5.9999金币\\n*6.秒速复原*\\n获得瞬间恢复冷却时间";
                        title = "军火库";
                        showMessage(title, message);
                        break;
                }
            }
            menu.keyEvent(keyCode, state);
        }
        // LevelScreen gets keys only in mode 0 with no dialog, and only when no option panel is
        // running or the ticker state is showing.
        if(!dialogOpen && mode==0&&(!inAnimation||inAnimation&&subState==7)) {
            LevelScreen.onKeyEvent( keyCode, state );
        }
        // Only states 0 (press) and 1 (release) change keyState. State 3 records the raw keyCode
        // in lastKey, and any other state is ignored.
        if (!(state==0||state==1)) {
            if (state==3) {
                lastKey=keyCode;
            }
            return;
        }
        int action = Resources.mapKey(keyCode);
        // map the game action to its bit in keyState
        int bits = 0;
        switch (action) {
            case 42:
                bits=64;
                break;
            case 50:
            	bits=4;
                break;
            case 52:
            	bits=1;
                break;
            case 53:
            	bits=16;
                break;
            case 54:
            	bits=2;
                break;
            case 56:
            	bits=8;
                break;
        }

        // A press sets the action's bit and a release clears it; unmapped actions have bits 0 and
        // change nothing.
        if (state!=0){
            keyState &= ~bits;
        }else{
            keyState |= bits;
        }
    }

    /**
     * Only raises GameScreen.saveSuspended.
     */
    public final void requestExit() {
        GameScreen.saveSuspended = true;
    }

    /**
     * Drops pending input and asks for a repaint and soft-key refresh on the next tick.
     */
    public static void refresh() {
        clearInput();
        needRedraw=true;
        Engine.getInstance().requestRepaint();
    }

    /**
     * Resets pools, map, field and effects for the same stage, then places the camera. It picks
     * the first mode, reloads story pictures for story stages, and enters that mode at once.
     */
    public final void restart() {
        Unit.resetPool();
        LevelMap.resetMap();
        LevelScreen.update();
        Effects.init();
        GameField.reset();
        // Unlike the other camera paths, this adds 72 and half the screen height instead of
        // subtracting, placing the view lower.
        GameField.setCameraCenterY((LevelMap.rowCount-LevelMap.padCount)*36+72+screenHeight/2);
        if (LevelMap.padCount==0){
            Camera.setView(0,GameField.cameraCenterY,0,72);
        }else{
            Camera.setView(0,GameField.cameraCenterY,0,0);
        }
        inAnimation=false;
        // Clearing idle lets enterPendingMode start the option sequence again on a matching stage.
        idle=false;
        showOptions=false;
        effectsActive=false;
        LevelScreen.blink=true;
        hidePopup();
        Chance.state=-1;
        startMode();
        LevelScreen.setState(1);
        if (matchesGroup(0)||matchesGroup(2)||matchesGroup(1)) {
            bgImage=new Animation(Loader.load(imageIds[branchIndex], true),false);
            frameImage=new Animation(Loader.load(new int[] {262237,262242}, true),false);
        }
        enterPendingMode();
        Resources.clearSoftKeys();
        frameCount=0;
    }

    /**
     * Group 0 stages open with the story panels; all others start in mode 0. As a side effect,
     * choice becomes 0.
     */
    public final void startMode() {
        if (matchesGroup(0)) {
            pendingMode=1;
        }else{
            pendingMode=0;
        }
    }

    /**
     * Called after nearly every handled event so one key press is acted on once.
     */
    public static void clearInput() {
        lastKey=-1;
       keyState=0;
    }

    /**
     * Rebuilds the soft keys for the current mode and dialog. tick compares lastKey with these
     * same ids: 15 to confirm, 14 to skip, and 2 and 7 for dialog type 3.
     */
    private void updateMenuKeys() {
        Resources.clearSoftKeys();
        LevelScreen.showCursor=false;
        switch (mode) {

            case 0:
                // Covers open dialogs and option panels before the ticker state; otherwise
                // LevelScreen provides its own soft keys.
                if (dialogOpen||inAnimation&&subState<7) {
                    if (dialogType==3) {
                        Resources.setSoftKey(2, 1);
                        Resources.setSoftKey(7, 3);
                    }else if (dialogType==-1){
                        Resources.setSoftKey(1, 1);
                    }else if (LevelScreen.flashCountdown>0&&waitingClose) {
                        if (LevelScreen.blink) {
                            Resources.setSoftKey(GameScreen.FIRST_MENU_ID, 1);
                        }
                        LevelScreen.showCursor = true;
                    }else {
                        Resources.setSoftKey(15, 1);
                    }
                }else{
                    LevelScreen.setSoftKeys();
                }
                return;

            case 1:
                // Skip is offered only for branches with more than one line, and confirm only
                // while the panel waits.
                if(textSlots[branchIndex].length>1) {
                    Resources.setSoftKey(14, 3);
                }
                if(animPhase == 3) {
                    Resources.setSoftKey(15, 1);
                }
                return;

            case 2:
                Chance.updateSoftKeys();
                return;
        }
    }

    /**
     * Wraps the text to the screen width and centres the box in the area below
     * LevelScreen.topOffset, then raises it by 36. For example, screen 320, offset 40 and two
     * 16-pixel lines give height 40; (320 - 40 - 40) / 2 = 120, so popupY is 84.
     */
    public static void showPopup(String s, int popupId) {
        if (popupMode==-1) {
            popupWidth=screenWidth;
            lines=MapNode.wrapText(s, font, popupWidth);
            popupMode=2;
            popupHeight=lines.length*font.getHeight()+8;
            popupX=(screenWidth-popupWidth)/2;
            int k = LevelScreen.topOffset;
            // When LevelScreen.layoutY is at or below the screen bottom, the offset is treated as
            // 0.
            if (LevelScreen.layoutY>=screenHeight){
                k=0;
            }
            k = (screenHeight-k-popupHeight)/2;
            popupY=k-36;
            popupAction=popupId;
        }
    }

    /**
     * Also unlocks the popup, so the next one can time out.
     */
    public static void hidePopup() {
        popupMode=-1;
        popupLocked=false;
    }

    /**
     * bgImage and frameImage must both be loaded, since they are released without null checks. A
     * story ending on group 1 or 2 goes to the Chance screen, and any other goes back to mode 0.
     */
    private void resetScene() {
        bgImage.release();
        bgImage=null;
        frameImage.release();
        frameImage=null;
        pendingMode=0;
        if (choice==2||choice==1) {
            pendingMode=2;
        }
        enterPendingMode();
    }

    /**
     * Sets choice to group even when no match is found. On a match, branchIndex becomes the
     * stage's position in menuGroupStarts. For example, stage 19 is position 5, which is group 1,
     * so matchesGroup(1) returns true with branchIndex 5, and matchesGroup(0) returns false.
     */
    private static boolean matchesGroup(int group) {
        choice=group;
        for(int i=0;i<menuGroupStarts.length;i++) {
            if (LevelScreen.stage==menuGroupStarts[i]) {
                if (group==0&&(i==0||i==3||i==6||i==9)) {
                    branchIndex=i;
                    return true;
                }
                if (group==1&&(i==2||i==5||i==8||i==11)) {
                    branchIndex=i;
                    return true;
                }
				if (group==2&&(i==1||i==4||i==7||i==10)) {
                    branchIndex=i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves to the next or previous option and sets subState from optionFlags. A panel option
     * refills the dialog, and a ticker option measures its label. Past the last option,
     * clearImages ends the sequence.
     */
    public static void advanceOption(boolean up) {
        if (up) {
            optionIndex++;
        }else{
            optionIndex--;
        }
        // Leaving option 0 of menu 0 turns LevelScreen's battle flag and cursor back on when its
        // state is 4.
        if (menuIndex!=0||optionIndex!=0) {
            if (LevelScreen.state==4) {
                LevelScreen.inBattle=true;
                LevelScreen.cursorVisible=true;
            }
        }
        if (optionIndex<optionFlags[menuIndex].length) {
            subState=optionFlags[menuIndex][optionIndex];
            if (subState==0) {
                showDialog(Resources.getString(optionTextIds[menuIndex][optionIndex]), 0);
            }else{
                if (subState==-1) {
                    optionWidth=-1;
                }else{
                    optionWidth=font.stringWidth(optionLabels[optionIndex]);
                }
                // A label wider than the screen starts at x 0 and waits 2500 ms before scrolling.
                // A narrower one is centred and stays still: screen 240 with label 100 gives x 70.
                if (optionWidth>Resources.getWidth()) {
                    scrollOffset=0;
                    waitTicks=2500;
                }else{
                    scrollOffset=(screenWidth/2-optionWidth/2) << 15;
                    waitTicks=0;
                }
            }
        }else{
            clearImages();
        }
    }

    /**
     * Frees the option picture and tutorial pointer and ends the option sequence. Setting idle
     * stops enterPendingMode from starting the sequence again. frameImage is kept.
     */
    private static void clearImages() {
        if (bgImage!=null) {
            bgImage.release();
            bgImage=null;
        }
        if (tutorialPointer!=null) {
            tutorialPointer.release();
            tutorialPointer=null;
        }
        inAnimation=false;
        idle=true;
        showOptions=false;
    }

    /**
     * Dims the screen and draws the dialog frame before the menu content. Types 0 to 2 use the
     * full-width panel with picture and frame sprite, and boxed messages get a title strip and
     * body gradient. Soft keys for offer types 3 and 4 are set during painting.
     */
    public static void paintDialog(Graphics g) {
        Gfx.fillAlphaRect(g, -2147483648, 0, 0, screenWidth, screenHeight);
        int x = dialogX;
        int y = dialogY;
        int w = menu.getWidth();
        int h = menu.getHeight();
        int titleHeight = menu.getTitleHeight();
        if (dialogType>-1&&dialogType<3) {
            if (dialogType == 0) {
                bgImage.draw(g,0,y);
                MapNode.fillGradient(g, 0, y, screenWidth, h, 798311, 4023721, 1);
            }else{
                bgImage.draw(g, screenWidth, y);
                MapNode.fillGradient(g, 0, y, screenWidth, h, 7931398, 13238272, 1);
            }
            Gfx.drawPanelBorder(g, -20, y, screenWidth+40, h);
            if (dialogType == 0) {
                frameImage.draw(g, bgImage.getWidth() / 6, y);
            }else{
                frameImage.draw(g, screenWidth,y);
            }
        }else{
            // Draws a 2-pixel line under the title and overwrites its lower pixel with a 1-pixel
            // line; the body starts 2 pixels below the title.
            if (titleHeight>0) {
                MapNode.fillGradient(g, x, y, w, titleHeight, 10664002,7109919,1);
                g.setColor(16777215);
                g.fillRect(x, y+titleHeight, w, 2);
                g.setColor(0);
                g.fillRect(x, y+titleHeight+1, w, 1);
            }
            MapNode.fillGradient(g, x, y+titleHeight+2,w,h-titleHeight-2, 1122304, 5595920, 1);
            Gfx.drawPanelBorder(g,x, y, w,h);
        }
        menu.paint(g, dialogX, dialogY);
        if (GameState.offerType==3){
            Resources.setSoftKey(5, 3);
        }else if (GameState.offerType==4) {
            Resources.setSoftKey(5, 3);
            Resources.setSoftKey(1, 1);
        }
    }

    // each spark: x, y, vx, vy, age, lifetime, animation
    private static void initSparks(int[][] group) {
        // Origins fall in the middle half of the screen width and start one sixteenth down the
        // height. Gfx.random sets the offset, with bounds of half the width and three quarters of
        // the height.
        int originX = Gfx.toFixed((screenWidth>>2) +Gfx.random(screenWidth-(screenWidth >> 1)));
        int originY = Gfx.toFixed((screenHeight>>4)+Gfx.random(screenHeight-(screenHeight >> 2)));
        for(int i=0;i<group.length;i++) {
            int[] spark = group[i];
            int speed = Gfx.toFixed(1);
            int vx = Gfx.random(speed)*(Gfx.random(100)<50?-1:1);
            int vy = Gfx.random(speed)*(Gfx.random(100)<50?-1:1);
            // About half the sparks get type 1 or 3 in slot 6 and slower velocities, one eighth
            // horizontally and one quarter vertically; the rest get type 0.
            if (Gfx.random(2)==1) {
                if (Gfx.random(2)==1) {
                    spark[6]=1;
                }else{
                    spark[6]=3;
                }
                 vx = (vx>>3);
                 vy = (vy >> 2);
            }else{
                spark[6]=0;
            }
            spark[0]=originX;
            spark[1]=originY;
            spark[2]=vx;
            spark[3]=vy;
            spark[4]=0;
            // Lifetime is 2000 ms plus Gfx.random(500) minus 250, and age starts at 0.
            spark[5]=2000+Gfx.random(500)-250;
        }
    }

    /**
     * Draws every live spark of groups whose start timer has reached zero, all with the one shared
     * effectImage, which must be loaded.
     */
    private final void paintSparks(Graphics g) {
        for(int i=0;i<sparks.length;i++) {
            if (sparkTimers[i]>=0) {
                int[][] group = sparks[i];
                for(int j=0;j<group.length;j++) {
                    int[] spark = group[j];
                    if (spark[4]!=-1) {
                        Animation sprite = effectImage;
                        // Doubling the age makes the animation play twice per lifetime. For
                        // example, lifetime 2000, age 1500 and 9 frames: 3000 % 2000 = 1000, and 8
                        // * 1000 / 2000 = frame 4.
                        int frame = (spark[4]<<1)%spark[5];
                        frame=((sprite.getFrameCount()-1)*frame)/spark[5];
                        sprite.setFrame(frame);
                        sprite.draw(g,Gfx.fromFixed(spark[0]),Gfx.fromFixed(spark[1]));
                    }
                }
            }
        }
    }

    /**
     * Starts a new save: no items unlocked except item 3, and all eight upgrade levels at 0.
     */
    public static void resetUnlocks() {
        unlocked=new boolean[8];
        for(int i=0;i<8;i++) {
            unlocked[i]=false;
            GameScreen.upgrades[i]=0;
        }
        unlocked[3]=true;
    }
	
	/**
	 * Writes eight (boolean, byte) pairs in item order; readState must read them in the same
	 * order. writeByte keeps only the low 8 bits of each upgrade.
	 */
	public static void writeState(DataOutputStream dos) throws IOException{
		for (int i=0; i<8; ++i){
			dos.writeBoolean(unlocked[i]);
			dos.writeByte(GameScreen.upgrades[i]);
		}
	}
	
	/**
	 * Replaces the unlock array and reads upgrades back with readByte, which sign-extends, so only
	 * values from -128 to 127 come back unchanged.
	 */
	public static void readState(DataInputStream dis) throws IOException{
		unlocked = new boolean[8];
		for (int i=0; i<8; ++i){
			unlocked[i] = dis.readBoolean();
			GameScreen.upgrades[i] = dis.readByte();
		}
	}
	
}
