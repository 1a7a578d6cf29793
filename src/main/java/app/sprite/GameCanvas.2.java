package app.sprite;

import Midlet.Midlet_2;
import app.core.DebugLog;
import app.core.GameUtils;
import app.engine.UiConfig;
import app.image.ImageLoader;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import stage.StageRenderer;

public final class GameCanvas extends FullCanvas implements UiConfig, Runnable {

    public static Midlet_2 midlet;

    public static Player bgmPlayer;
    private static Player[] wavePlayers = new Player[3];
    private static Player[] effectPlayers = new Player[9];

    static boolean[] flags = new boolean[5];

    static int counter;
    private static int progress; //加载进度

    public static int timerValue;

    private static Image[] boxImages = new Image[3];
    static Image[] numberImages = new Image[10];
    private static Image[] bulletImages = new Image[9];

    private static TileMap tileMap;

    static Sprite2 background = null;
    static Sprite2 prologue_start_2 = null;
    static Sprite2 bossShadow = null;
    static Sprite2 jiesuo = null;
    private static Sprite2 hero = null;

    private static TileMap bs5_1;

    public static int tickCount;

    private ImageLoader imageLoader = new ImageLoader();

    private static DataInputStream dataStream;

    private static Image[][] frameImages = new Image[70][];

    public static TileMap[] tileMaps;

    private static int bulletTimer;
    private static int pendingCount;
    private static int[] comboArray;

    public static int nextAction;


