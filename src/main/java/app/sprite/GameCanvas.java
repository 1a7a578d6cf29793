/*
 * Runs the whole game on one full-screen canvas. A separate thread runs run(), which requests a
 * repaint about every 60 ms. Each paint takes one queued input snapshot, works out which keys were
 * newly pressed, and then uses screenState to draw and update the current screen: logo, title,
 * menus, step-by-step loaders, play, pause, results, shop or purchase prompts. Screens change
 * through setScene, which records previousScene and resets per-screen cursors and timers. Game
 * state lives in static fields shared with Actor, Sprite, StageRenderer and the helper screens.
 * These include a fixed pool of 200 actors kept on linked free and active lists. Save data is
 * turned into a byte buffer and stored in a record store.
 */
package app.sprite;

import Midlet.Midlet_2;
import app.core.DebugLog;
import app.core.GameUtils;
import app.core.PromotionScreen;
import app.core.RequestThread;
import app.core.ScreenHelper;
import app.core.ScrollEffect;
import app.core.SendStatusScreen;
import app.core.SmsSaveGame;
import app.engine.UiConfig;
import app.image.ImageLoader;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import com.qq.sms.QQSMS;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import stage.StageRenderer;

/**
 * Main game canvas.
 */
public final class GameCanvas extends FullCanvas implements UiConfig, Runnable {
    /**
     * Handed to the sms helper in the constructor. run() destroys it once quitRequested ends the
     * frame loop.
     */
    public static Midlet_2 midlet;
    /**
     * Set by updateExitMenu when exit is confirmed. run() checks it before each frame and leaves
     * its loop once it is true.
     */
    public static boolean quitRequested = false;
    /**
     * Time in milliseconds at which the current frame began. run() yields until 60 ms after it
     * before requesting the next paint.
     */
    private static long lastFrameTime = 0;
    private static long elapsedTime = 0;

    /**
     * The one background-music player. Every track change in playStageMusic, and every pause or
     * load that silences music, closes it through GameUtils.closePlayer before anything replaces
     * it.
     */
    public static javax.microedition.media.Player bgmPlayer;
    /**
     * Three players for sound 0. A sound triggered on frames close together can then overlap
     * instead of being dropped while an earlier copy is still playing.
     */
    private static javax.microedition.media.Player[] sound0Players;

    static {
        sound0Players = new javax.microedition.media.Player[3];
    }
    /**
     * Players for sound indices 1 and up. Loading step 40 in runLoadStep replaces this array with
     * a 7-entry one whose slot n holds wav(n+1). After that, only indices inside that shorter
     * array can play.
     */
    private static javax.microedition.media.Player[] soundPlayers = new javax.microedition.media.Player[9];
    /**
     * Index, 0 to 2, of the sound0Players entry that the next playSound(0) will try.
     */
    private static int sfxIndex = 0;
    /**
     * Both flags start false. The title screen turns both on when it is left with a 1130496 key,
     * and the options menu toggles each one on its own.
     */
    private static boolean soundOn;
    private static boolean musicOn;
    
    // String tables
    private static String[] texts;
    /**
     * Rebuilt by every loadStringTables call. runScript and endDialogue index it through
     * dialogueLine and dialogueEnd.
     */
    private static String[] dialogueLines;
    
    /**
     * Copied from menuCursor by drawMenu(4). It selects which block of nine stage scores in
     * chapterScores is read and written.
     */
    private static int  chapter;
    /**
     * One flag per collectible level item. Scene 36 wakes the second dragon only when all five are
     * set and score is at least 60000. The flags are part of the save data.
     */
    static boolean[]    levelItems = new boolean[5];
    /**
     * Saved flag. While it is false, choosing dragon 1 in scene 4 opens the awakening scene 36
     * instead of the stage map.
     */
    private static boolean secondDragonAwake = false;
    static int          counter;
    private static int  lastCounter;
    /**
     * Drawn in the HUD after the zero padding, and reset to 0 by stage loading step 10.
     */
    static int          bonusScore;
    /**
     * Combo value shown as up to three digit sprites. drawHud caps it at 999, and sortScores sets
     * it back to 0.
     */
    static int          comboBonus;
    static int          comboCount = 0;
    static boolean      comboActive2;
    /**
     * Works as currency as well as score. A continue in scene 34 costs 20000, the awakening in
     * scene 36 costs 60000, and shop items cost 10000 or 20000. It is part of the save data.
     */
    public static int   score = 0;
    static int[]        itemCounts = new int[12];
    /**
     * Two chapters of nine stages each. A stage's result is stored at stageIndex + chapter * 9.
     */
    private static int[] chapterScores = new int[18];
    /**
     * Five shown entries plus one staging slot. sortScores writes the newest chapter total into
     * slot 5 and sorts in descending order, so the lowest of the six ends up in slot 5, which
     * drawMenu(12) does not show.
     */
    private static int[] highScores = new int[6];
    private static int  chapterTotal = 0;
    /**
     * Spawn rectangle {left, top, right, bottom}, rebuilt at the start of every updateObjects
     * call. Map entities that overlap it are given actors.
     */
    private static int[] activeArea = new int[4];
    
    /**
     * Scene number that paint() switches on. setScene copies the old value into previousScene
     * before changing it, so a direct write here skips that bookkeeping.
     */
    public static int   screenState = 0;
    /**
     * Loading counter. setScene resets it to 0, and each loading frame adds 5, so the step cases
     * at multiples of 10 run on every other frame.
     */
    private static int  progress;
    /**
     * Frames painted since the last reset; paint() adds one after its switch. Most blink and cycle
     * effects take it modulo a small period, and timed screens compare it against thresholds.
     */
    public static int   frameCounter2;
    /**
     * Frames since the combo digits were last requested. drawHud spawns digit sprites only while
     * it is 0 or 1.
     */
    private static int  comboShowFrames;
    /**
     * Cleared when scene 36 is left. If it is set on the results screen while the second dragon
     * still sleeps, that screen loads scene 36 instead of moving on.
     */
    public static boolean levelItemFound = false;
    /**
     * Set in stage loading step 20, and only for stageIndex 1 with difficultyLevel at most 2.
     */
    public static boolean loadingDone = false;
    /**
     * Length of the current invulnerability flash in frames. Buying a continue raises it to 150,
     * and drawHud puts it back to 30 when that longer flash ends.
     */
    private static int  invulnerableFrames = 30;
    /**
     * Frames counted toward invulnerableFrames while invulnerable is set; cleared when the flash
     * ends.
     */
    private static int  frameCounter = 0;
    public static boolean invulnerable = false;
    
    // Images
    private static javax.microedition.lcdui.Image[] logoImages;
    static javax.microedition.lcdui.Image[] numberImages;
    static {
        logoImages = new javax.microedition.lcdui.Image[3];
        numberImages = new javax.microedition.lcdui.Image[10];
    }
    private static javax.microedition.lcdui.Image[] npcImages;
    private static javax.microedition.lcdui.Image[] stageImages;
    static javax.microedition.lcdui.Image[] effectImages;
    
    static {
        npcImages = new javax.microedition.lcdui.Image[9];
        stageImages = new javax.microedition.lcdui.Image[12];
        effectImages = new javax.microedition.lcdui.Image[12];
    }
    
    private static javax.microedition.lcdui.Image yellowDragonImage;
    private static javax.microedition.lcdui.Image blueDragonImage;
    private static javax.microedition.lcdui.Image[] lightningImages;
    private static javax.microedition.lcdui.Image[] buttonImages;
    static {
        lightningImages = new javax.microedition.lcdui.Image[6];
        buttonImages = new javax.microedition.lcdui.Image[6];
    }
    private static javax.microedition.lcdui.Image healthShineImage;
    private static javax.microedition.lcdui.Image hurtImage;
    private static javax.microedition.lcdui.Image[] ringImages;
    static {
        ringImages = new javax.microedition.lcdui.Image[2];
    }
    private static javax.microedition.lcdui.Image backgroundImage2;
    private static javax.microedition.lcdui.Image splashImage;
    private static javax.microedition.lcdui.Image bottomBarImage;
    private static javax.microedition.lcdui.Image shadowImage;
    private static javax.microedition.lcdui.Image worldMapImage;
    
    // Tile maps
    private static TileMap drawer;
    /**
     * Alias of tile map 5, the item sheet. It is assigned in the last runLoadStep step together
     * with tileMap and baseSprite.
     */
    private static TileMap itemSprites;
    
    /**
     * Current stage, 0 to 11. It picks the stage banner, the required dragon in stageDragons, the
     * c.bin record and the set of enemy and boss sheets to load.
     */
    public static int stageIndex;
    /**
     * Icon drawn beside main menu item 4.
     */
    private static javax.microedition.lcdui.Image gameCenterIcon;
    
    /**
     * Cleared by setScene and by loading step 40, then counted once per paint that finishes its
     * switch.
     */
    public static int tickCount = 0;

    // Sprites
    static Actor      coverActor = null;
    static Actor      selectEffectActor = null;
    static Actor      effectDotsActor = null;
    static Actor      unlockActor = null;
    private static Actor focusActor = null;
    private static TileMap bossSprite;
    
    /**
     * Set in stage loading step 20 to the opposite of matchesCode().
     */
    public static boolean canContinue = true;
    /**
     * Scene that the scene 6 loader opens when its progress passes 100. It is assigned just before
     * each setScene(6).
     */
    public static int sceneAfterLoad = 3;

    // Actor management
    static Actor[] actors;
    /**
     * Next links for both lists at once. A free actor's entry points along the free list, an
     * active actor's along the active list, and -1 ends either list.
     */
    static short[] entityNext;
    /**
     * Back links of the same two lists, -1 at a list head. They let freeActor unlink any slot
     * without walking the list.
     */
    private static short[] prevIndex;
    /**
     * First slot of the active list, or -1 when no actor is live. New actors are pushed here, so
     * iteration visits the newest first.
     */
    static int activeHead;
    /**
     * First slot of the free list, or -1 when all 200 actors are in use, in which case allocActor
     * returns null.
     */
    private static int freeHead;
    /**
     * Links of a render-order list that renderWorld rebuilds from the active list before each of
     * its drawing passes.
     */
    private static short[] drawNext;
    private static int drawIndex;
    /**
     * Negative key per actor, used as entityIndex for actors not bound to a map entity.
     */
    private static int[] actorKeys;
    /**
     * Live actor count, used for the log lines in allocActor and freeActor.
     */
    private static int activeCount;

    /**
     * Next active slot, saved before each actor updates. freeActor rewrites entityNext for the
     * slot it frees, so reading the link after update() could follow the free list instead of the
     * active one.
     */
    static int nextActorSlot;
    /**
     * Bytes of the current stage's c.bin record. Stage loading step 20 loads them and loadMapTable
     * parses them.
     */
    static byte[] dataBuffer;
    /**
     * Byte offset of each map entity's record inside dataBuffer.
     */
    static int[] indexTable;
    
    /**
     * Camera x returned by StageRenderer.loadStage. renderWorld subtracts the live cameraX from it
     * to get cameraOffset.
     */
    private static int cameraStartX;
    public static int cameraX;
    public static int cameraOffset;
    /**
     * Number of frames a screen shake lasts once shaking is set.
     */
    private static int shakeDuration = 10;
    /**
     * Frames that renderWorld counts before it clears screenClearActive.
     */
    private static int blinkDuration = 40;
    public static boolean loadDone = false;
    public static int loadProgress = 0;
    private ImageLoader imageLoader = new ImageLoader();
    /**
     * Set at the top of every paint. All the static drawing helpers draw through it, so they only
     * make sense while paint is running.
     */
    public static Graphics graphics = null;
    private static DataInputStream dataStream;
    
    /**
     * A second reference to each tile map's images, using the same 70 indices as tileMaps. Loaders
     * null entries here and in tileMaps together to release sheets they no longer need.
     */
    private static javax.microedition.lcdui.Image[][] frameImages = new javax.microedition.lcdui.Image[70][];
    public static TileMap[] tileMaps;
    /**
     * Saved flag, set when scene 11 is entered with stageIndex 9. While it is false and
     * DebugLog.showAds is also false, choosing dragon 2 only toggles a notice.
     */
    private static boolean thirdDragonUnlocked;
    
    /**
     * Destination and message bodies, built once in the constructor. When doMode is off,
     * selectSmsTarget copies one of them into SendStatusScreen.
     */
    private static String smsUrl;
    private static String smsTextOne;
    private static String smsTextTwo;
    private static String smsTextThree;
    private static String smsTextFour;
    private static String term;
    private static String[] doFeeCodes;
    /**
     * Read from the sms helper. 0 clears doMode and 1 sets it; any other value leaves doMode
     * false.
     */
    private static int feeMode;
    private static boolean doMode = false;
    public static QQSMS sms;
    /**
     * Last music code requested. It is stored even while music is off, so unpausing or switching
     * music back on can restart the same track.
     */
    private static int currentMusic;
    /**
     * Actor slot of each map entity, or -1 while it has none. resetSlotTable fills it; allocActor
     * and freeActor keep it current.
     */
    private static short[] entityActor;
    /**
     * Number of map entities, read from the first two bytes of the stage record.
     */
    private static int entityTotal;
    private static int dataLength;
    /**
     * c.bin offset table, with four bytes per stage record.
     */
    private static byte[] byteBuffer;
    /**
     * Four shorts per map entity: its rectangle in the left, top, right, bottom order that
     * rectsOverlap expects.
     */
    private static short[] rectData;
    /**
     * Per-entity flags, read from the stage record and updated by updateObjects. Bit 16 forces a
     * spawn, bit 32 keeps the actor while off screen, and bit 2048 marks that an actor was
     * allocated.
     */
    static int[] entityState;
    /**
     * Rectangle {left, top, right, bottom} that updateObjects checks against every actor's boxes
     * while a companion exists.
     */
    public static int[] companionBox = new int[4];
    public static int[] playerBox = new int[4];
    private static int shakeTimer;
    static int blinkTimer;
    /**
     * Scene that was showing before the last setScene. Many screens use it to decide where Back
     * leads.
     */
    private static int previousScene;
    /**
     * Thirty particles of six shorts each, filled by initParticles.
     */
    private static short[][] particles;
    /**
     * Background colour of the logo screen. It is set to black once the first logo image has been
     * requested.
     */
    private static int fillColor;
    /**
     * Frames per band of the intro and awakening flash sequences. With 3, the flashes cover frames
     * 0 to 20, the cover sprite runs until frame 53, and the looping menu starts at frame 69.
     */
    public static int frameDelay = 3;
    /**
     * Vertical text position for the scrolling screens. setScene sets it back to 280.
     */
    private static int scrollTextY;
    /**
     * Emptied on every setScene.
     */
    private static javax.microedition.lcdui.Image[] cachedImages = new javax.microedition.lcdui.Image[4];
    
    /**
     * Paging state of drawTextPage: lines per page, the current and last zero-based page, the
     * drawn label, and the range of lines on the current page.
     */
    private int linesPerPage;
    private int pageIndex;
    private int lastPageIndex;
    private String pageLabel;
    private int firstLine;
    private int lastLine;
    /**
     * Bob offset of the selected level-item icon. Every third frame its sign flips and its size
     * drops by animSpeed, so from 20 it runs -16, 12, -8, 4, 0 and then stays at 0.
     */
    public static int iconBob = 20;
    private static int animSpeed = 4;
    /**
     * Shared flag for a temporary notice on the dragon select, stage map and awakening screens.
     * setScene does not touch it, so each screen clears it itself.
     */
    private static boolean noticeShown;
    /**
     * Set when the second dragon awakens. drawAwakenScreen plays the flash bands and then clears
     * it.
     */
    private static boolean awakenFlash;
    /**
     * Left edge and width of the band that animateClipReveal and restartBarReveal open from its
     * centre.
     */
    private static int barX;
    private static int barWidth;
    private static int revealY;
    /**
     * Layer type that drawLayers uses on scene 41, and the text set shown there: 0 uses texts 44
     * to 46, any other value 47 to 49.
     */
    static int hintState = 0;
    /**
     * Passed to animateClipReveal on scene 41 as the index into bubbleImages.
     */
    static int delayFrames = 3;
    /**
     * While set, gameplay stays frozen until one of the awaitedKeys bits is newly pressed.
     */
    public static boolean awaitingKey = false;
    /**
     * Number of rows the results screen reveals. Each row is drawn while bonusStep is greater than
     * its index; at 8, every row, the totals and the unlock check run.
     */
    private static int bonusStep = 8;
    /**
     * Purchase waiting in scene 48: 1 for the 20000 energy upgrade, 2 for the 10000 weapon bundle,
     * 0 for none.
     */
    private static int bonusLevel = 0;
    
    // Unused label tables
    static {
        String[] arrowLabels = {"\u2191", "\u2193"};
        String[] difficultyLabels = {"\u7b80\u5355\u96be\u5ea6", "\u56f0\u96be\u96be\u5ea6"};
        String[] itemNames = {"\u6b63\u7248\u6fc0\u6d3b", "\u65e0\u9650\u706b\u529b", "\u7ec8\u6781\u50da\u673a",
                "\u72c2\u8f70\u6ee5\u70b8"};
        String[] purchaseLabels = {"\u672a\u8d2d\u4e70", "\u5df2\u8d2d\u4e70"};
        String[] menuLabels = {"\u5f00\u59cb\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u5f97\u5206\u7edf\u8ba1", "",
                "\u5173\u4e8e\u4fe1\u606f", "\u9000\u51fa\u6e38\u620f"};
        int[] defaultCounts = {1, 2, 2, 2};
    }
    /**
     * Set when a shop item sends the player to the scene 48 confirmation. It is cleared when that
     * confirmation buys or backs out.
     */
    private static boolean bonusTaken = false;
    /**
     * Shared cursor for most menus. setScene resets it to 0, except that it becomes 3 on entering
     * the shop or leaving send-status, and it is kept when leaving the shop.
     */
    private static int menuCursor;
    /**
     * Highlighted row in drawMenuLayer(14).
     */
    public static int cardSlot = 0;
    /**
     * Cursor, 0 or 1, over the two options that drawMainMenu shows.
     */
    private static int cardCount = 0;
    /**
     * Dragon choice on scene 4, wrapping between 0 and 2. setScene resets it each time scene 4 is
     * entered.
     */
    private static int dragonCursor = 0;
    /**
     * Text index for each main menu item. The cursor wraps over these seven entries, and -1 shows
     * an empty label.
     */
    private static int[] mainMenuTextIds = new int[]{5, 6, 7, 8, -1, 9, 10};
    /**
     * X of the boss health frame. During the boss intro it slides one pixel per frame from 245 to
     * 220.
     */
    private static int bossBarX = 245;
    /**
     * Intro fill of the boss bar. It rises by 2 per frame up to 100.
     */
    private static int bossBarFill = 0;
    /**
     * Score popups: the value, the upward offset, and an {x, y} pair at index * 2 in
     * scorePopupPos. A value of 0 marks a free slot.
     */
    public static int[] scorePopupValues = new int[10];
    private static int[] scorePopupRise = new int[10];
    public static int[] scorePopupPos = new int[20];
    /**
     * Pickup popups, in the same layout: the sprite frame, the upward offset and an {x, y} pair.
     * Frame 0 marks a free slot.
     */
    public static int[] pickupPopupFrames = new int[10];
    private static int[] pickupPopupRise = new int[10];
    public static int[] pickupPopupPos = new int[20];
    /**
     * Offset of the shine that sweeps across the health bar. It wraps every 70 pixels.
     */
    private static int healthShineX = 0;
    private static int hudHeight = 60;
    private static int hudWidth = 43;
    private static int menuWidth = 120;
    private static int menuHeight = 24;
    /**
     * Baseline y of the dialogue portraits.
     */
    private static int portraitY = 219;
    /**
     * Set while a dialogue runs. Several screens skip their input handling while it is set, and
     * runScript draws nothing while it is false.
     */
    public static boolean dialogueActive;
    /**
     * Animation step of the current dialogue line. runScript reads and advances it; wrapText sets
     * it back to 0 when the line changes.
     */
    public static int dialogueStep = 0;
    private static int phaseEnd = 9;
    /**
     * X position of the speaking portrait while it slides in.
     */
    private static int slideX;
    /**
     * Side digit and image digit of the four portrait slots parsed from the current dialogue line,
     * sorted by side.
     */
    private static int[] slotImage = new int[4];
    private static int[] slotSides = new int[4];
    /**
     * Cleared whenever scene 6 or scene 11 is entered.
     */
    private static boolean bossDefeated;
    private static int[] comboValues2 = new int[5];
    /**
     * Dragon mode each stage requires; 2 accepts any dragon. drawMenu(15) reads it through its
     * alias leister.
     */
    private static int[] stageDragons = new int[]{1, 1, 0, 2, 0, 2, 2, 2, 2, 2, 2, 2};
    /**
     * Toggled on each left or right press in dragon selection, and cleared by setScene.
     */
    private static boolean comboActive;
    /**
     * Two offsets that drawSceneBackground animates on menu scenes. A climbs by 2 and restarts at
     * 103 once past 130; B falls by 2 and restarts at 133 once below 120.
     */
    private static int logoOffsetA = 100;
    private static int logoOffsetB = 100;
    public static int stageNumber = 1;
    /**
     * Current left and right edges of the reveal band. They start at the band's centre and move 30
     * pixels outward per frame.
     */
    private static int revealLeft;
    private static int revealRight;
    /**
     * Tells the next reveal animation to restart both edges at the centre. setScene sets it, and
     * the first reveal call after that clears it.
     */
    private static boolean clipInit = true;
    /**
     * Random offset into the hint texts, picked on each setScene. The loading screens show
     * texts[40 + hintIndex].
     */
    private static int hintIndex;
    /**
     * Colour that wrapText passes to ScreenHelper.drawText for each character. setTextColor can
     * change it partway through a line.
     */
    private static int currentColor = 57087;
    /**
     * Index of the dialogue line being shown and of the dialogue's last line. -1 in both means no
     * dialogue is queued.
     */
    static int dialogueLine = -1;
    static int dialogueEnd = -1;
    private static int buyMode = 0;
    private static boolean menuOpened = false;
    /**
     * Marks a scene transition in progress for waitForTransition. On scene 41 it also records that
     * the confirm key was pressed.
     */
    private static boolean moneyOk = false;
    /**
     * Countdown for waitForTransition, which adds transitionStepRate on each call. Both are
     * normally 1, so the wait continues until endDialogue sets them to 20 and -1.
     */
    private static int transitionTimer = 1;
    private static int sfxIndex2 = 0;
    private static int transitionStepRate = 1;
    /**
     * Reset to zeros whenever a dialogue ends.
     */
    private static int[] pricePair = new int[2];
    /**
     * While set, runScript returns at once even if dialogueActive is set.
     */
    public static boolean noDialogue = true;
    /**
     * Whether the last character wrapText drew was a digit.
     */
    private static boolean lastWasDigit = false;
    private static int lastTouch = 0;
    private static int scrollX = 0;
    private static int scrollY = 0;
    /**
     * Markup state of wrapText: 1 after "{+", 2 after "{-", 3 after any other "{" prefix, and 0
     * again once the replacement digit has been drawn.
     */
    private static int colorTag = 0;
    /**
     * Tile map 3, the bitmap font. drawWrappedText draws all its glyph sets from consecutive frame
     * ranges of this one map.
     */
    private static TileMap glyphs;
    
