package app.sprite;

import Midlet.Midlet_2;

import app.core.DebugLog;
import app.core.GameUtils;
import app.core.RequestThread;
import app.core.ScreenHelper;
import app.core.ScrollEffect;
import app.engine.UiConfig;
import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import stage.StageRenderer;

/**
 * 游戏主画布 - 处理游戏主要逻辑、渲染和用户输入
 * 游戏的核心控制类,管理游戏状态、场景、敌人、道具等
 */
public final class GameCanvas extends FullCanvas implements UiConfig, Runnable {

    //--------------------------------------------------------------------------
    //  游戏状态字段
    //--------------------------------------------------------------------------
    
    public static boolean paused = false;
    public static Midlet_2 midlet;                            // MIDlet实例
    public static Player bgmPlayer;
    private static String[] texts;                                 // 文本数组
    static int bonusScore;
    static int comboBonus;
    static int comboCount = 0;
    static boolean comboActive2;
    public static int score = 0;                                 // 分数
    static int[] itemCounts = new int[12];
    private static int[] lifeCounts = new int[4];                        // 可视区域矩形
    public static int screenState = 0;                     // 当前屏幕状态
   
    private static int progress;                              // 进度值
    public static int frameCounter2;                               // 帧计数器
    public static boolean fadeDone = false;
    public static boolean loadingDone = false;
    public static boolean isBossStage = false;
    private static Image[] boxImages = new Image[3];                        // Logo图片
    static Image[] numberImages = new Image[10];
    private static Image[] effectImages2 = new Image[6];                    // 其他图片
    private static Image backgroundImage2;                          // 背景图片
    private static Image splashImage;                          // 启动Logo图片
    private static Image shadowImage;                          // 影子图片
    private static Image iconImage;
    public static int difficulty; 
    static Actor introScene = null;
    static Actor[] actors;                     // 角色数组
    static short[] entityNext;                       // 链表下一个节点
    static int fighterCount;                             // 链表头
    static int mapHeight;                              // 下一个节点
    private static short[] slotOf;                       // 渲染序列
    private static int slotCount;                               // 渲染遍历位置
    private static int cameraLimit;
    public static int cameraX;                    // 背景X坐标
    public static int cameraOffset;
    private static int gridSize = 10;                          // 震动持续帧数
   
    private static int scrollLimit = 40;                        // 闪烁持续帧数
    public static boolean shaking = false;                     // 震动标志
    public static int sceneTick = 0;  
    public static Graphics graphics = null;                     // 主图形上下文
    private static Image[][] frameImages = new Image[70][];
    public static TileMap[] tileMaps;
    private static boolean introPending;
    private static short[] entityFlags;
    private static int entityTotal;
    static int[] entityState;                            // 槽位状态标志
    public static int[] bonusSlots = new int[4];                               // 碰撞区域
    private static int shakeTimer;                         // 震动计时器
    static int blinkTimer;
    private static int bulletTimer;                            // 上一个屏幕状态
    private static short[][] particles;                             // 粒子数组
    private static int fillColor;                            // 填充颜色
    private static int bossHealth; 
    private static Image[] cachedImages;                           // 缓存图片数组 
    private int linesPerPage;                              // 每页行数
    private int pageIndex;                              // 当前页码
    private int pageCount2;                              // 总页数
    private String pageLabel;                           // 页码标签
    private int firstLine;                              // 首行
    private int lastLine;                              // 末行
     
    static int levelScore;
    static int bunCount;
    private static int menuCursor;                              // 菜单光标
    
