package app.sprite;

import Midlet.Midlet_2;

import app.core.DebugLog;
import app.core.GameUtils;
import app.core.RequestThread;
import app.core.SendStatusScreen;
import app.core.SmsSaveGame;
import app.engine.UiConfig;
import app.image.ImageLoader;
import com.nokia.mid.ui.FullCanvas;
import com.qq.sms.QQSMS;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main game canvas.
 */
public final class GameCanvas extends FullCanvas implements UiConfig, Runnable {
    public static Midlet_2 midlet;
    public static boolean paused = false;
    private static long lastFrameTime = 0;
    private static long elapsedTime = 0;

    public static javax.microedition.media.Player bgmPlayer;
    private static javax.microedition.media.Player[] effectPlayers;

    static {
        effectPlayers = new javax.microedition.media.Player[3];
    }
    private static javax.microedition.media.Player[] effectPlayers2 = new javax.microedition.media.Player[9];
    private static int sfxIndex = 0;
    private static boolean soundOn;
    private static boolean musicOn;
    
    // String tables
    private static String[] texts;
    private static String[] soundNames;
    
    private static int  chapter;
    static boolean[]    flags = new boolean[5];
    private static boolean altLayout = false;
    static int          counter;
    private static int  lastState;
    static int          bonusScore;
    static int          comboBonus;
    static int          comboCount = 0;
    static boolean      comboActive2;
    public static int   score = 0;
    static int[]        itemCounts = new int[12];
    private static int[] chapterScores = new int[18];
    private static int[] highScores = new int[6];
    private static int  chapterTotal = 0;
    private static int[] lifeCounts = new int[4];
    
    public static int   screenState = 0;
    private static int  progress;
    public static int   frameCounter2;
    private static int  bossState;
    public static boolean fadeDone = false;
    public static boolean loadingDone = false;
    private static int  fps = 30;
    private static int  frameCounter = 0;
    public static boolean isBossStage = false;
    
    // Images
    private static javax.microedition.lcdui.Image[] boxImages;
    static javax.microedition.lcdui.Image[] numberImages;
    static {
        boxImages = new javax.microedition.lcdui.Image[3];
        numberImages = new javax.microedition.lcdui.Image[10];
    }
    private static javax.microedition.lcdui.Image[] bulletImages;
    private static javax.microedition.lcdui.Image[] heroImages;
    private static javax.microedition.lcdui.Image[] effectImages;
    
    static {
        bulletImages = new javax.microedition.lcdui.Image[9];
        heroImages = new javax.microedition.lcdui.Image[12];
        effectImages = new javax.microedition.lcdui.Image[12];
    }
    
    private static javax.microedition.lcdui.Image yellowDragonImage;
    private static javax.microedition.lcdui.Image blueDragonImage;
    private static javax.microedition.lcdui.Image[] effectImages2;
    private static javax.microedition.lcdui.Image[] buttonImages;
    static {
        effectImages2 = new javax.microedition.lcdui.Image[6];
        buttonImages = new javax.microedition.lcdui.Image[6];
    }
    private static javax.microedition.lcdui.Image cloudImage;
    private static javax.microedition.lcdui.Image pauseImage;
    private static javax.microedition.lcdui.Image[] ringImages;
    static {
        ringImages = new javax.microedition.lcdui.Image[2];
    }
    private static javax.microedition.lcdui.Image backgroundImage2;
    private static javax.microedition.lcdui.Image splashImage;
    private static javax.microedition.lcdui.Image bottomBarImage;
    private static javax.microedition.lcdui.Image shadowImage;
    private static javax.microedition.lcdui.Image iconImage;
    
    // Tile maps
    private static TileMap drawer;
    private static TileMap heroSprite;
    
    public static int difficulty;
    private static javax.microedition.lcdui.Image cursorImage;
    
    private int tickCount = 0;

