package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
    
    private Animation scoreLabel;
    private Animation bonusLabel;
    public static int levelInChapter;
    
    
    public static int[] furthestLevel = new int[4];
    public static int selectedChapter;
    public static int maxChapter;
    public static int savedCoins;
    
    
    public static boolean[] unlockedLevels = new boolean[40];
    
    public static byte[] upgrades = new byte[8];
    
    public static int lastChoice;
    
    private LevelMenu levelMenu;
    private MenuScreen levelList;
    
    private Animation loadingBar;
    
    private String loadingText;
    
    public static int FIRST_MENU_ID = 800;
    public static int SECOND_MENU_ID = 801;
    
    private MainMenuScreen battleState;
    
    private Animation titleLabel;
    
    private Animation dialogLabel;
    
    private Animation subtitleLabel;
    
    private MapNode backdrop;
    
    private boolean backPending;
    
    private MapNode currentPanel;
    
    private static int lastEvent;
    
    private boolean resetRequested;
    
    private int lastMusicId = -1;
    
    private static final int[] CHEAT_CODE = {57, 50, 55, 55};
    
    public static boolean saveSuspended;
    
    private int[] keyHistory;
    
    private int keyHistoryIndex;
    
    private MapNode overlay;
    
    private int overlayTimer;
    
    private boolean hasSaveData;
    
    private boolean isDemo = false;
    
    private Platform platform;
    
    private boolean hasFeature;
    
    private boolean skipNextKey;
    
    private GameFont smallFont;
    
    private GameFont highlightFont;
    
    private GameFont defaultFont;
    
    private boolean highlightOn;
    
    private boolean loading;
    
    private int[] overlayPixels;
    
    private int overlayWidth;
    
    private int tileHeight;
    
    private static int scrollTarget = 0;
    
    private static int scrollPos;
    
    
    private static int scrollVelocity = 0;
    
    private static int scrollPhase;
    
    public GameScreen( DCWars wars, GameFont mainFont, GameFont menuFont,
            GameFont textFont )
    {
        battleState = new MainMenuScreen( mainFont, menuFont, textFont );
        defaultFont = textFont;
        hasSaveData = Resources.getProperty( 23 )
                != null;
        platform = Resources.getPlatform();
        isDemo = platform.getState() == 4;
        hasFeature = platform.isOptionSet( 2 );
        try
        {
            smallFont = new GameFont(
                    Font.getFont( 32, 0, 8 ), 0, -'\u0001' );
        }
        catch( IOException ioexception )
        {
        }
        loadGame();
        lastMusicId = -1;
        
        Resources.addCommand( FIRST_MENU_ID, -2, null, 0 );
        Resources.addCommand( SECOND_MENU_ID, 47, null, 0 );
        MapNode.init();
    }
    
    
    
    public final void resetSelection()
    {
        resetRequested = true;
        lastMusicId = -1;
    }
    
    
    
    public final int update( int state, int elapsed )
    {
        
        if( battleState.mode != 0 || MainMenuScreen.dialogOpen
                || MainMenuScreen.inAnimation&&MainMenuScreen.subState<7 )
        {
            Engine.resetKeys();
        }
        
        if( lastEvent != 31 )
        {
            Engine.resetKeys();
        }
        
        if( skipNextKey )
        {
            skipNextKey = false;
            return 0;
        }
        
        if( resetRequested )
        {
            resetRequested = false;
            
            if( state == 31 && battleState.mode == 0
                    && !MainMenuScreen.dialogOpen )
            {
                return 9;
            }
            lastMusicId = -1;
            MainMenuScreen.pendingFlag = 1;
        }
        
        if( MainMenuScreen.pendingFlag == 2 )
        {
            updateMusic( state );
        }
        
        switch( state )
        {
        
            case 25:
                if( backPending )
                {
                    MapNode.active.setSelection( MapNode.active.getSelection()-1 );
                    return -2;
                }
                
                if( scrollPhase == 0 )
                {
                    MapNode.active.update( elapsed );
                    if( MapNode.active.isFinished() )
                    {
                        scrollPhase = 1;
                    }
                }
                
                // falling text with a damped bounce at the bottom
                if( scrollPhase == 1 )
                {
                    scrollVelocity += 3584;
                    
                    if( ( scrollPos += scrollVelocity ) > scrollTarget )
                    {
                        scrollPos = scrollTarget;
                        scrollVelocity = -( scrollVelocity / 3 );
                    }
                    
                    if( Math.abs( scrollVelocity ) < 3584
                            && scrollPos == scrollTarget )
                    {
                        scrollPhase = 2;
                    }
                }
                else if( scrollPhase == 2 )
                {
                    if(dialogLabel.isFinished() )
                    {
                        MapNode.active.setSelection( MapNode.active.getSelection()-1 );
                        return -2;
                    }
                    dialogLabel.update(elapsed);
                }
                break;
            case 28:
            case 29:
            case 33:
            case 30:
            case 32:
                int result;
                if( ( result = platform.update( elapsed ) ) != 0 )
                {
                    isDemo = result == 4;
                    if( state == 30 )
                    {
                        return -3;
                    }
                    return -2;
                }
                break;
            case 24:
                if( backPending || titleLabel.isFinished() )
                {
                    backPending = false;
                    return -2;
                }
                
                titleLabel.update( elapsed );
                break;
            case 31:
                if( ( result = battleState.tick( elapsed ) ) == 1 )
                {
                    return 9;
                }
                else if( result != 0 )
                {
                    if( result==13 ||result==12 )
                        saveGame();
                    return result;
                }
                break;
            case 39:
                if( backPending )
                {
                    backPending = false;
                    return -2;
                }
                scoreLabel.update( elapsed );
                if( scoreLabel.getTime() >= 10000 )
                    bonusLabel.update( elapsed );
                if( scoreLabel.isFinished() )
                {
                    backPending = false;
                    return -2;
                }
                break;
            case 40:
            case 41:
                if( ( result = levelList.update( elapsed ) ) != 0 )
                {
                    if( result == 7 )
                    {
                        battleState.startMode();
                    }
                    return result;
                }
                break;
            case 38:
                if( ( result = levelMenu.update( elapsed ) ) == 6
                         || result == 20 )
                {
                    return result;
                }
                break;
        }
        if( overlayTimer > 0 )
        {
            overlayTimer -= elapsed;
            if( overlayTimer <= 0 )
            {
                final GameScreen screen = this;
                if( screen.overlay != null )
                {
                    screen.overlay.release();
                    screen.overlay = null;
                }
            }
        }
        return -1;
    }
    
    private void drawScrolling( Graphics g, boolean withSubtitle )
    {
        g.setColor( 0xFFFFFF );
        g.fillRect( 0, 0, Resources.getWidth(), Resources.getHeight() );
        int centerX = Resources.getWidth() >> 1;
        
        backdrop.paint( g, 0, 0, MainMenuScreen.screenWidth, MainMenuScreen.screenHeight );
        
        dialogLabel.draw( g, centerX, MainMenuScreen.screenHeight
                - ( scrollTarget - scrollPos >> 15 ) );
        
        if( withSubtitle )
        {
            g.drawImage( GameState.titleImage, centerX, 4+subtitleLabel.getHeight(), 3 );
        }
    }
    
    public final void paintState( int state, Graphics g )
    {
        int time;
        switch( state )
        {
        
            case 25:
                drawScrolling( g, true );
                break;
            case 26:
            case 27:
            case 34:
            case 35:
            case 36:
            case 37:
                g.setColor( 0 );
                g.fillRect( 0, 0, Resources.getWidth(), Resources.getHeight() );
                break;
            case 28:
            case 29:
            case 33:
            case 30:
            case 32:
                clearScreen( g );
                platform.paint( g );
                break;
            case 39:
            {if( scoreLabel.getTime() >= 9000 )
                drawScrolling( g, false );
                else
                    scoreLabel.draw( g, Resources.getWidth() >> 1, Resources.getHeight() >> 1 );
                
                // translucent fade drawn in tiles over the whole screen
                if( ( time = scoreLabel.getTime() ) < 1000
                        || time >= 9000 && time <= 10000 )
                {
                int color = 0xFFFFFF;
                if( time >= 9000 )
                {
                    time -= 9000;
                    color = 0x1900;
                }
                final Graphics target = g;
                final int alpha = 1000 - time;
                final int fillColor = color;
                final GameScreen screen = this;
                int width = Resources.getWidth();
                int height = Resources.getHeight();
                
                if( screen.overlayPixels == null )
                {
                    screen.overlayWidth = width >> 2;
                    screen.overlayWidth += width % screen.overlayWidth;
                    screen.tileHeight = height >> 2;
                    screen.tileHeight += height % screen.tileHeight;
                    screen.overlayPixels = new int[screen.overlayWidth * screen.tileHeight];
                }
                
                int argb = ( fillColor & 0xFFFFFF ) | ( ( alpha * 255 / 1000 ) << 24 );
                for( int i = screen.overlayPixels.length; --i >= 0; )
                    screen.overlayPixels[i] = argb;
                
                target.setClip( 0, 0, width, height );
                for( int y = 0; y < height; y += screen.tileHeight )
                    for( int x = 0; x < width; x += screen.overlayWidth )
                        target.drawRGB( screen.overlayPixels, 0, screen.overlayWidth, x, y,
                                screen.overlayWidth, screen.tileHeight, true );
                }
                if( time >= 10000 )
                    g.drawImage( GameState.titleImage,
                            MainMenuScreen.screenWidth >> 1, 2, 17);
                
                break;
            }
            case 24:
                g.setColor( 0xFFFFFF );
                g.fillRect( 0, 0, Resources.getWidth(), Resources.getHeight() );
                titleLabel.draw( g, Resources.getWidth() >> 1, Resources.getHeight() >> 1 );
                break;
            case 31:
                battleState.paint( g );
                break;
            case 40:
            case 41:
                levelList.render( g );
                break;
            case 38:
                levelMenu.paint( g );
                break;
            case 65536:
                break;
        }
    }
    
    public final void onStateChanged( int previous, int next,
            MapNode panel )
    {
        backPending = false;
        switch( next )
        {
            case 4:
                if( previous == 23 )
                {
                    panel.setSelection( 5 );
                }
                break;
            case 41:
                if( previous == 50 )
                {
                    selectedChapter = maxChapter;
                }
                levelList.setState( (byte) 0 );
                break;
            case 40:
                if( previous == 41 || previous == 38 )
                {
                    levelInChapter = furthestLevel[selectedChapter];
                }
                if( levelInChapter >= 10 )
                    levelInChapter = 10-1;
                levelList.setState( (byte) 1 );
                break;
            case 39:
                Resources.stopEffects();
                Resources.playSound( 14, 3 );
                break;
            case 38:
                if( previous == 50 )
                    selectedChapter = maxChapter;
                levelMenu.setLevel( selectedChapter );
                levelMenu.refresh();
                levelMenu.layout();
                break;
            case 37:
                saveGame();
                Engine.getInstance().quitRequested = true;
                break;
            case 25:
                if( Resources.getPlayingSound( 3 ) != 14 )
                {
                    Resources.stopEffects();
                    Resources.playSound( 14, 3 );
                }
                break;
        }
        updateMusic( next );
        currentPanel = panel;
        lastEvent = next;
    }
    
    public final void keyEvent( int state, int key, int type )
    {
        int keyChar = Resources.getKeyChar( key );
        
        boolean isSelect = type == 0 && keyChar == 53
                || type == 3 && Resources.getKind( key ) == 0;
        switch( state )
        {
        case 0:
            // typing CHEAT_CODE shows a notice for a while
            if( type==0&&Resources.getProperty(16)!=null)
            {
                if (keyHistory==null)
                    keyHistory=new int[CHEAT_CODE.length];
                keyHistory[keyHistoryIndex%CHEAT_CODE.length]=keyChar;
                boolean mismatch=false;
                for (int i=0;i<CHEAT_CODE.length&&mismatch==false;i++)
                {int entry=keyHistory[(keyHistoryIndex+i+1)%CHEAT_CODE.length];
                if (entry!=CHEAT_CODE[i]){mismatch=true;}
                }
                if (mismatch==false)
                {battleState.requestExit();
                final GameScreen screen = this;
                int width = Resources.getWidth();
                int height = Resources.getHeight();
                int boxWidth = width - ( width >> 2 );
                int boxHeight = ( height - ( height >> 2 ) ) - Resources.getSoftKeyHeight();
                int boxX = ( Resources.getWidth() - boxWidth ) >> 1;
                int boxY = ( Resources.getHeight() - boxHeight ) >> 1;
                
                
                screen.overlayTimer = 2000;
                screen.overlay = new MapNode();
                screen.overlay.setLayout(1, 1, 3 );
                screen.overlay.setItem( 0, 1, Resources.getString(27),
                        (Image[]) null, -1 );
                screen.overlay.setSoftkey( 1, 0 );
                screen.overlay.setType( 4 );
                screen.overlay.setBounds(  boxX,  boxY, boxWidth, boxHeight );
                }keyHistoryIndex++;
            }
                break;
            case 24:
            case 25:
            case 39:
                if( isSelect )
                {
                    backPending = true;
                    break;
                }
                break;
            case 31:
            case 34:
            case 35:
            case 26:
            case 27:
            case 36:
                battleState.onKey( key, type );
                break;
            case 38:
                levelMenu.handleKey( key, type );
                break;
            case 40:
            case 41:
                levelList.onKey( key, type );
                break;
            case 8:
            case 28:
            case 29:
            case 30:
            case 32:
            case 33:
                platform.handleKey( key, type );
                break;
            case 65536:
                break;
        }
    }
    
    public final boolean hasFeature( int id )
    {
        switch (id)
        {
            case 42: return false;
            case 43: return hasFeature;
            case 44: return true;
            case 45: return platform.isOptionSet(3);
            case 46: return platform.isOptionSet(5);
            case 47: return false;
            case 48: return false;
            case 49: return true;
            case 50: return true;
            case 51: return true;
            case 53: if (lastChoice==-1){return true;}return false;
            case 54: return true;
        }

        return false;
    }
    
    public final void paintWithPanel( int state, Graphics g,
            MapNode panel )
    {
        clearScreen( g );
        panel.paint( g );
        if( state == 0 && overlay != null )
        {
            overlay.paint( g );
        }
    }
    
    private static void clearScreen( Graphics g )
    {
        g.setColor( 0xFFFFFF );
        g.fillRect( 0, 0, Resources.getWidth(), Resources.getHeight() );
    }
    
    public final void onCommand( int command )
    {
        switch( command )
        {
            case 4:
                lastChoice = MenuState.getIndex();
                saveGame();
                break;
            case 11:
                levelInChapter = furthestLevel[selectedChapter];
                if( selectedChapter == 0 && furthestLevel[selectedChapter] > 2 )
                {
                    levelInChapter++;
                }
                saveGame();
                LevelScreen.stage = ( selectedChapter *10 + levelInChapter );
                break;
            case 16:
            case 23:
            case 24:
            case 25:
            case 27:
            case 17:
            case 18:
                resetGame();
                break;
            case 21:
                resetGame();
                saveGame();
                return;
            case 14:
                MainMenuScreen.refresh();
                break;
            case 42:
                // 玩家投票: the Engine shows DialogPage.paintVote while pageOpen is set with no overlay mode
                GameState.pageOpen = true;
                GameState.resetKeyRegisters();
                break;
            case 22:
            case 15:
                int index;
                index =command == 22?0:1;
                
                setSound( MenuState.getValue( index ) != 0 );
                Resources.playMusic(131074, 1 );
                break;
            case 19:
                battleState.restart();
                Resources.stopMusic();
                lastMusicId = -1;
                break;
            case 26:
                setSound(true);
                break;
            case 29:
                setSound(false);
                break;
            case 28:
            case 30:
                setSound(true);
                break;
            case 12:
                saveGame();
                break;
            case 2:
                break;
        }
    }
    
    public final String getMessage( int menu, int textId,
            int item )
    {
        String text;
        if( menu == 3 )
        {
            if( item == 0 && isDemo )
            {
                textId = 26;
            }
        }
        else if( menu == 0 )
        {
            if( item == 0 )
            {
                return platform.getStatusText();
            }
        }
        else if( ( textId != -2 || ( menu != 4 || item != 3 )
                && ( menu != 10 || item != 3 ) ) )
        {
            if( textId == 54 )
            {
                if( hasSaveData )
                {
                    return Resources.format( Resources.getString( textId ),
                            new String[] { Resources.getPropertyText() } );
                }
            }
            else if( textId == -2 )
            {
                return Resources.format( Resources.getString( textId ),
                        new String[] { item + "" } );
            }
        }
        text = Resources.getString( textId );
        if( text != null && text.length() == 0 )
        {
            return null;
        }
        return text;
    }
    
    public final void updateMenu( int menu, MapNode panel,
            int stage )
    {
        if( stage != 0 )
        {
            if( stage == 1 )
            {
                switch( menu )
                {
                    case 7:
                    case 8:
                        panel.setFonts( null, smallFont, smallFont );
                        break;
                }
            }
            else if( stage == 2 )
            {
                int level;
                if( ( level = Resources.getSoundLevel() ) == 0 )
                {
                    level=0;
                }
                else
                    level=1;
                switch( menu )
                {
                    case 10:
                        panel.setItemValue( 1, level );
                        break;
                    case 4:
                        panel.setItemValue( 0, level );
                        break;
                }
            }
        }
    }
    
    public final boolean isAllowed( int first, int second )
    {
        if( second == 1 || first == 1 )
        {
            return true;
        }
        return false;
    }
    
    public final boolean allowsKey( int key )
    {
        if( key == 9 )
        {
            return false;
        }
        return true;
    }
    
    public final int getMenuValue( int id )
    {
        switch( id )
        {
            case 0:
                if( highlightOn )
                {
                    return 0;
                }
                return 1;
            case 7:
                return 100;
            case 4:
                return 20;
            case 5:
                return 2;
            case 2:
                return MainMenuScreen.getMenuCount();
            case 3:
                return 3;
            default: return 0;
        }
    }

    public final void setupMenu(int stage, int option) {
        GameScreen screen = this;
        switch (stage) {
            case 0:
                if (option == 0) {
                    screen.highlightFont = screen.defaultFont;
                    Font font = Font.getFont(32, 1, 8);
                    try {
                        screen.highlightFont = new GameFont(font, 0, 0xFF0000);
                    } catch (IOException e) {
                    }
                    screen.highlightOn = true;
                }
                break;
            case 2:
                battleState.selectMenuItem(option);
                break;
            case 3:
                if (option == 0 && screen.hasFeature) {
                    platform.apply();
                } else if (option == 1) {
                    break;
                } else if (option == 2) {
                    break;
                }
                break;
            case 4:
                if (option == 0) {
                    screen.titleLabel = new Animation(Loader.load(0x20009), false);
                    break;
                } else if (option == 1) {
                    screen.dialogLabel = new Animation(Loader.load(0x2000a, false), false);
                    screen.subtitleLabel = new Animation(Loader.load(getLanguageCode(), false), false);
                    screen.backdrop = new MapNode();
                    screen.backdrop.setType(3);
                    scrollTarget = MainMenuScreen.screenHeight << 15;
                    scrollPos = 0;
                    scrollPhase = 1;
                    scrollPhase = 0;
                    MapNode.active.setAnimation(0, 1, false);
                } else if (option == 2) {
                    Resources.preloadMusic(0x20001);
                    Resources.preloadMusic(0x20002);
                    break;
                } else if (option == 3) {
                    screen.loadingBar = new Animation(Loader.load(new int[]{0x4004f, 0x40050, 0x40051}, true), false);
                    new Animation(Loader.load(getLanguageCode(), true), false);
                    screen.loadingText = Resources.getString(0xe8);
                    Gfx.load();
                    Gfx.prepare();
                } else if (option == 4) {
                    screen.scoreLabel = new Animation(Loader.load(0x400d1, false), false);
                    int language = getLanguageCode();
                    int bonusId = 0x400d2;
                    if (language == 0x2000c) {
                        bonusId = 0x400da;
                    }
                    screen.bonusLabel = new Animation(Loader.load(bonusId, false), false);
                }
                break;
            case 5:
                if (option == 0) {
                    levelMenu = new LevelMenu();
                }
                if (levelMenu != null) {
                    levelMenu.reset();
                }
                if (option == 0) {
                    levelList = new MenuScreen();
                }
                levelList.init(option);
                break;
        }
    }

    public final void cleanup(int stage) {
        switch (stage)
        {
            case 0:
                highlightFont = null;
                highlightOn = false;
                break;
            case 2:
                MainMenuScreen.releaseResources();
                break;
            case 4:
                titleLabel.release();
                titleLabel = null;
                if (dialogLabel != null)
                {
                    dialogLabel.release();
                    dialogLabel = null;
                    subtitleLabel.release();
                    subtitleLabel = null;
                    backdrop = null;
                }
                if (scoreLabel != null)
                {
                    scoreLabel.release();
                    scoreLabel = null;
                    bonusLabel.release();
                    bonusLabel = null;
                }
                loading = true;
                break;
            case 5:
                levelMenu.release();
                levelMenu = null;
                break;
            default:
                break;
        }
    }

    public final int getMenuMax( int state )
    {
        switch( state )
        {
            case 30:
            case 26:
            case 27:
                return 100;
            case 31:
                return MainMenuScreen.getStartIndex();
            case 36:
                return 100;
        }
        return 0;
    }
    
    public final void setPaused( boolean paused )
    {
        if( paused )
        {
            Resources.stopMusic();
            Resources.pauseAudio();
            lastMusicId = -1;
        }
        else
        {
            Engine.getInstance().resume();
        }
    }
    
    public final void handleOption( int state, int option )
    {
        switch( state )
        {
            case 31:
            case 36:
                battleState.runAction( option );
                break;
            case 26:
            case 27:
            case 30:
                if( option == 1 )
                {
                    platform.isOptionSet( 4 );
                    platform.apply();
                }
                break;
        }
    }

    public static int getLanguageCode()
    {
        int code = 0x2000b;
        if (Resources.getString(1).compareTo("fr") == 0) {
            code = 0x2000c;
        }
        return code;
    }

    private static void setSound(boolean on)
    {
        int vol=(on)?3:0;
        Resources.setEffectsVolume(vol);
        Resources.setMusicVolume(vol);
    }
    
    private void updateMusic( int state )
    {
        MainMenuScreen.pendingFlag = 0;
        int musicId = -1;
        int loops = -1;
        switch( state )
        {
        
            case 40:
            case 41:
            case 16:
            case 17:
            case 18:
            case 5:
            case 19:
            case 22:
            case 15:
            case 0:
            case 1:
            case 2:
            case 3:
            case 25:
            case 39:
            case 38:
                musicId = 131073;
                break;
            case 31:
                if( battleState.mode == 2 )
                {
                    

                    if( Chance.page == 5 )
                    {
                        musicId = 131073;
                    }
                    else if( Chance.state == 0 )
                    {
                        
                        musicId = 131077;
                        loops = 0;
                    }
                    else if( Chance.state == 1 )
                    {
                        
                        musicId = 131078;
                        loops = 0;
                    }
                    break;
                }
                else if(levelInChapter == 4 || levelInChapter == 5 || levelInChapter == 7 || levelInChapter == 9 )
                {
                    musicId = 131076;
                    break;
                }
                musicId = 131075;
                break;
        }
        if( musicId == -1 )
        {
            Resources.stopMusic();
        }
        else if( musicId != lastMusicId )
        {
            Resources.playMusic( musicId, loops );
        }
        lastMusicId = musicId;
    }
    
    private static void resetGame()
    {
        for( int i = 0; i < 4; i++ )
        {
            furthestLevel[i] = 0;
        }
        selectedChapter = 0;
        maxChapter = 0;
        levelInChapter = 0;
        
        MainMenuScreen.resetUnlocks();
        
        for( int i = 0; i < 40; i++ )
        {
            unlockedLevels[i] = false;
        }
        lastChoice = -1;
        MainMenuScreen.hintShown = false;
        MainMenuScreen.paused = false;
        Chance.difficulty = 2;
        if( GameState.purchasedSkill )
        {
            for( int i = 0; i < 7; i++ )
                upgrades[i] = 4;
        }
        if( GameState.purchasedBank )
        {
            UnitTypes.bonusValues = new int[] { 60, 40, 20 };
            UnitTypes.bonusLabels = new String[] { "+60", "+40", "+20" };
        }
        if( GameState.purchasedProduction )
            UnitTypes.cooldowns = new int[] { 1, 1, 1, 1,
                    1, 1, 1, 1 };
        Resources.writeRecord( "gamedata", null, 1 );
    }
    
    public static void saveGame()
    {
        if( Resources.getPlatform().getState() == 4 )
            return;
        if( saveSuspended )
            return;
        ByteArrayOutputStream bytearrayoutputstream;
        DataOutputStream dataoutputstream = new DataOutputStream(
                bytearrayoutputstream = new ByteArrayOutputStream() );
        try
        {
            dataoutputstream.write(0);
            for( int i = 0; i < 4; i++ )
                dataoutputstream.writeInt( furthestLevel[i] );
            
            dataoutputstream.writeInt( maxChapter );
            dataoutputstream.writeInt( levelInChapter );
            savedCoins=LevelScreen.coins;
            dataoutputstream.writeInt( savedCoins );


            
            MainMenuScreen.writeState( dataoutputstream );
            for( int i = 0; i < 40; i++ )
                dataoutputstream.writeBoolean( unlockedLevels[i] );
            
            dataoutputstream.writeInt( lastChoice );
            dataoutputstream.writeBoolean( MainMenuScreen.hintShown );
            dataoutputstream.writeBoolean( MainMenuScreen.paused );
            dataoutputstream.writeInt( Chance.difficulty );
            dataoutputstream.close();
            Resources.writeRecord( "gamedata",
                    bytearrayoutputstream.toByteArray(), 0 );
        }
        catch( IOException ioexception )
        {
        }
    }
    
    private void loadGame()
    {
        byte[] data;
        if( ( data = Resources.readRecord( "gamedata" ) ) != null )
        {
            
            try
            {
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
                        data );
                DataInputStream datainputstream;
                ( datainputstream = new DataInputStream(
                        bytearrayinputstream ) ).read();
                for( int i = 0; i < 4; i++ )
                    furthestLevel[i] = datainputstream.readInt();
                
                maxChapter = selectedChapter = datainputstream.readInt();
                levelInChapter = datainputstream.readInt();
                savedCoins=datainputstream.readInt();
                LevelScreen.coins=savedCoins;
                System.out
                        .println( "\u8bfb\u53d6\u91d1\u5e01Game.smMoney============="
                                + savedCoins );
                
                MainMenuScreen.readState( datainputstream );
                for( int i = 0; i < 40; i++ )
                    unlockedLevels[i] = datainputstream.readBoolean();
                
                lastChoice = datainputstream.readInt();
                MainMenuScreen.hintShown = datainputstream.readBoolean();
                MainMenuScreen.paused = datainputstream.readBoolean();
                Chance.difficulty = datainputstream.readInt();
                return;
            }
            catch( Exception exception )
            {
            }
        }
        resetGame();
    }
    
    public final void requestExit()
    {
        skipNextKey = true;
    }
    
    private boolean shouldShow( int menu, int item )
    {
        switch( menu )
        {
            case 4:
                switch(item)
                {case 0:return true;
                case 1:return false;
                case 2:return false;
                case 4:return false;
                case 3:return false;
                }
                break;
            case 10:
                switch(item)
                {case 1:return true;
                case 2:return false;
                case 4:return false;
                case 3:return false;
                }
                break;
                
            case 0:
                switch(item)
                {case 8:return true;
                case 1:return false;
                case 7:return true;
                case 0:if (platform.getStatusText()!=null)
                    {return true;}
                    return false;
                case 12:return false;
                case 5:return false;
                case 10:return hasSaveData;
                case 3:if (lastChoice>-1)
                    {return true;}
                    return false;
                case 4:return true;
                case 2:return false;
                }
                break;
        }
        return true;
    }
    
    public final void setLayout( MapNode panel, int columns, int rows,
            int style )
    {
        panel.setLayout( columns, rows, style );
    }
    
    public final void setTitle( MapNode panel, String text,
            Animation animation, int anchor )
    {
        panel.setTitle( animation!=null?null:text, animation, anchor);
    }
    
    public final void setTitle( MapNode panel, String text,
            Image image, int anchor )
    {
        panel.setTitle( image!=null?null:text, image, anchor);
    }
    
    public final void setSoftkey( MapNode panel, int command, int slot )
    {
        panel.setSoftkey( command, slot );
    }
    
    public final void addItem( int menu, MapNode panel, int item, int kind,
            String text, Animation animation, Image [] images,
            int action )
    {
        if( shouldShow( menu, item ) )
        {
            if (animation!=null)
                panel.setItem( item, kind, text, animation, action);
            else
                panel.setItem( item, kind, text, 
                        images, action );
            if( menu == 0 )
            {
                boolean highlight = false;
                switch( item )
                {
                    case 0:
                        if( isDemo )
                            highlight = true;
                        break;
                }
                if( highlight )
                {
                    panel.setItemTimings( item, new int[] { 300,300,300,300,1000,300 } );
                    panel.setItemFont( item, highlightFont );
                }
            }
        }
    }
    
    public final void addChoice( int menu, MapNode panel, int item, String text,
                Animation animation, Image [] images,String[] values, Animation valueAnimation, Image[] valueImages,
                int action )
    {
        if( shouldShow( menu, item ) )
        {
            if( animation != null||valueAnimation!=null)
                panel.addChoice( item, text, animation, values,valueAnimation,action);
            else
                panel.addChoice( item, text, 
                        images, values, valueImages, action );
        }
    }
    
    public final void setType( MapNode panel, int type )
    {
        panel.setType( type );
    }
    
    public final void placePanel( MapNode panel )
    {
        int x = 0;
        int y = 0;
        int width = Resources.getWidth();
        int height = Resources.getHeight();
        boolean centered = false;
        switch( panel.getType() )
        {
            case 4:
            case 5:
                centered = true;
                break;
        }
        if( centered )
        {
            int areaWidth = Resources.getWidth();
            int areaHeight = Resources.getHeight() - Resources.getSoftKeyHeight();
            width = panel.getPreferredWidth( areaWidth );
            height = panel.measure( width, areaHeight );
            x = ( areaWidth - width ) >> 1;
            y = ( areaHeight - height ) >> 1;
        }
        panel.setBounds( x, y, width, height );
    }
    
    public final boolean isActionable( int state )
    {
        switch( state )
        {
            case 7:
            case 8:
            case 24:
            case 25:
            case 39:
                return false;
        }
        return true;
    }
    
    public final void drawProgress( Graphics g, int percent )
    {
        int width = Resources.getWidth();
        int height = Resources.getHeight();
        lastMusicId = -1;
        if( loading )
        {
            MapNode.fillGradient( g, 0, 0, width, height, 0x112000, 0x556310, 1 );
            
            g.drawImage( GameState.titleImage, width / 2, 20, 17 );
            
            loadingBar.setAnimation( 0, 0, false );
            
            int segments = width / loadingBar.getWidth();
            int filled = segments * percent / 100;
            int x = ( width - segments * loadingBar.getWidth() ) / 2;
            int textX = ( width - defaultFont.stringWidth( loadingText ) ) / 2;
            loadingBar.setAnimation( 2, 0, false );
            int y = ( height - defaultFont.getHeight() ) / 2;
            
            defaultFont.drawString( g, loadingText, textX, y, 20 );
            y += ( 4 + ( defaultFont.getHeight() << 1 ) );
            y += loadingBar.getHeight();
            for( int segment = 0; segment < segments; segment++ )
            {
                if( segment <= filled )
                {
                    if( segment == segments / 2 )
                    {
                        loadingBar.setAnimation( 2, 0, false );
                    }
                    else
                    {
                        loadingBar.setAnimation( 1, 0, false );
                    }
                }
                else
                {
                    loadingBar.setAnimation( 0, 0, false );
                }
                loadingBar.draw( g, x, y );
                x += loadingBar.getWidth();
            }
        }
        else
        {
            
            MapNode.fillGradient( g, 0, 0, width, height, 0x112000, 0x556310, 1 );
            
            int barWidth = width >> 1;
            int barHeight = Math.max( height >> 6, 10 );
            int barX = ( width - barWidth ) >> 1;
            int barY = ( height - barHeight ) >> 1;
            int fillWidth = ( barWidth - 4 ) * percent / 100;
            g.setColor( 0xFFFF00 );
            g.drawRect( barX, barY, barWidth - 1, barHeight - 1 );
            g.setColor( 0xCC6600 );
            g.fillRect( barX + 2, barY + 2, fillWidth, barHeight - 4 );
        }
    }
}
