package app.sprite;

import Midlet.Midlet_2;

import app.core.DebugLog;
import app.core.GameUtils;
import app.core.ScrollEffect;
import app.core.SendStatusScreen;
import app.engine.UiConfig;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Full-screen canvas. Game state is held in static fields, and screenState chooses which screen
 * routine runs.
 */
public final class GameCanvas extends FullCanvas
  implements UiConfig, Runnable {
  public static Midlet_2 midlet;
  public static boolean paused = false;
  public static Player bgmPlayer;
  private static boolean soundOn;
  private static boolean vibrateOn;
  private static String[] texts;
  private static String[] soundNames;
  static boolean[] flags = new boolean[5];
  private static boolean altLayout = false;
  static int counter;
  private static int lastState;
  static int bonusScore;
  static int comboBonus;
  static boolean comboActive2;
  public static int score = 0;
  static int[] itemCounts = new int[12];
  public static int screenState = 0;
  public static int frameCounter2;
  private static int bossState;
  public static boolean fadeDone = false;
  private static int fps = 30;
  private static int frameCounter = 0;
  public static boolean isBossStage = false;
  private static Image[] bulletImages = new Image[9];
  private static Image[] effectImages = new Image[12];
  private static Image[] effectImages2 = new Image[6];
  private static Image cloudImage;
  private static ConnectionManager drawer;
  private static ConnectionManager heroSprite;
  public static int difficulty;
  static Actor introScene = null;
  static Actor bossActor = null;
  static Actor bulletSprite = null;
  static Actor helperActor = null;
  public static boolean canContinue = true;
  public static int lives = 3;
  static Actor[] actors;
  static short[] entityNext;
  static int fighterCount;
  static int mapHeight;
  static byte[] dataBuffer;
  public static int cameraX;
  public static Graphics graphics = null;
  private static int cameraX2;
  private static int bulletTimer;
  public static int frameDelay = 3;
  public static int lineHeight;
  private static int animSpeed;
  private static boolean fireHeld2;
  private static boolean bossFightWon;
  private static int barX;
  private static int barWidth;
  private static int bonusLevel;
  private static boolean bonusTaken;
  private static int menuCursor;
  private static int cardCount;
  private static int screenAlpha;
  private static int pendingCount;
  static boolean isPaused;
  public static int[] hpValues;
  private static int[] ammoValues;
  public static int[] comboValues;
  public static int[] comboFlags;
  private static int[] hitPopupY;
  public static int[] cardIds;
  private static int cloudX;
  public static boolean fireHeld;
  public static int languageIndex;
  private static int slideX;
  private static int cameraCenterX;
  private static int cameraCenterY;
  static int pageCount;
  static int hoverCard;
  private static boolean moneyOk;
  private static int transitionTimer;
  private static int transitionStepRate;
  private static int[] pricePair;
  public static boolean dryRun;
  public static int nextAction;


private void drawMainMenu() {
    int state = screenState;
    graphics.drawImage(bulletImages[0], 0, 202, 36);
    drawer.draw(0, 10, 120, 198, false, true);
    drawer.draw(0, 111, 110, 82, false, true);
    switch (state) {
        case 37:
            GameUtils.drawFramedText(graphics, texts[40], 0, new int[]{0, 125, 42, 75, 320}, 17);
            break;
        case 39:
            GameUtils.drawFramedText(graphics, texts[40], 0, new int[]{0, 125, 42, 75, 320}, 17);
            break;
    }
    GameCanvas canvas = this;
    for (int index = 0; index < 2; index++) {
        canvas.drawTextPage(graphics, splitText(texts[index + 40], 170), index == cardCount ? 16740096 : 14614272, 240, 320 + index * 70 + 120);
    }
    drawer.draw(0, 28, 0 + (frameCounter2 % 3 == 0 ? 20 : 21), 230 + cardCount * 30, false, false);
    // Both keys step forward; with two entries the wrap below makes either one a toggle.
    if (isHeld(1)) {
        cardCount++;
        playSound(0);
    } else if (isHeld(2)) {
        cardCount++;
        playSound(0);
    }
    if (cardCount > 1) {
        cardCount = 0;
    }
    if (cardCount < 0) {
        cardCount = 0;
    }
    // 1114112 is 65536 | 1048576, so either bit confirms. cardCount is reset so the menu reopens
    // on the first entry.
    if (isHeld(1114112)) {
        if (cardCount == 0) {
            SendStatusScreen.getInstance().setPainting((byte) 0);
            setScene(23);
        } else {
            playSound(1);
            difficulty = 1;
            setScene(4);
        }
        cardCount = 0;
        return;
    }
    if (isHeld(131072)) {
        playSound(1);
        difficulty = 1;
        setScene(4);
    }
}

    private static void updateOptionsMenu() {
    drawBorderSprites();
    drawMenuLayer(7);
    drawMenu(7);
    if (isHeld(1)) {
        menuCursor--;
        playSound(0);
    } else if (isHeld(2)) {
        menuCursor++;
        playSound(0);
    }
    if (menuCursor < 0) {
        menuCursor = 1;
    } else if (menuCursor > 1) {
        menuCursor = 0;
    }
    // 1114124 adds bits 4 and 8 to the confirm mask.
    if (isHeld(1114124)) {
        playSound(1);
        if (menuCursor == 0) {
            soundOn = !soundOn;
        } else if (menuCursor == 1) {
            // The assignment inside the condition toggles the flag. Music starts when it turns on
            // and bgmPlayer is closed when it turns off.
            if (vibrateOn = !vibrateOn) {
                playStageMusic(cameraX2);
            } else {
                GameUtils.closePlayer(bgmPlayer);
            }
        }
    } else if (isHeld(131072)) {
        playSound(1);
        // Back returns to the scene number held in bulletTimer.
        setScene(bulletTimer);
    }
}

    private static void updateSettingsMenu() {
    drawBorderSprites();
    drawMenuLayer(12);
    drawMenu(12);
    if (isHeld(4)) {
        playSound(1);
        menuCursor--;
    } else if (isHeld(8)) {
        playSound(1);
        menuCursor++;
    }
    if (isHeld(131072)) {
        playSound(1);
        setScene(3);
    }
    // Wrapping runs after input, so a step past either end lands on the other entry.
    if (menuCursor < 0) {
        menuCursor = 1;
    } else if (menuCursor > 1) {
        menuCursor = 0;
    }
}

    private static void drawGameFrame() {
    if (!fireHeld && altLayout) {
        if (introScene != null) {
            introScene.update();
            introScene.children[0].palette = 43520;
            introScene.children[0].render();
            introScene.children[0].frameTick--;
            if (frameCounter2 % 3 == 0) {
                introScene.children[0].frameTick++;
            }
        }
    } else {
        if (introScene != null) {
            introScene.update();
        }
        updateMenuSprite();
    }
    // Seven phases of frameDelay frames each (21 frames at the default 3) alternate image, paused
    // menu, white and backdrop. Then frameCounter2 restarts so the blinking banner below times
    // from zero.
    if (bossFightWon) {
        if (frameCounter2 < 1 * frameDelay) {
            graphics.drawImage(effectImages2[1], 120, 55, 3);
        } else if (frameCounter2 < 2 * frameDelay) {
            drawPausedMenu();
        } else if (frameCounter2 < 3 * frameDelay) {
            fillWhiteScreen();
        } else if (frameCounter2 < 4 * frameDelay) {
            drawBackdrop();
            updateMenuSprite();
        } else if (frameCounter2 < 5 * frameDelay) {
            drawPausedMenu();
        } else if (frameCounter2 < 6 * frameDelay) {
            fillWhiteScreen();
        } else if (frameCounter2 < 7 * frameDelay) {
            drawBackdrop();
            updateMenuSprite();
        } else {
            bossFightWon = false;
            frameCounter2 = 0;
            fireHeld2 = true;
        }
    } else if (fireHeld2) {
        // The banner is hidden on every sixth frame, giving a blink. After 36 frames it stops. If
        // all five flags are set, score is under 60000 and altLayout is off, scene 45 opens.
        if (frameCounter2 % 6 != 0) {
            if (altLayout) {
                graphics.drawImage(effectImages[7], (240 - effectImages[7].getWidth()) / 2, 75, 0);
            } else {
                graphics.drawImage(effectImages[6], (240 - effectImages[6].getWidth()) / 2, 75, 0);
            }
        }
        if (frameCounter2 > 35) {
            fireHeld2 = false;
            if (score < 60000 && flags[0] && flags[1] && flags[2] && flags[3] && flags[4] && !altLayout) {
                DebugLog.score = 36;
                setScene(45);
            }
        }
    }
    int[] xs = {38, 73, 121, 168, 201};
    int[] ys = {175, 225, 245, 225, 175};
    int[] xsAlt = {39, 73, 120, 166, 199};
    int[] ysAlt = {169, 219, 239, 220, 164};
    // Bob the selected icon up and down every third frame.
    if (frameCounter2 % 3 == 0) {
        // Each third frame the offset flips sign, then moves one animSpeed step toward zero, so
        // the bob dies out. Example with 6 and step 1: -5, 4, -3, 2, -1, 0, then it stays at 0.
        if ((lineHeight = -lineHeight) > 0) {
            lineHeight -= animSpeed;
        }
        if (lineHeight < 0) {
            lineHeight += animSpeed;
        }
    }
    for (int index = 0; index < 5; index++) {
        heroSprite.draw(0, heroSprite.frameData[12][0], xs[index], ys[index], false, false);
        // Unlocked icons show frame 13+i only on screen 36, and the one matching DebugLog.level
        // bobs. All other icons use frame 19+i.
        if (flags[index] && screenState == 36) {
            int frame = heroSprite.frameData[index + 13][0];
            if (DebugLog.level == index) {
                heroSprite.draw(0, frame, xsAlt[index], ysAlt[index] + lineHeight, false, false);
            } else {
                heroSprite.draw(0, frame, xsAlt[index], ysAlt[index], false, false);
            }
        } else {
            int frame = heroSprite.frameData[index + 19][0];
            heroSprite.draw(0, frame, xsAlt[index], ysAlt[index], false, false);
        }
    }
    drawBorderSprites();
    int base = heroSprite.frameData[0][0];
    heroSprite.draw(0, base, 25, 267, false, false);
    heroSprite.draw(0, base + 1, 30, 270, false, false);
    drawWrappedText(0, new StringBuffer().append("").append(score).toString(), 0, 50, 265, 4, 240, 1);
    drawWrappedText(0, "60000", 0, 155, 265, 4, 240, 1);
    drawer.draw(0, 44, 125, 265, false, false);
    if (fadeDone) {
        drawer.draw(0, 117, 120, 303, false, true);
        // Centres the level name on x 120.
        int half = measureText(texts[52 + DebugLog.level]) / 2;
        wrapText(texts[52 + DebugLog.level], graphics, 0, 1024, 120 - half, 293, 210, 300, 2);
    }
}

    private static void centerCamera() {
    cameraCenterX = cameraCenterY = barX + barWidth / 2;
}

private void advanceLevel() {
    frameCounter2 = 0;
    // The level just left is always marked: 8 marks itself and wraps to 0, any other level
    // increments and marks the previous one. keyPressed needs at least 9 entries.
    if (difficulty == 8) {
        DebugLog.keyPressed[difficulty] = true;
        difficulty = 0;
    } else {
        difficulty++;
        menuCursor++;
    }
    if (difficulty > 0) {
        DebugLog.keyPressed[difficulty - 1] = true;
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
    drawHighlight(22, 120, 208);
    if (isHeld(1)) {
        menuCursor--;
        playSound(0);
    } else if (isHeld(2)) {
        menuCursor++;
        playSound(0);
    } else if (isHeld(1114112)) {
        switch (menuCursor) {
            case 3: {
                SendStatusScreen.getInstance().setPainting((byte) menuCursor);
                DebugLog.score = 22;
                setScene(23);
                break;
            }
            case 4: {
                if (Actor.energyRate >= 3) {
                    setScene(47);
                } else if (score >= 20000) {
                    // bonusTaken is one flag shared by entries 4 and 5, so only the first of them
                    // shows scene 48. Later presses of entry 4 with enough score do nothing.
                    if (!bonusTaken) {
                        bonusTaken = true;
                        bonusLevel = 1;
                        setScene(48);
                        return;
                    }
                } else {
                    DebugLog.score = 22;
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
                    // The 10000 cost is only taken from the second press on; the first press only
                    // shows the bonus scene.
                    score -= 10000;
                    Actor.missiles += 2;
                    Actor.stage = Actor.maxStage;
                    SendStatusScreen.clampVip();
                    tickLoader();
                    setScene(46);
                } else {
                    DebugLog.score = 22;
                    setScene(45);
                }
                break;
            }
        }
    } else if (isHeld(131072)) {
        // Back leads to scene 12 while the player is alive, otherwise to scene 34.
        if (Actor.player.health > 0) {
            setScene(12);
        } else {
            setScene(34);
        }
    }
    // The shop cursor stays within 3..5 and wraps at both ends; entries are numbered from 3.
    if (menuCursor < 3) {
        menuCursor = 5;
    } else if (menuCursor > 5) {
        menuCursor = 3;
    }
}

    private static void updatePauseMenu() {
    drawBorderSprites();
    drawMenuLayer(9);
    drawMenu(9);
    if (isHeld(1114112)) {
        // nextAction is cleared only when the loader tick succeeds; otherwise it is retried on the
        // next confirm.
        if (nextAction == 1 && tickLoader()) {
            nextAction = -1;
        }
        playSound(1);
        paused = true;
    } else if (isHeld(131072)) {
        playSound(1);
        setScene(3);
    }
}

    private static void drawHud() {
    if (isBossStage) {
        frameCounter++;
        Actor.player.flashing = true;
        // Restores fps to 30 when it was 150, so a longer flash lasts only once. Player flashing
        // is forced on every frame until then.
        if (frameCounter == fps) {
            if (fps == 150) {
                fps = 30;
            }
            isBossStage = false;
            frameCounter = 0;
        }
    }
    if (Actor.player == null) {
        return;
    }
    for (int index = 0; index < hpValues.length; index++) {
        if (hpValues[index] != 0) {
            // Popup positions are stored as x,y pairs, entry i at [2i] and [2i+1]. The text rises
            // 5 px per frame and is cleared once the offset passes -50, after 11 frames.
            drawWrappedText(0, new StringBuffer().append("+").append(hpValues[index]).toString(), 0, comboValues[index << 1] - 10, comboValues[(index << 1) + 1] - 10 + ammoValues[index], 1, 240, 0);
            ammoValues[index] -= 5;
            if (ammoValues[index] < -50) {
                hpValues[index] = 0;
                ammoValues[index] = 0;
            }
        }
    }
    for (int index = 0; index < comboFlags.length; index++) {
        if (comboFlags[index] != 0) {
            // Same pair layout in cardIds. The sprite frame alternates between comboFlags[i] and
            // the next frame, and it is cleared after passing -70, after 15 frames.
            drawer.draw(0, comboFlags[index] + frameCounter2 % 2, cardIds[index << 1] - 30, cardIds[(index << 1) + 1] + hitPopupY[index] - 20, false, false);
            hitPopupY[index] -= 5;
            if (hitPopupY[index] < -70) {
                comboFlags[index] = 0;
                hitPopupY[index] = 0;
            }
        }
    }
    // Pad the counter with leading zeros.
    StringBuffer buffer = new StringBuffer("");
    // Leading zeros come from the magnitude of counter, not of bonusScore, which is the value
    // appended. One zero for each power 10^7 down to 10^1 that counter is below. Example: counter
    // 345 gives five zeros.
    for (int place = 7; place > 0; place--) {
        double divisor = 10.0;
        for (int index = 1; index < place; index++) {
            divisor *= 10.0;
        }
        if ((int) (counter / divisor) == 0) {
            buffer.append("0");
        }
    }
    // lastState still holds last frame's counter here; it is only updated after the combo block. A
    // change draws the text one pixel lower with a different final argument.
    if (counter == lastState) {
        drawWrappedText(0, new StringBuffer().append(buffer.toString()).append(bonusScore).toString(), 0, 143, 23, 4, 240, 0);
    } else {
        drawWrappedText(0, new StringBuffer().append(buffer.toString()).append(bonusScore).toString(), 0, 143, 24, 4, 240, 2);
    }
    // Digit sprites spawn only while bossState is 0 or 1, so at most two frames per activation.
    // The else branch clears the flag and the counter. The tens digit is shown whenever hundreds
    // is non-zero, so 105 shows 1, 0, 5. Value 10 is spawned after the ones digit.
    if (bossState < 2 && comboActive2) {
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
            sprite.renderMode = 9;
        }
        if (tens > 0 || hundreds > 0) {
            Actor sprite = Actor.spawnFromPool(7, tens, 1, 37120, 12800, -1, 0, 300, false, false);
            sprite.delay = 0;
            sprite.tag = 0;
            sprite.ignoreWorld = true;
            sprite.active = false;
            sprite.renderMode = 9;
        }
        Actor sprite = Actor.spawnFromPool(7, ones, 1, 40960, 15360, -1, 0, 300, false, false);
        sprite.delay = 0;
        sprite.tag = 0;
        sprite.ignoreWorld = true;
        sprite.active = false;
        sprite.renderMode = 9;
        Actor tenSprite = Actor.spawnFromPool(7, 10, 1, 51200, 15360, -1, 0, 300, false, false);
        tenSprite.delay = 0;
        tenSprite.tag = 0;
        tenSprite.ignoreWorld = true;
        tenSprite.active = false;
        tenSprite.renderMode = 9;
    } else {
        comboActive2 = false;
        bossState = 0;
    }
    bossState++;
    lastState = counter;
    graphics.setClip(0, 0, 240, 320);
    drawer.draw(0, 1, 0, 0, false, false);
    // Ping-pong sequence with each frame held for two ticks; the index is taken modulo its length.
    int[] frames = {0, 0, 1, 1, 2, 2, 2, 2, 1, 1, 0, 0};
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
    // Health bar width in pixels: the percentage is shifted left by 6 and divided by 100, so a
    // full bar is 64 px. Example: health 30 of 40 gives 75, 75 << 6 = 4800, /100 = 48 px.
    setClipRect(44, 14, (Actor.player.health * 100 / Actor.player.maxHealth << 6) / 100, 8);
    drawer.draw(0, 2, 44, 14, false, false);
    // Two copies 70 px apart, moving 3 px per frame and wrapping at 70, so the strip scrolls
    // without a gap.
    if (cloudX >= 70) {
        cloudX = 0;
    }
    graphics.drawImage(cloudImage, 45 + cloudX, 15, 0);
    graphics.drawImage(cloudImage, 45 + cloudX - 70, 15, 0);
    cloudX += 3;
    graphics.setClip(0, 0, 240, 320);
    if (Actor.energy > Actor.maxEnergy) {
        Actor.energy = Actor.maxEnergy;
    }
    // Energy bar width, 0 to 61 px; the clamp above keeps it at most 61. Example: energy 50 of 80
    // gives 62 percent, 62 * 61 / 100 = 37 px, which sets combo 1 below.
    int fill = Actor.energy * 100 / Actor.maxEnergy * 61 / 100;
    setClipRect(41, 23, fill, 12);
    drawer.draw(0, 3, 41, 27, false, false);
    graphics.setClip(0, 0, 240, 320);
    if (fill >= 61) {
        Actor.combo = 3;
    } else if (fill >= 40) {
        Actor.combo = 2;
    } else if (fill >= 20) {
        Actor.combo = 1;
    } else {
        Actor.combo = 0;
    }
    if (Actor.combo >= 1) {
        drawer.draw(0, 110, 20, 45, false, false);
        drawer.draw(0, 54 + getHudFrame(), 6, 28, false, false);
    } else {
        drawer.draw(0, 110, 20, 45, false, false);
        drawer.draw(0, 55, 6, 28, false, false);
    }
    drawer.draw(0, 46, 120, 320, false, false);
    drawer.draw(0, 46, 120, 320, true, false);
    if (Actor.mode == 0) {
        heroSprite.draw(0, 42 + frameTable[frameCounter2 % 6], 120, 320, false, false);
    } else if (Actor.mode == 1) {
        heroSprite.draw(0, 39 + frameTable[frameCounter2 % 6], 120, 320, false, false);
    } else {
        heroSprite.draw(0, 45 + frameTable[frameCounter2 % 6], 120, 310, false, false);
    }
    drawer.draw(0, 47, 41, 309, false, false);
    drawer.draw(0, 56 + Actor.shields, 83, 310, false, false);
    drawer.draw(0, 109, 73, 320, false, false);
    heroSprite.draw(0, 37, 53, 320, false, false);
    drawer.draw(0, 49, 154, 309, false, false);
    drawer.draw(0, 56 + Actor.bursts, 195, 310, false, false);
    drawer.draw(0, 109, 185, 320, false, false);
    heroSprite.draw(0, 38, 165, 320, false, false);
    drawer.draw(0, 56 + Actor.missiles, 145, 310, false, false);
    drawer.draw(0, 109, 135, 320, false, false);
    if (Actor.missiles > 0 && Actor.attackTimer > 90 || Actor.missiles == -1 && Actor.attackTimer > 90) {
        drawer.draw(0, getHudFrame() + 51, 95, 307, false, false);
    } else {
        drawer.draw(0, 51, 95, 307, false, false);
    }
    if (isHeld(65536) && !fireHeld) {
        playSound(1);
        setScene(16);
    } else if (isHeld(131072) && !fireHeld && screenState != 19) {
        playSound(1);
        if (onKeySequence()) {
            setScene(22);
        }
    }
    if (Actor.boss != null) {
        // With the boss bar pending, the sprite's x drops one per frame until clamped at 220. Only
        // then does the bar fill, 2 per frame up to 100, after which isPaused is cleared.
        if (isPaused && Actor.hovering) {
            drawer.draw(0, 70, Actor.hovering ? screenAlpha : 220, 160, false, false);
            if (--screenAlpha < 220) {
                screenAlpha = 220;
                drawVerticalBar(213, 69, 180, pendingCount, 7, true, true);
                if ((pendingCount += 2) > 100) {
                    pendingCount = 100;
                    isPaused = false;
                }
            }
        } else {
            if (Actor.hovering) {
                drawer.draw(0, 70, Actor.hovering ? screenAlpha : 220, 160, false, false);
            } else if (!Actor.hovering) {
                drawer.draw(0, 70, Actor.hovering ? screenAlpha : 220, 160, false, false);
                drawVerticalBar(213, 69, 180, Actor.boss.health * 100 / Actor.boss.maxHealth, 7, true, true);
            }
        }
    }
}

    /**
     * smallFrameTable needs at least 4 entries.
     */
    private static int getHudFrame() {
    return smallFrameTable[frameCounter2 % 4];
}

    /**
     * Modes 0 and 2 move left and 1 and 3 move right, by a quarter of the image width per call.
     */
    private static void shiftTextX(int mode, int index) {
    switch (mode) {
        case 0: {
            slideX -= bulletImages[index].getWidth() / 4;
            break;
        }
        case 1: {
            slideX += bulletImages[index].getWidth() / 4;
            break;
        }
        case 2: {
            slideX -= bulletImages[index].getWidth() / 4;
            break;
        }
        case 3: {
            slideX += bulletImages[index].getWidth() / 4;
            break;
        }
    }
}

    /**
     * Start positions: 0 at the right edge, 1 at the left, 2 right-aligned by image width, 3 one
     * image width in.
     */
    private static void setTextX(int mode, int index) {
    switch (mode) {
        case 0:
            slideX = 240;
            return;
        case 1:
            slideX = 0;
            return;
        case 2:
            slideX = 240 - bulletImages[index].getWidth();
            return;
        case 3:
            slideX = bulletImages[index].getWidth();
            break;
    }
}

    private static void resetInputState() {
    if (hoverCard != -1) {
        // Only the last character of the selected code is forwarded to the key handler.
        String code = soundNames[hoverCard];
        char charAt;
        charAt = code.charAt(code.length() - 1);
        if (code.length() > 8) {
            int length = code.substring(0).length();
            if (charAt >= '0' && charAt <= '9' || charAt == '#' || charAt == '*' || charAt == 'a' || charAt == 'b' || charAt == 'c' || charAt == 'd' || charAt == '+' || charAt == '-' || charAt == 'e') {
                --length;
                code.substring(0, length);
            }
        }
        Actor.onKeyPressed(charAt);
    }
    pageCount = -1;
    hoverCard = -1;
    dryRun = true;
    fireHeld = false;
    languageIndex = 0;
    pricePair[0] = 0;
    pricePair[1] = 0;
    // On screens 32, 33 and 41 a slide starts with a 20-frame timer counting down.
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


}