    // Sprites
    static Sprite2      introScene = null;
    static Sprite2      bossActor = null;
    static Sprite2      bulletSprite = null;
    static Sprite2      helperActor = null;
    private static Sprite2 focusActor = null;
    private static TileMap bossSprite;
    
    public static boolean canContinue = true;
    public static int lives = 3;

    // Actor management
    static Sprite2[] actors;
    /**
     * Next links shared by the free list and the active list. An actor sits on one of them at a
     * time, and -1 ends a list.
     */
    static short[] entityNext;
    private static short[] prevIndex;
    /**
     * Head of the active list, or -1 when it is empty.
     */
    static int fighterCount;
    /**
     * Head of the free list, or -1 when all 200 actors are in use.
     */
    private static int freeHead;
    private static short[] slotOf;
    private static int slotCount;
    /**
     * Negative key per actor, used as typeIndex for actors not bound to a map entity.
     */
    private static int[] actorKeys;
    private static int activeCount;

    static int mapHeight;
    static byte[] dataBuffer;
    static int[] indexTable;
    
    private static int cameraLimit;
    public static int cameraX;
    public static int cameraOffset;
    private static int gridSize = 10;
    private static int scrollLimit = 40;
    public static boolean loadDone = false;
    public static int loadProgress = 0;
    private ImageLoader imageLoader = new ImageLoader();
    public static Graphics graphics = null;
    private static DataInputStream dataStream;
    
    private static javax.microedition.lcdui.Image[][] frameImages = new javax.microedition.lcdui.Image[70][];
    public static TileMap[] tileMaps;
    private static boolean introPending;
    
    private static String smsUrl;
    private static String smsTextOne;
    private static String smsTextTwo;
    private static String smsTextThree;
    private static String smsTextFour;
    private static String term;
    private static String[] doFeeCodes;
    private static int feeMode;
    private static boolean doMode = false;
    public static QQSMS sms;
    private static int currentMusic;
    /**
     * For each map entity, the index of its live actor, or -1 if it has none.
     */
    private static short[] entityFlags;
    private static int entityTotal;
    private static int dataLength;
    private static byte[] byteBuffer;
    private static short[] rectData;
    static int[] entityState;
    public static int[] bonusSlots = new int[4];
    public static int[] bonusCounts = new int[4];
    private static int shakeTimer;
    static int blinkTimer;
    private static int bulletTimer;
    private static short[][] particles;
    private static int fillColor;
    public static int frameDelay = 3;
    private static int bossHealth;
    private static javax.microedition.lcdui.Image[] cachedImages = new javax.microedition.lcdui.Image[4];
    