    private static int cardLevel;
    public static int[] hpValues;
    public static int[] comboValues;
    public static int[] cardIds;  
    public static boolean fireHeld;
    private static boolean bossDefeated;
    private static boolean comboActive;
    private static int logoOffsetA;
    private static int logoOffsetB;
    private static boolean clipInit;
    private static int hintIndex;
    static int pageCount;
    static int hoverCard;
    private static boolean menuOpened;
    private static boolean moneyOk;       
    private static int transitionTimer;
    private static int transitionStepRate;
    private static Font largeFont;
    public static int nextAction;
    private static RequestThread loader; 
    public static boolean audioReady;   
    //--------------------------------------------------------------------------
       
   
    //--------------------------------------------------------------------------
    //  渲染方法
    //--------------------------------------------------------------------------
    
    /**
     * 更新游戏对象 - 主要的游戏逻辑更新循环
     */
    private static void updateObjects() {

        // Active area for spawning and despawning, read here as corners: left 0, top cameraY,
        // right levelWidth, bottom cameraY + 320. For example, cameraY 400 spans rows 400 to 720.
        lifeCounts[0] = 0;
        lifeCounts[1] = StageRenderer.cameraY;
        lifeCounts[2] = StageRenderer.levelWidth;
        lifeCounts[3] = StageRenderer.cameraY + 320;
        
        Actor actor = null;
        
        // 更新所有角色
        int slot = fighterCount;
        while (slot >= 0) {
            // The next slot is read before update runs. The walk then follows the link as it stood
            // before this actor changed anything.
            mapHeight = entityNext[slot];
            actor = actors[slot];
         // Each actor's update and collision step runs in its own try block. An exception from one
         // actor is printed and the walk carries on.
         try {
        actor.update();
         }
         catch(Exception e) {
         e.printStackTrace();
         }
           try {
        actor.getBounds(Actor.hitbox, 0);
            // 检查角色与 bonusSlots 区域的碰撞
            if (Actor.player != null && actor != Actor.companion && Actor.companion != null && 
               (rectsOverlap(bonusSlots, Actor.hitbox) || 
                rectsOverlap(bonusSlots, Actor.scratchBox) || 
                rectsOverlap(bonusSlots, Actor.bounds)) && 
                actor.type != 0 && actor.type != 9 && actor.type != 8 && 
                actor.type != 1 && actor.type != 7 && actor.type != 4 && 
                actor.type != 5 && actor.type != 30 && actor.type != 29 && 
                actor.type != 33 && actor.type != 35 && actor.type != 37 && 
                actor.type != 39 && actor.type != 41 && actor.type != 43 && 
                actor.type != 10 && actor.type != 11 && actor.type != 12 && 
                actor.type != 13 && actor.type != 15 && actor.type != 14 && 
                actor.type != 44 && actor.type != 47 && actor.ready) {
                

                // A companion of type 15 deals 100 damage per frame of overlap; any other
                // companion deals 10.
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
                            ModelRenderer.spawnEffect(actor, 21);
                            break;
                        case 1:
                            ModelRenderer.spawnEffect(actor, 24);
                            break;
                        case 2:
                            ModelRenderer.spawnEffect(actor, GameUtils.randomRange(0, 2) + 22);
                            break;
                    }
                }
            }
         }
         catch(Exception e) {
         e.printStackTrace();
         }
            slot = mapHeight;
            
        }
        
        // 移动模型
        ModelRenderer.moveAll();
        
        // 更新地图敌人和物品
        int Count;
        for (Count = 0; Count < entityTotal; Count++) {
            int state = entityState[Count];
            short type;
            // A negative flag marks an entity that has no actor yet. Bit 2048 records that an
            // actor was allocated, so allocActor runs at most once per entity. Bit 16 forces the
            // spawn even when the entity is outside lifeCounts.
            if ((type = entityFlags[Count]) < 0) {
                // 进入可视区域(或被标记)时生成角色
                if ((state & 16) != 0 || rectsOverlap(lifeCounts, getRect(Count, Actor.hitbox))) {
                    if ((state & 2048) == 0) {
                        actor = allocActor(Count, false);
                        entityState[Count] |= 2048;
                    }
                }
            } else if (!rectsOverlap(lifeCounts, getRect(Count, Actor.hitbox)) && 
                      actor != Actor.player && (state & 32) == 0) {
                // 离开可视区域时重置对应角色
                if ((state & 2048) == 0) {
                    if ((actor = freeActor(type)) != null) {
                        actor.reset();
                    }
                }
            }
            
            // Bit 16 is cleared on every pass, so a forced spawn request applies to one pass only.
            entityState[Count] = Actor.clearBit4(16, entityState[Count]);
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
            // tileMaps 50 to 52 must exist, or this loop throws.
            if (frameImages[i + 50] != null) {
                frameImages[i + 50] = null;
            }
            if (tileMaps[i + 50].tileImages != null) {
                tileMaps[i + 50].tileImages = null;
            }
        }
        
        // 释放子角色图片
        if (actor.children != null) {
            // Index 0 of children and overlays is kept; only entries from index 1 up are cleared.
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
        cameraOffset = cameraLimit - cameraX;
        
        // 绘制场景
        StageRenderer.paint(g, cameraX);
        
      
            // In screens 16 and 17, sprites are neither drawn nor removed, because the
            // short-circuit skips drawAndCheckDone. Elsewhere a sprite is cleared once
            // drawAndCheckDone returns true.
            for (int i = 0; i < StageRenderer.sprites.length; i++) {
                    if (StageRenderer.sprites[i] != null && screenState != 16 &&
                    screenState != 17 && StageRenderer.sprites[i].drawAndCheckDone(GameCanvas.graphics, 
                    -1, -1, 426)) {
                        StageRenderer.sprites[i] = null;
                    }
                }
                
                
          // 绘制玩家影子
         if (Actor.player != null) {
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            // Player pixel coordinates are 8.8 fixed point. For example, pixelX 25600 gives 100,
            // and the shadow's right edge sits at 100 + cameraX.
            GameCanvas.graphics.drawImage(shadowImage, 
            (Actor.player.pixelX >> 8) + cameraX - shadowImage.getWidth(), 
            Actor.player.pixelY >> 8, 0);
        }
        
            // While the player's subtype is 17, frameTick drops on every odd frame. The screen is
            // filled black while frameTick is below the frame count of animation 17. Otherwise the
            // position is restored and the screen filled white, covering everything drawn before
            // it.
            if (Actor.player != null && Actor.player.subtype == 17) {
                    ModelRenderer.updateMobile();
                    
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
        for (slot = fighterCount; slot >= 0; slot = entityNext[slot]) {
            int layer;
            if ((layer = actors[slot].renderMode) >= 0) {
                int n = slot2;
                int n2 = -1;
                while (n >= 0 && actors[n].renderMode < layer) {
                    n2 = n;
                    n = slotOf[n];
                }
                if (n2 < 0) {
                    slot2 = slot;
                } else {
                    slotOf[n2] = (short)slot;
                }
                slotOf[slot] = (short)n;
            }
        }
        
        // 绘制普通角色
        slotCount = slot2;
        while (slotCount >= 0) {
            // First of three drawing passes. It skips renderMode 6 and the listed types, and it
            // holds back any actor whose age has not reached its delay. Type 4 is not excluded
            // here but is also listed in the third pass.
            if (actors[slotCount].type != 47 && actors[slotCount].type != 16 && actors[slotCount].type != 44 && actors[slotCount].type != 7 && actors[slotCount].type != 8 && actors[slotCount].type != 0 && actors[slotCount].type != 9 && actors[slotCount].type != 1 && actors[slotCount].renderMode != 6 && actors[slotCount].age >= actors[slotCount].delay) {
                actors[slotCount].render();
            }
            slotCount = slotOf[slotCount];
        }
        
        // 绘制玩家HUD
        if (Actor.player != null && screenState == 12) {
            // When screenState is 12, each non-visible overlay from index 1 up is drawn as an
            // arrow. offsets are 1/64-pixel values, so 6400 >> 6 gives pixel 100. The array needs
            // at least 12 entries (six points).
            for (int i = 1; i < Actor.player.overlays.length; i++) {
                if (Actor.player.overlays[i] != null) {
                    if (!Actor.player.overlays[i].visible) {
                       
                        Sprite sprite = Actor.player.overlays[i];
                        Graphics g2 = GameCanvas.graphics;
                        Sprite arrow = sprite;
                        g2.setClip(0, 0, 240, 320);
                        
                        // 绘制HUD线
                        for (int j = 1; j < 4; j++) {
                            g2.setColor(0);
                            g2.drawLine((arrow.offsets[j << 1] >> 6) + 1, arrow.offsets[(j << 1) + 1] >> 6,
                                       (arrow.offsets[(j << 1) + 2] >> 6) + 1, arrow.offsets[(j << 1) + 3] >> 6);
                            g2.drawLine((arrow.offsets[j << 1] >> 6) - 1, arrow.offsets[(j << 1) + 1] >> 6,
                                       (arrow.offsets[(j << 1) + 2] >> 6) - 1, arrow.offsets[(j << 1) + 3] >> 6);
                            g2.drawLine((arrow.offsets[j << 1] >> 6) + 2, (arrow.offsets[(j << 1) + 1] >> 6) + 1,
                                       arrow.offsets[(j << 1) + 2] >> 6, (arrow.offsets[(j << 1) + 3] >> 6) + 2);
                            g2.drawLine((arrow.offsets[j << 1] >> 6) - 2, (arrow.offsets[(j << 1) + 1] >> 6) - 1,
                                       arrow.offsets[(j << 1) + 2] >> 6, (arrow.offsets[(j << 1) + 3] >> 6) - 2);
                            g2.drawLine((arrow.offsets[j << 1] >> 6) + 1, (arrow.offsets[(j << 1) + 1] >> 6) + 1,
                                       (arrow.offsets[(j << 1) + 2] >> 6) + 1, (arrow.offsets[(j << 1) + 3] >> 6) + 1);
                            g2.drawLine((arrow.offsets[j << 1] >> 6) - 1, (arrow.offsets[(j << 1) + 1] >> 6) - 1,
                                       (arrow.offsets[(j << 1) + 2] >> 6) + 1, (arrow.offsets[(j << 1) + 3] >> 6) - 1);
                        }
                        
                        // 绘制箭头形状
                        g2.setColor(0);
                        // 左箭头
                        g2.fillTriangle(arrow.offsets[0] >> 6, arrow.offsets[1] >> 6, 
                                     (arrow.offsets[2] >> 6) + 1, arrow.offsets[3] >> 6, 
                                     (arrow.offsets[2] >> 6) - 1, arrow.offsets[3] >> 6);
                        // 右箭头
                        g2.fillTriangle(arrow.offsets[8] >> 6, arrow.offsets[9] >> 6, 
                                     (arrow.offsets[10] >> 6) + 1, arrow.offsets[11] >> 6, 
                                     (arrow.offsets[10] >> 6) - 1, arrow.offsets[11] >> 6);
                        
                        // 绘制箭头轮廓
                        for (int j = 0; j < 5; j++) {
                            g2.setColor(16777215);
                            g2.drawLine(arrow.offsets[j << 1] >> 6, arrow.offsets[(j << 1) + 1] >> 6,
                                       arrow.offsets[(j << 1) + 2] >> 6, arrow.offsets[(j << 1) + 3] >> 6);
                        }
                    }
                }
            }
        }
        
        

        // 绘制道具
       int youbilivex = -1;

       // The same layer list is built again before each pass, so renderMode changes made by an
       // earlier pass's render calls affect the order.
       for (int livex = fighterCount; livex >= 0; livex = entityNext[livex]) {
     int n3;
         if ((n3 = actors[livex].renderMode) >= 0) {
            int n4 = youbilivex;
            int n5 = -1;
            while (n4 >= 0 && actors[n4].renderMode < n3) {
               n5 = n4;
               n4 = slotOf[n4];
            }
            if (n5 < 0) {
               youbilivex = livex;
            }
            else {
               slotOf[n5] = (short)livex;
            }
         slotOf[livex] = (short)n4;
         }
      }

      slotCount = youbilivex;
      while (slotCount >= 0) {
          if (actors[slotCount].renderMode == 6) {
            if (actors[slotCount].anim != null && actors[slotCount].age >= actors[slotCount].delay) {
                if (actors[slotCount] != null) {
                    actors[slotCount].render();
                }
            }
        }
        slotCount = slotOf[slotCount];
        }
        
        
        ModelRenderer.updateStatic();
        
            int list = -1;
    for (int i = fighterCount; i >= 0; i = entityNext[i]) {
        int livex;
        if ((livex = actors[i].renderMode) >= 0) {
            int n6 = list;
            int n7 = -1;
            while (n6 >= 0 && actors[n6].renderMode < livex) {
                n7 = n6;
                n6 = slotOf[n6];
            }
            if (n7 < 0) {
                list = i;
            }
            else {
                slotOf[n7] = (short)i;
            }
            slotOf[i] = (short)n6;
        }
    }
    
          slotCount = list;
        while (slotCount >= 0) {
            if (actors[slotCount].type == 7 || actors[slotCount].type == 4 || actors[slotCount].type == 8 || actors[slotCount].type == 0 || actors[slotCount].type == 9 || actors[slotCount].type == 1 || actors[slotCount].type == 47) {
                if (actors[slotCount].age >= actors[slotCount].delay) {
                    if (actors[slotCount] != null) {
                        actors[slotCount].render();
                    }
                }
            }
            slotCount = slotOf[slotCount];
        }
        
                // Boss闪烁效果
            if ((Actor.bossActive && !fireHeld) || (Actor.companion != null && Actor.companion.subtype == 1)) {
                if (Actor.bossActive && !fireHeld) {
                    ModelRenderer.updateMobile();
                }
                
                // The blink ends after scrollLimit (40) counted frames. Reaching that count also
                // clears bossActive.
                if (++blinkTimer == scrollLimit) {
                    blinkTimer = 0;
                    Actor.bossActive = false;
                }
            }


              
                    // 处理震动效果
                    if (shaking) {
                        // The camera jitters by ±5 each frame. The net offset is zero only after
                        // an even number of shaking frames.
                        if (frameCounter2 % 2 == 0) {
                            cameraX += 5;
                        } else {
                            cameraX -= 5;
                        }
                    }
                    
                    // 更新计时器
                    if (++shakeTimer == gridSize) {
                        shakeTimer = 0;
                        shaking = false;
                    }
    }

     
        /**
         * bulletTimer is set to the outgoing screenState before screenState changes. Every check
         * on bulletTimer below therefore means "the screen we came from".
         */
        public static void setScene(int scene) {
                    bunCount = 3;
                    levelScore = 0;
                    bulletTimer = screenState;
                    screenState = scene;
                    cameraOffset = 0;

                    if (screenState != 16) {
                        Actor.tick = 0;
                        Actor.hovering = false;
                    }
                    
                    sceneTick = 0;
                    DebugLog.enabled = true;
                    Actor.orbitAngle = 0;
                    DebugLog.hintsOn = true;
                    
                    if (bulletTimer == 36) {
                        fadeDone = false;
                    }

                        // 更新屏幕可见元素
                        ScreenHelper.updateVisibility();

                                            if (scene == 17) {
                                            audioReady = false;
                                            DebugLog.menuOn = true;
                                        }


                    progress = 0;

          
                    // The cursor starts at 3 when coming from screen 23 or entering 22. It is kept
                    // when coming from 22, and reset to 0 otherwise.
                    if (bulletTimer != 23 && screenState != 22) {
                        if (bulletTimer != 22) {
                            menuCursor = 0;
                        }
                    } else {
                        menuCursor = 3;
                    }
                    
                    if (scene == 4) {
                        cardLevel = 0;
                    }
                    clipInit = true;
                    comboActive = false;
                    
                    // fireHeld survives switches that involve screen 16 or come from screen 12.
                    if (scene != 16 && bulletTimer != 16 && bulletTimer != 12) {
                         fireHeld = false;
                    }
                    
                    hintIndex = GameUtils.randomRange(0, 4);
                    bossHealth = 280;

                    if (scene == 6 || scene == 11) {
                        bossDefeated = false;
                    }
                    
                    if (scene == 3) {
                        // nextAction guards the loader, so the RequestThread starts only on the
                        // first entry to scene 3.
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
                    
                    splashImage = null;
                    

                    // Redirects recurse through setScene. The inner call sets bulletTimer to the
                    // scene just entered, so after entering 11 at difficulty 9, screen 20 sees 11
                    // as its previous screen.
                    if (scene == 11 && difficulty == 9) {
                        introPending = true;
                        setScene(20);
                    } else if (bulletTimer == 12 && difficulty == 9) {
                        setScene(6);
                    }
                    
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
    private static void initParticles( int startScreen, int endScreen, int particleCount, int effectType) {
        // 初始化粒子数组
        particles = new short[30][6];
        
        // 初始化每个粒子的属性
        for (int j = 0; j < particles.length; j++) {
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
    private static void resetAnimTimer() {
        frameCounter2 = 0;
    }
    
    /**
     * 绘制面板
     * @param imageIndex 背景图块索引
     * @param startScreen 起始屏幕
     * @param endScreen 结束屏幕
     * @param displayMode 未使用
     * @param drawBackground 未使用
     * @param dimEnabled 未使用
     * @param alpha 未使用
     */
    private static void drawPanel(int imageIndex, int startScreen, int endScreen,
            int displayMode, boolean drawBackground, boolean dimEnabled, int alpha) {
        
                tileMaps[imageIndex].draw(0, startScreen, endScreen, 245, false, false);
 
    }
    
    /**
     * 等待转场过渡
     * @param animType 动画类型
     * @param nextState 下一个状态
     * @return true表示仍在过渡,false表示已切换到下一个状态
     */
    private static boolean waitForTransition(int animType, int nextState) {
        // moneyOk marks a transition in progress, so selectAnim runs only once per transition.
        if (pageCount == -1 && hoverCard == -1 && !moneyOk) {
            Actor.selectAnim(animType);
            
            menuOpened = false;
            
            moneyOk = true;
        }
        
        // The wait ends once transitionTimer is no longer positive or moneyOk is false. If
        // pageCount or hoverCard is not -1 on the first call, it switches at once. Timer and rate
        // are both reset to 1 after each switch.
        if ((transitionTimer += transitionStepRate) > 0 && moneyOk) {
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
        try {
            graphics.setColor(fillColor);
            graphics.fillRect(0, 0, 240, 320);
            
            if (boxImages[0] != null && graphics != null) {
                drawSceneBackground(screenState);
                graphics.drawImage(boxImages[0], 120, 160, 3);
            } else {
                fillColor = 0;
                boxImages[0] = Image.createImage("/QQLogo.png");
            }
            
            // Frame sequence: the first image is loaded up front and reloaded at frame 30, and the
            // second image replaces it at frame 60. The method returns true only after frame 90,
            // or straight after an IOException.
            if (frameCounter2 == 30) {
                boxImages[0] = null;
                boxImages[0] = Image.createImage("/QQLogo.png");
                return false;
            } else if (frameCounter2 == 60) {
                fillColor = 0;
                boxImages[0] = null;
                boxImages[0] = Image.createImage("/logo.png");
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
    private static void drawPausedMenu() {
        if (introScene != null) {
            drawBackdrop();
            introScene.children[3].render();
            // The colour value is 0x99000000 as ARGB: black with alpha 153 of 255.
            GameUtils.fillParallelogram(graphics, 0, 0, 240, 320, -1728053248);
            graphics.drawImage(effectImages2[0], 120, 155, 3);
        }
    }
    
    /**
     * 绘制变暗覆盖层
     */
    private static void drawDimOverlay() {
        if (introScene != null) {
            introScene.children[3].render();
        }
        GameUtils.fillParallelogram(graphics, 0, 0, 240, 320, -1728053248);
    }
    
    /**
     * 绘制菜单精灵
     */
    private static void updateMenuSprite() {
        if (introScene != null) {
            introScene.children[3].render();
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
        int y = 230;
        
        // The splash image loads on first use and is then reused. If loading fails, nothing is
        // drawn and loading is retried on the next call.
        if (splashImage != null) {
            graphics.drawImage(splashImage, 120, 230, 3);
        } else {
            try {
                splashImage = Image.createImage("/splashlogo.png");
                graphics.drawImage(splashImage, 120, 230, 3);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 绘制介绍动画
     */
    private static void drawIntroAnimation() {
        if (introScene != null) {
            introScene.update();
            drawBackdrop();
            introScene.children[0].render();
            // Net effect of these lines on frameTick: -1 on two frames out of three, and 0 on
            // every third frame.
            introScene.children[0].frameTick--;
            
            if (frameCounter2 % 3 == 0) {
                introScene.children[0].frameTick++;
            }
            
            drawSplashLogo();
        }
    }
    
    /**
     * 绘制背景
     */
    private static void drawBackdrop() {
        // One quarter image is mirrored into four quadrants around the screen centre (120,160).
        // Unchanged and anchored bottom-right for top-left. TRANS_MIRROR anchored bottom-left for
        // top-right. TRANS_ROT180 anchored top-left for bottom-right. TRANS_MIRROR_ROT180 anchored
        // top-right for bottom-left.
        graphics.drawImage(backgroundImage2, 120, 160, 40);
        graphics.drawRegion(backgroundImage2, 0, 0, backgroundImage2.getWidth(), backgroundImage2.getHeight(), 2, 120, 160, 36);
        graphics.drawRegion(backgroundImage2, 0, 0, backgroundImage2.getWidth(), backgroundImage2.getHeight(), 3, 120, 160, 20);
        graphics.drawRegion(backgroundImage2, 0, 0, backgroundImage2.getWidth(), backgroundImage2.getHeight(), 1, 120, 160, 24);
    }
    
    /**
     * 绘制场景背景
     * @param scene 场景类型
     */
    private static void drawSceneBackground(int scene) {
        // With no graphics context the method returns early, so even the clip is left unchanged.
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
                
                // The logo offsets cycle between fixed bounds. A climbs by 2 and wraps to 103 once
                // past 130. B falls by 2 and wraps to 133 once below 120.
                if ((logoOffsetA += 2) > 130) {
                    logoOffsetA = 103;
                }
                
                if ((logoOffsetB -= 2) < 120) {
                    logoOffsetB = 133;
                }
                break;
                
            case 5:
                if (iconImage != null) {
                    graphics.drawImage(iconImage, 0, 0, 0);
                }
                break;
                
            case 6:
            case 11:
            case 38:
                if (introScene != null) {
                    introScene.update();
                    drawBackdrop();
                    updateMenuSprite();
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
        
        // The clip is reset for every scene, including scenes that draw nothing.
        graphics.setClip(0, 0, 240, 320);
    }
      private void drawTextPage(Graphics g, String[] lines, int textColor, int screenWidth, int screenHeight) {
        g.setFont(largeFont);
        
        // screenHeight must exceed 125 plus one font height, or linesPerPage is 0 and the division
        // throws. Example: 320 with a 20-pixel font gives 9 lines.
        linesPerPage = (screenHeight - 125) / getFontHeight(g);
        // pageCount2 is the zero-based index of the last page. 18 lines at 9 per page give 1, so
        // the label reads "1/2". lines must not be empty, or lines[0] below is out of range.
        pageCount2 = lines.length / linesPerPage;
        
        if (lines.length % linesPerPage == 0) {
            --pageCount2;
        }
        
        firstLine = pageIndex * linesPerPage;
        lastLine = pageIndex * linesPerPage + linesPerPage;
        
        g.setFont(g.getFont());
        // The clip keeps text out of the bottom 25 pixels, where the page label goes.
        g.setClip(0, 0, 240, screenHeight - 25);
        g.setColor(textColor);

        for (int i = firstLine; i < lastLine; i++) {
            // The clamp runs before lines[i] is read, so the last page stops at the final line.
            if (lastLine > lines.length) {
                lastLine = lines.length;
            }
            
            int x = (240 - measureText(lines[i])) >> 1;
            // The shift halves the whole sum, because + binds tighter than >>. With 320, 9 lines
            // and a 20-pixel font, the block starts at (345 - 180) >> 1 = 82.
            int y = (screenHeight + 25 - getFontHeight(g) * ((lines.length > linesPerPage) ? linesPerPage : lines.length) >> 1) 
                    + i % linesPerPage * getFontHeight(g);
                    
            ScreenHelper.drawText(g, lines[i], x, y, 0, (short)-8449, textColor);
        }

        g.setClip(0, 0, 240, screenHeight);
        pageLabel = new StringBuffer().append("←").append(pageIndex + 1).append("/").append("").append(pageCount2 + 1).append("→").toString();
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
        int currentWidth = 0;
        int lastBreak = 0;
        int spaceBreak = 0;
        int lineCounter = 0;
        // Sized to the text length, since there can never be more lines than characters. The list
        // is trimmed to lineCounter at the end.
        String[] wrappedLines = new String[text.length()];
        
        // 遍历文本,按字符宽度换行
        for (int i = 0; i < text.length(); i++) {
            currentWidth += getCharWidth(text.charAt(i));
            
            // A line breaks when the width reaches maxWidth or at a '|'. The character at i starts
            // the next line, or is dropped if it is '|'. The next line's width count does not
            // include that character's own width.
            if (currentWidth >= maxWidth || text.charAt(i) == '|') {
                spaceBreak = i;
                wrappedLines[lineCounter] = new String(text.substring(lastBreak, spaceBreak));
                lastBreak = i;
                
                if (text.charAt(i) == '|') {
                    lastBreak++;
                }
                
                currentWidth = 0;
                lineCounter++;
            }
        }
        
        // 处理最后一行
        if (spaceBreak < text.length()) {
            if (text.charAt(spaceBreak) == '|') {
                ++spaceBreak;
            }
            
            wrappedLines[lineCounter] = new String(text.substring(spaceBreak, text.length()));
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

            String wrappedText;

        drawMenuLayer(8);    // 绘制菜单层
        drawMenu(6);      
        
           
        graphics.setColor(14614272);
            wrappedText = texts[23];
            
            // Lines wrap at 12 times the width of one wide CJK character.
            drawTextPage(graphics, wrapText(wrappedText, getCharWidth('宽') * 12), 57087, 240, 320);
            
              // Page keys are checked after drawing, so a page change shows on the next frame.
              // pageIndex stays between 0 and pageCount2.
              if (isHeld(8)) {
                // 下一页
                if (pageIndex < pageCount2) {
                    ++pageIndex;
                    
                }
            } else if (isHeld(4)) {
                // 上一页
                if (pageIndex > 0) {
                    --pageIndex;
                  
                }
           
            } else if (isHeld(131072)) {
                // setScene receives the screen this page was entered from. pageIndex is reset
                // after the switch, so the next visit starts on page 1.
                setScene(bulletTimer);
                pageIndex = 0;
            }

       }
    
}