    /**
     * 分步加载资源，加载完成后切换到 state 场景
     *
     * @param state
     */
    private void updateState(int state) {
        // Each call runs at most one step and then adds 5 to progress. Starting from 0, steps run
        // when progress reaches 20, 30, 40, 50, 60, 90 and 100. The call that runs step 100 also
        // switches the scene, since progress then becomes 105.
        switch (progress) {
            default:
                break;

            case 20:
                loadEffectImages();
                break;
            case 30:
                loadSprite("fengmian", 49, false, 0, 0);
                background = new Sprite2();
                Sprite2.resetSprite(background, 49, 0, -1, 0, 0, -1, 0, -1, false, false);
                loadSprite("xuanlongxiaoguo", 50, false, 0, 0);
                prologue_start_2 = new Sprite2();
                Sprite2.resetSprite(prologue_start_2, 50, 0, -1, 0, 0, -1, 0, -1, false, false);
                loadSprite("xiaoguodian", 51, true, 0, 0);
                bossShadow = new Sprite2();
                Sprite2.resetSprite(bossShadow, 51, 0, -1, 0, 0, -1, 0, -1, false, false);
                loadSprite("jiesuo", 52, false, 0, 0);
                jiesuo = new Sprite2();
                Sprite2.resetSprite(jiesuo, 52, 0, -1, 0, 0, -1, 0, -1, false, false);
                // Slot 52 is filled by the "jiesuo" load just above, so this line must follow it.
                bs5_1 = tileMaps[52];

                loadSprite("xuanlong", 46, false, 0, 0);
                hero = new Sprite2();
                Sprite2.resetSprite(hero, 46, 0, -1, 0, 0, -1, 0, -1, false, false);
                break;
            case 40: //把不需要的资源释放掉
                GameUtils.closePlayer(bgmPlayer);
                tickCount = 0;
                resetState();

                for (int i3 = 0; i3 < boxImages.length; i3++) {
                    boxImages[i3] = null;
                }
                if (frameImages != null) {
                    for (int i4 = 0; i4 < frameImages.length; i4++) {
                        // Slots 49-52 and 46 hold the sprites loaded at step 30, so step 30 must
                        // run before this step. Every other slot's frames and tile images are
                        // dropped, and tileMaps needs at least as many entries as frameImages
                        // (70).
                        if (i4 != 3 && i4 != 6 && i4 != 49 && i4 != 50 && i4 != 51 && i4 != 52 && i4 != 46) {
                            frameImages[i4] = null;
                            if (tileMaps[i4] != null) {
                                tileMaps[i4].tileImages = null;
                            }
                        }
                    }
                }

                pendingCount = 0;

                counter = 0;
                // comboArray must already be allocated when this step runs.
                for (int i5 = 0; i5 < comboArray.length; i5++) {
                    comboArray[i5] = 0;
                }

                for (int i8 = 0; i8 < numberImages.length; i8++) {
                    numberImages[i8] = null;
                }

                StageRenderer.buffer = null;
                try {
                    wavePlayers = new Player[3];
                    // Both arrays are replaced with new ones here, so every effect slot starts
                    // null and all seven players are created in this step.
                    effectPlayers = new Player[7];
                    for (int i7 = 0; i7 < 3; i7++) {
                        // All three wave players read "/wav1.wav", while effect player i reads
                        // "/wav(i+1).wav".
                        InputStream resourceAsStream = "".getClass().getResourceAsStream("/wav1.wav");
                        this.wavePlayers [i7] = Manager.createPlayer(resourceAsStream, "audio/x-wav");
                        this.wavePlayers [i7].realize();
                        this.wavePlayers [i7].setLoopCount(1);
                        this.wavePlayers [i7].prefetch();
                    }
                    for (int i9 = 0; i9 < 7; i9++) {
                        if (this.effectPlayers[i9] == null) {
                            InputStream resourceAsStream2 = "".getClass().getResourceAsStream(new StringBuffer().append("/wav").append(i9 + 1).append(".wav").toString());
                            this.effectPlayers[i9] = Manager.createPlayer(resourceAsStream2, "audio/x-wav");
                            this.effectPlayers[i9].realize();
                            this.effectPlayers[i9].setLoopCount(1);
                            this.effectPlayers[i9].prefetch();
                            resourceAsStream2.close();
                        }
                    }
                } catch (Exception e2) {
                    DebugLog.logException(e2);
                }

                break;
            case 50:
                Sprite.updateAll();
                break;
            case 60: // 加载主角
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
                // Slot 5 is filled by the "item" load at step 60, so this step must come after it.
                tileMap = tileMaps[5];
                break;
        }
        progress += 5;
        if (progress > 100) {
            // A bulletTimer of 0 or 1 opens scene 2 with particles over a 240x320 area and stage
            // music 8. Any other value opens the requested state.
            if (bulletTimer != 1 && bulletTimer != 0) {
                setScene(state);
            } else {
                timerValue = 0;
                setScene(2);


                initParticles(0, 0, 240, 320);


                playStageMusic(8);
            }

            if (nextAction == 1) {
                tickLoader();
            }
        }
    }

    private static void loadNpcImages() {
        try {
            bulletImages[0]= Image.createImage("/NPC0.png");
            bulletImages[1]= Image.createImage("/NPC1.png");
            bulletImages[2]= Image.createImage("/npc2.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads "/name.data" into tileMaps[index] and loads the "/name" images into its tileImages.
     * index must be below 70.
     */
    private void loadSprite(String name,int index,boolean boo, int width , int height) { //加载 .data 及对应图片
        try {
            String path = "/" + name + ".data";
            dataStream = new DataInputStream(path.getClass().getResourceAsStream(path));
            TileMap ss1;
            (ss1 = new TileMap()).load(dataStream);
            tileMaps[index] = ss1;
            dataStream.close();
            dataStream = null;
            TileMap tileMap1 = tileMaps[index];
            Image[] loadImages = imageLoader.loadImages("/" + name, width, boo, 0);
            tileMap1.tileImages = new Image[loadImages.length];
            tileMap1.tileImages = loadImages;
            // frameImages[index] holds the same array as the tile map's tileImages, which is why
            // step 40 clears both.
            frameImages[index] = tileMaps[index].tileImages;
        } catch (Throwable FragmentPktDef) {
            throw rethrow$(FragmentPktDef);
        }
    }
}