    private int linesPerPage;
    private int pageIndex;
    private int pageCount2;
    private String pageLabel;
    private int firstLine;
    private int lastLine;
    public static int lineHeight = 20;
    private static int animSpeed = 4;
    private static boolean fireHeld2;
    private static boolean bossFightWon;
    private static int barX;
    private static int barWidth;
    private static int barValue;
    static int hintState = 0;
    static int delayFrames = 3;
    private static boolean isBuying = false;
    private static int bonusStep = 8;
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
    private static boolean bonusTaken = false;
    private static int menuCursor;
    private static int cardSlot = 0;
    private static int cardCount = 0;
    private static int cardLevel = 0;
    private static int[] dropCodes = new int[]{5, 6, 7, 8, -1, 9, 10};
    private static int screenAlpha = 245;
    private static int pendingCount = 0;
    static boolean isPaused;
    public static int[] hpValues = new int[10];
    private static int[] ammoValues = new int[10];
    public static int[] comboValues = new int[20];
    public static int[] comboFlags = new int[10];
    private static int[] hitPopupY = new int[10];
    public static int[] cardIds = new int[20];
    private static int cloudX = 0;
    private static int hudHeight = 60;
    private static int hudWidth = 43;
    private static int menuWidth = 120;
    private static int menuHeight = 24;
    private static int lineY = 219;
    public static boolean fireHeld;
    public static int languageIndex = 0;
    private static int phaseEnd = 9;
    private static int slideX;
    private static int[] slotImage = new int[4];
    private static int[] slotOrder = new int[4];
    private static boolean bossDefeated;
    private static int[] comboValues2 = new int[5];
    private static int[] comboCounts = new int[]{1, 1, 0, 2, 0, 2, 2, 2, 2, 2, 2, 2};
    private static boolean comboActive;
    private static int logoOffsetA = 100;
    private static int logoOffsetB = 100;
    public static int stageNumber = 1;
    private static int cameraCenterX;
    private static int cameraCenterY;
    private static boolean clipInit = true;
    private static int hintIndex;
    private static int currentColor = 57087;
    static int pageCount = -1;
    static int hoverCard = -1;
    private static int buyMode = 0;
    private static boolean menuOpened = false;
    private static boolean moneyOk = false;
    private static int transitionTimer = 1;
    private static int sfxIndex2 = 0;
    private static int transitionStepRate = 1;
    private static int[] pricePair = new int[2];
    public static boolean dryRun = true;
    private static boolean lastWasDigit = false;
    private static int lastTouch = 0;
    private static int scrollX = 0;
    private static int scrollY = 0;
    private static int colorTag = 0;
    private static TileMap glyphs;
    
    public static final Font smallFont = Font.getFont(0, 0, 8);
    static {
        Font.getFont(0, 1, 16);
    }
    private static Font largeFont = smallFont;
    
    private static String glyphChars;
    public static int loadStep;
    private static RecordStore recordStore;
    private static byte[] saveBuffer = new byte[0];
    private static RequestThread loader;
    private static int lastKeys;
    private static int heldBits;
    private static int repeatKeys;
    private static int lastPressed;
    private static int repeatTimer;
    private static int keyState;
    private static int[] inputQueue = new int[6];
    
    public static boolean audioReady = false;
    public static int regCount = 0;
    private static int queueCount;
    private static int dropTimer;
    private static boolean initialized = false;

    static {
        glyphChars = "\u786e\u5b9a\u8fd4\u56de\u6311\u6218\u5267\u60c5\u6a21\u5f0f\u58f0\u97f3\u6548\u5f00\u5173\uff1f\u6e38\u620f\u5e2e\u52a9\u7b2c\u4e00\u4e8c\u4e09\u56db\u4e94\u540d\u603b\u5f97\u5206\u4e3b\u83dc\u5355\u9cde\u94f6\u7247\u8fde\u6740\u751f\u547d\u8bbe\u7f6e\u4fdd\u9669\u672c\u539f\u5730\u590d\u6d3b\u795e\u9f99\u6012\u543c\u88c5\u8d2d\u4e70\u5524\u9192\u6218\u65971234567890x\u662f\u5426\u542f\u4e50\u5230\u5c0f\u63d0\u793a\u6309\u4efb\u610f\u952e\u7ee7\u7eed\u9000\u51fa\u5546\u5e97\u6682\u505c\u8df3\u8fc7\u91cd\u6765\u6c14\u52a0\u901f";
        saveBuffer = new byte[0];
        inputQueue = new int[6];
    }

    private static javax.microedition.lcdui.Image overlayImage;
    private static int moneyRight;
    private static int scrollOffset;
    private static int effectX = 0;
    private static int effectY = 0;
    private static int effectFrame = 0;
    private static int effectTimer = 0;
    private static int effectState = 0;
    private static boolean moneyDone;

    static {
        moneyDone = false;
    }

    private static byte mode = 0;