    /**
     * Font whose wide-character width getCharWidth returns for every character. The bold large
     * font requested in the static block below is not stored.
     */
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }
    private static Font largeFont = smallFont;
    
    /**
     * Character order of glyph set 1. A character's position in this string plus 11 gives its
     * frame in the font map.
     */
    private static String glyphChars;
    public static int loadStep;
    private static RecordStore recordStore;
    /**
     * Serialised save data. writeSaveData writes it, saveGame stores it and readSaveData parses
     * it. It starts empty, so the first run stores an empty record.
     */
    private static byte[] saveBuffer = new byte[0];
    private static RequestThread loader;
    /**
     * Input state: the key bits seen by the previous frame, the bits newly pressed this frame, a
     * double-press result, the last press, the frames since it, and the live bits maintained by
     * the key and pointer callbacks.
     */
    private static int lastKeys;
    private static int pressedBits;
    private static int repeatKeys;
    private static int lastPressed;
    private static int repeatTimer;
    private static int keyState;
    /**
     * Snapshots of keyState, pushed by the input callbacks and read one per frame by paint, so
     * presses shorter than a frame are not lost.
     */
    private static int[] inputQueue = new int[6];
    
    public static boolean audioReady = false;
    /**
     * Key bits that release the awaitingKey freeze.
     */
    public static int awaitedKeys = 0;
    private static int queueWrite;
    private static int queueRead;
    /**
     * Set while the low-health border animation is running.
     */
    private static boolean hurtBorderOn = false;

    static {
        glyphChars = "\u786e\u5b9a\u8fd4\u56de\u6311\u6218\u5267\u60c5\u6a21\u5f0f\u58f0\u97f3\u6548\u5f00\u5173\uff1f\u6e38\u620f\u5e2e\u52a9\u7b2c\u4e00\u4e8c\u4e09\u56db\u4e94\u540d\u603b\u5f97\u5206\u4e3b\u83dc\u5355\u9cde\u94f6\u7247\u8fde\u6740\u751f\u547d\u8bbe\u7f6e\u4fdd\u9669\u672c\u539f\u5730\u590d\u6d3b\u795e\u9f99\u6012\u543c\u88c5\u8d2d\u4e70\u5524\u9192\u6218\u65971234567890x\u662f\u5426\u542f\u4e50\u5230\u5c0f\u63d0\u793a\u6309\u4efb\u610f\u952e\u7ee7\u7eed\u9000\u51fa\u5546\u5e97\u6682\u505c\u8df3\u8fc7\u91cd\u6765\u6c14\u52a0\u901f";
        saveBuffer = new byte[0];
        inputQueue = new int[6];
    }

    private static javax.microedition.lcdui.Image overlayImage;
    private static int moneyRight;
    /**
     * Offset of the low-health border. Only values below zero move the tiles away from the screen
     * edges.
     */
    private static int hurtBorderOffset;
    private static int effectX = 0;
    private static int effectY = 0;
    private static int effectFrame = 0;
    private static int effectTimer = 0;
    private static int effectState = 0;
    private static boolean hurtBorderBack;

    static {
        hurtBorderBack = false;
    }

    /**
     * Start mode of the low-health border: 0 starts at offset 0 moving back, 1 starts at startX
     * moving forward. Gameplay sets 1 before every check.
     */
    private static byte mode = 0;

    /**
     * Order matters here. tileMaps must exist before loadSprite fills indices 3, 49 and 6, and
     * coverActor is built only after sprite 49 is loaded. Any exception skips the rest of setup,
     * leaving later fields such as sms null.
     */
    public GameCanvas() {
        // Seventy slots, the same count as frameImages; every loadSprite index must be below 70.
        tileMaps = new TileMap[70];
        loadStep = 0;
        try {
            // Creates the 200 Actor objects once. Their free and active links are only set up by
            // resetActors, which runs in loading step 40 and in stage loading step 10.
            initActors();
            Sprite.initPool();
            gameCenterIcon = Image.createImage("/QQzx.png");
            loadSprite("font", 3, false, 0, 0);
            glyphs = tileMaps[3];
            loadSprite("fengmian", 49, false, 0, 0);
            Actor.resetSprite(coverActor = new Actor(), 49, 0, -1, 0, 0, -1, 0, -1, false, false);
            loadSprite("face", 6, false, 0, 0);
            drawer = tileMaps[6];
            loadEffectImages();
            // Starting stock of a new game. resetProgress restores the same four values.
            Actor.missiles = 3;
            Actor.shields = 3;
            Actor.bursts = 3;
            Actor.lives = 1;
            loadStringTables();
            sms = new QQSMS(midlet);
            // Values from the sms helper that are joined into every message body below.
            term = sms.getTerm();
            String channelFirst = sms.getChannelFirst();
            String channelSecond = sms.getChannelSecond();
            String interChannel = sms.getInterChannel();
            String qq = sms.getQQ();
            feeMode = sms.getFeeMode();
            if(feeMode == 0) {
                doMode = false;
            }
            else if(feeMode == 1) {
                doMode = true;
            }
            System.out.println((new StringBuffer()).append("DOMode").append(doMode).toString());
            
            // The returned pair holds the message prefix at index 0 and the destination number at
            // index 1, as the next lines use them.
            String[] saveAndInfo = sms.requestSMS(2);
            
            smsUrl = (new StringBuffer()).append("sms://").append(saveAndInfo[1]).toString();
            // Each body joins the prefix, a fixed code block, the channel values, the terminal
            // value, the account value and a two-field tag. Only the tag differs between the
            // slots.
            smsTextOne = (new StringBuffer()).append(saveAndInfo[0]).append(" 154 007 Z600 ").append(channelFirst).append(" ").append(channelSecond).append(" ").append(interChannel).append(" ").append(term).append(" ").append(qq).append(" 01 01 Z600").toString();
            smsTextTwo = (new StringBuffer()).append(saveAndInfo[0]).append(" 154 007 Z600 ").append(channelFirst).append(" ").append(channelSecond).append(" ").append(interChannel).append(" ").append(term).append(" ").append(qq).append(" 02 02 Z600").toString();
            smsTextThree = (new StringBuffer()).append(saveAndInfo[0]).append(" 154 007 Z600 ").append(channelFirst).append(" ").append(channelSecond).append(" ").append(interChannel).append(" ").append(term).append(" ").append(qq).append(" 02 02 Z600").toString();
            smsTextFour = (new StringBuffer()).append(saveAndInfo[0]).append(" 154 007 Z600 ").append(channelFirst).append(" ").append(channelSecond).append(" ").append(interChannel).append(" ").append(term).append(" ").append(qq).append(" 06 02 Z600").toString();
            (new StringBuffer()).append(saveAndInfo[0]).append(" 154 007 Z600 ").append(channelFirst).append(" ").append(channelSecond).append(" ").append(interChannel).append(" ").append(term).append(" ").append(qq).append(" 03 03 Z600").toString();
            (new StringBuffer()).append(saveAndInfo[0]).append(" 154 007 Z600 ").append(channelFirst).append(" ").append(channelSecond).append(" ").append(interChannel).append(" ").append(term).append(" ").append(qq).append(" 03 03 Z600").toString();
                
            // The send-status configuration file depends on the fee mode. loadRecords then reads
            // the stored purchase records.
            if(doMode) {
                SendStatusScreen.loadConfig("/QQDO.txt");
            } else {
                SendStatusScreen.loadConfig("/QQNODO.txt");
            }
            
            SendStatusScreen.getInstance().loadRecords();
        } catch(Exception exception) {
            DebugLog.logException(exception);
        }
    }
    
    /**
     * Fills only the first two of the six lightningImages entries. A failed load leaves the
     * remaining fields null.
     */
    private static void loadEffectImages() {
        try {
            lightningImages[0] = javax.microedition.lcdui.Image.createImage("/shandian1.png");
            lightningImages[1] = javax.microedition.lcdui.Image.createImage("/shandian2.png");
            backgroundImage2 = javax.microedition.lcdui.Image.createImage("/background.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when any of the three daily counts equals its threshold. The thresholds are strings
     * parsed on every call, so a non-numeric one throws NumberFormatException. The result gates
     * the shop key and icon, continues, the results screen's stage 1 path and the main menu's
     * start path.
     */
    private static boolean matchesCode() {
        return SmsSaveGame.dailyCounts[1] == Integer.parseInt(SmsSaveGame.thresholds[1]) || SmsSaveGame.dailyCounts[0] == Integer.parseInt(SmsSaveGame.thresholds[0]) || SmsSaveGame.dailyCounts[2] == Integer.parseInt(SmsSaveGame.thresholds[2]);
    }

    /**
     * Sets SendStatusScreen's destination and message for a purchase slot. In doMode the pair
     * comes from the sms helper, with first argument 1 for slot 1 and 2 for the other slots;
     * otherwise a prebuilt body and the fixed address are used. A slot outside 0 to 3 leaves
     * doFeeCodes or messageText as the previous call left it.
     */
    public static void selectSmsTarget(int slot) {
        if(doMode) {
            switch(slot) {
                case 0: {
                    doFeeCodes = sms.getDoFeeCode(2, 154);
                    break;
                }
                case 1: {
                    doFeeCodes = sms.getDoFeeCode(1, 154);
                    break;
                }
                case 2: {
                    doFeeCodes = sms.getDoFeeCode(2, 154);
                    break;
                }
                case 3: {
                    doFeeCodes = sms.getDoFeeCode(2, 154);
                    break;
                }
            }
            
            // doFeeCodes holds the message at index 0 and the number at index 1, the same layout
            // as the constructor's pair.
            SendStatusScreen.destAddress = (new StringBuffer()).append("sms://").append(doFeeCodes[1]).toString();
            SendStatusScreen.messageText = doFeeCodes[0];
            System.out.println((new StringBuffer()).append(SendStatusScreen.destAddress).append(SendStatusScreen.messageText).toString());
        } else {
            switch(slot) {
                case 0: {
                    SendStatusScreen.messageText = smsTextTwo;
                    break;
                }
                case 1: {
                    SendStatusScreen.messageText = smsTextOne;
                    break;
                }
                case 2: {
                    SendStatusScreen.messageText = smsTextThree;
                    break;
                }
                case 3: {
                    SendStatusScreen.messageText = smsTextFour;
                    break;
                }
            }
            
            SendStatusScreen.destAddress = smsUrl;
        }
    }

    /**
     * s.bin holds two tables. Each is a short count and an int byte length followed by that many
     * UTF strings: the UI texts first, then the dialogue lines.
     */
    private static void loadStringTables() {
        DataInputStream dis;
        try {
            dis = new DataInputStream("".getClass().getResourceAsStream("/s.bin"));
            short textCount = dis.readShort();
            int textBytes = dis.readInt();
            // texts are read only on the first call. Later calls skip the first table by its byte
            // length, so that int must match the table's exact size. dialogueLines is rebuilt on
            // every call.
            if(texts == null) {
                texts = new String[textCount];
                for(int i = 0; i < textCount; i++) {
                    texts[i] = dis.readUTF();
                }
            } else {
                dis.skip(textBytes);
            }

            short dialogueLineCount = dis.readShort();
            // The dialogue table's byte length is read only to move past it, because that table is
            // always read in full.
            dis.readInt();
            dialogueLines = new String[dialogueLineCount];
            for(int j = 0; j < dialogueLineCount; j++) {
                dialogueLines[j] = dis.readUTF();
            }

            dis.close();
        } catch(IOException e) {
            // On IOException, the tables keep whatever entries were read before the failure.
            DebugLog.logException(e);
        }
    }
    
    /**
     * Index 0 rotates through three players so the same effect can overlap itself. Other indices
     * each own one player in soundPlayers, indices 1 to 8, and slot 0 there is not used. A
     * player that is already playing is not restarted, so the sound is dropped.
     */
    public static void playSound(int index) {
        if(!soundOn) return;
        try {
            if(index != 0) {
                // An index past the end of soundPlayers, or a slot that was never filled, throws
                // here; the catch below only logs it.
                if(soundPlayers[index].getState() != javax.microedition.media.Player.STARTED) {
                    soundPlayers[index].start();
                    System.currentTimeMillis();
                }
            } else if(sound0Players[sfxIndex].getState() != javax.microedition.media.Player.STARTED) {
                sound0Players[sfxIndex].start();
                System.currentTimeMillis();
                sfxIndex++;
                if(sfxIndex >= 3)
                    sfxIndex = 0;
            }
        } catch(Exception e) {
            DebugLog.logException(e);
        }
    }
    
    /**
     * Codes 8 to 18 close the current player and start another. 8 is the title track, 9 +
     * stageIndex gives a stage track (stages 6 to 8 reuse earlier ones), and 18 is the boss track.
     * Any other code returns without touching the current player. With music off, only
     * currentMusic changes.
     */
    public static void playStageMusic(int musicCode) {
        currentMusic = musicCode;
        if(!musicOn) return;
        switch(musicCode) {
            case 8: {
                GameUtils.closePlayer(bgmPlayer);
                bgmPlayer = GameUtils.createPlayer("title.mid");
                GameUtils.playLoop(bgmPlayer);
                return;
            }
            case 9: {
                GameUtils.closePlayer(bgmPlayer);
                bgmPlayer = GameUtils.createPlayer("stage_1.mid");
                GameUtils.playLoop(bgmPlayer);
                return;
            }
            case 10: {
                GameUtils.closePlayer(bgmPlayer);
                bgmPlayer = GameUtils.createPlayer("stage_2.mid");
                GameUtils.playLoop(bgmPlayer);
                return;
            }
            case 11: {
                GameUtils.closePlayer(bgmPlayer);
                bgmPlayer = GameUtils.createPlayer("stage_3.mid");
                GameUtils.playLoop(bgmPlayer);
                return;
            }
            case 12: {
                GameUtils.closePlayer(bgmPlayer);
                bgmPlayer = GameUtils.createPlayer("stage_4.mid");
                GameUtils.playLoop(bgmPlayer);
                return;
            }
            case 13: {
                GameUtils.closePlayer(bgmPlayer);
                bgmPlayer = GameUtils.createPlayer("stage_5.mid");
                GameUtils.playLoop(bgmPlayer);
                return;
            }
            case 14: {
                GameUtils.closePlayer(bgmPlayer);
                bgmPlayer = GameUtils.createPlayer("stage_6.mid");
                GameUtils.playLoop(bgmPlayer);
                return;
            }
            case 15: {
                GameUtils.closePlayer(bgmPlayer);
                bgmPlayer = GameUtils.createPlayer("stage_3.mid");
                GameUtils.playLoop(bgmPlayer);
                return;
            }
            case 16: {
                GameUtils.closePlayer(bgmPlayer);
                bgmPlayer = GameUtils.createPlayer("stage_2.mid");
                GameUtils.playLoop(bgmPlayer);
                return;
            }
            case 17: {
                GameUtils.closePlayer(bgmPlayer);
                bgmPlayer = GameUtils.createPlayer("stage_4.mid");
                GameUtils.playLoop(bgmPlayer);
                return;
            }
            case 18: {
                GameUtils.closePlayer(bgmPlayer);
                bgmPlayer = GameUtils.createPlayer("boss_fight.mid");
                bgmPlayer.setLoopCount(1);
                GameUtils.playLoop(bgmPlayer);
                return;
            }
        }
    }
    
    /**
     * Only allocates storage and Actor objects. resetActors must run before allocActor, because
     * the free list and activeHead are built there.
     */
    private static void initActors() {
        actors = new Actor[200];
        entityNext = new short[200];
        prevIndex = new short[200];
        drawNext = new short[200];
        actorKeys = new int[200];
        for(int i = 0; i < 200; i++)
            actors[i] = new Actor();
    }
    
    /**
     * Puts all 200 slots back on the free list in order 0, 1, ..., 199, empties the active list
     * and resets every actor.
     */
    private static void resetActors() {
        activeCount = 0;
        for(int i = 0; i < 200; i++) {
            entityNext[i] = (short)(i + 1);
            prevIndex[i] = (short)(i - 1);
            actors[i].slot = -1;
            actors[i].reset();
            // Keys for unbound actors start at -256 - i, for example -256 for slot 0 and -261 for
            // slot 5. freeActor subtracts 256 on each release, so a slot's key changes between
            // uses while staying negative and different from every other slot's keys.
            actorKeys[i] = -i - 256;
            actors[i].children = null;
        }
        prevIndex[0] = -1;
        entityNext[199] = -1;
        activeHead = -1;
        freeHead = 0;
    }
    
    /**
     * One entry per map entity, all set to -1 so any entity may spawn. It needs entityTotal from
     * loadMapTable, which stage loading step 20 runs before step 100 calls this.
     */
    private static void resetSlotTable() {
        entityActor = null;
        entityActor = new short[entityTotal];
        for(int i = 0; i < entityTotal; i++)
            entityActor[i] = -1;

        frameCounter2 = 0;
    }
    
    /**
     * Takes the head of the free list, moves it to the front of the active list and returns it.
     * Returns null when all 200 actors are in use, when activate refuses, or when map entity
     * entityIndex already has a live actor and force is false. A negative entityIndex means
     * the actor is not tied to a map entity.
     */
    static Actor allocActor(int entityIndex, boolean force) {
        short actorIndex = (short)freeHead;
        if(actorIndex < 0) return null;
        boolean mayAllocate = (entityIndex < 0) || force || (entityActor[entityIndex] < 0);
        if(!mayAllocate || !actors[actorIndex].activate(actorIndex, entityIndex)) {
            return null;
        }
        // Map-bound actors are recorded in entityActor so the same entity cannot spawn twice.
        // Unbound ones take their negative key as entityIndex, and freeActor uses the sign to tell
        // the two kinds apart.
        if(entityIndex >= 0) {
            entityActor[entityIndex] = actorIndex;
        } else {
            actors[actorIndex].entityIndex = actorKeys[actorIndex];
        }
        // Pops the slot off the head of the free list, then pushes it onto the front of the active
        // list with a back link of -1.
        freeHead = entityNext[actorIndex];
        if(freeHead >= 0)
            prevIndex[freeHead] = -1;
        entityNext[actorIndex] = (short)activeHead;
        if(activeHead >= 0)
            prevIndex[activeHead] = actorIndex;
        activeHead = actorIndex;
        activeCount++;
        System.out.println((new StringBuffer()).append("++Actor==").append(activeCount).toString());
        // Only map-bound actors get enterState here. An actor allocated while updateObjects is
        // iterating lands at the list head, behind the cursor, so it first updates on the next
        // frame.
        if(entityIndex >= 0)
            actors[actorIndex].enterState();
        return actors[actorIndex];
    }

    /**
     * Returns null and leaves the actor linked when recycle() refuses. Otherwise unlinks it from
     * the active list, pushes it onto the free list and returns it.
     */
    static Actor freeActor(int slot) {
        if(!actors[slot].recycle()) return null;
        int typeIdx = actors[slot].entityIndex;
        // An entityIndex of 0 or more is a map entity index. Clearing it lets that entity spawn
        // again.
        if(typeIdx >= 0) {
            entityActor[typeIdx] = -1;
        } else {
            actorKeys[slot] -= 256;
        }
        // Unlinks from the doubly linked active list. With active list 7, 3, 5 and slot 3 freed,
        // entityNext[7] becomes 5 and prevIndex[5] becomes 7. Freeing the head moves activeHead
        // instead.
        if(prevIndex[slot] >= 0) {
            entityNext[prevIndex[slot]] = entityNext[slot];
        } else {
            activeHead = entityNext[slot];
        }
        if(entityNext[slot] >= 0) {
            prevIndex[entityNext[slot]] = prevIndex[slot];
        }
        prevIndex[slot] = -1;
        entityNext[slot] = (short)freeHead;
        if(freeHead >= 0) {
            prevIndex[freeHead] = (short)slot;
        }
        freeHead = slot;
        activeCount--;
        System.out.println((new StringBuffer()).append("--Actor==").append(activeCount).toString());
        return actors[slot];
    }
    
    /**
     * Each record starts with a two-byte length L and takes up 6 + L bytes; for example, a first
     * record at offset 2 with L = 20 puts the next one at 28. The flags are four bytes at +4, and
     * the rectangle is four big-endian shorts at +14 to +21.
     */
    private static void loadMapTable() {
        entityTotal = readBigEndian(dataBuffer, 0, 2);
        int recordOffset = 2;
        indexTable = new int[entityTotal];
        rectData = new short[entityTotal << 2];
        entityState = new int[entityTotal];
        for(int j = 0; j < entityTotal; j++) {
            indexTable[j] = recordOffset;
            // The (short) cast keeps only the low 16 bits of the four flag bytes, sign-extended,
            // so bits above 15 do not reach entityState.
            entityState[j] = (short)readBigEndian(dataBuffer, recordOffset + 4, 4);
            rectData[j << 2] = (short)readBigEndian(dataBuffer, recordOffset + 14, 2);
            rectData[(j << 2) + 1] = (short)readBigEndian(dataBuffer, recordOffset + 16, 2);
            rectData[(j << 2) + 2] = (short)readBigEndian(dataBuffer, recordOffset + 18, 2);
            rectData[(j << 2) + 3] = (short)readBigEndian(dataBuffer, recordOffset + 20, 2);
            recordOffset += 6 + readBigEndian(dataBuffer, recordOffset, 2);
        }
    }

    /**
     * Reads size bytes as a big-endian number, masking each byte to 0..255 before joining; bytes
     * 0x01 0x02 give 258. With size 4, a top byte of 0x80 or more gives a negative int.
     */
    static int readBigEndian(byte[] b, int offset, int size) {
        int result = 0;
        for(int i = 0; i < size; i++)
            result = (result <<= 8) | b[offset + i] & 0xff;

        return result;
    }
    
    /**
     * Rectangles are {left, top, right, bottom} with right and bottom exclusive, so edges that
     * only touch do not overlap: {0,0,10,10} and {10,0,20,10} give false. A rectangle of zero
     * width never overlaps anything.
     */
    private static boolean rectsOverlap(int[] r1, int[] r2) {
        return ((r1[0] == r1[2]) || (r2[0] == r2[2]) || (r1[0] >= r2[2]) || (r1[2] <= r2[0]) || (r1[1] >= r2[3]) || (r1[3] <= r2[1])) == false;
    }

    /**
     * Copies the entity's rectangle into r and returns r. Callers pass Actor.hitbox, so this
     * overwrites the hitbox array.
     */
    private static int[] getRect(int index, int[] r) {
        r[0] = rectData[index << 2];
        r[1] = rectData[(index << 2) + 1];
        r[2] = rectData[(index << 2) + 2];
        r[3] = rectData[(index << 2) + 3];
        return r;
    }
    
    /**
     * Only IOException is caught, so a missing image stops the remaining loads and leaves the
     * later fields as they were. Other exceptions reach the caller.
     */
    private static void loadImages() {
        try {
            javax.microedition.lcdui.Image.createImage("/guang.png");
            
            // Loads stage images 1.png to 12.png into stageImages[0] to stageImages[11].
            for(int i = 0; i < 12; i++)
                stageImages[i] = javax.microedition.lcdui.Image.createImage((new StringBuffer()).append("/").append(i + 1).append(".png").toString());

            ringImages[0] = javax.microedition.lcdui.Image.createImage("/waijing.png");
            ringImages[1] = javax.microedition.lcdui.Image.createImage("/neijing.png");
            effectImages[0] = javax.microedition.lcdui.Image.createImage("/143.png");
            effectImages[1] = javax.microedition.lcdui.Image.createImage("/13.png");
            yellowDragonImage = javax.microedition.lcdui.Image.createImage("/huanglong.png");
            blueDragonImage = javax.microedition.lcdui.Image.createImage("/lanlong.png");
            effectImages[2] = javax.microedition.lcdui.Image.createImage("/aoleiliya.png");
            effectImages[3] = javax.microedition.lcdui.Image.createImage("/honglonglide.png");
            effectImages[4] = javax.microedition.lcdui.Image.createImage("/lanlonglusi.png");
            effectImages[5] = javax.microedition.lcdui.Image.createImage("/genjuguanka.png");
            effectImages[6] = javax.microedition.lcdui.Image.createImage("/ninhaibujubei.png");
            effectImages[7] = javax.microedition.lcdui.Image.createImage("/gongxini.png");
            splashImage = javax.microedition.lcdui.Image.createImage("/splashlogo.png");
            worldMapImage = javax.microedition.lcdui.Image.createImage("/daditu.png");
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public static int timerValue;

    private static TileMap tileMap;

    static Actor background = null;
    static Actor prologue_start_2 = null;
    static Actor bossShadow = null;
    static Actor jiesuo = null;
    private static Actor hero = null;

    private static TileMap bs5_1;
    private static int[] comboArray = comboValues2;

    public static int nextAction;


    /**
     * 分步加载资源，加载完成后切换到 nextScene 场景
     *
     * @param nextScene
     */
    private void runLoadStep(int nextScene) {
        // progress runs 0, 5, 10, ... on successive frames, so each case here runs once. If a case
        // throws, the += 5 below is skipped and paint's catch logs it, so the same step runs again
        // on the next frame.
        switch (progress) {
            default:
                break;

            case 20:
                loadEffectImages();
                break;
            case 30:
                // Rebuilds the menu sprites 49 to 52 and 46, each with a new Actor, because stage
                // loading may have released their images.
                loadSprite("fengmian", 49, false, 0, 0);
                background = new Actor();
                Actor.resetSprite(background, 49, 0, -1, 0, 0, -1, 0, -1, false, false);
                loadSprite("xuanlongxiaoguo", 50, false, 0, 0);
                selectEffectActor = new Actor();
                Actor.resetSprite(selectEffectActor, 50, 0, -1, 0, 0, -1, 0, -1, false, false);
                loadSprite("xiaoguodian", 51, true, 0, 0);
                effectDotsActor = new Actor();
                Actor.resetSprite(effectDotsActor, 51, 0, -1, 0, 0, -1, 0, -1, false, false);
                loadSprite("jiesuo", 52, false, 0, 0);
                unlockActor = new Actor();
                Actor.resetSprite(unlockActor, 52, 0, -1, 0, 0, -1, 0, -1, false, false);
                // Map 52 is also the sheet that drawMenu(15) animates as lock icons on the stage
                // map.
                tiles = tileMaps[52];

                loadSprite("xuanlong", 46, false, 0, 0);
                focusActor = new Actor();
                Actor.resetSprite(focusActor, 46, 0, -1, 0, 0, -1, 0, -1, false, false);
                break;
            case 40: //把不需要的资源释放掉
                GameUtils.closePlayer(bgmPlayer);
                tickCount = 0;
                resetState();

                for (int boxIndex = 0; boxIndex < logoImages.length; boxIndex++) {
                    logoImages[boxIndex] = null;
                }
                if (frameImages != null) {
                    for (int spriteSlot = 0; spriteSlot < frameImages.length; spriteSlot++) {
                        // Keeps the font (3), the faces (6) and the menu sheets 46 and 49 to 52.
                        // Every other sheet's images are released.
                        if (spriteSlot != 3 && spriteSlot != 6 && spriteSlot != 49 && spriteSlot != 50 && spriteSlot != 51 && spriteSlot != 52 && spriteSlot != 46) {
                            frameImages[spriteSlot] = null;
                            if (tileMaps[spriteSlot] != null) {
                                tileMaps[spriteSlot].tileImages = null;
                            }
                        }
                    }
                }

                bossBarFill = 0;

                counter = 0;
                for (int comboIndex = 0; comboIndex < comboArray.length; comboIndex++) {
                    comboArray[comboIndex] = 0;
                }

                for (int numberIndex = 0; numberIndex < numberImages.length; numberIndex++) {
                    numberImages[numberIndex] = null;
                }

                StageRenderer.buffer = null;
                try {
                    // Both arrays are recreated here: three copies of wav1 serve sound 0, and slot
                    // n of soundPlayers gets wav(n+1). Each player is realized and prefetched so
                    // playSound can start it without a loading delay.
                    sound0Players = new Player[3];
                    soundPlayers = new Player[7];
                    for (int effectSlot = 0; effectSlot < 3; effectSlot++) {
                        InputStream resourceAsStream = "".getClass().getResourceAsStream("/wav1.wav");
                        this.sound0Players [effectSlot] = Manager.createPlayer(resourceAsStream, "audio/x-wav");
                        this.sound0Players [effectSlot].realize();
                        this.sound0Players [effectSlot].setLoopCount(1);
                        this.sound0Players [effectSlot].prefetch();
                        resourceAsStream.close();
                    }
                    for (int soundIndex = 0; soundIndex < 7; soundIndex++) {
                        if (this.soundPlayers[soundIndex] == null) {
                            InputStream resourceAsStream2 = "".getClass().getResourceAsStream(new StringBuffer().append("/wav").append(soundIndex + 1).append(".wav").toString());
                            this.soundPlayers[soundIndex] = Manager.createPlayer(resourceAsStream2, "audio/x-wav");
                            this.soundPlayers[soundIndex].realize();
                            this.soundPlayers[soundIndex].setLoopCount(1);
                            this.soundPlayers[soundIndex].prefetch();
                            resourceAsStream2.close();
                        }
                    }
                } catch (Exception e2) {
                    DebugLog.logException(e2);
                }

                break;
            case 50:
                Sprite.clearAll();
                break;
            case 60: // 加载主角
                // The item sheet 5 and the three player sheets 0, 9 and 8 are loaded before any
                // stage is chosen.
                loadSprite("item", 5, false, 0, 0);
                loadSprite("player", 0, false, 0, 0);
                loadSprite("player2", 9, false, 0, 0);
                loadSprite("player3", 8, false, 0, 0);
                break;
            case 90:
                loadImages();
                loadNpcImages(); //NPC图片
                break;
            case 100:
                // tileMap, itemSprites and baseSprite all alias the item sheet.
                tileMap = itemSprites = baseSprite = tileMaps[5];
                break;
        }
        progress += 5;
        if (progress > 100) {
            // A previousScene of 0 or 1 opens scene 2 with particles over a 240x320 area and stage
            // music 8. Any other value opens the requested state.
            if (previousScene != 1 && previousScene != 0) {
                setScene(nextScene);
            } else {
                timerValue = 0;
                setScene(2);


                initParticles(0, 0, 240, 320);


                playStageMusic(8);
            }

            // nextAction is 1 once scene 3 has started the first loader thread, so later loads
            // also write the save.
            if (nextAction == 1) {
                saveInBackground();
            }
        }
    }

    /**
     * Fills three of the nine npcImages slots. sheets is this same array, so runScript skips
     * portraits 3 to 8 as null.
     */
    private static void loadNpcImages() {
        try {
            npcImages[0]= Image.createImage("/NPC0.png");
            npcImages[1]= Image.createImage("/NPC1.png");
            npcImages[2]= Image.createImage("/npc2.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the sheet layout from /name.data into tileMaps[index] and its images through
     * imageLoader, then keeps the images in frameImages[index] so loaders can release them later.
     * If the images fail, tileMaps[index] already holds the new map without images; the error is
     * rethrown unchecked.
     */
    private void loadSprite(String name,int index,boolean singleImage, int extraFrames , int height) { //加载 .data 及对应图片
        try {
            String path = "/" + name + ".data";
            dataStream = new DataInputStream(path.getClass().getResourceAsStream(path));
            TileMap loadedMap;
            (loadedMap = new TileMap()).load(dataStream);
            tileMaps[index] = loadedMap;
            dataStream.close();
            dataStream = null;
            Image[] sheetImages = imageLoader.loadImages("/" + name, extraFrames, singleImage, 0);
            loadedMap.tileImages = new Image[sheetImages.length];
            loadedMap.tileImages = sheetImages;
            frameImages[index] = tileMaps[index].tileImages;
        } catch (Throwable loadFailure) {
            throw rethrow(loadFailure);
        }
    }
    private int paintCount = 0;
    /**
     * While set, drawHud plays the boss bar intro instead of showing live boss health.
     */
    public static boolean isPaused = false;

    /** Hands on the Throwable that loadSprite caught: unchecked ones unchanged, others wrapped. */
    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof Error) {
            throw (Error)t;
        }
        return t instanceof RuntimeException ? (RuntimeException)t : new RuntimeException(t.toString());
    }

    /** Set once a link was handed to the phone's browser (game centre, promotion page). */
    public static boolean platformRequested;
    public static boolean hideInfo;
    static boolean dropsLocked;
    static int bonusCount;
    static int dialogTimer;
    static int blinkCounter;
    static int bestCombo;
    static int introCount;

    /** Stops the particle effect while the intro shows its logo bands. */
    private static void stopScrollSafe() {
        if (ScrollEffect.effectFlags != 0) {
            ScrollEffect.stopScroll();
        }
    }

    /** Stops the low-health border scroll, so the next low-health frame starts it afresh. */
    private static void resetScroll() {
        hurtBorderOn = false;
        hurtBorderOffset = 0;
        hurtBorderBack = false;
    }

    /**
     * Puts the player's stock back to a new game's (as the constructor sets it). The chapter's
     * stage scores stay: scene 15 calls this before sortScores() records the chapter total.
     */
    private static void resetProgress() {
        Actor.missiles = 3;
        Actor.shields = 3;
        Actor.bursts = 3;
        Actor.lives = 1;
    }

    /** The shop opens only in an activated game, where drawHint(..., 3) shows its icon. */
    private static boolean onKeySequence() {
        return matchesCode();
    }

    /** Frees every actor before the loader drops the images and players they use. */
    private static void resetState() {
        resetActors();
    }
    private static int savedMusic;
    /**
     * Whether the selected stage accepts the current dragon. drawMenu(15) recomputes it every
     * frame on the stage map.
     */
    private static boolean stageReady;
    private static Image backgroundImage;
    private static int confirmCursor;
    /**
     * Set to 8 by stage loading step 10 and stepped by the results screen. A results press moves
     * on once it is 7 or more.
     */
    private static int comboCount2;
    private static int[] menuItems = mainMenuTextIds;
    /**
     * Count of unlocked stages, starting at 1. The stage map clamps stageIndex below it, the
     * results screen raises it up to 9, and it is saved as a byte.
     */
    public static int difficultyLevel = 1;
    static boolean isLoading;
    public static int[] slotTable;
    private static boolean vibrateOn;
    private static Image backgroundImage3;
    /**
     * Tiling values for the low-health border, computed in stage loading step 70 from the hurt
     * image: its size, the tile counts, startY as half the image width and startX as minus that
     * plus one.
     */
    private static int imageWidth;
    private static int imageHeight;
    private static int tileCols;
    private static int tileRows;
    private static int startX;
    private static int startY;
       
    protected final void paint(Graphics g) {
        try {
            graphics = g;
    	    DirectUtils.getDirectGraphics(g);
    	    // Clears the whole screen in whatever colour the previous frame left set.
    	    graphics.fillRect(0, 0, 240, 320);
		    int keys;
		    // inputQueue is a ring of 6: queueRead is the read index and queueWrite the write
		    // index, so equal values mean the queue is empty and the live keyState is used
		    // instead. Each frame consumes at most one queued entry.
		    if (queueWrite == queueRead) {
		    	keys = keyState;
		    } else {
		    	keys = inputQueue[queueRead];
		    	queueRead = (queueRead + 1) % 6;
		    }
    	    // pressedBits holds only the bits that went from up to down since the previous frame, so
    	    // a key that stays held fires once, not every frame.
    	    pressedBits = ~lastKeys & keys;
    	    lastKeys = keys;
    	    // Double-press detection: the same key bits pressed again within 4 frames of an
    	    // earlier press set repeatKeys for that frame. For example, fire pressed at frame 0
    	    // and again at frame 2 gives repeatKeys = fire at frame 2, and lastPressed is cleared
    	    // so a third press starts over.
    	    repeatTimer++;
    	    if (pressedBits != 0) {
    	    	if (lastPressed != 0 && repeatTimer < 4 && lastPressed == pressedBits) {
    	    		repeatKeys = pressedBits;
    	    		lastPressed = 0;
    	    	} else {
    	    		repeatTimer = 0;
    	    		repeatKeys = 0;
    	    		lastPressed = pressedBits;
    	    	}
    	    } else if (repeatKeys != 0) {
    	    	repeatKeys = 0;
    	    }
          	switch (screenState) {
		    case 0:
    		  	// Moves on to the title prompt once showLogoScreen reports that frame 90 has
    		  	// passed.
    		  	if (showLogoScreen()) {
                    setScene(1);
                }
    	    	break;
		    case 1:
		    	// 1130496 combines bits 1048576, 65536 and 16384. That entry also turns sound and
		    	// music on; 163840 (131072 plus 32768) enters with those settings unchanged.
		    	if (isJustPressed(1130496)) {
    	  	  		soundOn = true;
    	  	  	   	musicOn = true;
    	  	  	   	sceneAfterLoad = 3;
    	  	  	   	setScene(6);
    	  	    } else if (isJustPressed(163840)) {
    	  	    	sceneAfterLoad = 3;
    	  	   	  	setScene(6);
    	  	  	}
    	  	  	graphics.setColor(0xffffff);
    	  	    drawWrappedText(0, texts[1], 0, 120, 106, Graphics.HCENTER, 240, 1);
    	  	    drawWrappedText(0, texts[2], 0, 10, 300, Graphics.HCENTER, 240, 1);
    	  	    drawWrappedText(0, texts[3], 0, 230, 300, Graphics.HCENTER, 240, 1);
    	  	    break;
      		case 2:
            	graphics.setClip(0, 0, 240, 320);
            	if (coverActor != null) {
                	coverActor.update();
                }
            	// Each band lasts frameDelay frames. The order is: the lightning image, a flash,
            	// white, the cover art, then that flash, white and cover run again. The cover's
            	// child 2 animation runs until band 18, then come logo bands, a black band,
            	// another logo and a white band, and from band 23 the looping intro with its
            	// prompt.
            	if (frameCounter2 < 1*frameDelay) {
            	  	graphics.drawImage(lightningImages[1], 120, 55, Graphics.VCENTER | Graphics.HCENTER);
            	} else if (frameCounter2 < 2*frameDelay) {
            	  	drawLightningFlash();
            	} else if (frameCounter2 < 3*frameDelay) {
            	  	fillWhiteScreen();
            	} else if (frameCounter2 < 4*frameDelay) {
            	  	drawBackdrop();
            	  	drawCoverSprite();
            	} else if (frameCounter2 < 5*frameDelay) {
            	  	drawLightningFlash();
            	} else if (frameCounter2 < 6*frameDelay) {
            	  	fillWhiteScreen();
            	} else if (frameCounter2 < 7*frameDelay) {
            	  	drawBackdrop();
            		drawCoverSprite();
            	} else if (frameCounter2 < 18*frameDelay) {
            	  	if (coverActor != null) {
            	    	drawBackdrop();
                    	stopScrollSafe();
                    	coverActor.children[2].render();
                		coverActor.children[2].frameTick--;
                		coverActor.children[2].frameTick++;
            	   	}
            	} else if (frameCounter2 < 19*frameDelay) {
            	   	drawBackdrop();
            	   	stopScrollSafe();
            	    drawSplashLogo();
            	} else if (frameCounter2 < 20*frameDelay) {
            	  	drawBackdrop();
            	   	stopScrollSafe();
            	   	drawSplashLogo();
            	} else if (frameCounter2 < 21*frameDelay) {
            	  	graphics.setColor(0);
            	  	graphics.fillRect(0, 0, 240, 320);
            	} else if (frameCounter2 < 22*frameDelay) {
            	   	drawBackdrop();   
                	stopScrollSafe();
                	drawSplashLogo();
            	} else if (frameCounter2 < 23*frameDelay) {
            	  	fillWhiteScreen();
            	} else {
            	   	drawIntroAnimation();
            	   	drawMenu(1);
      			}
            	// Any newly pressed key skips to the main menu, stopping the title music and
            	// zeroing the frame counter there.
            	if (pressedBits != 0) {
                    setScene(3);
            		GameUtils.closePlayer(bgmPlayer);
            		frameCounter2 = 0;
                }
            	break;
		    case 3:
		    	// while the promotion overlay is shown, the keys go to it
		    	if (PromotionScreen.updateAndPaint(graphics)) {
		    		// Keys become the overlay's action codes: left soft -6, right soft -7, left
		    		// -3, right -4, up -1, down -2, fire -5. Only the first match per frame is
		    		// sent.
		    		if (isJustPressed(65536)) {
		    			PromotionScreen.setAction(-6);
		    			break;
		    		}
		    		if (isJustPressed(131072)) {
		    			PromotionScreen.setAction(-7);
		    			break;
		    		}
		    		if (isJustPressed(4)) {
		    			PromotionScreen.setAction(-3);
		    			break;
		    		}
		    		if (isJustPressed(8)) {
		    			PromotionScreen.setAction(-4);
		    			break;
		    		}
		    		if (isJustPressed(1)) {
		    			PromotionScreen.setAction(-1);
		    			break;
		    		}
		    		if (isJustPressed(2)) {
		    			PromotionScreen.setAction(-2);
		    			break;
		    		}
		    		if (isJustPressed(1048576)) {
		    			PromotionScreen.setAction(-5);
		    		}
		    		break;
		    	}
		    	drawIntroAnimation();
		    	drawMenuLayer(3);
		    	// 5 combines the up (1) and left (4) bits and 10 combines down (2) and right (8),
		    	// so either key of a pair moves the cursor.
		    	if (isJustPressed(5)) {
		    		menuCursor--;
		    		frameCounter2 = 0;
		    		playSound(0);
		    	} else if (isJustPressed(10)) {
		    		menuCursor++;
		    		frameCounter2 = 0;
		    		playSound(0);
		    	} else if (isJustPressed(1114112)) {
		    		// Start without a matching code: a first-time player (difficultyLevel 1) sees
		    		// the intro text in scene 20, and others go to the stage map. With a code,
		    		// dragon selection opens.
		    		if (menuCursor == 0) {
		    			if (difficultyLevel == 1 && !matchesCode()) {
		    				setScene(20);
		    			} else if (!matchesCode()) {
		    				setScene(5);
		    			} else {
		    				setScene(4);
		    			}
		    		} else if (menuCursor == 1) {
		    			setScene(29);
		    		} else if (menuCursor == 2) {
		    			setScene(28);
		    		} else if (menuCursor == 3) {
		    			setScene(13);
		    		} else if (menuCursor == 4) {
		    			// Item 4 starts a RequestThread of kind 2 and stays on this screen.
		    			new RequestThread(2).start();
		    		} else if (menuCursor == 5) {
		    			setScene(270);
		    		} else if (menuCursor == 6) {
		    			setScene(30);
		    		}
		    		playSound(1);
		    		frameCounter2 = 0;
		    	} else if (isJustPressed(131072)) {
		    		playSound(1);
		    	}
		    	// Wraps over the seven entries of menuItems, indices 0 to 6.
		    	if (menuCursor < 0) {
		    		menuCursor = menuItems.length - 1;
		    	} else if (menuCursor > menuItems.length - 1) {
		    		menuCursor = 0;
		    	}
		    	PromotionScreen.drawPromoImage(graphics, 240, 310);
		    	g.setClip(0, 0, 240, 320);
		    	// The right soft key plays the click above and also opens the promotion overlay,
		    	// which takes the keys from the next frame on.
		    	if (isJustPressed(131072)) {
		    		PromotionScreen.init(Midlet_2.instance, 240, 320);
		    	}
		    	break;
		    case 4:
		    	drawSceneBackground(screenState);
		    	drawMenuLayer(4);
		    	drawMenu(4);
		    	drawBorderSprites();
		    	if (!dialogueActive) {
		    	  selection: {
    	  	    	// Up and down move menuCursor between 0 and 1; left and right move
    	  	    	// dragonCursor between 0 and 2.
    	  	    	if (isJustPressed(1)) {
    	  	    		menuCursor--;
    		    		playSound(0);
    		    	} else if (isJustPressed(4)) {
    		    		noticeShown = false;
    		    		dragonCursor--;
    		    		comboActive = !comboActive;
    		    		playSound(0);
    		    	} else if (isJustPressed(8)) {
    		    		noticeShown = false;
    		    		dragonCursor++;
    		    		comboActive = !comboActive;
    		    		playSound(0);
    		    	} else if (isJustPressed(2)){
    	  	    		menuCursor++;
    	  	    		playSound(0);
    	  	  		}
    		    	if (menuCursor < 0) {
    		    	  	menuCursor = 1;
    		    	} else if (menuCursor > 1) {
    		    	   	menuCursor = 0;
    		    	}
					if (dragonCursor < 0) {
    	  	    		dragonCursor = 2;
    	  	    	} else if (dragonCursor > 2) {
    			    	dragonCursor = 0;
    	  	  	  	}
					// drawMenuLayer(4) and drawLayers draw the chosen dragon under the name cardPackLevel.
					cardPackLevel = dragonCursor;
    	  	    	if (isJustPressed(1114112)) {
		    			playSound(1);
						// dragonCursor 2 only toggles the overlay while thirdDragonUnlocked and
						// DebugLog.showAds are both false; otherwise it falls through to starting
						// the game.
						if ((dragonCursor == 2) && !thirdDragonUnlocked && !DebugLog.showAds) {
						 	noticeShown = !noticeShown;
						 	break selection;
						}
						// Dragon 1 needs the second dragon to be awake; otherwise confirm opens
						// the awakening scene 36.
						if ((dragonCursor == 1) && !secondDragonAwake) {
							setScene(36);
							break selection;
						}
						setScene(5);
		    			// dragonCursor maps to Actor.mode as 0 to 1, 1 to 2 and 2 to 0.
		    			switch (dragonCursor) {
		    			 	case 0:
		    			 		Actor.mode = 1;
		    			 		break;
	    			 		case 1:
	    			 			Actor.mode = 2;
	    			 			break;
             				case 2:
             					Actor.mode = 0;
             					break;
             				default:
             			}
    	  	    	} else if (isJustPressed(131072)) {
    	  	    		playSound(1);
    	  	    		if (noticeShown) {
    	  	    			noticeShown = false;
    						} else {
    						setScene(3);
						}
					}
					// The notice tile is drawn after the input above, so a toggle shows on the
					// same frame.
					if (noticeShown) {
    	  	    		tileMap.draw(0, 63, 120, 90, false, false);
    		    	}
    		      }
    	  		}
    	  	   	drawHint(1, 2);
    	  	   	break;
			case 5:
				drawSceneBackground(screenState);
    	  	    drawMenuLayer(15);
    	    	drawMenu(15);
    	  	    // Band from x 25 to 215. Its reveal starts at the centre, x 120, and reaches both
    	  	    // ends on the fourth frame: 90, 60, 30, then 25 on the left.
    	  	    GameCanvas.barX = 25;
    	  	    GameCanvas.barWidth = 190;
    	  	    int span = GameCanvas.barWidth;
    	  	    int edge = GameCanvas.barX;
    	  	    if (clipInit) {
    	    	   	revealLeft = revealRight = edge + span / 2;
    	    	    clipInit = false;
            	} 
    	    	graphics.setClip(0, 0, 240, 320);
    	    	tileMap.draw(0, 68, 120, 4, true, false);
    	    	graphics.setClip(0, 0, 240, 320);
    	    	graphics.drawImage(stageImages[stageIndex], 120, 4, Graphics.TOP | Graphics.HCENTER);
    	    	graphics.setClip(0, 0, 240, 320);
    	    	tileMap.draw(0, 66, revealLeft, 0, true, false);
    	    	tileMap.draw(0, 66, revealRight, 0, false, false);
    	   	 	revealLeft -= 30;
    	    	revealRight += 30;
    	    	if (revealLeft <= edge) {
    	    	  	revealLeft = edge;
    	    	}
    	    	if (revealRight > (edge + span)) {
    	    	   	revealRight = (edge + span);
    	    	}
    	    	if ((revealLeft == edge) && (revealRight == (edge + span))) {
    	    	}
    	    	if (!dialogueActive) {
    	  	    	if (!noticeShown) {
    	  	    		// 2 is the down bit and 1 the up bit. Down or left goes to the previous
    	  	    		// stage, up or right to the next, and each move restarts the reveal.
    	  	    		if (isJustPressed(2) || isJustPressed(4)) {
        			  	    menuCursor--;
        			  	    stageIndex--;
        		    		playSound(0);
        		    		restartBarReveal();
        		    	} else if (isJustPressed(1) || isJustPressed(8)) {
        		    		stageIndex++;
        		    		menuCursor++;
        		    		playSound(0);
        		    		restartBarReveal();
        		    	}
    	  	    	}
    	  	    	// stageIndex and menuCursor always move together, and both are clamped to
    	  	    	// 0..difficultyLevel-1 rather than wrapping.
    	  	    	if (stageIndex < 0) {
    	  	    	  	stageIndex = 0;
    	  	    	} else if (stageIndex > difficultyLevel-1) {
    			    	stageIndex = difficultyLevel-1;
    	  	    	}
    	  	    	if (menuCursor < 0) {
    	  	    	  	menuCursor = 0;
    	  	    	} else if (menuCursor > difficultyLevel-1) {
    			    	menuCursor = difficultyLevel-1;
    	  	    	}
    	  	    	// Confirm first dismisses a visible notice. Otherwise, a stage whose required
    	  	    	// dragon does not match shows the notice, and a matching one starts stage
    	  	    	// loading in scene 11.
    	  	    	if (isJustPressed(1114112)) {
			   			if (noticeShown) {			   				
			   				noticeShown = false;
			   			} else {
			   				playSound(1);
			    			if (!stageReady) {
			    				noticeShown = true;
			    				resetAnimTimer();
			    			} else {
			    				setScene(11);
							}
			    		}
    	  	    	} else if (isJustPressed(131072)) {
			    		if (noticeShown) {
			    	  		noticeShown = false;
			    	   	}
    	  	    		playSound(1);
    	  	    		// Back goes to dragon selection from stage 2 onward, and to the main menu
    	  	    		// for stages 0 and 1.
    	  	    		if (stageIndex > 1) {
    	  	    			setScene(4);
        	  	    		System.out.println(stageIndex);
    	  	  	    	} else {
        	  	  	    	setScene(3);
    	  	  	    	}
    	  	  	    }
    	  	    	if (noticeShown) {
    	  	    		// Blinks by hiding on every sixth frame and disappears after frame 35,
    	  	    		// counted from the resetAnimTimer call that showed it.
    	  	    		if (frameCounter2 % 6 != 0) {
            	  	    	graphics.drawImage(effectImages[5], 50, 55, 0);
            			}
            			if (GameCanvas.frameCounter2 > 35 ) {
            	   			noticeShown = false;
            			}
    	  	    	}
    	  	    	// Centres the name of the stage's required dragon: texts[57], [58] or [59] for
    	  	    	// stageDragons 0, 1 or 2.
    	  	    	int textX = (240 - measureText(texts[57+stageDragons[stageIndex]])) / 2;
    	  	    	if (screenState == 5) {
    			    	wrapText(texts[57+stageDragons[stageIndex]], graphics, 0, 1024, textX, 30, 320, 300, 2);
    	  	    	}
    	    	}
    	  	    drawHint(6, 7);
    	  	    break;
			case 6:
				drawSceneBackground(screenState);
    	  	    drawHintScreen();
    	  	    // Runs one loading step per frame and opens sceneAfterLoad once progress passes
    	  	    // 100.
    	  	    runLoadStep(sceneAfterLoad);
    	  	    break;
			case 11: {
			    drawSceneBackground(screenState);
			    drawHintScreen();
			    GameCanvas game = this;
			    switch (progress) {
					case 10:
						// Stage 1 keeps the dragon-selection effect sheets. Other stages release
						// them along with the children that use them.
						if (stageIndex != 1) {
							releaseEntityImages(selectEffectActor);
                    		releaseEntityImages(effectDotsActor);
                    		releaseEntityImages(unlockActor);
        				}
	                   	// Rebuilds the free list and empties the active list before any of the
	                   	// stage's map entities can spawn.
	                   	resetActors();
	      	            StageRenderer.clearTileSheets();
	      	            Actor.verticalSpeed = -20;
	      	            Actor.gravity = 1;
	      	            comboCount2 = 8;
	      	            bonusScore = 0;
	      	            Actor.hovering = true;
	      	            isLoading = false;
    				    dialogueActive = false;
    				    noDialogue = true;
    				    Actor.boss = null;
    					Actor.player = null;
    					Actor.hovering = true;
      					// Uses hitbox's length as the count when clearing scratchBox and auxBox.
      					for (int idx = 0; idx < Actor.hitbox.length; idx++) {
    		                Actor.scratchBox[idx] = 0;
       			         	Actor.auxBox[idx] = 0;
       			     	}
      					for (int idx = 0; idx < itemCounts.length; idx++) {
                            itemCounts[idx] = 0;
                        }
    					for (int idx = 0; idx < comboValues2.length; idx++) {
                            comboValues2[idx] = 0;
                        }
    					for (int idx = 0; idx < stageImages.length; idx++) {
                            stageImages[idx] = null;
                        }
                        if (bottomBarImage != null) {
                            bottomBarImage = null;
                        }
                        if (frameImages != null) {
                            for (int idx = 0; idx < frameImages.length; idx++) {
                                // Keeps the font, the faces, the item sheet, the three player
                                // sheets, sheet 48 and the menu sheets 49 to 52. The rest are
                                // released before the stage's sheets load.
                                if ((idx != 3) && (idx != 6) && (idx != 0) && (idx != 9) && (idx != 8) && (idx != 48) && (idx != 5) && (idx != 49) && (idx != 50) && (idx != 51) && (idx != 52)) {
                                    frameImages[idx] = null;
                                    if (tileMaps[idx] != null) {
                                        tileMaps[idx].tileImages = null;
                                    }
                                }
                            }
                        }
                        comboCount = 0;
                        for (int idx = 0; idx < lightningImages.length; idx++) {
                            lightningImages[idx] = null;
                        }
                        for (int idx = 0; idx < numberImages.length; idx++) {
                            numberImages[idx] = null;
                        }
                        ringImages[0] = null;
                        ringImages[1] = null;
                        effectImages[0] = null;
                        effectImages[1] = null;
                        effectImages[2] = null;
                        effectImages[3] = null;
                        backgroundImage = null;
                        // Stage 1 keeps the blue dragon image and effectImages[4]; every other
                        // stage frees them with the rest.
                        if (stageIndex != 1) {
                            blueDragonImage = null;
                            effectImages[4] = null;
                        }
                        effectImages[5] = null;
                        effectImages[6] = null;
                        effectImages[7] = null;
                        worldMapImage = null;
                        splashImage = null;
                        if (Actor.companion != null) {
                            Actor.companion = null;
                        }
                        // The stage starts with full energy, and StageRenderer gets a new buffer.
                        Actor.energy = Actor.maxEnergy;
                        StageRenderer.createBuffer();
	      	            break;
					case 20:
	      	           	// Tutorial invincibility applies only to stage 0, and only while it has
	      	           	// not been cleared.
	      	           	if (stageIndex == 0 && !DebugLog.stageCleared[stageIndex]) {
	      	           		DebugLog.tutorialInvincible = true;
	      	            } else {
	      	            	DebugLog.tutorialInvincible = false; 
	      	          	}
	      	            if (stageIndex == 1 && difficultyLevel <= 2) {
	      	            	loadingDone = true;
	      	            }else {
	      	            	loadingDone = false;
	      	            }
	      	            canContinue = !matchesCode();
	     	            int index = stageIndex;
	     	            String path = "/c.bin";
	     	            // c.bin starts with an unsigned short N, then N four-byte values, each the
	     	            // end of one record measured from the end of that table. Record i spans
	     	            // from end[i-1] (0 when i is 0) to end[i]. For example, with ends {100,
	     	            // 250} and stageIndex 1, 100 bytes are skipped and 150 are read.
	     	            DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
	     	            byteBuffer = new byte[((dataLength = in.readUnsignedShort())<<2)];
	    				in.readFully(byteBuffer, 0, (dataLength<<2));
	    				int offset = 0;
	    				int size = 0;
	     	            if (index > 0) {
	    					 offset = readBigEndian(byteBuffer, (index-1)<<2, 4);
	      	            }
	     	            in.skipBytes(offset);
	    				int start = 0;
	    				if (index > 0) {
	    					 start = readBigEndian(byteBuffer, (index-1)<<2, 4);
	      	            }
	    				// The record's length is its end minus the previous record's end. After
	    				// skipBytes, the read fills dataBuffer with exactly that record.
	    				dataBuffer = new byte[((size = (readBigEndian(byteBuffer, index<<2, 4)-start)))];
	    				in.readFully(dataBuffer, 0, size);
	    				in.close();
	    				System.gc();
	    				// Parses the record into indexTable, entityState and rectData and sets
	    				// entityTotal, which step 100 needs.
	    				loadMapTable();
	      	            break;
					case 30:
						int[] stageInfo = new int[0];
				    	// The returned camera x is stored twice: cameraStartX keeps the reference,
				    	// while cameraX moves during play.
				    	cameraX = (cameraStartX = StageRenderer.loadStage(stageInfo, stageIndex));
						break;
					case 40:
						// Shared sheets come first: all three player sheets, sheets 22 and 23 and
						// the rage effect 15. Each stage then loads its own enemy sheets; a
						// failure inside that try is only printed, so loading goes on.
						game.loadSprite("player", 0, false, 1, 0);
				    	game.loadSprite("player2", 9, false, 1, 0);
				    	game.loadSprite("player3", 8, false, 1, 0);
				    	game.loadSprite("qiandai", 22, false, 1, 0);
				    	game.loadSprite("nvwu", 23, false, 1, 0);
				    	game.loadSprite("shenlongnuqi", 15, false, 0, 0);
				    	try {
				    		switch (stageIndex) {
			    			 	case 0:
			    					game.loadSprite("BP3", 30, false, 1, 0);
			    					game.loadSprite("SP3", 19, false, 1, 0);
			    					game.loadSprite("SP1", 17, false, 0, 0);
			    					game.loadSprite("SP6", 25, false, 1, 0);
			    					break;
			    				case 1:
			    					game.loadSprite("YK5", 24, false, 1, 0);
									game.loadSprite("SP10", 26, false, 1, 0);
									game.loadSprite("SP2", 18, false, 1, 0);
									game.loadSprite("BP2", 29, false, 1, 0);
			    					break;
				 				case 2:
									game.loadSprite("BP3", 30, false, 1, 0);
									game.loadSprite("SP3", 19, false, 1, 0);
									game.loadSprite("BP5", 31, false, 1, 0);
									game.loadSprite("SP13", 21, false, 0, 0);
									break;
								case 3:
                 					game.loadSprite("SP1", 17, false, 0, 0);
                 					game.loadSprite("SP6", 25, false, 1, 0);
                 					game.loadSprite("SP2", 18, false, 1, 0);
                 					game.loadSprite("YK5", 24, false, 1, 0);
                 					break;
                 				case 4:
                 					game.loadSprite("SP3", 19, false, 1, 0);
                 					game.loadSprite("BP2", 29, false, 1, 0);
                 					game.loadSprite("SP13", 21, false, 0, 0);
                 					game.loadSprite("SP1", 17, false, 0, 0);
                 					break;
                 				case 5:
                 					game.loadSprite("SP6", 25, false, 1, 0);
                 					game.loadSprite("BP5", 31, false, 1, 0);
                 					game.loadSprite("YK5", 24, false, 1, 0);
                 					game.loadSprite("SP2", 18, false, 1, 0);
	                 				break;
                 				case 6:
                 					game.loadSprite("SP2", 18, false, 1, 0);
                 					game.loadSprite("SP3", 19, false, 1, 0);
                 					game.loadSprite("YK5", 24, false, 1, 0);
                 					game.loadSprite("SP10", 26, false, 1, 0);
                 					game.loadSprite("BP2", 29, false, 1, 0);
                 					game.loadSprite("BP3", 30, false, 1, 0);
                 					game.loadSprite("BP5", 31, false, 1, 0);
                 					break;
                 				case 7:
                 					game.loadSprite("SP13", 21, false, 0, 0);
                 					game.loadSprite("SP1", 17, false, 0, 0);
                 					game.loadSprite("BP5", 31, false, 1, 0);
                 					game.loadSprite("BP2", 29, false, 1, 0);
                 					game.loadSprite("SP3", 19, false, 1, 0);
                 					game.loadSprite("YK5", 24, false, 1, 0);
	                 				break;
                 				case 8:
                 					game.loadSprite("SP2", 18, false, 1, 0);
                 					game.loadSprite("SP3", 19, false, 1, 0);
                 					game.loadSprite("SP13", 21, false, 0, 0);
                 					game.loadSprite("SP6", 25, false, 1, 0);
                 					game.loadSprite("BP5", 31, false, 1, 0);
                 					break;
                 				case 9:
                 					game.loadSprite("BP2", 29, false, 1, 0);
                 					game.loadSprite("YK5", 24, false, 1, 0);
                 					game.loadSprite("SP6", 25, false, 1, 0);
                 					game.loadSprite("BP5", 31, false, 1, 0);
                 					game.loadSprite("SP1", 17, false, 0, 0);
                 					break;
                 				case 10:
                 					game.loadSprite("SP13", 21, false, 0, 0);
                 					game.loadSprite("BP5", 31, false, 1, 0);
                 					game.loadSprite("BP2", 29, false, 1, 0);
                 					game.loadSprite("SP3", 19, false, 1, 0);
                 					game.loadSprite("YK5", 24, false, 1, 0);
                 					game.loadSprite("SP1", 17, false, 0, 0);
                 					break;
	                 			case 11:
	                 				game.loadSprite("SP3", 19, false, 1, 0);
	                 				game.loadSprite("SP1", 17, false, 0, 0);
	                 				game.loadSprite("BP5", 31, false, 1, 0);
	                 				game.loadSprite("SP13", 21, false, 0, 0);
	                 				break;
	                 			default:
	                 				break;
	                 		}
				    	} catch (Exception ex) {
				    		ex.printStackTrace();
				    	}
				    	// Actor.mode keeps one player sheet and drops the other two: mode 0 keeps
				    	// sheet 0, mode 1 keeps 9 and mode 2 keeps 8. Each mode also loads its own
				    	// two extra sheets.
				    	if (Actor.mode == 0) {
				    		game.loadSprite("baoxian1", 10, false, 0, 0);
				    		game.loadSprite("lansenuqi", 14, false, 0, 0);
				    		frameImages[9] = null;
				    		tileMaps[9].tileImages = null;
				    		frameImages[8] = null;
				    		tileMaps[8].tileImages = null;
				    	} else if (Actor.mode == 1) {
				    		game.loadSprite("baoxian2", 11, false, 0, 0);
				    		game.loadSprite("huoyannuqi", 12, false, 0, 0);
				    		frameImages[0] = null;
				    		tileMaps[0].tileImages = null;
				    		frameImages[8] = null;
				    		tileMaps[8].tileImages = null;
				    	} else if (Actor.mode == 2) {
				    		game.loadSprite("shenlongnuqizishen", 13, false, 0, 0);
				    		game.loadSprite("baoxian2", 11, false, 0, 0);
				    		frameImages[0] = null;
				    		tileMaps[0].tileImages = null;
				    		frameImages[9] = null;
				    		tileMaps[9].tileImages = null;
				    	}
				    	// Sheets every stage uses: 4, the effect sheet 1, sheet 7 and the enemy
				    	// bullets 2. Sheets 1 and 7 load as single images.
				    	game.loadSprite("bang", 4, false, 0, 0);
						game.loadSprite("effect", 1, true, 0, 0);
						game.loadSprite("liansha", 7, true, 0, 0);
				    	game.loadSprite("enemy_bullet", 2, false, 0, 0);
				    	break;
					case 50:
						DebugLog.playerShotsOn = true;
    				  	// Stages share boss sheets in pairs: 0 and 8, 1 and 11, 2 and 7, 3 and 10,
    				  	// 4 and 6, 5 and 9. Each pair loads a boss sheet and its effect sheet;
    				  	// pairs 0/8 and 4/6 also load sheet 47, and pair 1/11 loads sheet 45.
    				  	switch (stageIndex) {
		    			 	case 0:
		    				case 8:
		    					game.loadSprite("help", 47, false, 0, 0);
		    					game.loadSprite("boss6", 42, false, 1, 0);
		    					game.loadSprite("boss6_effect", 43, false, 0, 0);
		    					break;
		    				case 1:
		                 	case 11:
		                 		game.loadSprite("yanshi", 45, false, 0, 0);
		                 		game.loadSprite("boss1", 32, false, 1, 0);
		                 		game.loadSprite("boss1_effect", 33, false, 0, 0);
		                 		break;
		                 	case 2:
		                 	case 7:
		                 		game.loadSprite("boss2", 34, false, 1, 0);
		                 		game.loadSprite("boss2_effect", 35, false, 0, 0);
		                 		break;
		                 	case 3:
		                 	case 10:
		                 		game.loadSprite("boss3", 36, false, 1, 0);
		                 		game.loadSprite("boss3_effect", 37, false, 0, 0);
		                 		break;
		                 	case 4:
		                 	case 6:
		                 		game.loadSprite("help", 47, false, 0, 0);
		                 		game.loadSprite("boss4", 38, false, 1, 0);
		                 		game.loadSprite("boss4_effect", 39, false, 0, 0);
		                  		break;
		                 	case 5:
		                  	case 9:
		                  		game.loadSprite("boss5", 40, false, 1, 0);
		                  		game.loadSprite("boss5_effect", 41, false, 0, 0);
		                  		break;
                 		}
					    break;
					case 60:
						if (DebugLog.musicOn) {
						}
						break;
					case 70:
						loadNpcImages();
						// The same hurt image is kept twice, as hurtImage and as backgroundImage3,
						// which drawScrollBackground tiles.
						healthShineImage = Image.createImage("/xuetiaoxiaoguo.png");
						Image image = Image.createImage("/shou_shang.png");
						hurtImage = image;
						backgroundImage3 = image;
						imageWidth = image.getWidth();
						imageHeight = image.getHeight();
						// Tiling setup for the low-health border. For a 40-pixel-wide image,
						// startY is 20 (half the width, also the step between top and bottom
						// tiles), startX is -21, and 13 columns are drawn.
						tileCols = (480 / imageWidth) + 1;
						tileRows = (320 / imageHeight) + 1;
						startX = -((startY = imageWidth >> 1) + 1);
						hurtBorderOffset = 0;
						mode = 0;
						break;
					case 90:
						// The shadow sheet depends on the dragon mode: mode 2 has its own, and the
						// other modes share one.
						if (Actor.mode == 2) {
							shadowImage = Image.createImage("/shadow_2.png");
						} else {
							shadowImage = Image.createImage("/shadow_1.png");
						}
	      	            break;
					case 100:
	 	            	// Last step: build the entity slot table and start the stage music, code 9
	 	            	// + stageIndex.
	 	            	resetSlotTable();
	 		            playStageMusic(9+stageIndex);
	 		            break;
			    }
			    // progress grows by 5 each frame, but the step cases are multiples of 10, so each
			    // heavy step runs on every other frame and the screen is repainted between steps.
			    // After the 100 step it reaches 105 and leaves for scene 18. On stageIndex 0 that
			    // happens before the nextAction check, so effect images are not loaded there.
			    if ((progress += 5) > 100 && stageIndex == 0) {
			    	setScene(18);
			    	break;
			    }
			    if (progress > 100) {
			    	setScene(18);
			    	if (nextAction == 1) {
		    	        loadEffectImages();
			    	}
			    }
			    break;
			}
    		case 12:
            	renderWorld(graphics);
                drawHud();
                // Input and updates run only while no dialogue is shown and the player is not in
                // subtype 17. The world and HUD are drawn either way.
                if (!dialogueActive&&Actor.player.subtype != 17) {
                	if (awaitingKey) {
                		// While awaitingKey is set, the frame stops here after drawing until the
                		// awaitedKeys keys are pressed, so updateObjects() does not run and the game
                		// stays frozen.
                		if (!isJustPressed(awaitedKeys)) {
                			break;
                		}
                		awaitingKey = false;
                		DebugLog.specialsEnabled = true;
                		Actor.player.subState = 0;
                	} else if (!DebugLog.specialsUnrestricted) {
                		// The key bits here are key 0 (16), fire, star (16384) and pound (32768).
                		// On stage 0, any of them turns specials off unless they are unrestricted.
                		if (isJustPressed(16) || isJustPressed(1048576) || isJustPressed(16384) || isJustPressed(32768)) {
                			DebugLog.specialsEnabled = false;
                		}
                	} else {
                		DebugLog.specialsEnabled = true;
                		if (isJustPressed(16) || isJustPressed(1048576) || isJustPressed(16384) || isJustPressed(32768)) {
                			Actor.player.subState = 0;
                		}
                	}
                	if (stageIndex > 0) {
                		DebugLog.specialsEnabled = true;
                	}
                	// The low-health check below reads the player's health after this update.
                	updateObjects();
                	// Below a quarter of maxHealth (under 25 of 100, for example), the low-health
                	// scroll runs. hurtBorderOn lets hurtBorderOffset and hurtBorderBack be set only on the
                	// first such frame.
                	if (Actor.player.health < Actor.player.maxHealth / 4) {
                		mode = 1;
                		if (!hurtBorderOn) {
                			if (mode == 0) {
                				hurtBorderOffset = 0;
                		        hurtBorderBack = true;
                			} else if (mode == 1) {
                				hurtBorderOffset = startX;
                		        hurtBorderBack = false;
                			}
                		}
                		hurtBorderOn = true;
                		drawScrollBackground(graphics);
                	}
                }
                // Right hint 3 draws the shop icon only when matchesCode() is true.
                drawHint(0, 3);
            	break;
			case 13:
			    drawSceneBackground(screenState);
			    updateHighScoresMenu();
			    drawHint(0, 2);
			    break;
			case 15: {
			    // When previousScene is 12, the world behind this overlay is drawn but not advanced.
			    if (previousScene != 12) {
                	updateObjects();
                }
            	renderWorld(graphics);
            	drawSceneBackground(screenState);
            	// -870903779 is the signed form of 0xCC17101D, the same overlay colour that
            	// drawHintScreen uses.
            	GameUtils.fillAlphaRect(graphics, 0, 0, 240, 320, -870903779);
            	GameCanvas game = this;
                drawBorderSprites();
            	drawMenuLayer(13);
            	drawMenu(13);
            	// Coming from the continue prompt (34) or a purchase prompt (45), only the left
            	// soft key acts. comboCount2 is 8 after every stage load, so the first press takes
            	// the else branch, which loads the main menu and records the chapter score.
            	if (previousScene == 34 || previousScene == 45) {
            		if (isJustPressed(65536)) {
            			resetScroll();
                    	if (comboCount2 < 7) {
                    		comboCount2++;
                    	} else {
                    		playSound(1);
                    		sceneAfterLoad = 3;
                        	setScene(6);
                        	sortScores();
                        }
                	}
            		drawHint(1, 0);
            	} else if (isJustPressed(1114112)) {
                	if (comboCount2 < 7) {
                		comboCount2++;
                	} else {
                		// Stage 1 without a code sets difficultyLevel to 2 and returns to the
                		// stage map; with a code it falls through to default. Stage 0 only
                		// advances and marks the tutorial done, without setting a scene here.
                		// Stages 3, 5 and default reload dragon selection, and stage 8 wraps to 0
                		// and returns to the main menu.
                		switch (stageIndex) {
	            			case 0:
	            				game.advanceLevel();
                 				DebugLog.tutorialDone = true;
                 				break;
	            			case 1:
	            				if (!matchesCode()) {
	            					difficultyLevel = 2;
                 					game.advanceLevel();
                 					sceneAfterLoad = 5;
                     				setScene(6);
                 					break;
	            				}
                 			default:
                 				game.advanceLevel();
                 				sceneAfterLoad = 4;
                 				setScene(6);
                 				break;
	            			case 3:
	            				game.advanceLevel();
            					sceneAfterLoad = 4;
            					setScene(6);
            					break;
                 			case 5:
                 				game.advanceLevel();
                 				sceneAfterLoad = 4;
                 				setScene(6);
                 				break;
                 			case 8:
                 				game.advanceLevel();
                 				sceneAfterLoad = 3;
                 				setScene(6);
                 				break;
	            		}
                		// While the second dragon still sleeps, a found level item overrides the
                		// load target set above: the stock is reset and scene 36 opens after
                		// loading.
                		if (levelItemFound) {
                			if (!secondDragonAwake) {
		                		resetAnimTimer();
			    				resetProgress();
			    				playSound(1);
			    				sceneAfterLoad = 36;
			    				setScene(6);
			    				GameUtils.closePlayer(bgmPlayer);
                			}
                		}
                		// sortScores also starts a save.
                		sortScores();
                	}
            	}
				if (previousScene != 34) {
        			drawHint(1, 0);
        		}
        		break;
			}
    		case 16:
                // previousScene holds the scene to return to. Only 12, 17, 28 and 29 get the in-game
                // menu; any other value, or dialogueActive, shows the plain text screen instead.
                if ((previousScene != 12 && previousScene != 29 && previousScene != 28 && previousScene != 17) || dialogueActive) {
            	 	GameUtils.closePlayer(bgmPlayer);	
            	 	graphics.setColor(0);
			        graphics.fillRect(0, 0, 240, 320);
			        drawWrappedText(0, texts[34], 0, 120, 106, Graphics.HCENTER, 240, 1);
			        drawHint(0, 2);
			        if (isJustPressed(131072)) {
			        	if (previousScene == 12) {
			        		playStageMusic(currentMusic);
			             }
			        	setScene(previousScene);
                	}
			        // This return leaves paint from inside the try, so frameCounter2++,
			        // runScript(), ScrollEffect.render() and paintCount++ at the end of the
			        // method are all skipped on these frames.
			        return;
                }
    			// In-game pause menu over the frozen world. Music is stopped every frame; resuming
    			// restarts currentMusic.
    			renderWorld(graphics);
    			GameUtils.fillAlphaRect(graphics, 0, 0, 240, 320, 0x4F000000);
                drawSceneBackground(screenState);
	            GameUtils.closePlayer(bgmPlayer);
	            drawBorderSprites();
	            drawMenuLayer(10);
	            drawMenu(10);
	            if (isJustPressed(5)) {
        			menuCursor--;
        			playSound(0);
        		} else if (isJustPressed(10)) {
        			menuCursor++;
        			playSound(0);
        		}
                if (isJustPressed(1114112)) {
                	// Items: 0 resumes, 1 opens options, 2 opens help, 3 opens the quit
                	// confirmation.
                	if (menuCursor == 0) {
                		playStageMusic(currentMusic);
                		setScene(12);
                	} else if (menuCursor == 1) {
                		setScene(29);
                	} else if (menuCursor == 2) {
                		setScene(28);
                	} else if (menuCursor == 3) {
                		setScene(17);
                	}
                	playSound(1);
                } else if (isJustPressed(131072)) {
                	playStageMusic(currentMusic);
                	playSound(1);
                	setScene(12);
                }
                // Wraps over the four pause items.
                if (menuCursor < 0) {
                	menuCursor = 3;
                } else if (menuCursor > 3) {
                	menuCursor = 0;
                }
                drawHint(1, 2);
                break;
            case 17:
            	renderWorld(graphics);
            	GameUtils.fillAlphaRect(graphics, 0, 0, 240, 320, 0x4F000000);
            	drawSceneBackground(screenState);
            	drawBorderSprites();
            	drawMenuLayer(11);
            	drawMenu(11);
            	// Quit confirmed: reload the main menu and restore the starting stock. Back
            	// returns to the scene that opened this one.
            	if (isJustPressed(1114112)) {
                	sceneAfterLoad = 3;
                	setScene(6);
                	resetProgress();
                	playSound(1);
                } else if (isJustPressed(131072)) {
                	playSound(1);
                	setScene(previousScene);
                }
            	drawHint(1, 2);
	 	 		break;
	 	 	case 18:
            	// One update and draw at the new stage, then straight into play.
            	updateObjects();
            	renderWorld(graphics);
            	setScene(12);
            	break;
	 	 	case 19:
            	renderWorld(graphics);
        		updateObjects();
        		Actor.updatePlayerState();
        		Sprite.clearAll();
				drawHud();
	 	 		break;
	 	 	case 20:
	 	 		graphics.setColor(0xdeff00);
	 	 		graphics.setClip(0, 40, 240, 240);
	 	 		GameUtils.drawWrappedText(graphics, texts[0], 0, new int[]{0, 35, scrollTextY, 170, 320}, 17);
				// scrollTextY is used here as the text's vertical position. It moves up 2 pixels
				// per frame from 280 until it passes -120 (about 201 frames), then the scene moves
				// on to 32.
				if ((scrollTextY -= 2) < -120) {
					scrollTextY = 280;
					setScene(32);
				}
				if (isJustPressed(131072)) {
					scrollTextY = 280;
					setScene(32);
					resetAnimTimer();
					resetTimer();
				}
	 	 		drawHint(0, 5);
	 	 		break;
	 	 	case 21:
	 	 		drawHint(0, 5);
	 	 		break;
            case 22:
            	drawSceneBackground(screenState);
            	updateShopMenu();
            	drawHint(1, 2);
            	break;
            case 23:
            	graphics.fillRect(0, 0, 240, 320);
            	// The send-status screen draws its state and advances it every frame. Its key
            	// handling arrives through keyPressed's setLastCode.
            	SendStatusScreen.getInstance().paintState(g);
   		  	   	SendStatusScreen.getInstance().update();
   		  	   	drawLabels("\u786e\u5b9a", "\u8fd4\u56de");
            	break;
            case 26:
            	drawSceneBackground(screenState);
            	updateExitMenu();
            	drawHint(1, 2);
            	break;
            case 28:
            	drawSceneBackground(screenState);
   	    		GameUtils.fillAlphaRect(graphics, 0, 0, 240, 320, -870903779);
   	    		drawBorderSprites();
   	    		handleTextPageInput();
            	drawHint(0, 2);
            	break;
            case 29:
            	drawSceneBackground(screenState);
            	updateOptionsMenu();
            	drawHint(0, 2);
            	break;
            case 30:
            	drawSceneBackground(screenState);
            	GameUtils.fillAlphaRect(graphics, 0, 0, 240, 320, -870903779);
            	updateExitMenu();
            	drawHint(1, 2);
            	break;
            case 31:
            	drawSceneBackground(screenState);
            	drawBorderSprites();
            	drawMenuLayer(14);
            	drawMenu(14);
            	// Two-row confirm: row 0 opens the intro text in scene 20, and row 1 goes to stage
            	// 1 on the stage map.
            	if (isJustPressed(1)) {
		    		confirmCursor--;
		    		playSound(0);
		    	} else if (isJustPressed(2)) {
		    		confirmCursor++;
		    		playSound(0);
		    	}
		    	if (confirmCursor < 0) {
		    	    confirmCursor = 1;
		    	} else if (confirmCursor > 1) {
		    	    confirmCursor = 0;
		    	}
		    	if (isJustPressed(1114112)) {
			  		if (confirmCursor == 0) {
	            		setScene(20);
	            	} else {
	            		playSound(1);
			    		stageIndex = 1;
			    		setScene(5);
	            	}
                  	confirmCursor = 0;
    	  	  	} else if (isJustPressed(131072)) {
    	  	  		playSound(1);
    	  	  		setScene(4);
    	  	  	}
		    	drawHint(1, 2);
		    	break;
            case 32:
            	// Scenes 32 and 33 each show a ring image inside the reveal band, then wait for
            	// dialogue cue 5 or 6 before moving to 33 or 41.
            	graphics.drawImage(ringImages[0], 0, 80, Graphics.TOP | Graphics.LEFT);
            	GameCanvas.barX = 40;
                GameCanvas.barWidth = 160;
                revealY = 30;
                animateClipReveal(GameCanvas.barX, GameCanvas.barWidth, revealY, 1);
                waitForTransition(5, 33);
            	drawHint(0, 5);
            	break;
            case 33:
            	ScrollEffect.tick();
            	graphics.drawImage(ringImages[1], 0, 80, Graphics.TOP | Graphics.LEFT);
            	GameCanvas.barX = 40;
                GameCanvas.barWidth = 160;
                revealY = 30;
                animateClipReveal(GameCanvas.barX, GameCanvas.barWidth, revealY, 0);
                waitForTransition(6, 41);
            	drawHint(0, 5);
            	break;
            case 34:
            		// At difficultyLevel 2 the continue offer is skipped. screenState is set to 6
            		// before setScene(6), so previousScene also reads 6 after the switch.
            		if (difficultyLevel == 2) {
            			screenState = 6;
            			sceneAfterLoad = 3;
            			setScene(6);
            			break;
            		}
                	drawBackdrop();
                	drawMenu(16);
                	drawBorderSprites();
                	drawHint(1, 2);
                	if (isJustPressed(65536)) {
                  	   	// The 20000 score cost is checked before anything is granted. A player
                  	   	// without enough score is sent to scene 45, with DebugLog.returnScene set to 34.
                  	   	if (score >= 20000) {
                  	   		score -= 20000;
                  	   		Actor.missiles += 5;
                  	   		Actor.energy = Actor.maxEnergy;
							SendStatusScreen.clampVip();
                  	   		
                  	   		Actor.player.health = Actor.player.maxHealth;
                       	   	Actor.weaponLevel = Actor.maxWeaponLevel;
                       	   	Actor.lives = 2;
                       	   	setScene(12);
                  	    	// A continue gives 150 invulnerable frames; drawHud restores the usual
                  	    	// 30 afterwards.
                  	    	invulnerable = true;
                  	    	invulnerableFrames = 150;
                  	   	} else {
                  	   		DebugLog.returnScene = 34;
                  	   		setScene(45);
                  	   	}
                  	   	// Sprites are cleared in both outcomes of the left soft key.
                  	   	Sprite.clearAll();
                  	} else if (isJustPressed(131072)) {
                  		resetScroll();
                  		playSound(1);
                  		setScene(15);
                  	}
                	break;
            case 36:
                	drawSceneBackground(screenState);
                	if (!dialogueActive) {
                  		if (isJustPressed(65536)) {
                  		   	if (!secondDragonAwake) {
		                  		// The unlock needs all five level items and at least 60000 score. The
		                  		// score is deducted before the records are saved, so the saved
		                  		// state already includes the purchase.
		                  		if (levelItems[0] && levelItems[1] && levelItems[2] && levelItems[3] && levelItems[4] && score >= 60000) {
		                  			score -= 60000;
		                  			secondDragonAwake = true;
		                  			frameCounter2 = 0;
		                  			awakenFlash = true;
			                  		SmsSaveGame.saveRecords();
			                  	} else {
			                  		noticeShown = true;
			                  		resetAnimTimer();
			                  	}
                  	  	  	}
                  	  	} else if(isJustPressed(131072)) {
                  	  		if (noticeShown) {
                  	  			noticeShown = false;
                  	  		}
                  	  		// Back returns to scene 5 only when previousScene is 6 and stageIndex is
                  	  		// 1; otherwise it goes to scene 4.
                  	  		if ((previousScene == 6 && stageIndex == 1) || (previousScene == 6 && stageIndex == 1)) {
                  	  			setScene(5);
                  	  		} else {
                  	  			setScene(4);
                  	  		}
                  	  	}
	                }
	                // The awakening screen is drawn after the input above, so a purchase made this
	                // frame already shows.
	                drawAwakenScreen();
	                graphics.drawImage(effectImages[2], 120, 10, Graphics.TOP | Graphics.HCENTER);
	                if (!secondDragonAwake) {
		                drawHint(9, 7); 
	                } else {
	                	drawHint(0, 7);
	                }
	                break;
            case 37:
            	drawSceneBackground(screenState);
            	drawMainMenu();
            	drawBorderSprites();
            	drawHint(1, 2);
            	break;
            case 38:
            	drawSceneBackground(screenState);
            	drawHintScreen();
            	runLoadStep(5);
            	break;
            case 39:
            	drawSceneBackground(screenState);
            	drawMainMenu();
            	drawBorderSprites();
            	drawHint(1, 2);
            	break;
            case 41:
                	drawLayers(hintState);
                	GameCanvas.barX = 40;
                    GameCanvas.barWidth = 160;
                    revealY = 10;
                    animateClipReveal(GameCanvas.barX, GameCanvas.barWidth, revealY, GameCanvas.delayFrames);
                	if (hintState == 0) {
                		for (int i = 0; i < 3; i++) {
               		        // Centres each of the three lines and stacks them 20 pixels apart,
               		        // starting at y 220.
               		        int textLeft = (240 - measureText(texts[i+44])) / 2;
               		        graphics.setClip(0, 0, 240, 320);
               		        wrapText(texts[i+44], graphics, 0, 1024, textLeft, 220+i*20, 210, 300, 2);
                		}
                	} else {
                		for (int i = 0; i < 3; i++) {
               		        int textLeft = (240 - measureText(texts[i+47])) / 2;
               		        wrapText(texts[i+47], graphics, 0, 1024, textLeft, 220+i*20, 210, 300, 2);
                		}
            		}
                	if (isJustPressed(65536)) {
                        moneyOk = true;
                        // With previousScene 19, the send-status flow (scene 23) is started instead,
                        // and the input state is kept.
                        if (!(previousScene == 19)) {
                        	endDialogue();
                        }
                    }
                	if (moneyOk) {
		                if (previousScene == 19) {
		                	SendStatusScreen.getInstance().tryPurchase((byte)1);
		                	setScene(23);
		                	moneyOk = false;
                        } else {
                        	waitForTransition(1, 5);
                        }
		            }
                	drawHint(6, 0);
                	break;
            case 45:
		    	    drawBackdrop();
		    	    drawMenu(18);
		    	    drawBorderSprites();
		    	    drawHint(1, 2);
		    	    // Left soft starts purchase 3 and opens send-status. Back returns to whichever
		    	    // scene raised this prompt.
		    	    if (isJustPressed(65536)) {
		    	    	SendStatusScreen.getInstance().tryPurchase((byte)3);
		    	    	setScene(23);
                  	} else if (isJustPressed(131072)) {
                  		resetScroll();
                  		playSound(1);
                  		setScene(previousScene);
                  	}
                	break;
            case 46:
                	drawBackdrop();
                	drawMenu(19);
                	drawBorderSprites();
                	drawHint(1, 2);
                	// After a purchase, left soft reopens the shop and right soft resumes play.
                	if (isJustPressed(65536)) {
                		setScene(22);
              	  	} else if (isJustPressed(131072)) {
              	  		setScene(12);
              	  	}
                	break;
            case 47:
                	drawBackdrop();
                	drawMenu(20);
                	drawBorderSprites();
                	drawHint(1, 0);
                	if (isJustPressed(1114112)) {
                		setScene(previousScene);
                	}
                	break;
            case 48:
		    	    drawBackdrop();
		    	    graphics.setClip(0, 0, 240, 320);
		    	    graphics.setColor(0xffff);
		    	    graphics.drawString("\u662f\u5426\u786e\u5b9a\u8d2d\u4e70\uff1f", 90, 160, 0);
		    	    drawBorderSprites();
		    	    drawHint(1, 2);
		    	    // 1114112 includes the left soft bit, so a left soft press passes both this
		    	    // check and the one below, and the later setScene(46) after a purchase is the
		    	    // one that stays. Right soft likewise passes both Back checks, and
		    	    // setScene(22) below wins.
		    	    if (isJustPressed(65536)) {
              	  		setScene(22);
              	    } else if (isJustPressed(131072)) {
              	   		setScene(12);
              	    }
                    if (isJustPressed(1114112)) {
                        switch (bonusLevel) {
                        	// Level 1 spends 20000 on energyRate 3. Level 2 spends 10000 on two
                        	// missiles and the top weapon level. Both clear the pending bonus.
                        	case 1:
                        		bonusTaken = false;
                        		bonusLevel = 0;
                        		score -= 20000;
                        		Actor.energyRate = 3;
                        		if (nextAction == 1) {
    	        			        loadEffectImages();
                        		}
                        		setScene(46);
                        		break;
                        	case 2:
                        		bonusTaken = false;
                        		bonusLevel = 0;
                        		score -= 10000;
                        		Actor.missiles += 2;
                        		Actor.weaponLevel = Actor.maxWeaponLevel;
								SendStatusScreen.clampVip();
                        		loadEffectImages();
                        		setScene(46);
                        		break;
                        }
                    }
                    if (isJustPressed(131072)) {
                    	bonusTaken = false;
                    	bonusLevel = 0;
                    	setScene(22);
                    }
                    break;
            case 270:
                	drawSceneBackground(screenState);
                	GameUtils.fillAlphaRect(graphics, 0, 0, 240, 320, -870903779);
                	drawBorderSprites();
                	drawMenuLayer(8);
                	drawMenu(8);
                	graphics.setColor(0xdeff00);
                	graphics.setClip(0, 80, 240, 200);
                	SendStatusScreen.getInstance();
                	// Scrolls the info text up 2 pixels per frame from 280, and wraps it back to
                	// 330 once it passes -200.
                	GameUtils.drawWrappedText(graphics, SendStatusScreen.infoText, 0, new int[]{0, 0, scrollTextY, 240, 320}, 17);
            		if ((scrollTextY -= 2) < -200) {
            			scrollTextY = 330;
            		}
            		if (isJustPressed(131072)) {
                		setScene(3);
                  	}
                	drawHint(0, 2);
                	break;
    		}
      		// The counters advance only when the switch finishes; a frame that throws skips them.
      		frameCounter2++;
      		tickCount++;
    	} catch (Exception e) {
    		DebugLog.logException(e);
    	}
    	// Dialogue and the scroll effect are drawn after the scene, even on a frame whose scene
    	// code threw.
    	runScript();
    	ScrollEffect.render(graphics);
    	paintCount++;
    }
    /**
     * While set, renderWorld shifts cameraX 5 pixels right and left on alternate frames for
     * shakeDuration frames.
     */
    public static boolean shaking = false;                     // 震动标志
    public static int sceneTick = 0;
     
    /**
     * Both are reset by every setScene.
     */
    static int levelScore;
    static int bunCount;   
    //--------------------------------------------------------------------------
       
   
    //--------------------------------------------------------------------------
    //  渲染方法
    //--------------------------------------------------------------------------
    
    /**
     * 更新游戏对象 - 主要的游戏逻辑更新循环
     */
    private static void updateObjects() {

        // The spawn area covers the full level width and one 320-pixel screen down from cameraY.
        activeArea[0] = 0;
        activeArea[1] = StageRenderer.cameraY;
        activeArea[2] = StageRenderer.levelWidth;
        activeArea[3] = StageRenderer.cameraY + 320;
        
        Actor actor = null;
        
        // 更新所有角色
        int slot = activeHead;
        while (slot >= 0) {
            nextActorSlot = entityNext[slot];
            actor = actors[slot];
         // Update and collision each have their own try, so one failing actor does not stop the
         // others from updating.
         try {
        actor.update();
         }
         catch(Exception e) {
         e.printStackTrace();
         }
           try {
        // getBounds writes this actor's box into Actor.hitbox. scratchBox and auxBox are compared
        // as they stand, holding whatever was last written to them.
        actor.getBounds(Actor.hitbox, 0);
            // 检查角色与 companionBox 区域的碰撞
            if (Actor.player != null && actor != Actor.companion && Actor.companion != null && 
               (rectsOverlap(companionBox, Actor.hitbox) || 
                rectsOverlap(companionBox, Actor.scratchBox) || 
                rectsOverlap(companionBox, Actor.auxBox)) && 
                actor.type != 0 && actor.type != 9 && actor.type != 8 && 
                actor.type != 1 && actor.type != 7 && actor.type != 4 && 
                actor.type != 5 && actor.type != 30 && actor.type != 29 && 
                actor.type != 33 && actor.type != 35 && actor.type != 37 && 
                actor.type != 39 && actor.type != 41 && actor.type != 43 && 
                actor.type != 10 && actor.type != 11 && actor.type != 12 && 
                actor.type != 13 && actor.type != 15 && actor.type != 14 && 
                actor.type != 44 && actor.type != 47 && actor.ready) {
                

                // A companion of type 15 deals 100 damage per frame of contact; any other
                // companion deals 10. Only ready actors whose type is outside the listed set are
                // hit.
                if (Actor.companion != null) {
                    if (Actor.companion.type == 15) {
                        actor.takeDamage(100);
                    } else {
                        actor.takeDamage(10);
                    }
                }
                
                // 生成命中效果
                if (Actor.companion != null && Actor.companion.type != 15 && 
                    (frameCounter2 % 6 == 0 || actor.removed)) {
                
                    switch(Actor.mode) {
                
                        
                        case 0:
                            Sprite.spawnEffect(actor, 21);
                            break;
                        case 1:
                            Sprite.spawnEffect(actor, 24);
                            break;
                        case 2:
                            Sprite.spawnEffect(actor, GameUtils.randomRange(0, 2) + 22);
                            break;
                    }
                }
            }
         }
         catch(Exception e) {
         e.printStackTrace();
         }
            slot = nextActorSlot;
            
        }
        
        // 移动模型
        Sprite.moveAll();
        
        // 更新地图敌人和物品
        int entityIndex;
        for (entityIndex = 0; entityIndex < entityTotal; entityIndex++) {
            int state = entityState[entityIndex];
            short actorSlot;
            // A negative flag marks an entity that has no actor yet. Bit 2048 records that an
            // actor was allocated, so allocActor runs at most once per entity. Bit 16 forces the
            // spawn even when the entity is outside activeArea.
            if ((actorSlot = entityActor[entityIndex]) < 0) {
                // 进入可视区域(或被标记)时生成角色
                if ((state & 16) != 0 || rectsOverlap(activeArea, getRect(entityIndex, Actor.hitbox))) {
                    if ((state & 2048) == 0) {
                        actor = allocActor(entityIndex, false);
                        entityState[entityIndex] |= 2048;
                    }
                }
            } else if (!rectsOverlap(activeArea, getRect(entityIndex, Actor.hitbox)) && 
                      actor != Actor.player && (state & 32) == 0) {
                // 离开可视区域时重置对应角色
                if ((state & 2048) == 0) {
                    // Actors are freed only for entities without bit 2048. This loop sets that bit
                    // on every spawn it makes, so entities spawned here keep their actors when
                    // they leave the area.
                    if ((actor = freeActor(actorSlot)) != null) {
                        actor.reset();
                    }
                }
            }
            
            entityState[entityIndex] = Actor.clearBit4(16, entityState[entityIndex]);
        }
        
        // 更新场景照相机
        StageRenderer.update(cameraX, 2);
    }
   
    //--------------------------------------------------------------------------
    //  图片加载和资源管理
    //--------------------------------------------------------------------------
    
    /**
     * 释放角色相关的图片资源
     * @param actor 要释放图片的角色
     */
    private static void releaseEntityImages(Actor actor) {
        // 释放50~52号帧图片
        for (int i = 0; i < 3; i++) {
            // Needs tileMaps 50 to 52 to exist. Child and overlay entries from index 1 up are
            // dropped; index 0 of each stays.
            if (frameImages[i + 50] != null) {
                frameImages[i + 50] = null;
            }
            if (tileMaps[i + 50].tileImages != null) {
                tileMaps[i + 50].tileImages = null;
            }
        }
        
        // 释放子角色图片
        if (actor.children != null) {
            for (int i = 1; i < actor.children.length; i++) {
                if (actor.children[i] != null) {
                    actor.children[i] = null;
                }
            }
        }
        
        // 释放覆盖图片
        if (actor.overlays != null) {
            for (int i = 1; i < actor.overlays.length; i++) {
                if (actor.overlays[i] != null) {
                    actor.overlays[i] = null;
                }
            }
        }
    }
    
    /**
     * 绘制世界/场景 - 渲染游戏中的主要游戏元素
     * @param g 图形上下文
     */
    
    private static void renderWorld(Graphics g) {
        int slot;
        
        // 计算相机偏移
        cameraOffset = cameraStartX - cameraX;
        
        // 绘制场景
        StageRenderer.paint(g, cameraX);
        
      
            // In screens 16 and 17, sprites are neither drawn nor removed, because the
            // short-circuit skips ScrollingImage.draw. Elsewhere a sprite is cleared once
            // ScrollingImage.draw returns true.
            for (int i = 0; i < StageRenderer.sprites.length; i++) {
                    if (StageRenderer.sprites[i] != null && screenState != 16 &&
                    screenState != 17 && StageRenderer.sprites[i].draw(GameCanvas.graphics, 
                    -1, -1, 426)) {
                        StageRenderer.sprites[i] = null;
                    }
                }
                
                
          // 绘制玩家影子
         if (Actor.player != null) {
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            // Player pixel coordinates are 8.8 fixed point. For example, posX 25600 gives 100,
            // and the shadow's right edge sits at 100 + cameraX.
            GameCanvas.graphics.drawImage(shadowImage, 
            (Actor.player.posX >> 8) + cameraX - shadowImage.getWidth(), 
            Actor.player.posY >> 8, 0);
        }
        
            // While the player is in subtype 17, enemy shots are cleared every frame and the
            // screen is covered. It is black while frameTick is below the frame count of animation
            // 17; once it reaches that count the position is restored and the screen turns white.
            if (Actor.player != null && Actor.player.subtype == 17) {
                    Sprite.clearEnemyShots();
                    
                    // Lowering frameTick on odd frames holds the animation back every other frame.
                    if (frameCounter2 % 2 != 0) {
                        Actor.player.frameTick--;
                    }
                   // 帧计时低于该动画帧数时黑屏,否则恢复位置并白屏
                   if (Actor.player.frameTick < Actor.player.anim.frameCounts[17]) {
                   GameCanvas.graphics.setColor(0);
                   GameCanvas.graphics.fillRect(0, 0, 240, 320);
                } else {
                    Actor.restorePosition();
                    
                    GameCanvas.graphics.setColor(16777215);
                    GameCanvas.graphics.fillRect(0, 0, 240, 320);
                }
            }

        // 按渲染层排序
        int slot2 = -1;
        // Inserts each active actor with a non-negative renderLayer into a list sorted by
        // ascending layer. A new actor goes before existing ones of equal layer, so active actors
        // A(2), B(1), C(2) give B, C, A. Actors with a negative layer are left out.
        for (slot = activeHead; slot >= 0; slot = entityNext[slot]) {
            int layer;
            if ((layer = actors[slot].renderLayer) >= 0) {
                int n = slot2;
                int n2 = -1;
                while (n >= 0 && actors[n].renderLayer < layer) {
                    n2 = n;
                    n = drawNext[n];
                }
                if (n2 < 0) {
                    slot2 = slot;
                } else {
                    drawNext[n2] = (short)slot;
                }
                drawNext[slot] = (short)n;
            }
        }
        
        // 绘制普通角色
        drawIndex = slot2;
        while (drawIndex >= 0) {
            // First of three drawing passes. It skips renderLayer 6 and the listed types, and it
            // holds back any actor whose age has not reached its delay. Type 4 is not excluded
            // here but is also listed in the third pass.
            if (actors[drawIndex].type != 47 && actors[drawIndex].type != 16 && actors[drawIndex].type != 44 && actors[drawIndex].type != 7 && actors[drawIndex].type != 8 && actors[drawIndex].type != 0 && actors[drawIndex].type != 9 && actors[drawIndex].type != 1 && actors[drawIndex].renderLayer != 6 && actors[drawIndex].age >= actors[drawIndex].delay) {
                actors[drawIndex].render();
            }
            drawIndex = drawNext[drawIndex];
        }
        
        // 绘制玩家HUD
        if (Actor.player != null && screenState == 12) {
            // When screenState is 12, each overlay from index 1 up whose trail is not done is drawn as an
            // arrow. trailPoints are 1/64-pixel values, so 6400 >> 6 gives pixel 100. The array needs
            // at least 12 entries (six points).
            for (int i = 1; i < Actor.player.overlays.length; i++) {
                if (Actor.player.overlays[i] != null) {
                    if (!Actor.player.overlays[i].trailDone) {
                       
                        Graphics g2 = GameCanvas.graphics;
                        AnimationPlayer arrow = Actor.player.overlays[i];
                        g2.setClip(0, 0, 240, 320);
                        
                        // 绘制HUD线
                        for (int j = 1; j < 4; j++) {
                            g2.setColor(0);
                            g2.drawLine((arrow.trailPoints[j << 1] >> 6) + 1, arrow.trailPoints[(j << 1) + 1] >> 6,
                                       (arrow.trailPoints[(j << 1) + 2] >> 6) + 1, arrow.trailPoints[(j << 1) + 3] >> 6);
                            g2.drawLine((arrow.trailPoints[j << 1] >> 6) - 1, arrow.trailPoints[(j << 1) + 1] >> 6,
                                       (arrow.trailPoints[(j << 1) + 2] >> 6) - 1, arrow.trailPoints[(j << 1) + 3] >> 6);
                            g2.drawLine((arrow.trailPoints[j << 1] >> 6) + 2, (arrow.trailPoints[(j << 1) + 1] >> 6) + 1,
                                       arrow.trailPoints[(j << 1) + 2] >> 6, (arrow.trailPoints[(j << 1) + 3] >> 6) + 2);
                            g2.drawLine((arrow.trailPoints[j << 1] >> 6) - 2, (arrow.trailPoints[(j << 1) + 1] >> 6) - 1,
                                       arrow.trailPoints[(j << 1) + 2] >> 6, (arrow.trailPoints[(j << 1) + 3] >> 6) - 2);
                            g2.drawLine((arrow.trailPoints[j << 1] >> 6) + 1, (arrow.trailPoints[(j << 1) + 1] >> 6) + 1,
                                       (arrow.trailPoints[(j << 1) + 2] >> 6) + 1, (arrow.trailPoints[(j << 1) + 3] >> 6) + 1);
                            g2.drawLine((arrow.trailPoints[j << 1] >> 6) - 1, (arrow.trailPoints[(j << 1) + 1] >> 6) - 1,
                                       (arrow.trailPoints[(j << 1) + 2] >> 6) + 1, (arrow.trailPoints[(j << 1) + 3] >> 6) - 1);
                        }
                        
                        // 绘制箭头形状
                        g2.setColor(0);
                        // 左箭头
                        g2.fillTriangle(arrow.trailPoints[0] >> 6, arrow.trailPoints[1] >> 6, 
                                     (arrow.trailPoints[2] >> 6) + 1, arrow.trailPoints[3] >> 6, 
                                     (arrow.trailPoints[2] >> 6) - 1, arrow.trailPoints[3] >> 6);
                        // 右箭头
                        g2.fillTriangle(arrow.trailPoints[8] >> 6, arrow.trailPoints[9] >> 6, 
                                     (arrow.trailPoints[10] >> 6) + 1, arrow.trailPoints[11] >> 6, 
                                     (arrow.trailPoints[10] >> 6) - 1, arrow.trailPoints[11] >> 6);
                        
                        // 绘制箭头轮廓
                        for (int j = 0; j < 5; j++) {
                            g2.setColor(16777215);
                            g2.drawLine(arrow.trailPoints[j << 1] >> 6, arrow.trailPoints[(j << 1) + 1] >> 6,
                                       arrow.trailPoints[(j << 1) + 2] >> 6, arrow.trailPoints[(j << 1) + 3] >> 6);
                        }
                    }
                }
            }
        }
        
        

        // 绘制道具
       int layerHead = -1;

       // The same layer list is built again before each pass, so renderLayer changes made by an
       // earlier pass's render calls affect the order.
       for (int activeSlot = activeHead; activeSlot >= 0; activeSlot = entityNext[activeSlot]) {
     int actorLayer;
         if ((actorLayer = actors[activeSlot].renderLayer) >= 0) {
            int n4 = layerHead;
            int n5 = -1;
            while (n4 >= 0 && actors[n4].renderLayer < actorLayer) {
               n5 = n4;
               n4 = drawNext[n4];
            }
            if (n5 < 0) {
               layerHead = activeSlot;
            }
            else {
               drawNext[n5] = (short)activeSlot;
            }
         drawNext[activeSlot] = (short)n4;
         }
      }

      drawIndex = layerHead;
      while (drawIndex >= 0) {
          if (actors[drawIndex].renderLayer == 6) {
            if (actors[drawIndex].anim != null && actors[drawIndex].age >= actors[drawIndex].delay) {
                if (actors[drawIndex] != null) {
                    actors[drawIndex].render();
                }
            }
        }
        drawIndex = drawNext[drawIndex];
        }
        
        
        // Sprites are drawn between the layer-6 pass and the final pass.
        Sprite.renderAll();
        
            int list = -1;
    for (int i = activeHead; i >= 0; i = entityNext[i]) {
        int livex;
        if ((livex = actors[i].renderLayer) >= 0) {
            int n6 = list;
            int n7 = -1;
            while (n6 >= 0 && actors[n6].renderLayer < livex) {
                n7 = n6;
                n6 = drawNext[n6];
            }
            if (n7 < 0) {
                list = i;
            }
            else {
                drawNext[n7] = (short)i;
            }
            drawNext[i] = (short)n6;
        }
    }
    
          drawIndex = list;
        while (drawIndex >= 0) {
            // The final pass draws only the listed types, after the sprites.
            if (actors[drawIndex].type == 7 || actors[drawIndex].type == 4 || actors[drawIndex].type == 8 || actors[drawIndex].type == 0 || actors[drawIndex].type == 9 || actors[drawIndex].type == 1 || actors[drawIndex].type == 47) {
                if (actors[drawIndex].age >= actors[drawIndex].delay) {
                    if (actors[drawIndex] != null) {
                        actors[drawIndex].render();
                    }
                }
            }
            drawIndex = drawNext[drawIndex];
        }
        
                // Boss闪烁效果
            if ((Actor.screenClearActive && !dialogueActive) || (Actor.companion != null && Actor.companion.subtype == 1)) {
                if (Actor.screenClearActive && !dialogueActive) {
                    Sprite.clearEnemyShots();
                }
                
                // The blink ends after blinkDuration (40) counted frames. Reaching that count also
                // clears screenClearActive.
                if (++blinkTimer == blinkDuration) {
                    blinkTimer = 0;
                    Actor.screenClearActive = false;
                }
            }


              
                    // 处理震动效果
                    if (shaking) {
                        // The +5 and -5 shifts alternate, so any two frames in a row cancel out.
                        if (frameCounter2 % 2 == 0) {
                            cameraX += 5;
                        } else {
                            cameraX -= 5;
                        }
                    }
                    
                    // 更新计时器
                    if (shaking && ++shakeTimer == shakeDuration) {
                        shakeTimer = 0;
                        shaking = false;
                    }
    }

     
        /**
         * previousScene is set to the outgoing screenState before screenState changes. Every check
         * on previousScene below therefore means "the screen we came from".
         */
        public static void setScene(int scene) {
                    bunCount = 3;
                    levelScore = 0;
                    previousScene = screenState;
                    screenState = scene;
                    cameraOffset = 0;

                    // Only entering scene 16 keeps Actor.tick and hovering. Every other switch,
                    // including resuming from pause, resets them.
                    if (screenState != 16) {
                        Actor.tick = 0;
                        Actor.hovering = false;
                    }
                    
                    tickCount = 0;
                    DebugLog.playerShotsOn = true;
                    Actor.orbitAngle = 0;
                    DebugLog.playerControlOn = true;
                    
                    // Leaving the awakening scene clears the found-item flag, so the results
                    // screen will not send the player back to it.
                    if (previousScene == 36) {
                        levelItemFound = false;
                    }

                        // 更新屏幕可见元素
                        ScreenHelper.updateVisibility();

                                            // Entering the quit confirmation clears audioReady and
                                            // lifts the specials restriction.
                                            if (scene == 17) {
                                            audioReady = false;
                                            DebugLog.specialsUnrestricted = true;
                                        }


                    // Every scene change restarts loading progress, so scenes 6, 11 and 38 begin
                    // at step 0.
                    progress = 0;

          
                    // Entering the shop or leaving send-status puts the cursor on 3, the first
                    // shop row. Leaving the shop keeps the cursor, and every other switch resets
                    // it to 0.
                    if (previousScene != 23 && screenState != 22) {
                        if (previousScene != 22) {
                            menuCursor = 0;
                        }
                    } else {
                        menuCursor = 3;
                    }
                    
                    if (scene == 4) {
                        dragonCursor = 0;
                    }
                    clipInit = true;
                    comboActive = false;
                    
                    // dialogueActive survives switches that involve screen 16 or come from screen 12.
                    if (scene != 16 && previousScene != 16 && previousScene != 12) {
                         dialogueActive = false;
                    }
                    
                    // A new loading hint is picked on every switch.
                    hintIndex = GameUtils.randomRange(0, 4);
                    scrollTextY = 280;

                    if (scene == 6 || scene == 11) {
                        bossDefeated = false;
                    }
                    
                    // The first time the main menu is entered, it starts RequestThread 0 and sets
                    // nextAction to 1; later entries do not.
                    if (scene == 3) {
                        if (nextAction == 0) {
                            (loader = new RequestThread(0)).start();
                            nextAction = 1;
                        }
                        frameCounter2 = 0;
                    }
                  
                    // 清除这些媒体元素的内存
                    for (int i = 0; i < cachedImages.length; i++) {
                        if (cachedImages[i] != null) {
                            cachedImages[i] = null;
                        }
                    }
                    
                    // The splash image is dropped on every switch; drawSplashLogo reloads it when
                    // needed.
                    splashImage = null;
                    

                    // Redirects recurse through setScene. The inner call sets previousScene to the
                    // scene just entered, so after entering 11 at stageIndex 9, screen 20 sees 11
                    // as its previous screen.
                    if (scene == 11 && stageIndex == 9) {
                        thirdDragonUnlocked = true;
                        setScene(20);
                    } else if (previousScene == 12 && stageIndex == 9) {
                        setScene(6);
                    }
                    
                      // Entering scene 32 starts the scroll effect with flags 2.
                      if (scene == 32)
        {
            ScrollEffect.effectFlags = 2;
            ScrollEffect.start(true, -1, 5, false, 20);
        }
    } 
     
 
   
    //--------------------------------------------------------------------------
    //  粒子效果系统
    //--------------------------------------------------------------------------
    
    /**
     * 初始化随机粒子(参数未使用)
     */
    private static void initParticles( int areaX, int areaY, int areaWidth, int areaHeight) {
        // 初始化粒子数组
        particles = new short[30][6];
        
        // 初始化每个粒子的属性
        for (int j = 0; j < particles.length; j++) {
            // Each particle gets an x between 0 and 240, a y of 0, and four more random values.
            particles[j][0] = (short) GameUtils.randomRange(0, 240);
            particles[j][1] = (short) GameUtils.randomRange(0, 0);
            particles[j][2] = (short) GameUtils.randomInt(100);
            particles[j][3] = (short) GameUtils.randomRange(5, 15);
            particles[j][4] = (short) GameUtils.randomInt(2);
            particles[j][5] = (short) GameUtils.randomRange(10, 30);
        }
        
    }
   
    //--------------------------------------------------------------------------
    //  屏幕渲染系统
    //--------------------------------------------------------------------------
    
    /**
     * 重置帧计数器
     */
    private static void resetTimer() {
        frameCounter2 = 0;
    }
    
    /**
     * 重置帧计数器
     */
    static void resetAnimTimer() {
        frameCounter2 = 0;
    }
    
    /**
     * 绘制面板
     * @param imageIndex 背景图块索引
     * @param panelFrame 面板帧
     * @param panelX 面板 x 坐标
     * @param panelY 未使用
     * @param drawBackground 未使用
     * @param dimEnabled 未使用
     * @param alpha 未使用
     */
    private static void drawPanel(int imageIndex, int panelFrame, int panelX,
            int panelY, boolean drawBackground, boolean dimEnabled, int alpha) {
        
                // Only imageIndex, panelFrame and panelX are used; the panel is drawn at y 245.
                tileMaps[imageIndex].draw(0, panelFrame, panelX, 245, false, false);
 
    }
    
    /**
     * 等待转场过渡
     * @param cueId 对话编号
     * @param nextState 下一个状态
     * @return true表示仍在过渡,false表示已切换到下一个状态
     */
    private static boolean waitForTransition(int cueId, int nextState) {
        // moneyOk marks a transition in progress, so startDialogue runs only once per transition.
        if (dialogueLine == -1 && dialogueEnd == -1 && !moneyOk) {
            Actor.startDialogue(cueId);
            
            menuOpened = false;
            
            moneyOk = true;
        }
        
        // The wait ends once transitionTimer is no longer positive or moneyOk is false. If
        // dialogueLine or dialogueEnd is not -1 on the first call, it switches at once. Timer and rate
        // are both reset to 1 after each switch.
        if ((transitionTimer += transitionStepRate) > 0 && moneyOk) {
            // After endDialogue sets the timer to 20 and the rate to -1, the timer goes 19, 18,
            // ..., and the 20th call reaches 0 and switches scenes.
            return true;
        } else {
            moneyOk = false;
            transitionTimer = 1;
            transitionStepRate = 1;
            setScene(nextState);
            return false;
        }
    }
    
    /**
     * 显示标志屏幕
     * @return true表示显示完毕
     */
    private static boolean showLogoScreen() {
        // The first frame only requests the first logo and leaves the screen black; after that the
        // logo is centred. Frame 30 reloads the same logo and frame 60 swaps in the second one.
        // From frame 91 the method returns true, and an IOException also returns true and ends the
        // logo screen early.
        try {
            graphics.setColor(fillColor);
            graphics.fillRect(0, 0, 240, 320);
            
            if (logoImages[0] != null && graphics != null) {
                drawSceneBackground(screenState);
                graphics.drawImage(logoImages[0], 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            } else {
                fillColor = 0;
                logoImages[0] = Image.createImage("/QQLogo.png");
            }
            
            if (frameCounter2 == 30) {
                logoImages[0] = null;
                logoImages[0] = Image.createImage("/QQLogo.png");
                return false;
            } else if (frameCounter2 == 60) {
                fillColor = 0;
                logoImages[0] = null;
                logoImages[0] = Image.createImage("/logo.png");
                return false;
            } else if (frameCounter2 <= 90) {
                return false;
            }
        } catch (IOException e) {
            DebugLog.logException(e);
        }
        
        return true;
    }
    
    /**
     * 绘制暂停菜单
     */
    private static void drawLightningFlash() {
        // Draws the backdrop, the cover art and a dark overlay, then the lightning image centred
        // at (120, 155).
        if (coverActor != null) {
            drawBackdrop();
            coverActor.children[3].render();
            GameUtils.fillAlphaRect(graphics, 0, 0, 240, 320, -1728053248);
            graphics.drawImage(lightningImages[0], 120, 155, Graphics.VCENTER | Graphics.HCENTER);
        }
    }
    
    /**
     * 绘制变暗覆盖层
     */
    private static void drawDimOverlay() {
        if (coverActor != null) {
            coverActor.children[3].render();
        }
        GameUtils.fillAlphaRect(graphics, 0, 0, 240, 320, -1728053248);
    }
    
    /**
     * 绘制菜单精灵
     */
    private static void drawCoverSprite() {
        if (coverActor != null) {
            coverActor.children[3].render();
        }
    }
    
    /**
     * 填充白屏 - 绘制全屏白色背景
     */
    private static void fillWhiteScreen() {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 240, 320);
    }
    
    /**
     * 绘制标志
     */
    private static void drawSplashLogo() {
        
        // Reloads lazily, because setScene drops splashImage on every scene change.
        if (splashImage != null) {
            graphics.drawImage(splashImage, 120, 230, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            try {
                splashImage = Image.createImage("/splashlogo.png");
                graphics.drawImage(splashImage, 120, 230, Graphics.VCENTER | Graphics.HCENTER);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 绘制介绍动画
     */
    private static void drawIntroAnimation() {
        // Updates the cover actor, draws the backdrop and the cover's intro child, then the splash
        // logo. frameTick is lowered every frame and raised back on every third, so these lines
        // take two ticks off per three frames.
        if (coverActor != null) {
            coverActor.update();
            drawBackdrop();
            coverActor.children[0].render();
            coverActor.children[0].frameTick--;
            
            if (frameCounter2 % 3 == 0) {
                coverActor.children[0].frameTick++;
            }
            
            drawSplashLogo();
        }
    }
    
    /**
     * 绘制背景
     */
    private static void drawBackdrop() {
        // Draws one quarter image four times around the screen centre (120, 160), using the lcdui
        // Sprite transforms 0, 2 (mirror), 3 (rotate 180) and 1 (mirror and rotate 180) to fill
        // the top-left, top-right, bottom-right and bottom-left quadrants.
        graphics.drawImage(backgroundImage2, 120, 160, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawRegion(backgroundImage2, 0, 0, backgroundImage2.getWidth(), backgroundImage2.getHeight(), 2, 120, 160, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawRegion(backgroundImage2, 0, 0, backgroundImage2.getWidth(), backgroundImage2.getHeight(), 3, 120, 160, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(backgroundImage2, 0, 0, backgroundImage2.getWidth(), backgroundImage2.getHeight(), 1, 120, 160, Graphics.TOP | Graphics.RIGHT);
    }
    
    /**
     * 绘制场景背景
     * @param scene 场景类型
     */
    private static void drawSceneBackground(int scene) {
        // Draws the background for each scene; scenes without a case draw none. When graphics is
        // set, the clip is reset to the full screen afterwards.
        if (graphics == null) {
            return;
        }
        
        switch (scene) {
            case 2:
            case 3:
                drawBackdrop();
                break;
                
            case 4:
            case 13:
            case 26:
            case 270:
                drawBackdrop();
                
                if ((logoOffsetA += 2) > 130) {
                    logoOffsetA = 103;
                }
                
                if ((logoOffsetB -= 2) < 120) {
                    logoOffsetB = 133;
                }
                break;
                
            case 5:
                if (worldMapImage != null) {
                    graphics.drawImage(worldMapImage, 0, 0, 0);
                }
                break;
                
            case 6:
            case 11:
            case 38:
                if (coverActor != null) {
                    coverActor.update();
                    drawBackdrop();
                    drawCoverSprite();
                }
                break;
                
            case 15:
            case 37:
                drawBackdrop();
                break;
                
            case 16:
            case 17:
            case 22:
            case 28:
            case 29:
            case 30:
            case 31:
                drawBackdrop();
                break;
        }
        
        graphics.setClip(0, 0, 240, 320);
    }
      private void drawTextPage(Graphics g, String[] lines, int textColor, int screenWidth, int screenHeight) {
        g.setFont(largeFont);
        
        // The page height leaves 125 pixels for header and footer; with a height of 320 and a
        // 15-pixel font, 13 lines fit.
        linesPerPage = (screenHeight - 125) / getFontHeight(g);
        // lastPageIndex is the zero-based index of the last page. 18 lines at 9 per page give 1, so
        // the label reads "1/2". lines must not be empty, or lines[0] below is out of range.
        lastPageIndex = lines.length / linesPerPage;
        
        if (lines.length % linesPerPage == 0) {
            --lastPageIndex;
        }
        
        firstLine = pageIndex * linesPerPage;
        lastLine = pageIndex * linesPerPage + linesPerPage;
        
        g.setFont(g.getFont());
        g.setClip(0, 0, 240, screenHeight - 25);
        g.setColor(textColor);

        for (int i = firstLine; i < lastLine; i++) {
            if (lastLine > lines.length) {
                lastLine = lines.length;
            }
            
            int x = (240 - measureText(lines[i])) >> 1;
            // Centres the page block vertically within screenHeight + 25 and steps each line down
            // by the font height.
            int y = (screenHeight + 25 - getFontHeight(g) * ((lines.length > linesPerPage) ? linesPerPage : lines.length) >> 1) 
                    + i % linesPerPage * getFontHeight(g);
                    
            ScreenHelper.drawText(g, lines[i], x, y, 0, (short)-8449, textColor);
        }

        g.setClip(0, 0, 240, screenHeight);
        // The label reads "←page/pages→" with one-based numbers.
        pageLabel = new StringBuffer().append("←").append(pageIndex + 1).append("/").append("").append(lastPageIndex + 1).append("→").toString();
        g.drawString(pageLabel, (240 - g.getFont().stringWidth(pageLabel)) / 2, 
                    screenHeight - 22 - getFontHeight(g), 0);
        g.setColor(16777215);
    }
    
    /**
     * 包装文本 - 将文本按行宽包装
     * @param text 要包装的文本
     * @param maxWidth 最大宽度
     * @return 包装后的行数组
     */
    private static String[] wrapText(String text, int maxWidth) {
        // Splits the text into lines at '|', or whenever the running width reaches maxWidth.
        // getCharWidth gives every character the same width, so the limit is a character count.
        // The character that reaches the limit starts the next line without counting toward its
        // width: "abc" at 12 pixels per character with maxWidth 24 gives "a" and "bc".
        int currentWidth = 0;
        int lastBreak = 0;
        int breakPos = 0;
        int lineCounter = 0;
        // Sized for one line per character, the most the loop can produce; empty text gives an
        // empty array.
        String[] wrappedLines = new String[text.length()];
        
        // 遍历文本,按字符宽度换行
        for (int i = 0; i < text.length(); i++) {
            currentWidth += getCharWidth(text.charAt(i));
            
            if (currentWidth >= maxWidth || text.charAt(i) == '|') {
                breakPos = i;
                wrappedLines[lineCounter] = new String(text.substring(lastBreak, breakPos));
                lastBreak = i;
                
                if (text.charAt(i) == '|') {
                    lastBreak++;
                }
                
                currentWidth = 0;
                lineCounter++;
            }
        }
        
        // 处理最后一行
        if (breakPos < text.length()) {
            if (text.charAt(breakPos) == '|') {
                ++breakPos;
            }
            
            wrappedLines[lineCounter] = new String(text.substring(breakPos, text.length()));
            lineCounter++;
        }
        
        // 重新构建数组以去除空条目
        String[] result = new String[lineCounter];
        for (int i = 0; i < lineCounter; i++) {
            result[i] = wrappedLines[i];
        }
        
        return result;
    }
    
    
       
       private void handleTextPageInput() {


        drawMenuLayer(8);    // 绘制菜单层
        drawMenu(6);      
        
           
        graphics.setColor(14614272);
            
            // Wraps the help text, texts[23], at twelve wide characters per line.
            drawTextPage(graphics, wrapText(texts[23], getCharWidth('宽') * 12), 57087, 240, 320);
            
              // Page keys are checked after drawing, so a page change shows on the next frame.
              // pageIndex stays between 0 and lastPageIndex.
              if (isJustPressed(8)) {
                // 下一页
                if (pageIndex < lastPageIndex) {
                    ++pageIndex;
                    
                }
            } else if (isJustPressed(4)) {
                // 上一页
                if (pageIndex > 0) {
                    --pageIndex;
                  
                }
           
            } else if (isJustPressed(131072)) {
                setScene(previousScene);
                pageIndex = 0;
            }

       }
  private static int cameraX2;


/**
 * Two-option screen. It draws a portrait and texts[40], then both options through drawTextPage,
 * highlighting the one at cardCount. Confirm on option 0 starts purchase 0 in send-status; option
 * 1, or Back, goes to dragon selection with stageIndex 1.
 */
private void drawMainMenu() {
    graphics.drawImage(npcImages[0], 0, 202, Graphics.BOTTOM | Graphics.LEFT);
    drawer.draw(0, 10, 120, 198, false, true);
    drawer.draw(0, 111, 110, 82, false, true);
    switch (screenState) {
        case 37:
            GameUtils.drawWrappedText(graphics, texts[40], 0, new int[]{0, 125, 42, 75, 320}, 17);
            break;
        case 39:
            GameUtils.drawWrappedText(graphics, texts[40], 0, new int[]{0, 125, 42, 75, 320}, 17);
            break;
    }
    for (int index = 0; index < 2; index++) {
        // drawTextPage receives screenHeight 440 and 510 here, which places the two options at
        // different heights.
        drawTextPage(graphics, wrapText(texts[index + 40], 170), index == cardCount ? 16740096 : 14614272, 240, 320 + index * 70 + 120);
    }
    drawer.draw(0, 28, 0 + (frameCounter2 % 3 == 0 ? 20 : 21), 230 + cardCount * 30, false, false);
    // Up and down both add one, and the wrap below turns 2 into 0, so either key toggles between
    // the two options.
    if (isJustPressed(1)) {
        cardCount++;
        playSound(0);
    } else if (isJustPressed(2)) {
        cardCount++;
        playSound(0);
    }
    if (cardCount > 1) {
        cardCount = 0;
    }
    if (cardCount < 0) {
        cardCount = 0;
    }
    if (isJustPressed(1114112)) {
        if (cardCount == 0) {
            SendStatusScreen.getInstance().tryPurchase((byte) 0);
            setScene(23);
        } else {
            playSound(1);
            stageIndex = 1;
            setScene(4);
        }
        cardCount = 0;
        return;
    }
    if (isJustPressed(131072)) {
        playSound(1);
        stageIndex = 1;
        setScene(4);
    }
}

    private static void updateOptionsMenu() {
    drawBorderSprites();
    drawMenuLayer(7);
    drawMenu(7);
    if (isJustPressed(1)) {
        menuCursor--;
        playSound(0);
    } else if (isJustPressed(2)) {
        menuCursor++;
        playSound(0);
    }
    if (menuCursor < 0) {
        menuCursor = 1;
    } else if (menuCursor > 1) {
        menuCursor = 0;
    }
    // 1114124 adds the left (4) and right (8) bits to the confirm bits, so those keys also toggle
    // the selected setting.
    if (isJustPressed(1114124)) {
        playSound(1);
        if (menuCursor == 0) {
            soundOn = !soundOn;
        } else if (menuCursor == 1) {
            // Switching music on restarts currentMusic; switching it off closes the player.
            if (musicOn = !musicOn) {
                playStageMusic(currentMusic);
            } else {
                GameUtils.closePlayer(bgmPlayer);
            }
        }
    } else if (isJustPressed(131072)) {
        playSound(1);
        // Back returns to the scene number held in previousScene.
        setScene(previousScene);
    }
}

    /**
     * Left and right move a cursor that wraps between 0 and 1. Back returns to the main menu.
     */
    private static void updateHighScoresMenu() {
    drawBorderSprites();
    drawMenuLayer(12);
    drawMenu(12);
    if (isJustPressed(4)) {
        playSound(1);
        menuCursor--;
    } else if (isJustPressed(8)) {
        playSound(1);
        menuCursor++;
    }
    if (isJustPressed(131072)) {
        playSound(1);
        setScene(3);
    }
    if (menuCursor < 0) {
        menuCursor = 1;
    } else if (menuCursor > 1) {
        menuCursor = 0;
    }
}

    private static void drawAwakenScreen() {
    if (!dialogueActive && secondDragonAwake) {
        if (coverActor != null) {
            coverActor.update();
            // 43520 equals 170 << 8.
            coverActor.children[0].posY = 43520;
            coverActor.children[0].render();
            coverActor.children[0].frameTick--;
            if (frameCounter2 % 3 == 0) {
                coverActor.children[0].frameTick++;
            }
        }
    } else {
        if (coverActor != null) {
            coverActor.update();
        }
        drawCoverSprite();
    }
    if (awakenFlash) {
        if (frameCounter2 < 1 * frameDelay) {
            graphics.drawImage(lightningImages[1], 120, 55, Graphics.VCENTER | Graphics.HCENTER);
        } else if (frameCounter2 < 2 * frameDelay) {
            drawLightningFlash();
        } else if (frameCounter2 < 3 * frameDelay) {
            fillWhiteScreen();
        } else if (frameCounter2 < 4 * frameDelay) {
            drawBackdrop();
            drawCoverSprite();
        } else if (frameCounter2 < 5 * frameDelay) {
            drawLightningFlash();
        } else if (frameCounter2 < 6 * frameDelay) {
            fillWhiteScreen();
        } else if (frameCounter2 < 7 * frameDelay) {
            drawBackdrop();
            drawCoverSprite();
        } else {
            awakenFlash = false;
            frameCounter2 = 0;
            noticeShown = true;
        }
    } else if (noticeShown) {
        // The banner is hidden on every sixth frame, giving a blink. After 36 frames it stops. If
        // all five level items are set, score is under 60000 and secondDragonAwake is off, scene 45 opens.
        if (frameCounter2 % 6 != 0) {
            if (secondDragonAwake) {
                graphics.drawImage(effectImages[7], (240 - effectImages[7].getWidth()) / 2, 75, 0);
            } else {
                graphics.drawImage(effectImages[6], (240 - effectImages[6].getWidth()) / 2, 75, 0);
            }
        }
        if (frameCounter2 > 35) {
            noticeShown = false;
            if (score < 60000 && levelItems[0] && levelItems[1] && levelItems[2] && levelItems[3] && levelItems[4] && !secondDragonAwake) {
                DebugLog.returnScene = 36;
                setScene(45);
            }
        }
    }
    // Base positions of the five item slots, then the position of each slot's icon.
    int[] xs = {38, 73, 121, 168, 201};
    int[] ys = {175, 225, 245, 225, 175};
    int[] xsAlt = {39, 73, 120, 166, 199};
    int[] ysAlt = {169, 219, 239, 220, 164};
    // Bob the selected icon up and down every third frame.
    if (frameCounter2 % 3 == 0) {
        if ((iconBob = -iconBob) > 0) {
            iconBob -= animSpeed;
        }
        if (iconBob < 0) {
            iconBob += animSpeed;
        }
    }
    for (int index = 0; index < 5; index++) {
        // Each slot first gets the empty frame from frameData[12].
        itemSprites.draw(0, itemSprites.frameData[12][0], xs[index], ys[index], false, false);
        // Unlocked icons show frame 13+i only on screen 36, and the one matching DebugLog.levelItemIndex
        // bobs. All other icons use frame 19+i.
        if (levelItems[index] && screenState == 36) {
            int frame = itemSprites.frameData[index + 13][0];
            if (DebugLog.levelItemIndex == index) {
                itemSprites.draw(0, frame, xsAlt[index], ysAlt[index] + iconBob, false, false);
            } else {
                itemSprites.draw(0, frame, xsAlt[index], ysAlt[index], false, false);
            }
        } else {
            int frame = itemSprites.frameData[index + 19][0];
            itemSprites.draw(0, frame, xsAlt[index], ysAlt[index], false, false);
        }
    }
    drawBorderSprites();
    // Shows the current score against the 60000 the awakening costs.
    int base = itemSprites.frameData[0][0];
    itemSprites.draw(0, base, 25, 267, false, false);
    itemSprites.draw(0, base + 1, 30, 270, false, false);
    drawWrappedText(0, new StringBuffer().append("").append(score).toString(), 0, 50, 265, 4, 240, 1);
    drawWrappedText(0, "60000", 0, 155, 265, 4, 240, 1);
    drawer.draw(0, 44, 125, 265, false, false);
    // When a level item has just been found, its name, texts[52 + levelItemIndex], is centred near
    // the bottom.
    if (levelItemFound) {
        drawer.draw(0, 117, 120, 303, false, true);
        int half = measureText(texts[52 + DebugLog.levelItemIndex]) / 2;
        wrapText(texts[52 + DebugLog.levelItemIndex], graphics, 0, 1024, 120 - half, 293, 210, 300, 2);
    }
}

    private static void restartBarReveal() {
    // Puts both edges back at the band's centre so the reveal plays again; for the stage map band
    // from 25 to 215, that is x 120.
    revealLeft = revealRight = barX + barWidth / 2;
}

private void advanceLevel() {
    frameCounter2 = 0;
    // The level just left is always marked: 8 marks itself and wraps to 0, any other level
    // increments and marks the previous one. stageCleared needs at least 9 entries.
    if (stageIndex == 8) {
        DebugLog.stageCleared[stageIndex] = true;
        stageIndex = 0;
    } else {
        stageIndex++;
        menuCursor++;
    }
    if (stageIndex > 0) {
        DebugLog.stageCleared[stageIndex - 1] = true;
    }
    playSound(1);
    onLevelStart();
    GameUtils.closePlayer(bgmPlayer);
}

private static void onLevelStart() {
}

    private static void updateShopMenu() {
    drawBorderSprites();
    drawMenuLayer(17);
    drawMenu(17);
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(14614272);
    // The highlight row shows the description of the selected item.
    drawHighlight(22, 120, 208);
    if (isJustPressed(1)) {
        menuCursor--;
        playSound(0);
    } else if (isJustPressed(2)) {
        menuCursor++;
        playSound(0);
    } else if (isJustPressed(1114112)) {
        // Shop rows 3 to 5. Row 3 hands off to send-status with purchase 3. Row 4 (20000) shows a
        // notice if energyRate is already 3, goes to the scene 48 confirmation if affordable with
        // no bonus pending, and otherwise to the buy prompt. Row 5 (10000) asks for confirmation
        // first; with bonusTaken already set it buys at once, saves and shows scene 46.
        switch (menuCursor) {
            case 3: {
                SendStatusScreen.getInstance().tryPurchase((byte) menuCursor);
                DebugLog.returnScene = 22;
                setScene(23);
                break;
            }
            case 4: {
                if (Actor.energyRate >= 3) {
                    setScene(47);
                } else if (score >= 20000) {
                    if (!bonusTaken) {
                        bonusTaken = true;
                        bonusLevel = 1;
                        setScene(48);
                        return;
                    }
                } else {
                    DebugLog.returnScene = 22;
                    setScene(45);
                }
                break;
            }
            case 5: {
                if (score >= 10000) {
                    if (!bonusTaken) {
                        bonusTaken = true;
                        bonusLevel = 2;
                        setScene(48);
                        return;
                    }
                    score -= 10000;
                    Actor.missiles += 2;
                    Actor.weaponLevel = Actor.maxWeaponLevel;
                    SendStatusScreen.clampVip();
                    saveInBackground();
                    setScene(46);
                } else {
                    DebugLog.returnScene = 22;
                    setScene(45);
                }
                break;
            }
        }
    } else if (isJustPressed(131072)) {
        // Back resumes play while the player is alive, and otherwise offers the continue in scene
        // 34.
        if (Actor.player.health > 0) {
            setScene(12);
        } else {
            setScene(34);
        }
    }
    // Keeps the cursor on rows 3 to 5, wrapping at both ends.
    if (menuCursor < 3) {
        menuCursor = 5;
    } else if (menuCursor > 5) {
        menuCursor = 3;
    }
}

    private static void updateExitMenu() {
    drawBorderSprites();
    drawMenuLayer(9);
    drawMenu(9);
    // Confirm saves first once the first loader thread has run, and sets nextAction to -1 if that
    // save reports success. It then asks run() to quit.
    if (isJustPressed(1114112)) {
        if (nextAction == 1 && saveInBackground()) {
            nextAction = -1;
        }
        playSound(1);
        quitRequested = true;
    } else if (isJustPressed(131072)) {
        playSound(1);
        setScene(3);
    }
}

    private static void drawHud() {
    if (Actor.player == null) {
        return;
    }
    if (invulnerable) {
        frameCounter++;
        Actor.player.flashing = true;
        // Restores invulnerableFrames to 30 when it was 150, so a longer flash lasts only once. Player flashing
        // is forced on every frame until then.
        if (frameCounter == invulnerableFrames) {
            if (invulnerableFrames == 150) {
                invulnerableFrames = 30;
            }
            invulnerable = false;
            frameCounter = 0;
        }
    }
    // Each popup rises 5 pixels per frame and is cleared once its offset passes -50, after 11
    // frames.
    for (int index = 0; index < scorePopupValues.length; index++) {
        if (scorePopupValues[index] != 0) {
            drawWrappedText(0, new StringBuffer().append("+").append(scorePopupValues[index]).toString(), 0, scorePopupPos[index << 1] - 10, scorePopupPos[(index << 1) + 1] - 10 + scorePopupRise[index], 1, 240, 0);
            scorePopupRise[index] -= 5;
            if (scorePopupRise[index] < -50) {
                scorePopupValues[index] = 0;
                scorePopupRise[index] = 0;
            }
        }
    }
    for (int index = 0; index < pickupPopupFrames.length; index++) {
        if (pickupPopupFrames[index] != 0) {
            // Same pair layout in pickupPopupPos. The sprite frame alternates between pickupPopupFrames[i] and
            // the next frame, and it is cleared after passing -70, after 15 frames.
            drawer.draw(0, pickupPopupFrames[index] + frameCounter2 % 2, pickupPopupPos[index << 1] - 30, pickupPopupPos[(index << 1) + 1] + pickupPopupRise[index] - 20, false, false);
            pickupPopupRise[index] -= 5;
            if (pickupPopupRise[index] < -70) {
                pickupPopupFrames[index] = 0;
                pickupPopupRise[index] = 0;
            }
        }
    }
    // Pad the counter with leading zeros.
    StringBuffer buffer = new StringBuffer("");
    // Appends one zero for every place from 10^7 down to 10 that counter does not reach. For
    // example, counter 345 gives five zeros (10^7 to 10^3), and bonusScore is appended after them.
    for (int place = 7; place > 0; place--) {
        double divisor = 10.0;
        for (int index = 1; index < place; index++) {
            divisor *= 10.0;
        }
        if ((int) (counter / divisor) == 0) {
            buffer.append("0");
        }
    }
    // lastCounter still holds last frame's counter here; it is only updated after the combo block. A
    // change draws the text one pixel lower with a different final argument.
    if (counter == lastCounter) {
        drawWrappedText(0, new StringBuffer().append(buffer.toString()).append(bonusScore).toString(), 0, 143, 23, 4, 240, 0);
    } else {
        drawWrappedText(0, new StringBuffer().append(buffer.toString()).append(bonusScore).toString(), 0, 143, 24, 4, 240, 2);
    }
    // Digit sprites spawn only while comboShowFrames is 0 or 1, so at most two frames per activation.
    // The else branch clears the flag and the counter. The tens digit is shown whenever hundreds
    // is non-zero, so 105 shows 1, 0, 5. Value 10 is spawned after the ones digit.
    if (comboShowFrames < 2 && comboActive2) {
        if (comboBonus >= 999) {
            comboBonus = 999;
        }
        int hundreds = comboBonus / 100;
        int tens = comboBonus / 10 % 10;
        int ones = comboBonus % 10;
        if (hundreds > 0) {
            Actor sprite = Actor.spawnFromPool(7, hundreds, 1, 32768, 15360, -1, 0, 300, false, false);
            sprite.delay = 0;
            sprite.tag = 0;
            sprite.ignoreWorld = true;
            sprite.active = false;
            sprite.renderLayer = 9;
        }
        if (tens > 0 || hundreds > 0) {
            Actor sprite = Actor.spawnFromPool(7, tens, 1, 37120, 12800, -1, 0, 300, false, false);
            sprite.delay = 0;
            sprite.tag = 0;
            sprite.ignoreWorld = true;
            sprite.active = false;
            sprite.renderLayer = 9;
        }
        Actor sprite = Actor.spawnFromPool(7, ones, 1, 40960, 15360, -1, 0, 300, false, false);
        sprite.delay = 0;
        sprite.tag = 0;
        sprite.ignoreWorld = true;
        sprite.active = false;
        sprite.renderLayer = 9;
        Actor tenSprite = Actor.spawnFromPool(7, 10, 1, 51200, 15360, -1, 0, 300, false, false);
        tenSprite.delay = 0;
        tenSprite.tag = 0;
        tenSprite.ignoreWorld = true;
        tenSprite.active = false;
        tenSprite.renderLayer = 9;
    } else {
        comboActive2 = false;
        comboShowFrames = 0;
    }
    comboShowFrames++;
    lastCounter = counter;
    graphics.setClip(0, 0, 240, 320);
    drawer.draw(0, 1, 0, 0, false, false);
    // Ping-pong pattern 0, 1, 2, 1, 0 with each frame held for two frames, a 12-frame cycle.
    int[] frames = {0, 0, 1, 1, 2, 2, 2, 2, 1, 1, 0, 0};
    // The energy badge animates only at full energy. Phases 1 and 2 use higher frame groups, and
    // phase 2 lays a second cycle over the first.
    switch (Actor.phase) {
        case 0: {
            if (Actor.energy == Actor.maxEnergy) {
                drawer.draw(0, 34 + frames[frameCounter2 % frames.length], 24, 12, false, false);
            }
            break;
        }
        case 1: {
            if (Actor.energy == Actor.maxEnergy) {
                drawer.draw(0, 37 + frames[frameCounter2 % frames.length], 24, 12, false, false);
            } else {
                drawer.draw(0, 34 + frames[frameCounter2 % frames.length], 24, 12, false, false);
            }
            break;
        }
        case 2: {
            int[] frames1 = {0, 0, 1, 1, 2, 2};
            int[] frames2 = {0, 0, 1, 1, 2, 2, 2, 2, 1, 1, 0, 0};
            if (Actor.energy == Actor.maxEnergy) {
                drawer.draw(0, 41 + frames1[frameCounter2 % frames1.length], 24, 12, false, false);
                drawer.draw(0, 37 + frames2[frameCounter2 % frames2.length], 24, 12, false, false);
            } else {
                drawer.draw(0, 37 + frames2[frameCounter2 % frames2.length], 24, 12, false, false);
            }
            break;
        }
    }
    // Health bar clip width from 0 to 64 pixels: the health percent is shifted left by 6 and
    // divided by 100, so 50 of 100 gives 3200 / 100 = 32.
    setClipRect(44, 14, (Actor.player.health * 100 / Actor.player.maxHealth << 6) / 100, 8);
    drawer.draw(0, 2, 44, 14, false, false);
    if (healthShineX >= 70) {
        healthShineX = 0;
    }
    // Two copies 70 pixels apart, so the shine wraps smoothly when healthShineX resets.
    graphics.drawImage(healthShineImage, 45 + healthShineX, 15, 0);
    graphics.drawImage(healthShineImage, 45 + healthShineX - 70, 15, 0);
    healthShineX += 3;
    graphics.setClip(0, 0, 240, 320);
    if (Actor.energy > Actor.maxEnergy) {
        Actor.energy = Actor.maxEnergy;
    }
    // Energy bar width, 0 to 61 px; the clamp above keeps it at most 61. Example: energy 50 of 80
    // gives 62 percent, 62 * 61 / 100 = 37 px, which sets energyLevel 1 below.
    int fill = Actor.energy * 100 / Actor.maxEnergy * 61 / 100;
    setClipRect(41, 23, fill, 12);
    drawer.draw(0, 3, 41, 27, false, false);
    graphics.setClip(0, 0, 240, 320);
    if (fill >= 61) {
        Actor.energyLevel = 3;
    } else if (fill >= 40) {
        Actor.energyLevel = 2;
    } else if (fill >= 20) {
        Actor.energyLevel = 1;
    } else {
        Actor.energyLevel = 0;
    }
    if (Actor.energyLevel >= 1) {
        drawer.draw(0, 110, 20, 45, false, false);
        drawer.draw(0, 54 + getHudFrame(), 6, 28, false, false);
    } else {
        drawer.draw(0, 110, 20, 45, false, false);
        drawer.draw(0, 55, 6, 28, false, false);
    }
    drawer.draw(0, 46, 120, 320, false, false);
    drawer.draw(0, 46, 120, 320, true, false);
    if (Actor.mode == 0) {
        // threeFrameCycle needs at least 6 entries because of the modulo.
        itemSprites.draw(0, 42 + threeFrameCycle[frameCounter2 % 6], 120, 320, false, false);
    } else if (Actor.mode == 1) {
        itemSprites.draw(0, 39 + threeFrameCycle[frameCounter2 % 6], 120, 320, false, false);
    } else {
        itemSprites.draw(0, 45 + threeFrameCycle[frameCounter2 % 6], 120, 310, false, false);
    }
    drawer.draw(0, 47, 41, 309, false, false);
    drawer.draw(0, 56 + Actor.shields, 83, 310, false, false);
    drawer.draw(0, 109, 73, 320, false, false);
    itemSprites.draw(0, 37, 53, 320, false, false);
    drawer.draw(0, 49, 154, 309, false, false);
    drawer.draw(0, 56 + Actor.bursts, 195, 310, false, false);
    drawer.draw(0, 109, 185, 320, false, false);
    itemSprites.draw(0, 38, 165, 320, false, false);
    drawer.draw(0, 56 + Actor.missiles, 145, 310, false, false);
    drawer.draw(0, 109, 135, 320, false, false);
    // The missile indicator animates while missiles are positive or -1 and attackTimer is above
    // 90.
    if (Actor.missiles > 0 && Actor.attackTimer > 90 || Actor.missiles == -1 && Actor.attackTimer > 90) {
        drawer.draw(0, getHudFrame() + 51, 95, 307, false, false);
    } else {
        drawer.draw(0, 51, 95, 307, false, false);
    }
    // Left soft pauses; right soft opens the shop only when a code matches. Neither works during
    // dialogue, and scene 19 ignores the shop key.
    if (isJustPressed(65536) && !dialogueActive) {
        playSound(1);
        setScene(16);
    } else if (isJustPressed(131072) && !dialogueActive && screenState != 19) {
        playSound(1);
        if (onKeySequence()) {
            setScene(22);
        }
    }
    if (Actor.boss != null) {
        // Boss intro: the bar frame slides in, then the fill rises by 2 per frame to 100 over 50
        // frames, and clearing isPaused ends the intro. After that, once hovering is off, the fill
        // shows boss health as a percentage.
        if (isPaused && Actor.hovering) {
            drawer.draw(0, 70, Actor.hovering ? bossBarX : 220, 160, false, false);
            if (--bossBarX < 220) {
                bossBarX = 220;
                drawVerticalBar(213, 69, 180, bossBarFill, 7, true, true);
                if ((bossBarFill += 2) > 100) {
                    bossBarFill = 100;
                    isPaused = false;
                }
            }
        } else {
            if (Actor.hovering) {
                drawer.draw(0, 70, Actor.hovering ? bossBarX : 220, 160, false, false);
            } else if (!Actor.hovering) {
                drawer.draw(0, 70, Actor.hovering ? bossBarX : 220, 160, false, false);
                drawVerticalBar(213, 69, 180, Actor.boss.health * 100 / Actor.boss.maxHealth, 7, true, true);
            }
        }
    }
}

    /**
     * twoFrameCycle needs at least 4 entries.
     */
    private static int getHudFrame() {
    return twoFrameCycle[frameCounter2 % 4];
}

    /**
     * Moves the slide by a quarter of the portrait's width: sides 0 and 2 move left, 1 and 3 move
     * right. For an 80-pixel portrait, each call moves 20 pixels.
     */
    private static void shiftSpeakerX(int mode, int index) {
    switch (mode) {
        case 0: {
            slideX -= npcImages[index].getWidth() / 4;
            break;
        }
        case 1: {
            slideX += npcImages[index].getWidth() / 4;
            break;
        }
        case 2: {
            slideX -= npcImages[index].getWidth() / 4;
            break;
        }
        case 3: {
            slideX += npcImages[index].getWidth() / 4;
            break;
        }
    }
}

    /**
     * Final resting x for each side, matching runScript's rest positions: side 0 at 240, 1 at 0, 2
     * at 240 minus the width, 3 at the width.
     */
    private static void setSpeakerX(int mode, int index) {
    switch (mode) {
        case 0:
            slideX = 240;
            return;
        case 1:
            slideX = 0;
            return;
        case 2:
            slideX = 240 - npcImages[index].getWidth();
            return;
        case 3:
            slideX = npcImages[index].getWidth();
            break;
    }
}

    /**
     * Runs the command named by the last character of the closing line, then clears all dialogue
     * state.
     */
    private static void endDialogue() {
    if (dialogueEnd != -1) {
        String finalLine = dialogueLines[dialogueEnd];
        char commandChar;
        commandChar = finalLine.charAt(finalLine.length() - 1);
        if (finalLine.length() > 8) {
            int length = finalLine.substring(0).length();
            if (commandChar >= '0' && commandChar <= '9' || commandChar == '#' || commandChar == '*' || commandChar == 'a' || commandChar == 'b' || commandChar == 'c' || commandChar == 'd' || commandChar == '+' || commandChar == '-' || commandChar == 'e') {
                --length;
                finalLine.substring(0, length);
            }
        }
        Actor.runDialogueCommand(commandChar);
    }
    dialogueLine = -1;
    dialogueEnd = -1;
    noDialogue = true;
    dialogueActive = false;
    dialogueStep = 0;
    pricePair[0] = 0;
    pricePair[1] = 0;
    // On the ring and intro screens, a dialogue that ends during a transition starts the slide and
    // sets a 20-frame countdown for waitForTransition.
    if (moneyOk) {
        switch (screenState) {
            case 32:
            case 33:
            case 41:
                ScrollEffect.startSlide(1);
                transitionTimer = 20;
                transitionStepRate = -1;
                break;
        }
    }
}
    static int totalScore;
    static int stageBonus;
    static int auxScore;
    /**
     * Result components: entries 0 and 1 are written elsewhere, and drawMenu(13) fills entries 2
     * to 4 before adding them up.
     */
    static int[] items = new int[12];
    /**
     * Alias of highScores.
     */
    private static int[] scoreStats = highScores;
    public static int frame2;
    public static boolean waitFrame = false;
    /**
     * Alias of npcImages, used by runScript for portraits.
     */
    private static Image[] sheets = npcImages;
    private static TileMap tiles;
    public static TileMap[] tileSprites;
    private static int animTimer;
    private static int textBoxX;
    private static int textBoxY;
    private static int textBoxWidth;
    private static int textBoxHeight;
    /**
     * Step count before a dialogue line's text appears.
     */
    private static int scriptLineCount = 10;
    private static int[] reward = new int[5];
    /**
     * Alias of stageDragons.
     */
    private static int[] leister = stageDragons;
    static int lastPage;
    /**
     * Typing progress {start, end} that runScript carries between frames.
     */
    private static int[] wraped = new int[2];

    private static void drawMenu(int menuId) {
        graphics.setClip(0, 0, 240, 320);
        switch(menuId) {
        case 0: // '\0'
            graphics.setColor(0xffffff);
            graphics.drawString("\u58F0\u97F3", 120, 160, Graphics.VCENTER | Graphics.HCENTER);
            break;

        case 1: // '\001'
            // The prompt blinks, hidden on every fifth frame.
            if(frameCounter2 % 5 != 0) {
                graphics.setColor(0xffffff);
                drawWrappedText(0, texts[4], 0, 120, 300, 1, 240, 1);
            }
            break;

        case 3: // '\003'
            break;

        case 4: // '\004'
            drawWrappedText(0, "\u9009\u62E9\u98DE\u9F99", 0, 120, 40, 1, 240, 3);
            chapter = menuCursor;
            break;

        case 5: // '\005'
            drawWrappedText(0, texts[15], 0, 50, 20, 1, 240, 1);
            // Stage names appear only for stages unlocked by difficultyLevel, 40 pixels apart.
            if(difficultyLevel > 1) drawWrappedText(0, texts[16], 0, 50, 60, 1, 240, 1);
            if(difficultyLevel > 2) drawWrappedText(0, texts[17], 0, 50, 100, 1, 240, 1);
            if(difficultyLevel > 3) drawWrappedText(0, texts[18], 0, 50, 140, 1, 240, 1);
            if(difficultyLevel > 4) drawWrappedText(0, texts[19], 0, 50, 180, 1, 240, 1);
            if(difficultyLevel > 5) drawWrappedText(0, texts[20], 0, 50, 220, 1, 240, 1);
            drawWrappedText(0, texts[22], 0, 50, 260, 1, 240, 3);
            for(int idx = 0; idx < difficultyLevel; idx++) {
                drawWrappedText(0, texts[21], 0, 120, 20 + idx * 40, 1, 240, 1);
                drawWrappedText(0, String.valueOf(chapterScores[idx + chapter * 9]), 0, 160, 35 + idx * 40, 8, 240, 1);
            }

            // Stage rows beyond difficultyLevel, up to nine, get a lock frame.
            for(int idx = difficultyLevel; idx < 9; idx++)
                drawer.draw(0, 30, 90, 28 + idx * 40, false, false);

            // The total adds only the first six stage scores of the chapter.
            drawWrappedText(0, String.valueOf(chapterScores[0 + chapter * 9] + chapterScores[1 + chapter * 9] + chapterScores[2 + chapter * 9] + chapterScores[3 + chapter * 9] + chapterScores[4 + chapter * 9] + chapterScores[5 + chapter * 9]), 0, 200, 260, 8, 240, 1);
            break;

        case 6: // '\006'
            drawWrappedText(0, texts[37], 0, 120, 45, 1, 240, 3);
            break;

        case 7: // '\007'
            drawWrappedText(0, texts[36], 0, 120, 40, 1, 240, 3);
            drawWrappedText(0, texts[29], 0, 100, 109, 1, 240, 1);
            drawWrappedText(0, texts[30], 0, 100, 158, 1, 240, 1);
            drawWrappedText(0, musicOn ? texts[31] : texts[32], 0, 150, 158, 1, 240, 1);
            drawWrappedText(0, soundOn ? texts[31] : texts[32], 0, 150, 109, 1, 240, 1);
            drawHighlight(7, 120, 232);
            break;

        case 8: // '\b'
            drawWrappedText(0, texts[9], 0, 120, 40, 1, 240, 3);
            break;

        case 9: // '\t'
            drawWrappedText(0, texts[13], 0, 120, 160, 1, 240, 1);
            break;

        case 10: // '\n'
            drawWrappedText(0, texts[35], 0, 120, 88, 1, 240, 1);
            drawWrappedText(0, texts[36], 0, 120, 123, 1, 240, 1);
            drawWrappedText(0, texts[37], 0, 120, 158, 1, 240, 1);
            drawWrappedText(0, texts[38], 0, 120, 193, 1, 240, 1);
            break;

        case 11: // '\013'
            drawWrappedText(0, texts[39], 0, 120, 140, 1, 240, 1);
            break;

        case 12: // '\f'
            drawWrappedText(0, "\u5F97\u5206\u7EDF\u8BA1", 0, 120, 40, 1, 240, 3);
            // Draws five rows for six entries, since slot 5 is the staging slot.
            for(int idx = 0; idx < scoreStats.length - 1; idx++)
            {
                drawer.draw(0, 25, 32, 83 + idx * 40, false, false);
                drawer.draw(0, 25, 210, 83 + idx * 40, true, false);
                drawWrappedText(0, texts[idx + 15], 0, 60, 78 + idx * 40, 1, 240, 1);
                drawWrappedText(0, String.valueOf(scoreStats[idx]), 0, 204, 78 + idx * 40, 8, 240, 1);
            }

            break;

        case 13: // '\r'
            // The missile bonus is 100 per missile, or a flat 300 when missiles is negative,
            // matching the "3" drawn below.
            items[2] = Actor.missiles >= 0 ? Actor.missiles * 100 : 300;
            // Health is turned into a whole percent and then multiplied by 50, so 30 of 60 gives 50
            // * 50 = 2500. maxHealth must not be zero.
            items[3] = (Actor.player.health * 100 / Actor.player.maxHealth) * 50;
            // The kill bonus is 100 per combo count.
            items[4] = comboCount * 100;
            if(previousScene == 12)
                drawWrappedText(0, "\u79EF\u5206\u7EDF\u8BA1", 0, 120, 40, 1, 240, 3);
            else
                drawWrappedText(0, "\u79EF\u5206\u7EDF\u8BA1", 0, 120, 40, 1, 240, 3);
            if(frameCounter2 % 8 == 0 && bonusStep < 7) bonusStep = 7;
            // Rows appear while bonusStep is greater than their index. With its starting value of
            // 8, all of them, the totals and the unlock below run on every frame.
            if(bonusStep > 0) {
                drawWrappedText(0, "\u9CDE\u7247", 0, 30, 105, 1, 240, 1);
                drawWrappedText(0, String.valueOf(items[0] / 1000), 0, 140, 105, 8, 240, 1);
                drawWrappedText(0, "x", 0, 170, 105, 8, 240, 1);
                drawWrappedText(0, "1000", 0, 215, 105, 8, 240, 1);
            }
            if(bonusStep > 1) {
                drawWrappedText(0, "\u4FDD\u9669", 0, 30, 130, 1, 240, 1);
                drawWrappedText(0, Actor.missiles < 0 ? "3" : String.valueOf(Actor.missiles), 0, 140, 130, 8, 240, 1);
                drawWrappedText(0, "x", 0, 170, 130, 8, 240, 1);
                drawWrappedText(0, "100", 0, 215, 130, 8, 240, 1);
            }
            if(bonusStep > 2) {
                drawWrappedText(0, "\u751F\u547D", 0, 30, 155, 1, 240, 1);
                drawWrappedText(0, Actor.player.health > 0 ? String.valueOf(Actor.player.health * 100 / Actor.player.maxHealth) : "0", 0, 140, 155, 8, 240, 1);
                drawWrappedText(0, "x", 0, 170, 155, 8, 240, 1);
                drawWrappedText(0, "50", 0, 215, 155, 8, 240, 1);
            }
            if(bonusStep > 3) {
                drawWrappedText(0, "\u8FDE\u6740", 0, 30, 180, 1, 240, 1);
                drawWrappedText(0, comboCount + "", 0, 140, 180, 8, 240, 1);
                drawWrappedText(0, "x", 0, 170, 180, 8, 240, 1);
                drawWrappedText(0, "100", 0, 215, 180, 8, 240, 1);
            }
            drawWrappedText(0, "\u672C\u5173\u5F97\u5206", 0, 45, 207, 1, 240, 1);
            drawWrappedText(0, "\u6E38\u620F\u603B\u5206", 0, 45, 230, 1, 240, 1);
            if(bonusStep > 4) {
                // Negative items count as 0 in the total.
                for(int idx = 0; idx < items.length; idx++) if(items[idx] <= 0) items[idx] = 0;

                reward[0] = items[0];
                reward[1] = items[1];
                reward[2] = items[2];
                reward[3] = items[3];
                reward[4] = items[4];
                drawWrappedText(0, String.valueOf(reward[0] + reward[1] + reward[2] + reward[3] + reward[4] + stageBonus), 0, 215, 208, 8, 240, 1);
                // Writes this stage's score into the chapter table on every frame the screen is
                // shown.
                chapterScores[stageIndex + chapter * 9] = reward[0] + reward[1] + reward[2] + reward[3] + reward[4] + stageBonus;
                int chapterSum = 0;
                // Totals the chapter's nine stage slots.
                for(int idx = 0; idx < 9; idx++) chapterSum += chapterScores[idx + chapter * 9];

                chapterTotal = chapterSum;
                totalScore = chapterSum;
                drawWrappedText(0, totalScore + "", 0, 215, 230, 8, 240, 1);
                // This runs every frame. The stageIndex + 1 bound stops the unlock level once it
                // passes the cleared stage plus one, and 9 caps it.
                if(previousScene != 34 && previousScene != 45) {
                    // unlock the next stage once the last unlocked one is cleared
                    if(difficultyLevel < 9 && difficultyLevel <= stageIndex + 1)
                        difficultyLevel++;
                }
            }
            break;

        case 14: // '\016'
            drawWrappedText(0, "\u9009\u62E9\u6A21\u5F0F", 0, 120, 40, 1, 240, 3);
            drawWrappedText(0, "\u5267\u60C5\u6A21\u5F0F", 0, 120, 109, 1, 240, 1);
            drawWrappedText(0, "\u6311\u6218\u6A21\u5F0F", 0, 120, 158, 1, 240, 1);
            drawHighlight(14, 120, 232);
            break;

        case 15: // '\017'
            int[][] fromPos = {
                {
                    30, 190
                }, {
                    106, 200
                }, {
                    168, 233
                }, {
                    198, 174
                }, {
                    175, 125
                }, {
                    95, 135
                }, {
                    22, 110
                }, {
                    75, 68
                }, {
                    180, 45
                }
            };
            int[][] toPos = {
                {
                    50, 210
                }, {
                    120, 244
                }, {
                    180, 279
                }, {
                    214, 214
                }, {
                    190, 170
                }, {
                    110, 175
                }, {
                    35, 153
                }, {
                    90, 110
                }, {
                    195, 93
                }
            };
            for(int i = 1; i < fromPos.length; i++)
                if(i > difficultyLevel - 1)
                {
                    // 14-entry lock animation: each frame is held for three paints, except the
                    // last, which is held for two.
                    int[] lockFrames = {
                        0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4
                    };
                    if(tiles != null) {
                        tiles.draw(0, lockFrames[frameCounter2 % 14], toPos[i][0], toPos[i][1], false, false);
                    }
                }

            focusActor.render();
            // stageReady is true when the stage's mode matches Actor.mode or when either of them
            // is 2.
            if(leister[stageIndex] != Actor.mode && leister[stageIndex] != 2 && Actor.mode != 2)
                stageReady = false;
            else
                stageReady = true;
            focusActor.setSubtype(leister[stageIndex]);
            // Places the focus marker on the selected stage's map point in 8.8 fixed point.
            // stageIndex must stay below 9, the number of points.
            focusActor.posX = toPos[stageIndex][0] << 8;
            focusActor.posY = toPos[stageIndex][1] << 8;
            break;

        case 16: // '\020'
            wrapText(texts[62], graphics, 0, 1024, 18, 70, 205, 300, 2);
            drawWrappedText(0, "\u6e38\u620f\u7ed3\u675f", 0, 120, 29, 1, 240, 3);
            break;

        case 17: // '\021'
            // Row 3 takes its label from SendStatusScreen.names[3]; rows 4 and 5 use texts[60] and
            // texts[61]. The rows sit at y 79, 111 and 143.
            for(int idx = 3; idx < 6; idx++)
                if(idx == 3) {
                    SendStatusScreen.getInstance();
                    drawWrappedText(0, SendStatusScreen.names[3], 0, 120, 79, 1, 240, 1);
                } else {
                    drawWrappedText(0, texts[(idx + 60) - 3 - 1], 0, 120, (-17 + idx * 32), 1, 240, 1);
                }

            break;

        case 18: // '\022'
            wrapText(texts[65], graphics, 0, 1024, 18, 70, 205, 300, 2);
            break;

        case 19: // '\023'
            // Row 4 shows a different purchase-done text.
            if(menuCursor == 4) {
                wrapText(texts[66], graphics, 0, 1024, 18, 70, 205, 300, 2);
                break;
            }
            wrapText(texts[67], graphics, 0, 1024, 18, 70, 205, 300, 2);
            break;

        case 20: // '\024'
            wrapText(texts[68], graphics, 0, 1024, 18, 70, 205, 300, 2);
            break;

        default:
            break;
        }
    }

    /**
     * Plays one step of the current dialogue line dialogueLines[dialogueLine]. Characters 0-7 are four
     * (side, image) digit pairs, character 0 is also the speaker's side, and the text starts at
     * character 8. dialogueStep counts the steps. The text is drawn only on the step where it
     * reaches scriptLineCount + 1.
     */
    private static void runScript() {
        try {
            if(!dialogueActive) return;
            if (noDialogue) return;
            String scriptLine = dialogueLines[dialogueLine];
            // Character 0 is the speaker's side, character 1 its portrait and character 7 the last
            // slot's image. Portraits above 7 are clamped to 7.
            int scriptType = Integer.parseInt(scriptLine.substring(0, 1));
            int spriteIdx = Integer.parseInt(scriptLine.substring(1, 2));
            int lastSlotImage = Integer.parseInt(scriptLine.substring(7, 8));
            if(spriteIdx > 7) spriteIdx = 7;
            // Steps 0 to 3 raise the text box from y 420 to 340 for sides 0 to 3. Type 4 jumps to
            // the text step, while higher types, and a last slot image of 7, jump to step 3.
            switch(dialogueStep) {
            case 0: // '\0'
                if(sheets[spriteIdx] != null) switch(scriptType) {
                case 0: // '\0'
                    slideX = 240 + sheets[spriteIdx].getWidth();
                    break;

                case 1: // '\001'
                    slideX = -sheets[spriteIdx].getWidth();
                    break;

                case 2: // '\002'
                    slideX = 240 + sheets[spriteIdx].getWidth();
                    break;

                case 3: // '\003'
                    slideX = -sheets[spriteIdx].getWidth();
                    break;
                }
                if(scriptType <= 3) drawer.draw(0, 79, 120, 420, false, false);
                else
                if(scriptType == 4) {
                    dialogueStep = 10;
                    drawer.draw(0, 79, 120, 320, false, false);
                } else
                {
                    dialogueStep = 3;
                }
                if(lastSlotImage == 7) {
                    dialogueStep = 3;
                    drawer.draw(0, 79, 120, 320, false, false);
                }
                break;

            case 1: // '\001'
                if(scriptType <= 3) drawer.draw(0, 79, 120, 400, false, false);
                break;

            case 2: // '\002'
                if(scriptType <= 3) drawer.draw(0, 79, 120, 370, false, false);
                break;

            case 3: // '\003'
                if(scriptType <= 3) drawer.draw(0, 79, 120, 340, false, false);
                break;

            // Steps 4 to 6 slide the portrait and step 7 snaps it to rest. For side 1 with an
            // 80-pixel portrait: -80, then -60, -40, -20, then 0.
            case 4: // '\004'
                if(sheets[spriteIdx] != null) {
                    shiftSpeakerX(scriptType, spriteIdx);
                    drawer.draw(0, 79, 120, 320, false, false);
                }
                break;

            case 5: // '\005'
                if(sheets[spriteIdx] != null) {
                    shiftSpeakerX(scriptType, spriteIdx);
                    drawer.draw(0, 79, 120, 320, false, false);
                }
                break;

            case 6: // '\006'
                if(sheets[spriteIdx] != null) {
                    shiftSpeakerX(scriptType, spriteIdx);
                    drawer.draw(0, 79, 120, 320, false, false);
                }
                break;

            case 7: // '\007'
                if(sheets[spriteIdx] != null) {
                    setSpeakerX(scriptType, spriteIdx);
                    drawer.draw(0, 79, 120, 320, false, false);
                }
                break;

            // Sides 2 and 3 overshoot by two more quarter steps and settle in step 9. For side 3
            // with 80 pixels: 80, 120, then 80.
            case 8: // '\b'
                if(sheets[spriteIdx] != null) {
                    if(scriptType != 0 && scriptType != 1) {
                        shiftSpeakerX(scriptType, spriteIdx);
                        shiftSpeakerX(scriptType, spriteIdx);
                    }
                    drawer.draw(0, 79, 120, 320, false, false);
                }
                break;

            case 9: // '\t'
                if(sheets[spriteIdx] != null) {
                    if(scriptType != 0 && scriptType != 1) setSpeakerX(scriptType, spriteIdx);
                    drawer.draw(0, 79, 120, 320, false, false);
                }
                break;

            // The default case pins dialogueStep at scriptLineCount, so after the increment below
            // it equals scriptLineCount + 1 on every later frame, and the text is drawn each frame
            // until wrapText moves to the next line.
            default:
                dialogueStep = scriptLineCount;
                if(scriptType <= 4) {
                    graphics.setClip(0, 0, 240, 320);
                    drawer.draw(0, 79, 120, 320, false, false);
                    drawer.draw(0, getHudFrame() + 83, 218, 295, false, false);

                    drawHint(0, 5);
                } else {
                    drawer.draw(0, 80, 120, 53, false, false);
                }
                break;
            }
            try {
                for(int idx = 0; idx < 4; idx++) {
                    slotSides[idx] = Integer.parseInt(scriptLine.substring(0 + (idx << 1), 1 + (idx << 1)));
                    slotImage[idx] = Integer.parseInt(scriptLine.substring(1 + (idx << 1), 2 + (idx << 1)));
                }

                // sort the slots by side, keeping each slot's image with it
                for(int i = slotSides.length - 1; i > 0; i--) {
                    for(int j = 0; j < i; j++) {
                        if(slotSides[j] <= slotSides[j + 1]) continue;
                        int tmp = slotSides[j];
                        slotSides[j] = slotSides[j + 1];
                        slotSides[j + 1] = tmp;
                        tmp = slotImage[j];
                        slotImage[j] = slotImage[j + 1];
                        slotImage[j + 1] = tmp;
                    }

                }

                for(int idx = 0; idx < 4; idx++) {
                    if(sheets[slotImage[idx]] == null) continue;
                    int imgIndex = slotImage[idx];
                    int side = slotSides[idx];
                    // Portraits not on the speaker's side stand at their rest positions. Sides 0
                    // and 2 are mirrored and anchored by their right edge.
                    if(side != scriptType) {
                        int restX = 3;
                        switch(side) {
                        case 0: // '\0'
                            restX = 240;
                            break;

                        case 1: // '\001'
                            restX = 0;
                            break;

                        case 2: // '\002'
                            restX = 240 - sheets[imgIndex].getWidth();
                            break;

                        case 3: // '\003'
                            restX = sheets[imgIndex].getWidth();
                            break;
                        }
                        if(sheets[imgIndex] != null) {
                            graphics.setClip(0, 0, 240, 320);
                            if(side == 1 || side == 3) {
                                // Sides 1 and 3 are drawn unmirrored with their bottom-left corner
                                // at restX.
                                graphics.drawImage(sheets[imgIndex], restX, portraitY, Graphics.BOTTOM | Graphics.LEFT);
                                continue;
                            }
                            if(side == 0 || side == 2) graphics.drawRegion(sheets[imgIndex], 0, 0, sheets[imgIndex].getWidth(), sheets[imgIndex].getHeight(), 2, restX, portraitY, Graphics.BOTTOM | Graphics.RIGHT);
                        }
                    } else if(sheets[imgIndex] != null) {
                        // the speaking sprite slides in at slideX
                        graphics.setClip(0, 0, 240, 320);
                        if(side == 1 || side == 3) {
                            graphics.drawImage(sheets[imgIndex], slideX, portraitY, Graphics.BOTTOM | Graphics.LEFT);
                            continue;
                        }
                        if(side == 0 || side == 2) graphics.drawRegion(sheets[imgIndex], 0, 0, sheets[imgIndex].getWidth(), sheets[imgIndex].getHeight(), 2, slideX, portraitY, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }

            } catch(Exception e) {
                e.printStackTrace();
            }
            dialogueStep++;
            // dialogueLine == -1 means there is no text to draw.
            if(dialogueLine != -1 && dialogueStep == scriptLineCount + 1) {
                if(scriptType <= 4) {
                    // Type 4 lines whose portrait digit is not 6 take the speaker from characters
                    // 2 and 3 instead.
                    if(scriptType == 4 && spriteIdx != 6) {
                        scriptType = Integer.parseInt(scriptLine.substring(2, 3));
                        spriteIdx = Integer.parseInt(scriptLine.substring(3, 4));
                        switch(scriptType) {
                        case 0: // '\0'
                            slideX = 240;
                            break;

                        case 1: // '\001'
                            slideX = 0;
                            break;

                        case 2: // '\002'
                            slideX = 240 - sheets[spriteIdx].getWidth();
                            break;

                        case 3: // '\003'
                            slideX = sheets[spriteIdx].getWidth();
                            break;
                        }
                    }
                    String filterLine = scriptLine.substring(8);
                    char lastChar = filterLine.charAt(filterLine.length() - 1);
                    // drop a trailing control character from longer lines
                    if(filterLine.length() > 8) {
                        int size = filterLine.length();
                        if(lastChar >= '0' && lastChar <= '9' || lastChar == '#' || lastChar == '*' || lastChar == 'a' || lastChar == 'b' || lastChar == 'c' || lastChar == 'd' || lastChar == '+' || lastChar == '-' || lastChar == 'e' || lastChar == 'x') {
                            size--;
                            filterLine = filterLine.substring(0, size);
                        }
                    }
                    // A name-plate frame sits beside the speaker: left of the slide position for
                    // sides 0 and 2, mirrored to the right of it for sides 1 and 3.
                    if(scriptType == 0 || scriptType == 2) {
                        if(sheets[spriteIdx] != null) drawer.draw(0, 81, slideX - sheets[spriteIdx].getWidth(), 320, false, false);
                    } else
                    if((scriptType == 1 || scriptType == 3) && sheets[spriteIdx] != null) drawer.draw(0, 81, 20 + slideX + sheets[spriteIdx].getWidth(), 320, true, false);

                    // wraped carries {start, end} of the typed-out text between frames; wrapText
                    // grows end by one per call.
                    wraped = wrapText(filterLine, graphics, wraped[0], wraped[1], 23, 232, 200, 60, 2);
                } else {
                    wraped = wrapText(scriptLine, graphics, wraped[0], wraped[1], textBoxX, textBoxY, textBoxWidth, textBoxHeight, 2);
                }
                // Once past dialogueEnd, the dialogue ends.
                if(dialogueLine > dialogueEnd) endDialogue();
            }
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println("String str" + "6888" + "\u884C");
        }
    }

    /**
     * Soft key labels: the left one anchored at the bottom-left, the right one at the
     * bottom-right. A null label skips that side.
     */
    private static void drawLabels(String left, String right) {
        graphics.setColor(0x15deee);
        graphics.setClip(0, 0, 240, 320);
        if(left != null) graphics.drawString(left, 0, 310, Graphics.BOTTOM | Graphics.LEFT);
        if(right != null) graphics.drawString(right, 240, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * leftHint selects the left soft-key hint and rightHint the right one. Values that don't match
     * any case draw nothing for that side.
     */
    private static void drawHint(int leftHint, int rightHint) {
        graphics.setClip(0, 0, 240, 320);
        if(leftHint == 1) {
            drawer.draw(0, 12, 12, 270, false, false);
            drawWrappedText(0, texts[11], 0, 33, 285, 1, 240, 1);
        } else if(leftHint == 4) {
            drawer.draw(0, 12, -3, 290, false, false);
            drawWrappedText(0, "\u91CD\u6765", 0, 17, 305, 1, 240, 1);
        } else
        if(leftHint == 6) {
            drawer.draw(0, 12, -3, 290, false, false);
            drawWrappedText(0, texts[11], 0, 17, 305, 1, 240, 1);
        } else
        if(leftHint == 9) {
            drawer.draw(0, 12, -3, 290, false, false);
            drawWrappedText(0, "\u5524\u9192", 0, 17, 305, 1, 240, 1);
        }
        if(rightHint == 2) {
            drawer.draw(0, 12, 229, 270, true, false);
            drawWrappedText(0, texts[12], 0, 208, 285, 1, 240, 1);
        } else if(rightHint == 3) {
            drawer.draw(0, 22, 5, 295, false, false);
            if(matchesCode()) drawer.draw(0, 45, 235, 297, true, false);

        } else if(rightHint == 1) {
            drawer.draw(0, 22, 0, 301, false, false);
            drawWrappedText(0, texts[11], 0, 25, 297, 1, 240, 1);
        } else if(rightHint == 5) {
            drawWrappedText(0, "\u8DF3\u8FC7", 0, 220, 305, 1, 240, 1);
        } else if(rightHint == 7) {
            drawer.draw(0, 12, 243, 290, true, false);
            drawWrappedText(0, texts[12], 0, 225, 305, 1, 240, 1);
        }
    }
	public static Player player;
	private static int progressPercent;
	/**
	 * Images drawn inside the reveal band when the entry for the given index is set.
	 */
	private static Image[] bubbleImages = new Image[12];
	private static Image titleImg;
	private static Image xishuimage;
	private static Image[] image = new Image[6];
	private static TileMap baseSprite;
	private static Image innSelect;
	static Actor uiUiAnim = null;
	static byte[] fileCache;
	public static int cameraY;
	/**
	 * Copy of dragonCursor that the selection drawing code reads.
	 */
	private static int cardPackLevel;
	private static int spriteKind;
	public static boolean reload;
	static int dialogPage;
	public static boolean keepPosition;
	public static final Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private static void drawMenuLayer(int stateId) {
		switch(stateId) {
        case 1:
            break;
        case 3:
            // Label of the selected main menu item; item 4 also shows its icon.
            drawWrappedText(0, mainMenuTextIds[menuCursor] < 0 ? "" : texts[mainMenuTextIds[menuCursor]], 0, 120, 270, 1, 240, 3);
            if (menuCursor == 4) {
                graphics.drawImage(gameCenterIcon, 65, 270, 0);
            }
            // The two arrows move out by one pixel on two of every three frames.
            drawer.draw(0, 13, 90 - (frameCounter2 % 3 == 0 ? 40 : 41), 280, true, false);
            drawer.draw(0, 13, 145 + (frameCounter2 % 3 == 0 ? 40 : 41), 280, false, false);
            break;
        case 4:
            drawLayers(cardPackLevel);
            // While noticeShown is set, only the layers are drawn.
            if (noticeShown) return;
            
            drawer.draw(0, 82, 120, 280, false, false);
            int[] sideFrames = {6, 6, 2, 2, 4, 4, 2, 2}; 
            int[] middleFrames = {1, 1, 2, 2, 3, 3, 2, 2};
            
            int yShift = 0, xShift = 0;
            if (cardPackLevel == 1) { yShift = 10; xShift = 10; }
          
            // Each dragon panel runs through its frame array only while it is selected; otherwise
            // it holds entry 4, which is frame 4 for the side panels and 3 for the middle one.
            drawPanel(9, sideFrames[cardPackLevel == 0 ? frameCounter2 % sideFrames.length : 4], 48, 245, false, false, 0);
            if (secondDragonAwake) {
                drawPanel(8, middleFrames[cardPackLevel == 1 ? frameCounter2 % sideFrames.length : 4], 121, 245, false, false, 0);
            } else if (cardPackLevel != 1) {
                drawer.draw(0, 115, 119, yShift + 190 + 10 + 5 + 10, false, false);
                drawer.draw(0, 112 + (frameCounter2 % 3 == 0 ? 0 : 1), 108, yShift + 205 + 10 + 5 + 10, false, false);
            } else {
                drawer.draw(0, 115, 49 + cardPackLevel * 70, yShift + 190 + 5 + 10, false, false);
                drawer.draw(0, 112 + (frameCounter2 % 3 == 0 ? 0 : 1), 38 + cardPackLevel * 70, yShift + 205 + 5 + 10, false, false);
            }
            drawPanel(0, sideFrames[cardPackLevel == 2 ? frameCounter2 % sideFrames.length : 4], 189, 245, false, false, 0);
            drawer.draw(0, 5, 28 + cardPackLevel * 70, 202 - yShift + 5 + 10, false, false);
            drawer.draw(0, 5, 28 + cardPackLevel * 70, yShift + 262 + 5 + 10, false, true);
            drawer.draw(0, 6 - (frameCounter2 % 3 == 0 ? 0 : 1), 28 + cardPackLevel * 70, 202 - yShift + 5 + 10, false, false);
            drawer.draw(0, 6 - (frameCounter2 % 3 == 0 ? 0 : 1), 28 + cardPackLevel * 70, yShift +  262 + 5 + 10, false, true);
            drawer.draw(0, 28, 26 + cardPackLevel * 70 + (frameCounter2 % 4 == 0 ? 0 : 1) - xShift, 258, true, false);
            drawer.draw(0, 28, 32 + cardPackLevel * 70 + (frameCounter2 % 4 == 0 ? 41 : 40) + xShift, 258, false, false);
            break;
        case 6:
            break;
        case 7:
            drawer.draw(0, 27, 120, 116, true, false);
            drawer.draw(0, 27, 120, 166, false, true);
            drawer.draw(0, 26, 120, 116 + menuCursor * 50, false, menuCursor == 1);
            break;
        case 8:
            break;
        case 9:
            break;
        case 10:
            // Four pause rows, 35 pixels apart, with the selected one drawn over.
            for (int gx = 0; gx < 4; gx++) {
                drawer.draw(0, 9, 60, 80 + (gx * 35), false, false);
            }
            drawer.draw(0, 8, 60, 80 + (menuCursor * 35), false, false);
        	break;
        case 11:
            break;
        case 12:
            break;
        case 13:
            break;
        case 14:
            drawer.draw(0, 27, 120, 116, true, false);
            drawer.draw(0, 27, 120, 166, false, true);
            drawer.draw(0, 26, 120, 116 + cardSlot * 50, false, cardSlot == 1);
            break;
		case 15:
			break;
        case 17:
            // Shop rows at y (row << 5) - 25, that is 71, 103 and 135, with the cursor row drawn
            // over.
            for (int gx = 3; gx < 6; gx++) {
                drawer.draw(0, 9, 60, (gx << 5) - 25, false, false);
            }
            if(menuCursor >= 3){
            	drawer.draw(0, 8, 60, (menuCursor << 5) - 25, false, false);
            }
            
            // Score with its icon.
            int baseFrame = baseSprite.frameData[0][0];
            baseSprite.draw(0, baseFrame, 25, 264, false, false);
            baseSprite.draw(0, baseFrame + 1, 30, 267, false, false);
            drawWrappedText(0, score + "", 0, 50, 262, 4, 240, 1);
            break;
		default:
			break;
		}
	}
	
	private static void drawLayers(int layerType) {
		selectEffectActor.update();
		effectDotsActor.update();
		// On frames 1 to 5 after a reset, the dot children get their starting animation ticks;
		// frame 1 also randomises children 0 to 14.
		switch(frameCounter2) {
		case 1:
			effectDotsActor.children[10].frameTick = 1;
			for(int i = 0; i < 15; i++) {
				effectDotsActor.children[i].frameTick = GameUtils.randomInt(8);
			}
			break;
		case 2:
			effectDotsActor.children[11].frameTick = 3;
			break;
		case 3:
			effectDotsActor.children[12].frameTick = 5;
			break;
		case 4:
			effectDotsActor.children[13].frameTick = 7;
			break;
		case 5:
			effectDotsActor.children[14].frameTick = 2;
			break;
		default:
			break;
		}
		// Layers 0 and 2 draw a title image, a selection-effect child and five dots each, with
		// layer 2's dots only after frame 5. Layer 1 draws the cover art and, while noticeShown is
		// set, the five item frames.
		switch(layerType) {
		case 0:
			if (titleImg != null) {
				graphics.drawImage(titleImg, 30, 45, 0);
            }
			selectEffectActor.children[0].render();
            for (int i = 5; i < 10; i++) {
            	effectDotsActor.children[i].render();
            }
			break;
		case 1:
			if (coverActor != null) {
				coverActor.update();
                coverActor.children[0].posY = 0xA000;
                coverActor.children[0].render();
                coverActor.children[0].frameTick--;
                if (frameCounter2 % 3 == 0) {
                    coverActor.children[0].frameTick++;
                }
            }
			int x[] = new int[] {
					20,55,105,155,180
			};
			int y[] = new int[] {
					160,210,230,210,160
			};
			if(noticeShown) {
				for(int i = 0; i < 6; i++) {
					if(i != 5) {
						graphics.drawImage(image[0], x[i], y[i], 0);
					}
					if(i != 0) {
						graphics.drawImage(image[i], x[i-1] + 7, y[i-1] + 7, 0);
					}
                }
				return;
			}
			break;
		case 2:
			if (xishuimage != null) {
				graphics.drawImage(xishuimage, 30, 45, 0);
            }
			selectEffectActor.children[1].render();
           
            if(frameCounter2 > 5) {
				for(int i = 10; i < 15; i++) {
					effectDotsActor.children[i].render();
				}
				return;
			}
			break;
		default:
			break;
		}
	}
	private static void drawBorderSprites()
    {
        // Corner ornaments mirrored left and right at y 200 and 300, plus a bar at the top and the
        // bottom.
        drawer.draw(0, 11, 0, 200, false, true);
        drawer.draw(0, 11, 0, 300, false, true);
        drawer.draw(0, 11, 240, 200, true, true);
        drawer.draw(0, 11, 240, 300, true, true);
        drawer.draw(0, 4, 120, 320, false, true);
        drawer.draw(0, 4, 120, 0, false, false);
    }
	
	// 高亮框
	private static void drawHighlight(int stateId, int topIndex, int y) {
		// Two halves of a frame, 25 pixels apart around y, with the state's description scrolling
		// inside.
		drawer.draw(0, 10, 120, y, false, false);
		drawer.draw(0, 10, 120, y + 25, false, true);
		graphics.setColor(0xDEFF00);
		switch(stateId) {
		case 7:
			GameUtils.drawScrollingText(graphics, texts[26 + cardPackLevel], 10, y + 6, 220, 20, 2);
			break;
		case 14:
			GameUtils.drawScrollingText(graphics, texts[25 + cardPackLevel], 10, y + 6, 220, 20, 2);
			break;
		case 22:
			if (menuCursor == 3){
				SendStatusScreen.getInstance();
				GameUtils.drawScrollingText(graphics, SendStatusScreen.names[menuCursor], 10, y + 6, 220 + 2, 20, 2);
				break;
			}
			// Rows 4 and 5 use texts[63] and texts[64].
			GameUtils.drawScrollingText(graphics, texts[63 + menuCursor - 3 - 1], 10, y + 6, 220 + 2, 20, 2);
			break; 
		case 26:
			GameUtils.drawScrollingText(graphics, texts[25 + cardPackLevel], 10, y + 6, 220, 20, 2);
			break;
		default:
			break;
		}
	}

	// 从中间向两边展开的裁剪动画，展开完毕时返回 false
	private static boolean animateClipReveal(int x, int width, int y, int bubbleIndex)
    {
        if (clipInit)
        {
            // revealLeft and revealRight hold the left and right clip edges here. The caller
            // sets clipInit before the first call so that both edges start at the centre.
            revealLeft = revealRight = x + width / 2;
            clipInit = false;
        }
        // Content is clipped to the opened band, 30 pixels tall from y + 3. For example, with x 40
        // and width 160 the edges run 120/120, then 90/150, 60/180 and 40/200, so the third call
        // returns false.
        graphics.setClip(revealLeft, y + 3, revealRight - revealLeft, 30);
        drawer.draw(0, 67, 120, y + 4, true, false);
        if (bubbleImages[bubbleIndex] != null)
        {
            graphics.drawImage(bubbleImages[bubbleIndex], 120, y + 4, Graphics.TOP | Graphics.HCENTER);
        }
        graphics.setClip(0, 0, 240, 320);
        drawer.draw(0, 66, revealLeft, y, true, false);
        drawer.draw(0, 66, revealRight, y, false, false);
        revealLeft -= 30;
        revealRight += 30;
        if (revealLeft <= x)
        {
            revealLeft = x;
        }
        if (revealRight > x + width)
        {
            revealRight = x + width;
        }
        if(revealLeft == x && revealRight == x + width) {
        	return false;
        }
        return true;
    }
	
	 private static void drawHintScreen() {
	        drawMenu(2);
	        // The loading bar is clipped to progress * 170 / 100 pixels, 85 at progress 50; a hint
	        // box with a random tip follows.
	        setClipRect(33, 290, progress * 170 / 100, 25);
	        drawer.draw(0, 15 + frameCounter2 % 4, 120, 310, false, false);
	        graphics.setClip(0, 0, 240, 320);
	        GameUtils.fillAlphaRect(graphics, 40, 106, 160, 135, 0xCC17101D);
	        drawer.draw(0, 21, 120, 175, false, false);
	        drawWrappedText(0, "小提示", 0, 120, 120, 1, 240, 1);
	        graphics.setColor(0xDEFF00);
	        graphics.setClip(0, 0, 240, 320);
            ScreenHelper.canShow = true;
	        GameUtils.drawWrappedText(graphics, texts[40 + hintIndex], 0, new int[]{0, 55, 140, 130, 320}, 17);
	    }
	
	private static void drawVerticalBar(int state, int x, int y, int percentage, int clipLeft, boolean contentFade, boolean direction) {
	        graphics.setClip(0, 0, 240, 320);
	        // Only percentage is used. The bar sits at x 213 with its bottom at y 249 and is 180
	        // pixels tall at 100 percent, so 50 gives 90. Even percentages add a red top line.
	        if (percentage <= 0) {
	            return;
	        }
	        int barHeight = percentage * 180 / 100;	// 计算长度，最多180像素
	        if (barHeight > 180) {
	            barHeight = 180;
	        }
	
	        graphics.setColor(0xFFFF00);
	        graphics.fillRect(213, 249 - barHeight, 7, barHeight);
	        if (percentage % 2 == 0) {
	            graphics.setColor(0xFF0000);
	            graphics.drawLine(213, 249 - barHeight, 220, 249 - barHeight);
	        }
	}
	
	
	// 设置字体颜色（根据颜色码）
	    private static void setTextColor(Graphics graphics, String colorCode) {
	        // A one-digit code picks the colour. Codes 6 to 8 set currentColor, which
	        // ScreenHelper.drawText receives, to a different value from the graphics colour. A
	        // non-digit code throws NumberFormatException, which wrapText's catch logs.
	        switch (Integer.valueOf(colorCode))
	        {
	            case 0:
	            	graphics.setColor(0x00DEFF);
	            	currentColor = 0x00DEFF;
	            	break;
	            case 1:
	            	graphics.setColor(0xFF6F00);
	            	currentColor = 0xFF6F00;
	            	break;
	            case 2:
	            	currentColor = 0x00DEFF;
	            	graphics.setColor(0x00DEFF);
	            	break;
	            case 3:
	            	currentColor = 0x00DEFF;
	            	graphics.setColor(0x00DEFF);
	            	break;
	            case 4:
	            	currentColor = 0xDEFF00;
	            	graphics.setColor(0xDEFF00);
	            	break;
	            case 5:
	            	currentColor = 0xFFFFFF;
	            	graphics.setColor(0xFFFFFF);
	            	break;
	            case 6:
	            	currentColor = 0xFF0000;
	            	graphics.setColor(0xDEFF00);
	        		break;
	            case 7:
	            	currentColor = 0x00FF00;
	            	graphics.setColor(0xDEFF00);
	        		break;
	            case 8:
	            	currentColor = 0x00FF6F;
	            	graphics.setColor(0xDEFF00);
	        		break;
	            default:
	            	break;
	        }
	    }
	    
	    private static void checkSkipKey() {
	        // Right soft skips the rest of the dialogue.
	        if (isJustPressed(131072)) {
	            endDialogue();
	        }
	    }
	    private static boolean isWrapAllowed() {
	        // Purchase-related scenes do not accept the paging keys.
	        return ((screenState != 23) && (screenState != 45) && (screenState != 34) && (screenState != 46));
	    }

	    /**
	    * 控制文字滑动显示
	    */
	    public static int[] wrapText(String text, Graphics graphics, int start, int end, int x, int y, int width, int height, int mode) {
	    	
	        // Typewriter drawing: draws the text from start and reveals one character past end per
	        // call, returning {start, end} for the next call. Markup: "[d]" sets colour d, a "{"
	        // prefix with its closing "}" draws a digit chosen from the sign and the digit before
	        // the brace, "/n" breaks the line, and spaces are skipped. With wraped {0, 0}, the
	        // first call draws characters 0 and 1 and returns {0, 1}.
	        graphics.setColor(0x00DEFF);
	        currentColor = 0x00DEFF;
	        int[] nextRange = new int[2];
	        String digitText = "";
	        try {
	        	char[] c = {'/', 'n'};
	        	Font font = textFont;
	            int wideCharWidth = font.charWidth('宽');	// 宽字所占宽度
	            int digitWidth = font.charWidth('0');
	            int textLineHeight = font.getHeight() + 1; 		// 字高
	            if (!ScreenHelper.canShow || screenState == 23 || screenState == 37 || screenState == 22 || screenState == 12 || screenState == 20 || screenState == 32 || screenState == 33 || reload) {
	            	wideCharWidth = font.charWidth('宽');
	 	            digitWidth = font.charWidth('0');
	 	            textLineHeight = font.getHeight() + 1;
	            }
	            int maxCols = width / wideCharWidth;
	            int maxRows = height / textLineHeight;
	            int rowCount = 0;
	            int colCount = 0;
	            int penX = x;
	            int penY = y;
	            int lastIndex = end;
	            int nextStart = start;
	            // When starting partway into the text, the colour is restored from the last "]"
	            // before start.
	            if (start > 0)
	            {
	                for (int i = start; i >= 0; i--)
	                {			
	                    if (text.charAt(i) == ']')
	                    {
	                        setTextColor(graphics, text.substring(i - 1, i));
	                        break;
	                    }
	                }
	            }
	            for (int o = start; o < text.length(); o++)
	            {
	                if (text.charAt(o) == ']')
	                {
	                	setTextColor(graphics, text.substring(o - 1, o));
	                }
	                else if (text.charAt(o) == '[')
	                {
	                    o += 1;
	                }
	                else
	                {
	                    if (text.charAt(o) == '}')
	                    {				
	                        String braceDigit = text.substring(o - 1, o);
	                        StringBuffer buffer = new StringBuffer().append("");
	                        int shownDigit = 0;
	                        if (colorTag > 0)
	                        {
	                            switch (Integer.valueOf(braceDigit))
	                            {
	                                case 0:
	                                    if (colorTag == 1)
	                                    {
	                                        shownDigit = 0;
	                                        break;
	                                    }
	                                    if (colorTag == 2)
	                                    {
	                                        shownDigit = 3;
	                                    }
	                                    break;
	                                case 1:
	                                    if (colorTag == 1)
	                                    {
	                                        shownDigit = 0;
	                                        break;
	                                    }
	                                    if (colorTag == 2)
	                                    {
	                                        shownDigit = 3;
	                                    }
	                                    break;
	                                case 2:
	                                    if (colorTag == 1)
	                                    {
	                                        shownDigit = 0;
	                                        break;
	                                    }
	                                    if (colorTag == 2)
	                                    {
	                                        shownDigit = 3;
	                                    }
	                                    break;
	                                default:
	                                    break;
	                            }
	                        }
	                        digitText = buffer.append(shownDigit).toString();
	                    }
	                    else 
	                    {
	                    	if(text.charAt(o) == '{') {
	                    		if(text.substring(o + 1, o + 2).equals("+")){
	                        		colorTag = 1;
	                        	}else if (text.substring(o + 1, o + 2).equals("-")){
	                        		colorTag = 2;
	                        	}else{
	                        		colorTag = 3;
	                        	}
	                        	o += 2;
	                        	continue;
	                    	}
	                    	// "/n" 换行
	                    	if ((text.charAt(o) == c[0]) && (text.charAt(o + 1) == c[1]))
	                        {
	                            penX = x;
	                            penY += textLineHeight;
	                            colCount = 0;
	                            rowCount++;
	                            o++;
	                            continue;
	                        }
	                        if (text.charAt(o) == ' ')
	                        {
	                            continue;
	                        }
	                    }
	                    
	                    graphics.setFont(textFont);
	                    if (colorTag > 0 && !digitText.equals(""))
	                    {
	                        ScreenHelper.drawText(graphics, digitText, penX, penY, 0, (short) -8449, currentColor);
	                        penX += digitWidth;
	                        colorTag = 0;
	                        digitText = "";
	                    }
	                    else
	                    {
	                        ScreenHelper.drawText(graphics, String.valueOf(text.charAt(o)), penX, penY, 0, (short) -8449, currentColor);
	                        if (text.charAt(o) >= '0' && text.charAt(o) <= '9') {
	                            penX += digitWidth;
	                            lastWasDigit = true;
	                        }else {
	                        	lastWasDigit = false;
	                        }
	                        if (!lastWasDigit)
	                        {
	                        	penX += wideCharWidth;
	                        }
	                    }
	                    // Wraps when the column count reaches the limit and the pen passes width,
	                    // which is compared as an absolute x. With x 23, width 200 and 12-pixel
	                    // characters, 16 columns put penX at 215, so the 16th character ends the
	                    // line.
	                    if (++colCount >= maxCols && penX >= width)
	                    {
	                        penX = x;
	                        penY += textLineHeight;
	                        colCount = 0;
	                        rowCount++;
	                    }
	                    // Past end: without a reveal key (fire or either soft key, 1245184)
	                    // drawing stops and end grows by one. With one, drawing continues and
	                    // returns early once the page is full or the text ends.
	                    if (o > lastIndex)
	                    {
	                        if (!isJustPressed(1245184) || !isWrapAllowed())
	                        {
	                            lastIndex = o;
	                            break;
	                        }
	                        lastIndex = o;
	                        if ((rowCount == maxRows) || (o == text.length() - 1))
	                        {
	                            nextRange[0] = start;
	                            nextRange[1] = lastIndex;
	                            return nextRange;
	                        }
	                        checkSkipKey();
	                    }
	                    // Page full: a 1179664 key (fire, right soft or key 0) starts the next
	                    // page after this character, or at the end of the text moves on to the
	                    // next dialogue line.
	                    if (rowCount >= maxRows)
	                    {
	                        if (isJustPressed(1179664) && isWrapAllowed())
	                        {
	                            if ((nextStart = o + 1) >= text.length())
	                            {
	                                dialogueStep = 0;
	                                dialogueLine++;
	                                lastIndex = 0;
	                                nextStart = 0;
	                                break;
	                            }
	                            checkSkipKey();
	                            resetInput();
	                        }
	                        break;
	                    }
	                    // Last character reached: a 1179664 key moves on to the next dialogue line
	                    // and clears the input.
	                    if (o == text.length() - 1)
	                    {
	                        if (isJustPressed(1179664) && isWrapAllowed())
	                        {
	                            checkSkipKey();
	                            dialogueStep = 0;
	                            dialogueLine++;
	                            lastIndex = 0;
	                            nextStart = 0;
	                            resetInput();
	                        }
	                        break;
	                    }
	                }
	            }
	            // With keepPosition set, this path returns {0, 0}, because nextRange is never written
	            // before here.
	            if (!keepPosition)
	            {
	                nextRange[0] = nextStart;
	                nextRange[1] = lastIndex;
	            }
	            return nextRange;
	        }
	        catch (Exception e)
	        {
	        	DebugLog.logException(e);
	        }
	        return nextRange;
	    }
	
	
	/**
	 * 返回字符宽度
	 */
    private static int glyphWidth(int glyphSet, char glyphChar) {
		 // Pixel advance per glyph set, used both for line layout and for pen movement in
		 // drawWrappedText. Unknown sets give 0.
		 switch(glyphSet) {
         case 0:
             if (glyphChar >= '0' && glyphChar <= '9' || glyphChar == ':' || glyphChar == '%' || glyphChar == '!') {
                 return 10;
             }
             return 12;
         case 1:
             if (glyphChar >= '0' && glyphChar <= '9' || glyphChar >= 'a' && glyphChar <= 'z' || glyphChar == ':' || glyphChar == '%' || glyphChar == 'B' || glyphChar == 'O' || glyphChar == 'S' || glyphChar == '.' || glyphChar == '-') {
                 if (glyphChar == ':' || glyphChar == '.') {
                     return 4;
                 }
                 if (glyphChar >= 'a' && glyphChar <= 'z') {
                     if (glyphChar == 'i') {
                         return 6;
                     } else if (glyphChar == 'n') {
                         return 9;
                     } else if (glyphChar == 'g' || glyphChar == 'a' || glyphChar == 'd') {
                         return 8;
                     }
                     return 7;
                 }
                 if (glyphChar >= '0' && glyphChar <= '9') {
                     return 10;
                 }
                 return 8;
             }
             return 14;
         case 2:
             return 10;
         case 3:
             return 20;
         case 4:
             return 14;
         }
         return 0;
    }
	
	public static int getFontHeight(Graphics g) {
        return g.getFont().getHeight();
    }
	
    /**
     * 获取字符串宽
     */
    private static int measureText(String str) {
        // Adds the wide-character width for every character except "[d]" markup, where "[", the
        // next character and the closing "]" are skipped. "ab" therefore measures twice the wide
        // width, whichever characters it holds.
        int width = 0;
        // 遍历字符串，计算每个字符的宽度
        for (int i = 0; i < str.length(); i++)
        {
        	if (str.charAt(i) == '[')
            {
                i += 2;
            }
            if (str.charAt(i) != '[' && str.charAt(i) != ']')
			{
				width += getCharWidth(str.charAt(i));
			}
        }
        return width;
    }
    public static int getCharWidth(char ch) {
        // Ignores its argument and returns smallFont's width of a wide character for every
        // character.
        return smallFont.charWidth('宽');
    }
  
  public static TileMap[] challenges;
  
  private static String helpText = glyphChars;
  
  private static int halfWidth;
  
  // Breaks the text into lines no wider than 240 pixels and draws them glyph by glyph.
  private static boolean drawWrappedText(int paramInt1, String glyphText, int rowStart, int originX, int rowY, int alignment, int paramInt6, int glyphSet)
  {
    int rowEnd = 0;
    int textLength = glyphText.length();
    // "lv." is drawn as a single glyph, the first frame of glyph set 3.
    if (glyphText.equals("lv.")) {
      int lvGlyph;
      if ((lvGlyph = "1234567890+".length() + helpText.length() + "0123456789".length()) >= 0) {
        glyphs.draw(0, lvGlyph, originX, rowY, false, false);
      }
    } else {
      for (; rowStart != textLength; rowStart = rowEnd) {
        int rowWidth = 0;
        // Adds character widths until the total reaches 240, the screen width. rowEnd ends at the
        // first character that does not fit, which starts the next line.
        for (; rowEnd < textLength && (rowWidth += glyphWidth(glyphSet, glyphText.charAt(rowEnd))) < 240; rowEnd++) {}
        if (rowEnd >= textLength) {
          rowEnd = textLength;
        }
        if (rowY > 320) {
          return false;
        }
        if (rowY >= 0) {
          int rowX = originX;
          // Alignment 8 right-aligns on originX and 1 centres on it; any other value starts at
          // originX.
          if (alignment == 8) {
            rowX = originX - rowWidth;
          } else if (alignment == 1) {
            rowX = originX - rowWidth / 2;
          }
          int glyphX = rowX;
          for (int n = rowStart; n < rowEnd; n++) {
            try {
              int glyphIndex;
              char c = glyphText.charAt(n);
              // The frame index is the character's position in its set's string plus the lengths
              // of all earlier sets: set 0 starts at 0 ('5' is frame 4) and set 1 at 11.
              // Characters missing from the set are not drawn but still move the pen.
              switch (glyphSet) {
                case 0:
                  if ((glyphIndex = "1234567890+".indexOf(c)) >= 0)
                    glyphs.draw(0, glyphIndex, glyphX, rowY, false, false);
                  break;
                case 1:
                  if ((glyphIndex = helpText.indexOf(c)) >= 0)
                    glyphs.draw(0, glyphIndex + "1234567890+".length(), glyphX, rowY, false, false);
                  break;
                case 2:
                  if ((glyphIndex = "0123456789".indexOf(c)) >= 0)
                    glyphs.draw(0, glyphIndex + "1234567890+".length() + helpText.length(), glyphX, rowY, false, false);
                  break;
                case 3:
                  if ((glyphIndex = "\u6e38\u620f\u9009\u62e9\u98de\u9f99\u5173\u5361\u4e8e\u4fe1\u606f\u6a21\u5f0f\u7ed3\u675f\u8bbe\u7f6e\u6700\u9ad8\u5f97\u5206\u901a\u8fc7\u795e\u79d8\u5546\u5e97\u5e2e\u52a9\u5f00\u59cb\u9000\u51fa\u7edf\u8ba1\u79ef\u964d\u4e34"
                      .indexOf(c)) >= 0)
                    glyphs.draw(0, glyphIndex + "1234567890+".length() + helpText.length()
                      + "0123456789".length(), glyphX, rowY, false, false);
                  break;
                case 4:
                  if ((glyphIndex = "\u8fde\u67400123456789".indexOf(c)) >= 0)
                    glyphs.draw(0, glyphIndex + "1234567890+".length()
                      + helpText.length() + "0123456789".length()
                      + "\u6e38\u620f\u9009\u62e9\u98de\u9f99\u5173\u5361\u4e8e\u4fe1\u606f\u6a21\u5f0f\u7ed3\u675f\u8bbe\u7f6e\u6700\u9ad8\u5f97\u5206\u901a\u8fc7\u795e\u79d8\u5546\u5e97\u5e2e\u52a9\u5f00\u59cb\u9000\u51fa\u7edf\u8ba1\u79ef\u964d\u4e34"
                      .length(), glyphX, rowY, false, false);
                  break;
                default:
                  break;
              }
              glyphX += glyphWidth(glyphSet, c);
            }
            catch (Exception exception) {
              DebugLog.logException(exception);
            }
          }
        }
        // Returns true only when the last row lay above the screen. A row starting below 320 ends
        // drawing early and returns false.
        if (rowEnd == textLength) {
          if (rowY < 0) {
            return true;
          }
          return false;
        }
        rowY += getFontHeight(graphics) + 1;
      }
    }
    if (rowY < 0) {
      return true;
    }
    return false;
  }
  
  private static void setClipRect(int rectX, int rectY, int rectWidth, int rectHeight)
  {
    graphics.setClip(rectX, rectY, rectWidth, rectHeight);
  }
  
  public static boolean saveInBackground()
  {
    // Writes the current state into saveBuffer and starts a RequestThread(1) to store it. Returns
    // loader.result as read right after start(), and clears the loader reference when that is
    // true.
    if (loader == null) {
      writeSaveData(); loader = new RequestThread(1);
      loader.start();
    } 
    else { 
      writeSaveData(); loader = new RequestThread(1);
      loader.start(); }
      
    if (loader.result) {
      loader = null;
      return true;
    }
    return false;
  }
  
  public static boolean loadGame()
  {
    try {
      // Reads record 1 of the save store into saveBuffer and parses it. A store with no records
      // gets the current buffer added as record 1; on a first run that buffer is empty and the
      // defaults stay. Returns false only if the record store throws.
      recordStore = RecordStore.openRecordStore("MOLONG.sav", true);
      if (recordStore.getNumRecords() != 0) {
        saveBuffer = recordStore.getRecord(1);
        recordStore.closeRecordStore();
      } else {
        recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
        recordStore.closeRecordStore();
      }
      readSaveData();
      loader = null;
      return true;

    }
    catch (Exception exception) {
      DebugLog.logException(exception);
    } 
    return false;
  }
  
  public static boolean saveGame()
  {
    try {
      // Stores whatever saveBuffer holds, so writeSaveData must run first. Record 1 is
      // overwritten, or created when the store is empty.
      recordStore = RecordStore.openRecordStore("MOLONG.sav", true);
      if (recordStore.getNumRecords() != 0) {
        recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
      } else {
        recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
      } 
      recordStore.closeRecordStore();
      return true;
    }
    catch (Exception exception) {
      DebugLog.logException(exception);
    } 
    return false;
  }
  
  private static boolean readSaveData() {
    try {
      if (saveBuffer != null && saveBuffer.length > 0) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(saveBuffer);
        DataInputStream dataInputStream;
        // The read order must match writeSaveData field for field. The layout is 1 byte, 2
        // booleans, 6 ints, 2 booleans, 1 int, 5 booleans, 1 int, then one boolean per stageCleared
        // entry, which is 42 bytes plus stageCleared.length. If a read fails partway, the fields
        // already read keep their new values.
        difficultyLevel = (dataInputStream = new DataInputStream(byteArrayInputStream)).readByte();
        thirdDragonUnlocked = dataInputStream.readBoolean();
        secondDragonAwake = dataInputStream.readBoolean();
        for (int i = 0; i < highScores.length; i++)
          highScores[i] = dataInputStream.readInt(); 
        DebugLog.muted = dataInputStream.readBoolean();
        DebugLog.tutorialDone = dataInputStream.readBoolean();
        score = dataInputStream.readInt();
        for (int j = 0; j < levelItems.length; j++)
          levelItems[j] = dataInputStream.readBoolean();
        Actor.energyRate = dataInputStream.readInt();
        for (int k = 0; k < DebugLog.stageCleared.length; k++)
          DebugLog.stageCleared[k] = dataInputStream.readBoolean();
        dataInputStream.close();
      } 
    }
    catch (Exception exception) {
      DebugLog.logException(exception);
    } 
    return true;
  }
  
  private static boolean writeSaveData()
  {
    try
    {
      // Returns true even when writing failed; saveBuffer then keeps its previous contents.
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream dataOutputStream;
      (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeByte(difficultyLevel);
      dataOutputStream.writeBoolean(thirdDragonUnlocked);
      dataOutputStream.writeBoolean(secondDragonAwake);
      for (int i = 0; i < highScores.length; i++)
        dataOutputStream.writeInt(highScores[i]); 
      dataOutputStream.writeBoolean(DebugLog.muted);
      dataOutputStream.writeBoolean(DebugLog.tutorialDone);
      dataOutputStream.writeInt(score);
      for (int j = 0; j < levelItems.length; j++)
        dataOutputStream.writeBoolean(levelItems[j]); 
      dataOutputStream.writeInt(Actor.energyRate);
      for (int k = 0; k < DebugLog.stageCleared.length; k++)
        dataOutputStream.writeBoolean(DebugLog.stageCleared[k]); 
      dataOutputStream.close();
      saveBuffer = byteArrayOutputStream.toByteArray();
    }
    catch (Exception exception) {
      DebugLog.logException(exception);
    } 
    return true;
  }
  
  public static void resetInput()
  {
    // Clears held, pressed and queued key state, so pending presses are dropped. Called on focus
    // changes, on pointer release, on dialogue page turns and by touch zones before they return
    // their bit.
    lastKeys = 0;
    pressedBits = 0;
    repeatKeys = 0;
    lastPressed = 0;
    repeatTimer = 0;
    keyState = 0;
    for (int i = 0; i < 6; i++)
      inputQueue[i] = 0; 
    queueRead = 0;
    queueWrite = 0;
  }
  
  private static boolean pushInput(int keySnapshot) {
    // This is a 6-slot ring buffer where queueRead is the read index. One slot stays empty to tell
    // full from empty, so it holds at most 5 snapshots. When it is full the new state is dropped
    // and false is returned.
    if ((queueWrite + 1) % 6 == queueRead)
      return false; 
    inputQueue[queueWrite] = keySnapshot;
    queueWrite = (queueWrite + 1) % 6;
    return true;
  }
  
  public static boolean isDown(int keyMask)
  {
    // True while any key in keyMask was down in this frame's snapshot.
    if ((lastKeys & keyMask) != 0)
      return true; 
    return false;
  }
  
  public static boolean isJustPressed(int keyMask)
  {
    // True only on the frame a key in keyMask went down.
    if ((pressedBits & keyMask) != 0)
      return true; 
    return false;
  }
  
  // Maps a key code to the game's input bit mask.
  private static int keyToMask(int keyCode)
  {
    // Number keys and the FullCanvas arrow, centre and soft key codes map to bits: up 1, down 2,
    // left 4, right 8, fire 1048576, left soft 65536, right soft 131072. Unknown codes give 0.
    switch (keyCode) {
      case KEY_NUM2:
      case -1:
        return 1;
      case KEY_NUM8:
      case -2:
        return 2;
      case KEY_NUM4:
      case -3:
        return 4;
      case KEY_NUM6:
      case -4:
        return 8;
      case KEY_NUM1:
        return 32;
      case KEY_NUM3:
        return 128;
      case KEY_NUM7:
        return 2048;
      case KEY_NUM9:
        return 8192;
      case KEY_POUND:
        return 32768;
      case KEY_STAR:
        return 16384;
      case KEY_NUM0:
        return 16;
      case KEY_NUM5:
      case -5:
        return 1048576;
      case -6:
        return 65536;
      case -7:
        return 131072;
    } 
    return 0;
  }
  
  private static void sortScores()
  {
    comboBonus = 0;
    // Slot 5 is overwritten and the six entries are bubble-sorted in descending order. For
    // example, {900, 700, 500, 300, 100, 0} with chapterTotal 600 becomes {900, 700, 600, 500,
    // 300, 100}.
    highScores[5] = chapterTotal;
    for (int i = highScores.length - 1; i > 0; i--) {
      for (int j = 0; j < i; j++) {
        if (highScores[j] < highScores[j + 1]) {
          int k = highScores[j];
          highScores[j] = highScores[j + 1];
          highScores[j + 1] = k;
        } 
      } 
    } 
    saveInBackground();
  }
  
  protected final void keyPressed(int keyCode)
  {
    // The send-status screen also receives the raw key code.
    if (screenState == 23)
    {
      SendStatusScreen.getInstance();
      SendStatusScreen.setLastCode(keyCode);
    }
    
    int keyBits = keyToMask(keyCode);
    keyState |= keyBits;
    // Each change is queued, so a press and a release between two frames still reach paint as
    // separate snapshots.
    pushInput(keyState);
  }
  
  protected final void keyReleased(int keyCode) {
    int keyBits = keyToMask(keyCode);
    // keyBits ^ 0xFFFFFFFF equals ~keyBits, so only that key's bit is cleared.
    keyState &= keyBits ^ 0xFFFFFFFF;
    pushInput(keyState);
  }
  
  protected final void pointerPressed(int touchX, int touchY) {
    // Touches become the same key bits as the keypad, queued like key presses.
    int keyBits = pointerToMask(touchX, touchY);
    keyState |= keyBits;
    pushInput(keyState);
  }
  
  protected final void pointerReleased(int touchX, int touchY) {
    // Lifting the finger clears all key state, including queued snapshots.
    resetInput();
  }
  
  protected final void pointerDragged(int touchX, int touchY)
  {
    // Dragging steers only during play.
    if (screenState == 12) {
      int keyBits = pointerToMask(touchX, touchY);
      keyState |= keyBits;
      pushInput(keyState);
    } 
  }
  
  // Maps a touch position to an input bit mask for the current screen.
  private static int pointerToMask(int touchX, int touchY) {

    // The bottom corner strips (y >= 295) are checked before any screen-specific area, so on every
    // screen they act as soft keys. The right corner becomes fire while dialogueActive is set.
    if (touchX <= 70 && (touchY >= 295))
        return 65536; 
    if (touchX > 170 && (touchY >= 295) && !dialogueActive)
        return 131072; 
    if (touchX > 170 && (touchY >= 295) && dialogueActive)
        return 1048576; 
    // On the title loop, any touch acts as fire.
    if (screenState == 2)
        return 1048576; 
    if (screenState == 3)
    {
        // Bottom of the main menu: the left third is left, the right third is right, and the
        // middle is fire.
        if (touchX < 90 && touchY > 240)
            return 4; 
        if (touchX > 160 && touchY > 240)
            return 8; 
        if (touchX > 90 && touchX < 160 && touchY > 240)
            return 1048576; 
    }
    else
    {
            if (screenState == 28 || screenState == 4 || screenState == 26)
            {
                if (touchX < 90 && touchY > 200)
                    return 4; 
                if (touchX > 160 && touchY > 200)
                    return 8; 
                if (touchX > 90 && touchX < 160 && touchY > 240)
                    return 1048576; 
        }
            else
            {
                if (screenState == 5 || screenState == 29 || screenState == 16 || screenState == 31)
                {
                    // Vertical bands are checked before horizontal ones: the top is up, the bottom
                    // is down, then the left and right edges.
                    if (touchY < 100)
                    {
                        resetInput();
                        return 1;
                    }
                    if (touchY > 140)
                    {
                        resetInput();
                        return 2;
                    }
                    if (touchX < 60)
                    {
                        resetInput();
                        return 4;
                    }
                    if (touchX > 180)
                    {
                        resetInput();
                        return 8;
                    }
                }
                else
                {
                    if (screenState == 23)
                    {
                        if (touchY < 50)
                        {
                            resetInput();
                            return 1;
                        }
                        if (touchY > 50)
                        {
                            resetInput();
                            return 2;
                        }
                    }
                    else
                    {
                        if (screenState == 22)
                        {
                            if (touchY < 100)
                            {
                                resetInput();
                                return 1;
                            }
                            if (touchY > 100)
                            {
                                resetInput();
                                return 2;
                            }
                        }
                        else {
                            if (screenState == 37)
                            {
                                if (touchY > 180)
                                {
                                    resetInput();
                                    return 2;
                                }
                            }
                            else {
                                if (screenState == 12)
                                {
                                    if (touchY > 45 && touchY < 56 && touchX < 90)
                                    {
                                        resetInput();
                                        return 1048576;
                                    }
                                    if (touchY > 297 && touchX > 152 && touchX < 300)
                                    {
                                        resetInput();
                                        return 32768;
                                    }
                                    if (touchY > 297 && touchX > 100 && touchX < 138)
                                    {
                                        resetInput();
                                        return 16;
                                    }
                                    // Directions are relative to the player's pixel position. With
                                    // the player at (100, 150), a touch at (130, 155) is right
                                    // (8), and one at (130, 100) is up-right (128).
                                    if (touchX > Actor.player.posX >> 8 && touchY > (Actor.player.posY >> 8) - 20 && touchY < (Actor.player.posY >> 8) + 20)
                                    {
                                        resetInput();
                                        return 8;
                                    }
                                    if (touchX < Actor.player.posX >> 8 && touchY > (Actor.player.posY >> 8) - 20 && touchY < (Actor.player.posY >> 8) + 20)
                                    {
                                        resetInput();
                                        return 4;
                                    }
                                    if (touchY > Actor.player.posY >> 8 && touchX > (Actor.player.posX >> 8) - 20 && touchX < (Actor.player.posX >> 8) + 20)
                                    {
                                        resetInput();
                                        return 2;
                                    }
                                    if (touchY < Actor.player.posY >> 8 && touchX > (Actor.player.posX >> 8) - 20 && touchX < (Actor.player.posX >> 8) + 20)
                                    {
                                        resetInput();
                                        return 1;
                                    }
                                    if (touchY < (Actor.player.posY >> 8) - 20 && touchX < (Actor.player.posX >> 8) - 20)
                                    {
                                        resetInput();
                                        return 32;
                                    }
                                    if (touchY < (Actor.player.posY >> 8) - 20 && touchX > (Actor.player.posX >> 8) + 20)
                                    {
                                        resetInput();
                                        return 128;
                                    }
                                    if (touchY > (Actor.player.posY >> 8) + 20 && touchX < (Actor.player.posX >> 8) - 20)
                                    {
                                        resetInput();
                                        return 2048;
                                    }
                                    if (touchY > (Actor.player.posY >> 8) + 20 && touchX > (Actor.player.posX >> 8) + 20)
                                    {
                                        resetInput();
                                        return 8192;
                                    }
                                   // A touch in no zone returns 0 after clearing input.
                                   resetInput();
                                   return 0;
                                }
                            }
                        }
                    }

                }
            }
    }
    return 0;
  }
  
  public final void showNotify()
  {
    // Returning to the foreground starts with clean input.
    resetInput();
  }
  
  public final void hideNotify()
  {
    // Losing the screen opens the pause scene, except in the listed menu, shop, send-status, help,
    // options and main menu scenes. Music stops either way.
    if (screenState != 28 && screenState != 29 && screenState != 16 && screenState != 17
        && screenState != 24 && screenState != 22 && screenState != 23 && screenState != 3) {
      setScene(16);
    } 

    resetInput();
    GameUtils.closePlayer(bgmPlayer);

  }

  public final void run()
  {
    while (!quitRequested) {
                  elapsedTime += System.currentTimeMillis() - lastFrameTime;
                  lastFrameTime = System.currentTimeMillis();
                  // repaint() only queues a paint. The loop then yields until 60 ms have passed
                  // since the frame began, or until the clock runs backward.
                  repaint();
                do
                      Thread.yield();
                while (System.currentTimeMillis() < lastFrameTime + 60L && System.currentTimeMillis() >= lastFrameTime);
 } 
      // Setting quitRequested ends the loop, and the MIDlet is then destroyed, so pausing here shuts the
      // app down.
      try {
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
        return;
      }
      catch (MIDletStateChangeException e){
            e.printStackTrace();
            return;
      }
  }
  
  private static void drawScrollBackground(Graphics screenGraphics)
  {
    if (hurtBorderOn) {
      screenGraphics.setClip(0, 0, 240, 320);
      int i1 = tileCols;
      int i2 = tileRows;
      int i3 = startY;
      // Only non-positive offsets move the borders, sliding the top and left edges out to edgeOffset and
      // the bottom and right edges out past 320 and 240.
      int edgeOffset = hurtBorderOffset >= 0 ? 0 : hurtBorderOffset;
      // Top and bottom rows use the right half of the image and step by half its width; the left
      // and right columns use the left half and step by its height. The bottom and right copies
      // are rotated or mirrored.
      for (int j = 0; j < i1; j++) {
        screenGraphics.drawRegion(backgroundImage3, i3, 0, imageWidth >> 1, imageHeight, 0, j * i3, edgeOffset, 0);
        screenGraphics.drawRegion(backgroundImage3, i3, 0, imageWidth >> 1, imageHeight, 3, j * i3, 320 - edgeOffset, Graphics.BOTTOM | Graphics.LEFT);
      } 
      for (int k = 0; k < i2; k++) {
        screenGraphics.drawRegion(backgroundImage3, 0, 0, imageWidth >> 1, imageHeight, 0, edgeOffset, k * imageHeight, 0);
        screenGraphics.drawRegion(backgroundImage3, 0, 0, imageWidth >> 1, imageHeight, 2, 240 - edgeOffset, k * imageHeight, Graphics.TOP | Graphics.RIGHT);
      } 
      if (!hurtBorderBack) {
        // The offset rises to 1 once, then falls each frame. When it drops below moneyRight the
        // animation resets and stops until hurtBorderOn is set again.
        if (++hurtBorderOffset >= 1) {
          hurtBorderBack = !hurtBorderBack;
        }
      } else {  hurtBorderOffset--; }

      // With startX -21, the offset climbs from -21 to 1 over 22 frames, falls to -22 over the
      // next 23, and then resets and stops.
      if (hurtBorderOffset < startX) {
        hurtBorderOffset = 0;
        hurtBorderBack = false;
        hurtBorderOn = false;
      } 
    } 
  }
}
