package app.sprite;

import Midlet.Midlet_2;

import app.core.DebugLog;
import app.core.GameUtils;
import app.core.PromotionScreen;
import app.core.RequestThread;
import app.core.ScrollEffect;
import app.core.SendStatusScreen;
import app.core.SmsSaveGame;
import app.engine.UiConfig;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import com.qq.sms.QQSMS;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import stage.StageRenderer;

/**
 * Full-screen 240x320 canvas driven by screenState. Each paint call both reads input and updates
 * and draws the current scene, so game speed follows the paint rate.
 */
public final class GameCanvas extends FullCanvas implements UiConfig, Runnable {
    private int paintCount = 0;
    public static Midlet_2 midlet;
    public static boolean paused = false;
    public static boolean isPaused = false;
    /**
     * All five entries must be set for the unlock in scene 36.
     */
    static boolean[] flags = new boolean[5];
    private static String[] texts;
    private static boolean altLayout = false;
    static int counter;
    static int bonusScore;
    static int comboBonus;
    static int comboCount = 0;
    static boolean comboActive2;
    public static int score = 0;
    static int[] itemCounts = new int[12];
    public static boolean fireHeld;
    public static int screenState = 0;
    private static int progress;
    public static int nextAction;
    static Sprite2 introScene = null;
    static Sprite2 bossActor = null;
    static Sprite2 bulletSprite = null;
    static Sprite2 helperActor = null;
    static Sprite2[] actors;
    static short[] entityNext;
    static int fighterCount;
    static byte[] dataBuffer;
    static int[] indexTable;
    private static int cameraLimit;
    public static int cameraX;
    public static int cameraOffset;
    public static Graphics graphics = null;
    private static Image[][] frameImages = new Image[70][];
    public static TileMap[] tileMaps;
    private static boolean introPending;
    public static QQSMS sms;
    private static int savedMusic;
    private static int dataLength;
    private static byte[] byteBuffer;
    private static int bulletTimer;
    // 每个动画帧持续的时间
    public static int frameDelay = 3;
    private static int bossHealth;
    private static boolean fireHeld2;
    private static boolean bossFightWon;
    private static int barX;
    private static int barWidth;
    private static int barValue;
    static int hintState;
    static int delayFrames;
    private static boolean stageReady;
    public static boolean isBuying;
    public static int regCount;
    private static int bonusLevel;


    static Image[] numberImages = new Image[10];
    private static Image[] heroImages = new Image[12];
    private static Image[] effectImages = new Image[12];
    private static Image backgroundImage;
    private static Image blueDragonImage;
    private static Image[] effectImages2 = new Image[6];
    private static Image cloudImage;
    private static Image pauseImage;
    private static Image[] ringImages = new Image[2];
    private static Image splashImage;
    private static Image bottomBarImage;
    private static Image shadowImage;
    private static Image iconImage;
    private static TileMap tileMap;
    private static boolean bonusTaken;
    private static int menuCursor;
    private static int confirmCursor;
    private static int comboCount2;
    public static int cardSlot;
    public static int frameCounter2;
    private static int cardLevel;
    private static int[] menuItems;
    public static int difficulty;
    public static int difficultyLevel;
    static boolean isLoading;
    public static int[] slotTable;
    private static int[] comboValues2;
    private static int[] comboCounts;
    private static boolean comboActive;
    public static Player bgmPlayer;
    public static boolean fadeDone = false;
    private static boolean soundOn;
    private static boolean vibrateOn;
    public static int lives = 3;
    public static boolean loadingDone = false;
    private static int fps = 30;
    public static boolean dryRun;
    private static boolean moneyDone;
    private static boolean moneyOk;
    public static boolean canContinue = true;
    private static int cameraCenterX;
    private static int cameraCenterY;
    private static boolean clipInit;
    private static boolean initialized;
    private static Image backgroundImage3;
    private static int imageWidth;
    private static int imageHeight;
    private static int tileCols;
    private static int tileRows;
    private static int startX;
    private static int startY;
    private static int scrollOffset;
    private static byte mode;
    
    private static int lastKeys;
    private static int heldBits;
    private static int repeatKeys;
    private static int lastPressed;
    private static int repeatTimer;
    private static int keyState;
    private static int[] inputQueue;
    private static int queueCount;
    private static int dropTimer;
       