    /**
     * Order matters here. tileMaps must exist before loadSprite fills indices 3, 49 and 6, and
     * introScene is built only after sprite 49 is loaded. Any exception skips the rest of setup,
     * leaving later fields such as sms null.
     */
    public GameCanvas() {
        tileMaps = new TileMap[70];
        loadStep = 0;
        try {
            initActors();
            SpritePool.initPool();
            cursorImage = Image.createImage("/QQzx.png");
            loadSprite("font", 3, false, 0, 0);
            glyphs = tileMaps[3];
            loadSprite("fengmian", 49, false, 0, 0);
            Sprite2.resetSprite(introScene = new Sprite2(), 49, 0, -1, 0, 0, -1, 0, -1, false, false);
            loadSprite("face", 6, false, 0, 0);
            drawer = tileMaps[6];
            loadEffectImages();
            Sprite2.missiles = 3;
            Sprite2.shields = 3;
            Sprite2.bursts = 3;
            Sprite2.lives = 1;
            loadStringTables();
            sms = new QQSMS(midlet);
            term = sms.getTerm();
            String channelFirst = sms.getChannelFirst();
            String channelSecond = sms.getChannelSecond();
            String interChannel = sms.getInterChannel();
            String qq = sms.getQQ();
            feeMode = sms.getFeeMode();
            // A feeMode other than 0 or 1 keeps doMode at its default of false.
            if(feeMode == 0) {
                doMode = false;
            }
            else if(feeMode == 1) {
                doMode = true;
            }
            System.out.println((new StringBuffer()).append("DOMode").append(doMode).toString());
            
            // Element 0 starts every message and element 1 is the destination number.
            String[] saveAndInfo = sms.requestSMS(2);
            
            smsUrl = (new StringBuffer()).append("sms://").append(saveAndInfo[1]).toString();
            // The four messages differ only in the two-digit codes near the end.
            smsTextOne = (new StringBuffer()).append(saveAndInfo[0]).append(" 154 007 Z600 ").append(channelFirst).append(" ").append(channelSecond).append(" ").append(interChannel).append(" ").append(term).append(" ").append(qq).append(" 01 01 Z600").toString();
            smsTextTwo = (new StringBuffer()).append(saveAndInfo[0]).append(" 154 007 Z600 ").append(channelFirst).append(" ").append(channelSecond).append(" ").append(interChannel).append(" ").append(term).append(" ").append(qq).append(" 02 02 Z600").toString();
            smsTextThree = (new StringBuffer()).append(saveAndInfo[0]).append(" 154 007 Z600 ").append(channelFirst).append(" ").append(channelSecond).append(" ").append(interChannel).append(" ").append(term).append(" ").append(qq).append(" 02 02 Z600").toString();
            smsTextFour = (new StringBuffer()).append(saveAndInfo[0]).append(" 154 007 Z600 ").append(channelFirst).append(" ").append(channelSecond).append(" ").append(interChannel).append(" ").append(term).append(" ").append(qq).append(" 06 02 Z600").toString();
            (new StringBuffer()).append(saveAndInfo[0]).append(" 154 007 Z600 ").append(channelFirst).append(" ").append(channelSecond).append(" ").append(interChannel).append(" ").append(term).append(" ").append(qq).append(" 03 03 Z600").toString();
            (new StringBuffer()).append(saveAndInfo[0]).append(" 154 007 Z600 ").append(channelFirst).append(" ").append(channelSecond).append(" ").append(interChannel).append(" ").append(term).append(" ").append(qq).append(" 03 03 Z600").toString();
                
            // The config file depends on doMode, so feeMode must be read first. start runs only
            // after loadConfig.
            if(doMode) {
                SendStatusScreen.loadConfig("/QQDO.txt");
            } else {
                SendStatusScreen.loadConfig("/QQNODO.txt");
            }
            
            SendStatusScreen.getInstance().start();
        } catch(Exception exception) {
            DebugLog.logException(exception);
        }
    }
    
    /**
     * Fills only the first two of the six effectImages2 entries. A failed load leaves the
     * remaining fields null.
     */
    private static void loadEffectImages() {
        try {
            effectImages2[0] = javax.microedition.lcdui.Image.createImage("/shandian1.png");
            effectImages2[1] = javax.microedition.lcdui.Image.createImage("/shandian2.png");
            backgroundImage2 = javax.microedition.lcdui.Image.createImage("/background.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses exact equality, so a count past its threshold does not match. A threshold that is not a
     * number makes parseInt throw NumberFormatException.
     */
    private static boolean matchesCode() {
        return SmsSaveGame.dailyCounts[1] == Integer.parseInt(SmsSaveGame.thresholds[1]) || SmsSaveGame.dailyCounts[0] == Integer.parseInt(SmsSaveGame.thresholds[0]) || SmsSaveGame.dailyCounts[2] == Integer.parseInt(SmsSaveGame.thresholds[2]);
    }

    /**
     * Sets the destination and text of the next message sent through SendStatusScreen, for slots 0
     * to 3. Relies on sms and the message texts set up by the constructor.
     */
    public static void selectSmsTarget(int slot) {
        if(doMode) {
            switch(slot) {
                case 0: {
                    // In doMode, slot 1 asks for fee code type 1, while slots 0, 2 and 3 ask for
                    // type 2.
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
            
            // Element 1 of the fee code is the destination number and element 0 is the message
            // body.
            SendStatusScreen.destAddress = (new StringBuffer()).append("sms://").append(doFeeCodes[1]).toString();
            SendStatusScreen.messageText = doFeeCodes[0];
            System.out.println((new StringBuffer()).append(SendStatusScreen.destAddress).append(SendStatusScreen.messageText).toString());
        } else {
            // The texts for slots 0 and 2 have identical contents.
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
     * s.bin holds two tables. Each is a short count, an int byte length, then that many UTF
     * strings.
     */
    private static void loadStringTables() {
        DataInputStream dis;
        try {
            dis = new DataInputStream("".getClass().getResourceAsStream("/s.bin"));
            short s1 = dis.readShort();
            int i1 = dis.readInt();
            // texts are read only on the first call. Later calls skip the first table by its byte
            // length, so that int must match the table's exact size. soundNames is rebuilt on
            // every call.
            if(texts == null) {
                texts = new String[s1];
                for(int i = 0; i < s1; i++) {
                    texts[i] = dis.readUTF();
                }
            } else {
                dis.skip((long)i1);
            }

            short s2 = dis.readShort();
            dis.readInt();
            soundNames = new String[s2];
            for(int j = 0; j < s2; j++) {
                soundNames[j] = dis.readUTF();
            }

            dis.close();
        } catch(IOException e) {
            // Only IOException is caught here.
            DebugLog.logException(e);
        }
    }
    
    /**
     * Index 0 rotates through three players so the same effect can overlap itself. Other indices
     * each own one player in effectPlayers2, indices 1 to 8, and slot 0 there is not used. A
     * player that is already playing is not restarted, so the sound is dropped.
     */
    public static void playSound(int index) {
        if(!soundOn) return;
        try {
            if(index != 0) {
                if(effectPlayers2[index].getState() != javax.microedition.media.Player.STARTED) {
                    effectPlayers2[index].start();
                    System.currentTimeMillis();
                }
            } else if(effectPlayers[sfxIndex].getState() != javax.microedition.media.Player.STARTED) {
                effectPlayers[sfxIndex].start();
                System.currentTimeMillis();
                // Advances only after a start, so a busy slot holds the rotation in place.
                sfxIndex++;
                if(sfxIndex >= 3)
                    sfxIndex = 0;
            }
        } catch(Exception e) {
            DebugLog.logException(e);
        }
    }
    
    /**
     * currentMusic is stored even when music is off. Codes 8 to 18 pick a track, with 15 to 17
     * reusing stage tracks. Any other value leaves the current player as it is.
     */
    public static void playStageMusic(int stage) {
        currentMusic = stage;
        if(!musicOn) return;
        switch(stage) {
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
                // The boss track gets a loop count of 1 before playLoop is called.
                bgmPlayer.setLoopCount(1);
                GameUtils.playLoop(bgmPlayer);
                return;
            }
        }
    }
    
    /**
     * Allocates the 200 actor objects once. Every actor array here shares the same actor index.
     */
    private static void initActors() {
        actors = new Sprite2[200];
        entityNext = new short[200];
        prevIndex = new short[200];
        slotOf = new short[200];
        actorKeys = new int[200];
        for(int i = 0; i < 200; i++)
            actors[i] = new Sprite2();
    }
    
    /**
     * Chains all 200 actors into the free list in order 0, 1, ..., 199 and empties the active
     * list. Requires initActors to have run.
     */
    private static void resetActors() {
        activeCount = 0;
        for(int i = 0; i < 200; i++) {
            entityNext[i] = (short)(i + 1);
            prevIndex[i] = (short)(i - 1);
            actors[i].slot = -1;
            actors[i].onPoolInit();
            // Starting keys run from -256 to -455. Being negative, they never equal a map entity
            // index.
            actorKeys[i] = -i - 256;
            actors[i].children = null;
        }
        prevIndex[0] = -1;
        entityNext[199] = -1;
        fighterCount = -1;
        freeHead = 0;
    }
    
    /**
     * Must follow loadMapTable, which sets entityTotal. Every entry starts at -1, so no entity has
     * a live actor.
     */
    private static void resetSlotTable() {
        entityFlags = null;
        entityFlags = new short[entityTotal];
        for(int i = 0; i < entityTotal; i++)
            entityFlags[i] = -1;

        frameCounter2 = 0;
    }
    
    /**
     * Takes the head of the free list, moves it to the front of the active list and returns it.
     * Returns null when all 200 actors are in use, when activate refuses, or when map entity slot
     * already has a live actor and force is false. A negative slot means the actor is not tied to
     * a map entity.
     */
    static Sprite2 allocActor(int slot, boolean force) {
        short s = (short)freeHead;
        if(s < 0) return null;
        boolean flag = (slot < 0) || force || (entityFlags[slot] < 0);
        if(!flag || !actors[s].activate(s, slot)) {
            return null;
        }
        // Map-bound actors are recorded in entityFlags so the same entity cannot spawn twice.
        // Unbound ones take their negative key as typeIndex, and freeActor uses the sign to tell
        // the two kinds apart.
        if(slot >= 0) {
            entityFlags[slot] = s;
        } else {
            actors[s].typeIndex = actorKeys[s];
        }
        // Unlinks the actor from the front of the free list.
        freeHead = entityNext[s];
        if(freeHead >= 0)
            prevIndex[freeHead] = -1;
        // Pushes the actor onto the front of the active list.
        entityNext[s] = (short)fighterCount;
        if(fighterCount >= 0)
            prevIndex[fighterCount] = s;
        fighterCount = s;
        activeCount++;
        System.out.println((new StringBuffer()).append("++Actor==").append(activeCount).toString());
        // enterState runs only for map-bound actors, and only after the actor is linked.
        if(slot >= 0)
            actors[s].enterState();
        return actors[s];
    }

    /**
     * The argument is an actor index, not a map entity index. When recycle refuses, this returns
     * null and leaves every list unchanged.
     */
    static Sprite2 freeActor(int slot) {
        if(!actors[slot].recycle()) return null;
        int typeIdx = actors[slot].typeIndex;
        // A typeIndex of 0 or more is a map entity index. Clearing it lets that entity spawn
        // again.
        if(typeIdx >= 0) {
            entityFlags[typeIdx] = -1;
        } else {
            // Lowering the key by 256 gives the next use of this actor a new key. Actor 3 starts
            // at -259, then -515, then -771. Each key is -(index + 256k), so keys stay negative
            // and differ between actors.
            actorKeys[slot] -= 256;
        }
        // Unlinks from the active list. No previous link means this actor was the head.
        if(prevIndex[slot] >= 0) {
            entityNext[prevIndex[slot]] = entityNext[slot];
        } else {
            fighterCount = entityNext[slot];
        }
        if(entityNext[slot] >= 0) {
            prevIndex[entityNext[slot]] = prevIndex[slot];
        }
        // Pushes onto the front of the free list, so the next allocActor reuses this actor first.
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
     * dataBuffer holds a 2-byte entity count, then one record per entity. Each record starts with
     * a 2-byte length L and spans 6 + L bytes. indexTable keeps each record's start offset.
     */
    private static void loadMapTable() {
        entityTotal = readBigEndian(dataBuffer, 0, 2);
        int i = 2;
        indexTable = new int[entityTotal];
        rectData = new short[entityTotal << 2];
        entityState = new int[entityTotal];
        for(int j = 0; j < entityTotal; j++) {
            indexTable[j] = i;
            // The 4-byte field is cut to 16 bits and sign-extended. Bytes 00 01 80 00 read as
            // 98304 but are stored as -32768.
            entityState[j] = (short)readBigEndian(dataBuffer, i + 4, 4);
            // Four shorts per entity, taken from record offsets 14, 16, 18 and 20, go into
            // rectData[4j] to rectData[4j+3].
            rectData[j << 2] = (short)readBigEndian(dataBuffer, i + 14, 2);
            rectData[(j << 2) + 1] = (short)readBigEndian(dataBuffer, i + 16, 2);
            rectData[(j << 2) + 2] = (short)readBigEndian(dataBuffer, i + 18, 2);
            rectData[(j << 2) + 3] = (short)readBigEndian(dataBuffer, i + 20, 2);
            i += 6 + readBigEndian(dataBuffer, i, 2);
        }
    }

    /**
     * Reads size bytes as an unsigned big-endian number, so bytes 01 2C give 300. With size 4 the
     * result can be negative, and a size above 4 drops the high bytes.
     */
    static int readBigEndian(byte[] b, int offset, int size) {
        int result = 0;
        // Masking with 0xff stops each byte from being sign-extended. Without it a byte of 0xFF
        // would OR in -1.
        for(int i = 0; i < size; i++)
            result = (result <<= 8) | b[offset + i] & 0xff;

        return result;
    }
    
    /**
     * Rectangles are {left, top, right, bottom}, with right and bottom exclusive. Shared edges do
     * not count: {0,0,10,10} and {10,0,20,10} give false. A rectangle whose left equals its right
     * never overlaps anything.
     */
    private static boolean rectsOverlap(int[] r1, int[] r2) {
        return ((r1[0] == r1[2]) || (r2[0] == r2[2]) || (r1[0] >= r2[2]) || (r1[2] <= r2[0]) || (r1[1] >= r2[3]) || (r1[3] <= r2[1])) == false;
    }

    /**
     * Fills the caller's array instead of allocating, and returns that same array.
     */
    private static int[] getRect(int index, int[] r) {
        r[0] = rectData[index << 2];
        r[1] = rectData[(index << 2) + 1];
        r[2] = rectData[(index << 2) + 2];
        r[3] = rectData[(index << 2) + 3];
        return r;
    }
    
    /**
     * A failed load stops the remaining loads, so later images stay null.
     */
    private static void loadImages() {
        try {
            javax.microedition.lcdui.Image.createImage("/guang.png");
            
            // Loads hero frames 1.png to 12.png into heroImages[0] to heroImages[11].
            for(int i = 0; i < 12; i++)
                heroImages[i] = javax.microedition.lcdui.Image.createImage((new StringBuffer()).append("/").append(i + 1).append(".png").toString());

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
            iconImage = javax.microedition.lcdui.Image.createImage("/daditu.png");
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

}