    protected final void paint(Graphics g) {
        try {
            graphics = g;
    	    DirectUtils.getDirectGraphics(g);
    	    // Fills the whole screen with the current colour at the start of every frame.
    	    graphics.fillRect(0, 0, 240, 320);
		    int keys;
		    // inputQueue is a ring of 6: dropTimer is the read index and queueCount the write
		    // index, so equal values mean the queue is empty and the live keyState is used
		    // instead. Each frame consumes at most one queued entry.
		    if (queueCount == dropTimer) {
		    	keys = keyState;
		    } else {
		    	keys = inputQueue[dropTimer];
		    	dropTimer = (dropTimer + 1) % 6;
		    }
    	    // heldBits holds only the bits that went from up to down since the previous frame, so
    	    // a key that stays held fires once, not every frame.
    	    heldBits = ~lastKeys & keys;
    	    lastKeys = keys;
    	    repeatTimer++;
    	    if (heldBits != 0) {
    	    	// A second press of the same keys within 4 frames of the first sets repeatKeys for
    	    	// that frame. Clearing lastPressed makes a third quick press start a new pair
    	    	// instead of counting again.
    	    	if (lastPressed != 0 && repeatTimer < 4 && lastPressed == heldBits) {
    	    		repeatKeys = heldBits;
    	    		lastPressed = 0;
    	    	} else {
    	    		repeatTimer = 0;
    	    		repeatKeys = 0;
    	    		lastPressed = heldBits;
    	    	}
    	    } else if (repeatKeys != 0) {
    	    	repeatKeys = 0;
    	    }
          	switch (screenState) {
		    case 0:
    		  	if (showLogoScreen()) {
                    setScene(1);
                }
    	    	break;
		    case 1:
		    	// 1130496 combines bits 1048576, 65536 and 16384. That entry also turns sound and
		    	// vibration on; 163840 (131072 plus 32768) enters with those settings unchanged.
		    	if (isHeld(1130496)) {
    	  	  		soundOn = true;
    	  	  	   	vibrateOn = true;
    	  	  	   	lives = 3;
    	  	  	   	setScene(6);
    	  	    } else if (isHeld(163840)) {
    	  	    	lives = 3;
    	  	   	  	setScene(6);
    	  	  	}
    	  	  	graphics.setColor(0xffffff);
    	  	    drawWrappedText(0, texts[1], 0, 120, 106, Graphics.HCENTER, 240, 1);
    	  	    drawWrappedText(0, texts[2], 0, 10, 300, Graphics.HCENTER, 240, 1);
    	  	    drawWrappedText(0, texts[3], 0, 230, 300, Graphics.HCENTER, 240, 1);
    	  	    break;
      		case 2:
            	graphics.setClip(0, 0, 240, 320);
            	if (introScene != null) {
                	introScene.update();
                }
            	// The intro is a timeline of frameDelay-long bands on frameCounter2. With
            	// frameDelay 3, the band before 18*frameDelay covers frames 21 to 53, and the
            	// looping animation and menu start at frame 69.
            	if (frameCounter2 < 1*frameDelay) {
            	  	graphics.drawImage(effectImages2[1], 120, 55, 3);
            	} else if (frameCounter2 < 2*frameDelay) {
            	  	drawPausedMenu();
            	} else if (frameCounter2 < 3*frameDelay) {
            	  	fillWhiteScreen();
            	} else if (frameCounter2 < 4*frameDelay) {
            	  	drawBackdrop();
            	  	updateMenuSprite();
            	} else if (frameCounter2 < 5*frameDelay) {
            	  	drawPausedMenu();
            	} else if (frameCounter2 < 6*frameDelay) {
            	  	fillWhiteScreen();
            	} else if (frameCounter2 < 7*frameDelay) {
            	  	drawBackdrop();
            		updateMenuSprite();
            	} else if (frameCounter2 < 18*frameDelay) {
            	  	if (introScene != null) {
            	    	drawBackdrop();
                    	stopScrollSafe();
                    	introScene.children[2].render();
                		introScene.children[2].frameTick--;
                		introScene.children[2].frameTick++;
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
            	// Any newly pressed key skips the rest of the intro, stops its music and restarts
            	// the frame counter for the menu.
            	if (((heldBits != 0)? 1: 0) != 0) {
                    setScene(3);
            		GameUtils.closePlayer(bgmPlayer);
            		frameCounter2 = 0;
                }
            	break;
		    case 3:
		    	// while the promotion overlay is shown, the keys go to it
		    	if (PromotionScreen.render(graphics)) {
		    		if (isHeld(65536)) {
		    			PromotionScreen.onKey(-6);
		    			break;
		    		}
		    		if (isHeld(131072)) {
		    			PromotionScreen.onKey(-7);
		    			break;
		    		}
		    		if (isHeld(4)) {
		    			PromotionScreen.onKey(-3);
		    			break;
		    		}
		    		if (isHeld(8)) {
		    			PromotionScreen.onKey(-4);
		    			break;
		    		}
		    		if (isHeld(1)) {
		    			PromotionScreen.onKey(-1);
		    			break;
		    		}
		    		if (isHeld(2)) {
		    			PromotionScreen.onKey(-2);
		    			break;
		    		}
		    		if (isHeld(1048576)) {
		    			PromotionScreen.onKey(-5);
		    		}
		    		break;
		    	}
		    	drawIntroAnimation();
		    	drawMenuLayer(3);
		    	if (isHeld(5)) {
		    		menuCursor--;
		    		frameCounter2 = 0;
		    		playSound(0);
		    	} else if (isHeld(10)) {
		    		menuCursor++;
		    		frameCounter2 = 0;
		    		playSound(0);
		    	} else if (isHeld(1114112)) {
		    		if (menuCursor == 0) {
		    			// matchesCode() decides the entry point: scene 4 when it matches, scene 5
		    			// when it does not, and scene 20 first when difficultyLevel is also 1.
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
		    			new RequestThread(2).start();
		    		} else if (menuCursor == 5) {
		    			setScene(270);
		    		} else if (menuCursor == 6) {
		    			setScene(30);
		    		}
		    		playSound(1);
		    		frameCounter2 = 0;
		    	} else if (isHeld(131072)) {
		    		playSound(1);
		    	}
		    	// The cursor wraps at both ends over menuItems.
		    	if (menuCursor < 0) {
		    		menuCursor = menuItems.length - 1;
		    	} else if (menuCursor > menuItems.length - 1) {
		    		menuCursor = 0;
		    	}
		    	PromotionScreen.drawEntry(graphics, 240, 310);
		    	g.setClip(0, 0, 240, 320);
		    	// The same key that plays the sound above also opens the promotion overlay, after
		    	// the menu and its entry have been drawn.
		    	if (isHeld(131072)) {
		    		PromotionScreen.open(Midlet_2.instance, 240, 320);
		    	}
		    	break;
		    case 4:
		    	drawSceneBackground(screenState);
		    	drawMenuLayer(4);
		    	drawMenu(4);
		    	drawBorderSprites();
		    	if (!fireHeld) {
		    	  selection: {
    	  	    	if (isHeld(1)) {
    	  	    		menuCursor--;
    		    		playSound(0);
    		    	} else if (isHeld(4)) {
    		    		fireHeld2 = false;
    		    		cardLevel--;
    		    		comboActive = !comboActive;
    		    		playSound(0);
    		    	} else if (isHeld(8)) {
    		    		fireHeld2 = false;
    		    		cardLevel++;
    		    		comboActive = !comboActive;
    		    		playSound(0);
    		    	} else if (isHeld(2)){
    	  	    		menuCursor++;
    	  	    		playSound(0);
    	  	  		}
    		    	if (menuCursor < 0) {
    		    	  	menuCursor = 1;
    		    	} else if (menuCursor > 1) {
    		    	   	menuCursor = 0;
    		    	}
					if (cardLevel < 0) {
    	  	    		cardLevel = 2;
    	  	    	} else if (cardLevel > 2) {
    			    	cardLevel = 0;
    	  	  	  	}
    	  	    	if (isHeld(1114112)) {
		    			playSound(1);
						// cardLevel 2 only toggles the overlay while introPending and
						// DebugLog.showAds are both false; otherwise it falls through to starting
						// the game.
						if ((cardLevel == 2) && !introPending && !DebugLog.showAds) {
						 	fireHeld2 = !fireHeld2;
						 	// break selection leaves the whole labelled block, so the wrap checks
						 	// have already run, but the tile overlay below is not drawn on this
						 	// frame.
						 	break selection;
						}
						if ((cardLevel == 1) && !altLayout) {
							setScene(36);
							break selection;
						}
						setScene(5);
		    			// cardLevel maps to Sprite2.mode as 0 to 1, 1 to 2 and 2 to 0.
		    			switch (cardLevel) {
		    			 	case 0:
		    			 		Sprite2.mode = 1;
		    			 		break;
	    			 		case 1:
	    			 			Sprite2.mode = 2;
	    			 			break;
             				case 2:
             					Sprite2.mode = 0;
             					break;
             				default:
             			}
    	  	    	} else if (isHeld(131072)) {
    	  	    		playSound(1);
    	  	    		if (fireHeld2) {
    	  	    			fireHeld2 = false;
    						} else {
    						setScene(3);
						}
					}
					if (fireHeld2) {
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
    	  	    GameCanvas.barX = 25;
    	  	    GameCanvas.barWidth = 190;
    	  	    int left = GameCanvas.barX;
    	  	    int span = GameCanvas.barWidth;
    	  	    int edge = left;
    	  	    if (clipInit) {
    	    	   	// Both edges start at the middle of the bar: 25 + 190/2 = 120. Each frame
    	    	   	// moves them 30 apart and clamps them to 25 and 215, so the bar opens in 4
    	    	   	// frames (120, 90, 60, 30, then 25).
    	    	   	cameraCenterX = cameraCenterY = edge + span / 2;
    	    	    clipInit = false;
            	} 
    	    	graphics.setClip(0, 0, 240, 320);
    	    	tileMap.draw(0, 68, 120, 4, true, false);
    	    	graphics.setClip(0, 0, 240, 320);
    	    	graphics.drawImage(heroImages[difficulty], 120, 4, Graphics.TOP | Graphics.HCENTER);
    	    	graphics.setClip(0, 0, 240, 320);
    	    	tileMap.draw(0, 66, cameraCenterX, 0, true, false);
    	    	tileMap.draw(0, 66, cameraCenterY, 0, false, false);
    	   	 	cameraCenterX -= 30;
    	    	cameraCenterY += 30;
    	    	if (cameraCenterX <= edge) {
    	    	  	cameraCenterX = edge;
    	    	}
    	    	if (cameraCenterY > (edge + span)) {
    	    	   	cameraCenterY = (edge + span);
    	    	}
    	    	if ((cameraCenterX == edge) && (cameraCenterY == (edge + span))) {
    	    	}
    	    	if (!fireHeld) {
    	  	    	if (!fireHeld2) {
    	  	    		if (isHeld(2) || isHeld(4)) {
        			  	    menuCursor--;
        			  	    difficulty--;
        		    		playSound(0);
        		    		centerCamera();
        		    	} else if (isHeld(1) || isHeld(8)) {
        		    		difficulty++;
        		    		menuCursor++;
        		    		playSound(0);
        		    		centerCamera();
        		    	}
    	  	    	}
    	  	    	// difficulty and menuCursor always move together, and both are clamped to
    	  	    	// 0..difficultyLevel-1 rather than wrapping.
    	  	    	if (difficulty < 0) {
    	  	    	  	difficulty = 0;
    	  	    	} else if (difficulty > difficultyLevel-1) {
    			    	difficulty = difficultyLevel-1;
    	  	    	}
    	  	    	if (menuCursor < 0) {
    	  	    	  	menuCursor = 0;
    	  	    	} else if (menuCursor > difficultyLevel-1) {
    			    	menuCursor = difficultyLevel-1;
    	  	    	}
    	  	    	if (isHeld(1114112)) {
			   			if (fireHeld2) {			   				
			   				fireHeld2 = false;
			   			} else {
			   				playSound(1);
			    			// Stages without stageReady only show the flash; the loader (scene 11)
			    			// is entered only when it is set.
			    			if (!stageReady) {
			    				fireHeld2 = true;
			    				resetAnimTimer();
			    			} else {
			    				setScene(11);
							}
			    		}
    	  	    	} else if (isHeld(131072)) {
			    		if (fireHeld2) {
			    	  		fireHeld2 = false;
			    	   	}
    	  	    		playSound(1);
    	  	    		if (difficulty > 1) {
    	  	    			setScene(4);
        	  	    		System.out.println(difficulty);
    	  	  	    	} else {
        	  	  	    	setScene(3);
    	  	  	    	}
    	  	  	    }
    	  	    	if (fireHeld2) {
    	  	    		// The locked-stage flash skips every sixth frame to blink, and it ends
    	  	    		// once frameCounter2 passes 35.
    	  	    		if (frameCounter2 % 6 != 0) {
            	  	    	graphics.drawImage(effectImages[5], 50, 55, 0);
            			}
            			if (GameCanvas.frameCounter2 > 35 ) {
            	   			fireHeld2 = false;
            			}
    	  	    	}
    	  	    	int textX = (240 - measureText(texts[57+comboCounts[difficulty]])) / 2;
    	  	    	if (screenState == 5) {
    			    	wrapText(texts[57+comboCounts[difficulty]], graphics, 0, 1024, textX, 30, 320, 300, 2);
    	  	    	}
    	    	}
    	  	    drawHint(6, 7);
    	  	    break;
			case 6:
				drawSceneBackground(screenState);
    	  	    updateObjects();
    	  	    updateState(lives);
    	  	    break;
			case 11: {
			    drawSceneBackground(screenState);
			    updateObjects();
			    GameCanvas game = this;
			    switch (progress) {
					case 10:
						if (difficulty != 1) {
							releaseEntityImages(bossActor);
                    		releaseEntityImages(bulletSprite);
                    		releaseEntityImages(helperActor);
        				}
	                   	resetActors();
	      	            StageRenderer.clearTileSheets();
	      	            Sprite2.verticalSpeed = -20;
	      	            Sprite2.gravity = 1;
	      	            comboCount2 = 8;
	      	            bonusScore = 0;
	      	            Sprite2.hovering = true;
	      	            isLoading = false;
    				    fireHeld = false;
    				    dryRun = true;
    				    Sprite2.boss = null;
    					Sprite2.player = null;
    					Sprite2.hovering = true;
      					for (int idx = 0; idx < Sprite2.hitbox.length; idx++) {
    		                Sprite2.scratchBox[idx] = 0;
       			         	Sprite2.bounds[idx] = 0;
       			     	}
      					for (int idx = 0; idx < itemCounts.length; idx++) {
                            itemCounts[idx] = 0;
                        }
    					for (int idx = 0; idx < comboValues2.length; idx++) {
                            comboValues2[idx] = 0;
                        }
    					for (int idx = 0; idx < heroImages.length; idx++) {
                            heroImages[idx] = null;
                        }
                        if (bottomBarImage != null) {
                            bottomBarImage = null;
                        }
                        if (frameImages != null) {
                            for (int idx = 0; idx < frameImages.length; idx++) {
                                // Slots 0, 3, 5, 6, 8, 9 and 48 to 52 survive this sweep; every
                                // other frame sheet and its tile images are dropped before the
                                // stage loads. tileMaps must be at least as long as frameImages,
                                // because the same index is used for both.
                                if ((idx != 3) && (idx != 6) && (idx != 0) && (idx != 9) && (idx != 8) && (idx != 48) && (idx != 5) && (idx != 49) && (idx != 50) && (idx != 51) && (idx != 52)) {
                                    frameImages[idx] = null;
                                    if (tileMaps[idx] != null) {
                                        tileMaps[idx].tileImages = null;
                                    }
                                }
                            }
                        }
                        comboCount = 0;
                        for (int idx = 0; idx < effectImages2.length; idx++) {
                            effectImages2[idx] = null;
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
                        if (difficulty != 1) {
                            blueDragonImage = null;
                            effectImages[4] = null;
                        }
                        effectImages[5] = null;
                        effectImages[6] = null;
                        effectImages[7] = null;
                        iconImage = null;
                        splashImage = null;
                        if (Sprite2.companion != null) {
                            Sprite2.companion = null;
                        }
                        Sprite2.energy = Sprite2.maxEnergy;
                        StageRenderer.createBuffer();
	      	            break;
					case 20:
	      	           	if (difficulty == 0 && !DebugLog.keyPressed[difficulty]) {
	      	           		DebugLog.visible = true;
	      	            } else {
	      	            	DebugLog.visible = true; 
	      	          	}
	      	            if (difficulty == 1 && difficultyLevel <= 2) {
	      	            	loadingDone = true;
	      	            }else {
	      	            	loadingDone = false;
	      	            }
	      	            canContinue = !matchesCode();
	      	            int stage = difficulty;		      	    
	     	            int index = stage;
	     	            String path = "/c.bin";
	     	            // c.bin starts with an unsigned short N, then N four-byte values, each the
	     	            // end of one record measured from the end of that table. Record i spans
	     	            // from end[i-1] (0 when i is 0) to end[i]. For example, with ends {100,
	     	            // 250} and difficulty 1, 100 bytes are skipped and 150 are read.
	     	            DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
	     	            byteBuffer = new byte[((dataLength = in.readUnsignedShort())<<2)];
	    				in.readFully(byteBuffer, 0, (dataLength<<2));
	    				int offset = 0;
	    				int size = 0;
	     	            if (index > 0) {
	    					 offset = readBigEndian(byteBuffer, (index-1)<<2, 4);
	      	            }
	     	            // The skip is measured from the end of the offset table, where the stream
	     	            // sits after readFully.
	     	            in.skip(offset);
	     	            DataInputStream reader = in;
	     	            int entry = index;
	    				int start = 0;
	    				if (entry > 0) {
	    					 start = readBigEndian(byteBuffer, (entry-1)<<2, 4);
	      	            }
	    				dataBuffer = new byte[((size = (readBigEndian(byteBuffer, entry<<2, 4)-start)))];
	    				reader.readFully(dataBuffer, 0, size);
	    				reader.close();
	    				System.gc();
	    				loadMapTable();
	      	            break;
					case 30:
						int[] stageInfo = new int[0];
				    	// loadStage's result is both the camera's start position and its limit.
				    	cameraX = (cameraLimit = StageRenderer.loadStage(stageInfo, difficulty));
						break;
					case 40:
						game.loadSprite("player", 0, false, 1, 0);
				    	game.loadSprite("player2", 9, false, 1, 0);
				    	game.loadSprite("player3", 8, false, 1, 0);
				    	game.loadSprite("qiandai", 22, false, 1, 0);
				    	game.loadSprite("nvwu", 23, false, 1, 0);
				    	game.loadSprite("shenlongnuqi", 15, false, 0, 0);
				    	try {
				    		switch (difficulty) {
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
				    	// Slots 0, 9 and 8 hold "player", "player2" and "player3". Each mode keeps
				    	// one of them and drops the other two: mode 0 keeps 0, mode 1 keeps 9,
				    	// mode 2 keeps 8. Those tileMaps entries must already exist here.
				    	if (Sprite2.mode == 0) {
				    		game.loadSprite("baoxian1", 10, false, 0, 0);
				    		game.loadSprite("lansenuqi", 14, false, 0, 0);
				    		frameImages[9] = null;
				    		tileMaps[9].tileImages = null;
				    		frameImages[8] = null;
				    		tileMaps[8].tileImages = null;
				    	} else if (Sprite2.mode == 1) {
				    		game.loadSprite("baoxian2", 11, false, 0, 0);
				    		game.loadSprite("huoyannuqi", 12, false, 0, 0);
				    		frameImages[0] = null;
				    		tileMaps[0].tileImages = null;
				    		frameImages[8] = null;
				    		tileMaps[8].tileImages = null;
				    	} else if (Sprite2.mode == 2) {
				    		game.loadSprite("shenlongnuqizishen", 13, false, 0, 0);
				    		game.loadSprite("baoxian2", 11, false, 0, 0);
				    		frameImages[0] = null;
				    		tileMaps[0].tileImages = null;
				    		frameImages[9] = null;
				    		tileMaps[9].tileImages = null;
				    	}
				    	game.loadSprite("bang", 4, false, 0, 0);
						game.loadSprite("effect", 1, true, 0, 0);
						game.loadSprite("liansha", 7, true, 0, 0);
				    	game.loadSprite("enemy_bullet", 2, false, 0, 0);
				    	break;
					case 50:
						DebugLog.enabled = true;
    				  	switch (difficulty) {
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
						cloudImage = Image.createImage("/xuetiaoxiaoguo.png");
						Image image = Image.createImage("/shou_shang.png");
						pauseImage = image;
						backgroundImage3 = image;
						imageWidth = image.getWidth();
						imageHeight = image.getHeight();
						// Enough tiles are needed to cover 480 pixels across and 320 down, plus
						// one for the partial tile. With a 64-pixel image, that is 8 columns and
						// startY 32, startX -33.
						tileCols = (480 / imageWidth) + 1;
						tileRows = (320 / imageHeight) + 1;
						startX = -((startY = imageWidth >> 1) + 1);
						scrollOffset = 0;
						mode = 0;
						break;
					case 90:
						if (Sprite2.mode == 2) {
							shadowImage = Image.createImage("/shadow_2.png");
						} else {
							shadowImage = Image.createImage("/shadow_1.png");
						}
	      	            break;
					case 100:
	 	            	resetSlotTable();
	 		            playStageMusic(9+difficulty);
	 		            break;
			    }
			    // progress grows by 5 each frame, but the step cases are multiples of 10, so each
			    // heavy step runs on every other frame and the screen is repainted between steps.
			    // After the 100 step it reaches 105 and leaves for scene 18. On difficulty 0 that
			    // happens before the nextAction check, so effect images are not loaded there.
			    if ((progress += 5) > 100 && difficulty == 0) {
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
                drawDimOverlay();
                if (!fireHeld&&Sprite2.player.subtype != 17) {
                	if (isBuying) {
                		// While isBuying is set, the frame stops here after drawing until the
                		// regCount keys are pressed, so updateGame() does not run and the game
                		// stays frozen.
                		if (!isHeld(regCount)) {
                			break;
                		}
                		isBuying = false;
                		DebugLog.finished = true;
                		Sprite2.player.subState = 0;
                	} else if (!DebugLog.menuOn) {
                		if (isHeld(16) || isHeld(1048576) || isHeld(16384) || isHeld(32768)) {
                			DebugLog.finished = false;
                		}
                	} else {
                		DebugLog.finished = true;
                		if (isHeld(16) || isHeld(1048576) || isHeld(16384) || isHeld(32768)) {
                			Sprite2.player.subState = 0;
                		}
                	}
                	if (difficulty > 0) {
                		DebugLog.finished = true;
                	}
                	updateGame();
                	// Below a quarter of maxHealth (under 25 of 100, for example), the low-health
                	// scroll runs. initialized lets scrollOffset and moneyDone be set only on the
                	// first such frame.
                	if (Sprite2.player.health < Sprite2.player.maxHealth / 4) {
                		mode = 1;
                		if (!initialized) {
                			if (mode == 0) {
                				scrollOffset = 0;
                		        moneyDone = true;
                			} else if (mode == 1) {
                				scrollOffset = startX;
                		        moneyDone = false;
                			}
                		}
                		initialized = true;
                		scrollCamera(graphics);
                	}
                }
                drawHint(0, 3);
            	break;
			case 13:
			    drawSceneBackground(screenState);
			    updateSettingsMenu();
			    drawHint(0, 2);
			    break;
			case 15: {
			    // When bulletTimer is 12, the world behind this overlay is drawn but not advanced.
			    if (bulletTimer != 12) {
                	updateGame();
                }
            	renderWorld(graphics);
            	drawSceneBackground(screenState);
            	GameUtils.fillParallelogram(graphics, 0, 0, 240, 320, -870903779);
            	GameCanvas game = this;
                drawBorderSprites();
            	drawMenuLayer(13);
            	drawMenu(13);
            	if (bulletTimer == 34 || bulletTimer == 45) {
            		if (isHeld(65536)) {
            			resetScroll();
                    	// comboCount2 is set to 8 while loading, and presses only count up while
                    	// it is below 7. Once it reaches 7, the next press acts.
                    	if (comboCount2 < 7) {
                    		comboCount2++;
                    	} else {
                    		playSound(1);
                    		lives = 3;
                        	setScene(6);
                        	sortScores();
                        }
                	}
            		drawHint(1, 0);
            	} else if (isHeld(1114112)) {
                	if (comboCount2 < 7) {
                		comboCount2++;
                	} else {
                		// Case 1 has no break after its if, so when matchesCode() is true it runs
                		// the default branch. Case 0 advances the level without changing scene.
                		switch (difficulty) {
	            			case 0:
	            				game.advanceLevel();
                 				DebugLog.locked = true;
                 				break;
	            			case 1:
	            				if (!matchesCode()) {
	            					difficultyLevel = 2;
                 					game.advanceLevel();
                 					lives = 5;
                     				setScene(6);
                 					break;
	            				}
                 			default:
                 				game.advanceLevel();
                 				lives = 4;
                 				setScene(6);
                 				break;
	            			case 3:
	            				game.advanceLevel();
            					lives = 4;
            					setScene(6);
            					break;
                 			case 5:
                 				game.advanceLevel();
                 				lives = 4;
                 				setScene(6);
                 				break;
                 			case 8:
                 				game.advanceLevel();
                 				lives = 3;
                 				setScene(6);
                 				break;
	            		}
                		if (fadeDone) {
                			if (!altLayout) {
		                		resetAnimTimer();
			    				resetProgress();
			    				playSound(1);
			    				lives = 36;
			    				setScene(6);
			    				GameUtils.closePlayer(bgmPlayer);
                			}
                		}
                		sortScores();
                	}
            	}
				if (bulletTimer != 34) {
        			drawHint(1, 0);
        		}
        		break;
			}
    		case 16:
                // bulletTimer holds the scene to return to. Only 12, 17, 28 and 29 get the in-game
                // menu; any other value, or fireHeld, shows the plain text screen instead.
                if ((bulletTimer != 12 && bulletTimer != 29 && bulletTimer != 28 && bulletTimer != 17) || fireHeld) {
            	 	GameUtils.closePlayer(bgmPlayer);	
            	 	graphics.setColor(0);
			        graphics.fillRect(0, 0, 240, 320);
			        drawWrappedText(0, texts[34], 0, 120, 106, Graphics.HCENTER, 240, 1);
			        drawHint(0, 2);
			        if (isHeld(131072)) {
			        	if (bulletTimer == 12) {
			        		playStageMusic(savedMusic);
			             }
			        	setScene(bulletTimer);
                	}
			        // This return leaves paint from inside the try, so frameCounter2++,
			        // updateTiles(), ScrollEffect.render() and paintCount++ at the end of the
			        // method are all skipped on these frames.
			        return;
                }
    			renderWorld(graphics);
    			GameUtils.fillParallelogram(graphics, 0, 0, 240, 320, 0x4F000000);
                drawSceneBackground(screenState);
	            GameUtils.closePlayer(bgmPlayer);
	            drawBorderSprites();
	            drawMenuLayer(10);
	            drawMenu(10);
	            if (isHeld(5)) {
        			menuCursor--;
        			playSound(0);
        		} else if (isHeld(10)) {
        			menuCursor++;
        			playSound(0);
        		}
                if (isHeld(1114112)) {
                	if (menuCursor == 0) {
                		playStageMusic(savedMusic);
                		setScene(12);
                	} else if (menuCursor == 1) {
                		setScene(29);
                	} else if (menuCursor == 2) {
                		setScene(28);
                	} else if (menuCursor == 3) {
                		setScene(17);
                	}
                	playSound(1);
                } else if (isHeld(131072)) {
                	playStageMusic(savedMusic);
                	playSound(1);
                	setScene(12);
                }
                // The in-game menu has four entries and wraps between 0 and 3.
                if (menuCursor < 0) {
                	menuCursor = 3;
                } else if (menuCursor > 3) {
                	menuCursor = 0;
                }
                drawHint(1, 2);
                break;
            case 17:
            	renderWorld(graphics);
            	GameUtils.fillParallelogram(graphics, 0, 0, 240, 320, 0x4F000000);
            	drawSceneBackground(screenState);
            	drawBorderSprites();
            	drawMenuLayer(11);
            	drawMenu(11);
            	if (isHeld(1114112)) {
                	lives = 3;
                	setScene(6);
                	resetProgress();
                	playSound(1);
                } else if (isHeld(131072)) {
                	playSound(1);
                	setScene(bulletTimer);
                }
            	drawHint(1, 2);
	 	 		break;
	 	 	case 18:
            	updateGame();
            	renderWorld(graphics);
            	// Scene 18 runs a single update and draw, then hands over to play (scene 12).
            	setScene(12);
            	break;
	 	 	case 19:
            	renderWorld(graphics);
        		updateGame();
        		Sprite2.updatePlayerState();
        		Sprite.updateAll();
				drawDimOverlay();
	 	 		break;
	 	 	case 20:
	 	 		graphics.setColor(0xdeff00);
	 	 		graphics.setClip(0, 40, 240, 240);
	 	 		GameUtils.drawWrapped(graphics, texts[0], 0, new int[]{0, 35, bossHealth, 170, 320}, 17);
				// bossHealth is used here as the text's vertical position. It moves up 2 pixels
				// per frame from 280 until it passes -120 (about 201 frames), then the scene moves
				// on to 32.
				if ((bossHealth -= 2) < -120) {
					bossHealth = 280;
					setScene(32);
				}
				if (isHeld(131072)) {
					bossHealth = 280;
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
            	SendStatusScreen.getInstance().paint(g);
   		  	   	SendStatusScreen.getInstance().update();
   		  	   	drawLabels("\u786e\u5b9a", "\u8fd4\u56de");
            	break;
            case 26:
            	drawSceneBackground(screenState);
            	updatePauseMenu();
            	drawHint(1, 2);
            	break;
            case 28:
            	drawSceneBackground(screenState);
   	    		GameUtils.fillParallelogram(graphics, 0, 0, 240, 320, -870903779);
   	    		drawBorderSprites();
   	    		updateMainMenu();
            	drawHint(0, 2);
            	break;
            case 29:
            	drawSceneBackground(screenState);
            	updateOptionsMenu();
            	drawHint(0, 2);
            	break;
            case 30:
            	drawSceneBackground(screenState);
            	GameUtils.fillParallelogram(graphics, 0, 0, 240, 320, -870903779);
            	drawPauseMenu();
            	drawHint(1, 2);
            	break;
            case 31:
            	drawSceneBackground(screenState);
            	drawBorderSprites();
            	drawMenuLayer(14);
            	drawMenu(14);
            	if (isHeld(1)) {
		    		confirmCursor--;
		    		playSound(0);
		    	} else if (isHeld(2)) {
		    		confirmCursor++;
		    		playSound(0);
		    	}
		    	// The two-choice cursor wraps between 0 and 1.
		    	if (confirmCursor < 0) {
		    	    confirmCursor = 1;
		    	} else if (confirmCursor > 1) {
		    	    confirmCursor = 0;
		    	}
		    	if (isHeld(1114112)) {
			  		if (confirmCursor == 0) {
	            		setScene(20);
	            	} else {
	            		playSound(1);
			    		difficulty = 1;
			    		setScene(5);
	            	}
                  	confirmCursor = 0;
    	  	  	} else if (isHeld(131072)) {
    	  	  		playSound(1);
    	  	  		setScene(4);
    	  	  	}
		    	drawHint(1, 2);
		    	break;
            case 32:
            	graphics.drawImage(ringImages[0], 0, 80, 20);
            	GameCanvas.barX = 40;
                GameCanvas.barWidth = 160;
                barValue = 30;
                animateClipReveal(GameCanvas.barX, GameCanvas.barWidth, barValue, 1);
                waitForTransition(5, 33);
            	drawHint(0, 5);
            	break;
            case 33:
            	ScrollEffect.tick();
            	graphics.drawImage(ringImages[1], 0, 80, 20);
            	GameCanvas.barX = 40;
                GameCanvas.barWidth = 160;
                barValue = 30;
                animateClipReveal(GameCanvas.barX, GameCanvas.barWidth, barValue, 0);
                waitForTransition(6, 41);
            	drawHint(0, 5);
            	break;
            case 34:
            		// With difficultyLevel 2 the offer is skipped and play restarts directly.
            		if (difficultyLevel == 2) {
            			screenState = 6;
            			lives = 3;
            			setScene(6);
            			break;
            		}
                	drawBackdrop();
                	drawMenu(16);
                	drawBorderSprites();
                	drawHint(1, 2);
                	if (isHeld(65536)) {
                  	   	// The 20000 score cost is checked before anything is granted. A player
                  	   	// without enough score is sent to scene 45, with DebugLog.score set to 34.
                  	   	if (score >= 20000) {
                  	   		score -= 20000;
                  	   		Sprite2.missiles += 5;
                  	   		Sprite2.energy = Sprite2.maxEnergy;
							SendStatusScreen.clampVip();
                  	   		
                  	   		Sprite2.player.health = Sprite2.player.maxHealth;
                       	   	Sprite2.stage = Sprite2.maxStage;
                       	   	Sprite2.lives = 2;
                       	   	setScene(12);
                  	    	isPaused = true;
                  	    	fps = 150;
                  	   	} else {
                  	   		DebugLog.score = 34;
                  	   		setScene(45);
                  	   	}
                  	   	Sprite.updateAll();
                  	} else if (isHeld(131072)) {
                  		resetScroll();
                  		playSound(1);
                  		setScene(15);
                  	}
                	break;
            case 36:
                	drawSceneBackground(screenState);
                	if (!fireHeld) {
                  		if (isHeld(65536)) {
                  		   	if (!altLayout) {
		                  		// The unlock needs all five flags and at least 60000 score. The
		                  		// score is deducted before the records are saved, so the saved
		                  		// state already includes the purchase.
		                  		if (flags[0] && flags[1] && flags[2] && flags[3] && flags[4] && score >= 60000) {
		                  			score -= 60000;
		                  			altLayout = true;
		                  			frameCounter2 = 0;
		                  			bossFightWon = true;
			                  		SmsSaveGame.saveRecords();
			                  	} else {
			                  		fireHeld2 = true;
			                  		resetAnimTimer();
			                  	}
                  	  	  	}
                  	  	} else if(isHeld(131072)) {
                  	  		if (fireHeld2) {
                  	  			fireHeld2 = false;
                  	  		}
                  	  		// Back returns to scene 5 only when bulletTimer is 6 and difficulty is
                  	  		// 1; otherwise it goes to scene 4.
                  	  		if ((bulletTimer == 6 && difficulty == 1) || (bulletTimer == 6 && difficulty == 1)) {
                  	  			setScene(5);
                  	  		} else {
                  	  			setScene(4);
                  	  		}
                  	  	}
	                }
	                updatePauseMenu();
	                graphics.drawImage(effectImages[2], 120, 10, Graphics.TOP | Graphics.HCENTER);
	                if (!altLayout) {
		                drawHint(9, 7); 
	                } else {
	                	drawHint(0, 7);
	                }
	                break;
            case 37:
            	drawSceneBackground(screenState);
            	updateMenuSprite2();
            	drawBorderSprites();
            	drawHint(1, 2);
            	break;
            case 38:
            	drawSceneBackground(screenState);
            	updateObjects();
            	updateState(5);
            	break;
            case 39:
            	drawSceneBackground(screenState);
            	updateMenuSprite2();
            	drawBorderSprites();
            	drawHint(1, 2);
            	break;
            case 41:
                	drawLayers(hintState);
                	GameCanvas.barX = 40;
                    GameCanvas.barWidth = 160;
                    barValue = 10;
                    int delay = GameCanvas.delayFrames;
                    animateClipReveal(GameCanvas.barX, GameCanvas.barWidth, barValue, delay);
                	if (hintState == 0) {
                		for (int i = 0; i < 3; i++) {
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
                	if (isHeld(65536)) {
                        moneyOk = true;
                        // With bulletTimer 19, the send-status flow (scene 23) is started instead,
                        // and the input state is kept.
                        if (!(bulletTimer == 19)) {
                        	resetInputState();
                        }
                    }
                	if (moneyOk) {
		                if (bulletTimer == 19) {
		                	SendStatusScreen.getInstance().start((byte)1);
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
		    	    if (isHeld(65536)) {
		    	    	SendStatusScreen.getInstance().start((byte)3);
		    	    	setScene(23);
                  	} else if (isHeld(131072)) {
                  		resetScroll();
                  		playSound(1);
                  		setScene(bulletTimer);
                  	}
                	break;
            case 46:
                	drawBackdrop();
                	drawMenu(19);
                	drawBorderSprites();
                	drawHint(1, 2);
                	if (isHeld(65536)) {
                		setScene(22);
              	  	} else if (isHeld(131072)) {
              	  		setScene(12);
              	  	}
                	break;
            case 47:
                	drawBackdrop();
                	drawMenu(20);
                	drawBorderSprites();
                	drawHint(1, 0);
                	if (isHeld(1114112)) {
                		setScene(bulletTimer);
                	}
                	break;
            case 48:
		    	    drawBackdrop();
		    	    graphics.setClip(0, 0, 240, 320);
		    	    graphics.setColor(0xffff);
		    	    graphics.drawString("\u662f\u5426\u786e\u5b9a\u8d2d\u4e70\uff1f", 90, 160, 0);
		    	    drawBorderSprites();
		    	    drawHint(1, 2);
		    	    if (isHeld(65536)) {
              	  		setScene(22);
              	    } else if (isHeld(131072)) {
              	   		setScene(12);
              	    }
                    if (isHeld(1114112)) {
                        // Only bonusLevel 1 (costs 20000) and 2 (costs 10000) do anything; any
                        // other value leaves the scene unchanged.
                        switch (bonusLevel) {
                        	case 1:
                        		bonusTaken = false;
                        		bonusLevel = 0;
                        		score -= 20000;
                        		Sprite2.energyRate = 3;
                        		if (nextAction == 1) {
    	        			        loadEffectImages();
                        		}
                        		setScene(46);
                        		break;
                        	case 2:
                        		bonusTaken = false;
                        		bonusLevel = 0;
                        		score -= 10000;
                        		Sprite2.missiles += 2;
                        		Sprite2.stage = Sprite2.maxStage;
								SendStatusScreen.clampVip();
                        		loadEffectImages();
                        		setScene(46);
                        		break;
                        }
                    }
                    if (isHeld(131072)) {
                    	bonusTaken = false;
                    	bonusLevel = 0;
                    	setScene(22);
                    }
                    break;
            case 270:
                	drawSceneBackground(screenState);
                	GameUtils.fillParallelogram(graphics, 0, 0, 240, 320, -870903779);
                	drawBorderSprites();
                	drawMenuLayer(8);
                	drawMenu(8);
                	graphics.setColor(0xdeff00);
                	graphics.setClip(0, 80, 240, 200);
                	SendStatusScreen.getInstance();
                	GameUtils.drawWrapped(graphics, SendStatusScreen.statusText, 0, new int[]{0, 0, bossHealth, 240, 320}, 17);
            		// Unlike scene 20, this scroll loops: once the position passes -200 it
            		// restarts at 330, and only the back key leaves.
            		if ((bossHealth -= 2) < -200) {
            			bossHealth = 330;
            		}
            		if (isHeld(131072)) {
                		setScene(3);
                  	}
                	drawHint(0, 2);
                	break;
    		}
      		// The counter only advances when the scene code finished without an exception.
      		frameCounter2++;
    	} catch (Exception e) {
    		DebugLog.logException(e);
    	}
    	updateTiles();
    	ScrollEffect.render(graphics);
    	paintCount++;
    }

}
