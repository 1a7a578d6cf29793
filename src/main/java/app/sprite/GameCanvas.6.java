package app.sprite;

import Midlet.MidletApp;

import app.core.SendStatusScreen;
import app.engine.UiConfig;
import com.nokia.mid.ui.FullCanvas;
import com.qq.sms.QQSMS;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that keeps all game and menu state in static fields. Every drawing path here
 * assumes a 240x320 screen and resets the clip to it.
 */
public final class GameCanvas extends FullCanvas implements UiConfig, Runnable {
    public static MidletApp midlet;
    public static boolean paused = false;
    private static boolean soundOn;
    private static boolean vibrateOn;
    private static String[] texts;
    private static String[] soundNames;
    private static int chapter;
    static int totalScore;
    static int stageBonus;
    static int auxScore;
    static int comboCount = 0;
    static int[] items = new int[12];
    private static int[] chapterScores = new int[18];
    private static int[] scoreStats = new int[6];
    private static int chapterTotal = 0;
    public static int screenState = 0;
    public static int frame2;
    public static boolean waitFrame = false;
    private static Image[] sheets = new Image[9];
    private static TileMap drawer;
    public static int difficulty;
    private static Sprite2 focusActor = null;
    private static TileMap tiles;
    static int mapHeight;
    static byte[] dataBuffer;
    static int[] indexTable;
    public static Graphics graphics = null;
    public static TileMap[] tileSprites;
    public static QQSMS sms;
    private static int animTimer;
    private static boolean isBuying;
    private static int bonusStep;
    private static int menuCursor;
    private static int textBoxX;
    private static int textBoxY;
    private static int textBoxWidth;
    private static int textBoxHeight;
    private static int lineY;
    public static boolean fireHeld;
    public static int languageIndex;
    private static int scriptLineCount;
    private static int slideX;
    private static int[] slotImage;
    private static int[] slotOrder;
    private static int[] reward;
    private static int[] leister;
    public static int difficultyLevel;
    static int pageCount;
    static int lastPage;
    private static int[] wraped;
    public static boolean dryRun;

    /**
     * Draws the overlay for one menu screen. Some cases also change state as they draw (chapter,
     * scores, unlock level, focus actor), so they must be painted at least once for those updates
     * to happen.
     */
    private static void drawMenu(int menuId) {
        graphics.setClip(0, 0, 240, 320);
        switch(menuId) {
        case 0: // '\0'
            graphics.setColor(0xffffff);
            graphics.drawString("\u58F0\u97F3", 120, 160, 3);
            break;

        case 1: // '\001'
            // Blinks the text: it is hidden on every fifth frame.
            if(frame2 % 5 != 0) {
                graphics.setColor(0xffffff);
                drawWrappedText(0, texts[4], 0, 120, 300, 1, 240, 1);
            }
            break;

        case 3: // '\003'
            break;

        case 4: // '\004'
            drawWrappedText(0, "\u9009\u62E9\u98DE\u9F99", 0, 120, 40, 1, 240, 3);
            // Picking a chapter takes effect while this screen is drawn, not on a key press.
            chapter = menuCursor;
            break;

        case 5: // '\005'
            drawWrappedText(0, texts[15], 0, 50, 20, 1, 240, 1);
            if(difficultyLevel > 1) drawWrappedText(0, texts[16], 0, 50, 60, 1, 240, 1);
            if(difficultyLevel > 2) drawWrappedText(0, texts[17], 0, 50, 100, 1, 240, 1);
            if(difficultyLevel > 3) drawWrappedText(0, texts[18], 0, 50, 140, 1, 240, 1);
            if(difficultyLevel > 4) drawWrappedText(0, texts[19], 0, 50, 180, 1, 240, 1);
            if(difficultyLevel > 5) drawWrappedText(0, texts[20], 0, 50, 220, 1, 240, 1);
            drawWrappedText(0, texts[22], 0, 50, 260, 1, 240, 3);
            for(int idx = 0; idx < difficultyLevel; idx++) {
                drawWrappedText(0, texts[21], 0, 120, 20 + idx * 40, 1, 240, 1);
                // chapterScores holds 9 slots per chapter, indexed as stage + chapter * 9. With 18
                // entries, chapter can only be 0 or 1.
                drawWrappedText(0, String.valueOf(chapterScores[idx + chapter * 9]), 0, 160, 35 + idx * 40, 8, 240, 1);
            }

            // Stages at or above difficultyLevel are still locked and get a marker instead of a
            // score.
            for(int idx = difficultyLevel; idx < 9; idx++)
                drawer.draw(0, 30, 90, 28 + idx * 40, false, false);

            // This total adds only slots 0 to 5 of the chapter.
            drawWrappedText(0, String.valueOf(chapterScores[0 + chapter * 9] + chapterScores[1 + chapter * 9] + chapterScores[2 + chapter * 9] + chapterScores[3 + chapter * 9] + chapterScores[4 + chapter * 9] + chapterScores[5 + chapter * 9]), 0, 200, 260, 8, 240, 1);
            break;

        case 6: // '\006'
            drawWrappedText(0, texts[37], 0, 120, 45, 1, 240, 3);
            break;

        case 7: // '\007'
            drawWrappedText(0, texts[36], 0, 120, 40, 1, 240, 3);
            drawWrappedText(0, texts[29], 0, 100, 109, 1, 240, 1);
            drawWrappedText(0, texts[30], 0, 100, 158, 1, 240, 1);
            drawWrappedText(0, vibrateOn ? texts[31] : texts[32], 0, 150, 158, 1, 240, 1);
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
            // Runs scoreStats.length - 1 = 5 rows, using labels texts[15] to texts[19].
            for(int idx = 0; idx < scoreStats.length - 1; idx++)
            {
                drawer.draw(0, 25, 32, 83 + idx * 40, false, false);
                drawer.draw(0, 25, 210, 83 + idx * 40, true, false);
                drawWrappedText(0, texts[idx + 15], 0, 60, 78 + idx * 40, 1, 240, 1);
                drawWrappedText(0, String.valueOf(scoreStats[idx]), 0, 204, 78 + idx * 40, 8, 240, 1);
            }

            break;

        case 13: // '\r'
            // A negative missile count is scored as 3. For example, 4 missiles give 400 and -1
            // gives 300.
            items[2] = Sprite2.missiles >= 0 ? Sprite2.missiles * 100 : 300;
            // Health is turned into a whole percent and then multiplied by 5, so 30 of 60 gives 50
            // * 5 = 250. maxHealth must not be zero.
            items[3] = (Sprite2.player.health * 100 / Sprite2.player.maxHealth) * 5;
            items[4] = comboCount * 100;
            if(animTimer == 12)
                drawWrappedText(0, "\u79EF\u5206\u7EDF\u8BA1", 0, 120, 40, 1, 240, 3);
            else
                drawWrappedText(0, "\u79EF\u5206\u7EDF\u8BA1", 0, 120, 40, 1, 240, 3);
            // Every eighth frame, bonusStep jumps to 7, which reveals every row below at once.
            if(frame2 % 8 == 0 && bonusStep < 7) bonusStep = 7;
            if(bonusStep > 0) {
                drawWrappedText(0, "\u9CDE\u7247", 0, 30, 105, 1, 240, 1);
                // items[0] is stored already multiplied by 1000, so it is divided back down for
                // display.
                drawWrappedText(0, String.valueOf(items[0] / 1000), 0, 140, 105, 8, 240, 1);
                drawWrappedText(0, "x", 0, 170, 105, 8, 240, 1);
                drawWrappedText(0, "1000", 0, 215, 105, 8, 240, 1);
            }
            if(bonusStep > 1) {
                drawWrappedText(0, "\u4FDD\u9669", 0, 30, 130, 1, 240, 1);
                drawWrappedText(0, Sprite2.missiles < 0 ? "3" : String.valueOf(Sprite2.missiles), 0, 140, 130, 8, 240, 1);
                drawWrappedText(0, "x", 0, 170, 130, 8, 240, 1);
                drawWrappedText(0, "100", 0, 215, 130, 8, 240, 1);
            }
            if(bonusStep > 2) {
                drawWrappedText(0, "\u751F\u547D", 0, 30, 155, 1, 240, 1);
                drawWrappedText(0, Sprite2.player.health > 0 ? String.valueOf(Sprite2.player.health * 100 / Sprite2.player.maxHealth) : "0", 0, 140, 155, 8, 240, 1);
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
                // Negative item values are clamped to 0 before they count toward the score.
                for(int idx = 0; idx < items.length; idx++) if(items[idx] <= 0) items[idx] = 0;

                reward[0] = items[0];
                reward[1] = items[1];
                reward[2] = items[2];
                reward[3] = items[3];
                reward[4] = items[4];
                drawWrappedText(0, String.valueOf(reward[0] + reward[1] + reward[2] + reward[3] + reward[4] + stageBonus), 0, 215, 208, 8, 240, 1);
                // The stage score goes into this chapter's slot for the current stage. This runs
                // on every frame the screen is shown, so it keeps overwriting the slot with the
                // same value.
                chapterScores[difficulty + chapter * 9] = reward[0] + reward[1] + reward[2] + reward[3] + reward[4] + stageBonus;
                int score = 0;
                // Totals slots 0 to 7, so the ninth stage slot is not included.
                for(int idx = 0; idx < 8; idx++) score += chapterScores[idx + chapter * 9];

                chapterTotal = score;
                totalScore = score;
                drawWrappedText(0, totalScore + "", 0, 215, 230, 8, 240, 1);
                // This runs every frame. The difficulty + 1 bound stops the unlock level once it
                // passes the cleared stage plus one, and 9 caps it.
                if(animTimer != 34 && animTimer != 45) {
                    // unlock the next stage once the last unlocked one is cleared
                    if(difficultyLevel < 9 && difficultyLevel <= difficulty + 1)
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
            // Starts at 1 and marks only locked stages, i >= difficultyLevel.
            for(int i = 1; i < fromPos.length; i++)
                if(i > difficultyLevel - 1)
                {
                    // Cycles through five animation frames over 14 ticks: ticks 0-2 show frame 0,
                    // and ticks 12-13 show frame 4.
                    int[] wMap = {
                        0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4
                    };
                    if(tiles != null) {
                        tiles.draw(0, wMap[frame2 % 14], toPos[i][0], toPos[i][1], false, false);
                    }
                }

            focusActor.render();
            // isBuying is true when the stage's mode matches Sprite2.mode or when either of them
            // is 2.
            if(leister[difficulty] != Sprite2.mode && leister[difficulty] != 2 && Sprite2.mode != 2)
                isBuying = false;
            else
                isBuying = true;
            focusActor.setSubtype(leister[difficulty]);
            // Positions are in 8-bit fixed point, so x = 50 is stored as 12800.
            focusActor.posX = toPos[difficulty][0] << 8;
            focusActor.posY = toPos[difficulty][1] << 8;
            break;

        case 16: // '\020'
            wrapText(texts[62], graphics, 0, 1024, 18, 70, 205, 300, 2);
            drawWrappedText(0, "\u6e38\u620f\u7ed3\u675f", 0, 120, 29, 1, 240, 3);
            break;

        case 17: // '\021'
            for(int idx = 3; idx < 6; idx++)
                if(idx == 3) {
                    // Row 3 comes from SendStatusScreen after init(). Rows 4 and 5 use texts[60]
                    // and texts[61] at y = 111 and y = 143.
                    SendStatusScreen.init();
                    drawWrappedText(0, SendStatusScreen.labels[3], 0, 120, 79, 1, 240, 1);
                } else {
                    drawWrappedText(0, texts[(idx + 60) - 3 - 1], 0, 120, (-17 + idx * 32), 1, 240, 1);
                }

            break;

        case 18: // '\022'
            wrapText(texts[65], graphics, 0, 1024, 18, 70, 205, 300, 2);
            break;

        case 19: // '\023'
            // Cursor 4 picks texts[66]; any other cursor picks texts[67].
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
     * Plays one step of the current dialogue line soundNames[pageCount]. Characters 0-7 are four
     * (side, image) digit pairs, character 0 is also the speaker's side, and the text starts at
     * character 8. languageIndex counts the steps. The text is drawn only on the step where it
     * reaches scriptLineCount + 1.
     */
    private static void runScript() {
        try {
            if(!fireHeld) return;
            if (dryRun) return;
            String scriptLine = soundNames[pageCount];
            int scriptType = Integer.parseInt(scriptLine.substring(0, 1));
            int spriteIdx = Integer.parseInt(scriptLine.substring(1, 2));
            int freeSpriteIdx = Integer.parseInt(scriptLine.substring(7, 8));
            // Clamps the speaker image index to 7.
            if(spriteIdx > 7) spriteIdx = 7;
            switch(languageIndex) {
            case 0: // '\0'
                if(sheets[spriteIdx] != null) switch(scriptType) {
                case 0: // '\0'
                    // The speaker starts just off screen on its own side: x = 240 + width on the
                    // right, or -width on the left.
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
                // For side types 0 to 3, steps 0 to 3 draw the box at y = 420, 400, 370 and 340,
                // so it slides up. From step 4 on it rests at 320.
                if(scriptType <= 3) drawer.draw(0, 79, 120, 420, false, false);
                else
                if(scriptType == 4) {
                    // Type 4 skips straight to step 10 and any higher type skips to step 3. A
                    // character 7 of '7' forces step 3.
                    languageIndex = 10;
                    drawer.draw(0, 79, 120, 320, false, false);
                } else
                {
                    languageIndex = 3;
                }
                if(freeSpriteIdx == 7) {
                    languageIndex = 3;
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

            case 4: // '\004'
                if(sheets[spriteIdx] != null) {
                    shiftTextX(scriptType, spriteIdx);
                    drawer.draw(0, 79, 120, 320, false, false);
                }
                break;

            case 5: // '\005'
                if(sheets[spriteIdx] != null) {
                    shiftTextX(scriptType, spriteIdx);
                    drawer.draw(0, 79, 120, 320, false, false);
                }
                break;

            case 6: // '\006'
                if(sheets[spriteIdx] != null) {
                    shiftTextX(scriptType, spriteIdx);
                    drawer.draw(0, 79, 120, 320, false, false);
                }
                break;

            case 7: // '\007'
                if(sheets[spriteIdx] != null) {
                    setTextX(scriptType, spriteIdx);
                    drawer.draw(0, 79, 120, 320, false, false);
                }
                break;

            case 8: // '\b'
                if(sheets[spriteIdx] != null) {
                    if(scriptType != 0 && scriptType != 1) {
                        shiftTextX(scriptType, spriteIdx);
                        shiftTextX(scriptType, spriteIdx);
                    }
                    drawer.draw(0, 79, 120, 320, false, false);
                }
                break;

            case 9: // '\t'
                if(sheets[spriteIdx] != null) {
                    if(scriptType != 0 && scriptType != 1) setTextX(scriptType, spriteIdx);
                    drawer.draw(0, 79, 120, 320, false, false);
                }
                break;

            default:
                // Holds the step at scriptLineCount so that, after the increment below, it equals
                // scriptLineCount + 1 and the text is redrawn on every call.
                languageIndex = scriptLineCount;
                if(scriptType <= 4) {
                    graphics.setClip(0, 0, 240, 320);
                    drawer.draw(0, 79, 120, 320, false, false);
                    drawer.draw(0, getLabelWidth() + 83, 218, 295, false, false);

                    drawHint(0, 5);
                } else {
                    drawer.draw(0, 80, 120, 53, false, false);
                }
                break;
            }
            try {
                for(int idx = 0; idx < 4; idx++) {
                    // Reads pairs from characters (0,1), (2,3), (4,5) and (6,7). A line starting
                    // "1203" gives slot 0 side 1 image 2 and slot 1 side 0 image 3.
                    slotOrder[idx] = Integer.parseInt(scriptLine.substring(0 + (idx << 1), 1 + (idx << 1)));
                    slotImage[idx] = Integer.parseInt(scriptLine.substring(1 + (idx << 1), 2 + (idx << 1)));
                }

                // sort the slots by side, keeping each slot's image with it
                for(int i = slotOrder.length - 1; i > 0; i--) {
                    for(int j = 0; j < i; j++) {
                        // Swaps only when strictly greater, so slots on the same side keep their
                        // order.
                        if(slotOrder[j] <= slotOrder[j + 1]) continue;
                        int tmp = slotOrder[j];
                        slotOrder[j] = slotOrder[j + 1];
                        slotOrder[j + 1] = tmp;
                        tmp = slotImage[j];
                        slotImage[j] = slotImage[j + 1];
                        slotImage[j + 1] = tmp;
                    }

                }

                for(int idx = 0; idx < 4; idx++) {
                    // An image digit of 9 is past the 9-entry sheets array. The exception is
                    // caught below and the remaining portraits are skipped for this frame.
                    if(sheets[slotImage[idx]] == null) continue;
                    int imgIndex = slotImage[idx];
                    int side = slotOrder[idx];
                    // Characters that are not speaking are drawn at their resting x. The speaker
                    // is drawn at slideX.
                    if(side != scriptType) {
                        // 3 is used only when the side digit is above 3.
                        int eX = 3;
                        switch(side) {
                        case 0: // '\0'
                            eX = 240;
                            break;

                        case 1: // '\001'
                            eX = 0;
                            break;

                        case 2: // '\002'
                            eX = 240 - sheets[imgIndex].getWidth();
                            break;

                        case 3: // '\003'
                            eX = sheets[imgIndex].getWidth();
                            break;
                        }
                        if(sheets[imgIndex] != null) {
                            graphics.setClip(0, 0, 240, 320);
                            if(side == 1 || side == 3) {
                                // Sides 1 and 3 are drawn unmirrored with their bottom-left corner
                                // at eX.
                                graphics.drawImage(sheets[imgIndex], eX, lineY, 36);
                                continue;
                            }
                            // Sides 0 and 2 are mirrored horizontally (transform 2) and anchored
                            // by their bottom-right corner.
                            if(side == 0 || side == 2) graphics.drawRegion(sheets[imgIndex], 0, 0, sheets[imgIndex].getWidth(), sheets[imgIndex].getHeight(), 2, eX, lineY, 40);
                        }
                    } else if(sheets[imgIndex] != null) {
                        // the speaking sprite slides in at slideX
                        graphics.setClip(0, 0, 240, 320);
                        if(side == 1 || side == 3) {
                            graphics.drawImage(sheets[imgIndex], slideX, lineY, 36);
                            continue;
                        }
                        if(side == 0 || side == 2) graphics.drawRegion(sheets[imgIndex], 0, 0, sheets[imgIndex].getWidth(), sheets[imgIndex].getHeight(), 2, slideX, lineY, 40);
                    }
                }

            } catch(Exception e) {
                e.printStackTrace();
            }
            languageIndex++;
            // pageCount == -1 means there is no text to draw.
            if(pageCount != -1 && languageIndex == scriptLineCount + 1) {
                String line = scriptLine.substring(0);
                if(scriptType <= 4) {
                    // For type 4, unless character 1 is 6, characters 2 and 3 give the side and
                    // image of the speaker. Its slideX is set to the same resting x as in the
                    // table above.
                    if(scriptType == 4 && spriteIdx != 6) {
                        scriptType = Integer.parseInt(line.substring(2, 3));
                        spriteIdx = Integer.parseInt(line.substring(3, 4));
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
                    String filterLine = line.substring(8);
                    // An empty text part makes charAt throw, and the outer catch ends the call.
                    char lastChar = filterLine.charAt(filterLine.length() - 1);
                    // drop a trailing control character from longer lines
                    if(filterLine.length() > 8) {
                        int size = filterLine.substring(0).length();
                        // Only digits, '#', '*', 'a' to 'e', '+', '-' and 'x' count as the
                        // trailing character, and at most one is removed.
                        if(lastChar >= '0' && lastChar <= '9' || lastChar == '#' || lastChar == '*' || lastChar == 'a' || lastChar == 'b' || lastChar == 'c' || lastChar == 'd' || lastChar == '+' || lastChar == '-' || lastChar == 'e' || lastChar == 'x') {
                            size--;
                            filterLine = filterLine.substring(0, size);
                        }
                    }
                    if(scriptType == 0 || scriptType == 2) {
                        // The speech tail is placed next to the speaker and mirrored for sides 1
                        // and 3.
                        if(sheets[spriteIdx] != null) drawer.draw(0, 81, slideX - sheets[spriteIdx].getWidth(), 320, false, false);
                    } else
                    if((scriptType == 1 || scriptType == 3) && sheets[spriteIdx] != null) drawer.draw(0, 81, 20 + slideX + sheets[spriteIdx].getWidth(), 320, true, false);

                    // The array returned by wrapText is passed back in as the starting values for
                    // the next call, so wraped must be non-null before the first call.
                    wraped = wrapText(filterLine, graphics, wraped[0], wraped[1], 23, 232, 200, 60, 2);
                } else {
                    wraped = wrapText(line, graphics, wraped[0], wraped[1], textBoxX, textBoxY, textBoxWidth, textBoxHeight, 2);
                }
                // Once past lastPage, input state is reset.
                if(pageCount > lastPage) resetInputState();
            }
        } catch(Exception e) {
            // Any parse or index failure ends this step and is only printed.
            e.printStackTrace();
            System.out.println("String str" + "6888" + "\u884C");
        }
    }

    /**
     * Soft-key labels are drawn in the bottom corners: left is bottom-left at y 310, right is
     * bottom-right at y 318.
     */
    private static void drawLabels(String left, String right) {
        graphics.setColor(0x15deee);
        graphics.setClip(0, 0, 240, 320);
        if(left != null) graphics.drawString(left, 0, 310, 36);
        if(right != null) graphics.drawString(right, 240, 318, 40);
    }

    /**
     * cueType selects the left soft-key hint and hintType the right one. Values that don't match
     * any case draw nothing for that side.
     */
    private static void drawHint(int cueType, int hintType) {
        graphics.setClip(0, 0, 240, 320);
        if(cueType == 1) {
            drawer.draw(0, 12, 12, 270, false, false);
            drawWrappedText(0, texts[11], 0, 33, 285, 1, 240, 1);
        } else if(cueType == 4) {
            drawer.draw(0, 12, -3, 290, false, false);
            drawWrappedText(0, "\u91CD\u6765", 0, 17, 305, 1, 240, 1);
        } else
        if(cueType == 6) {
            drawer.draw(0, 12, -3, 290, false, false);
            drawWrappedText(0, texts[11], 0, 17, 305, 1, 240, 1);
        } else
        if(cueType == 9) {
            drawer.draw(0, 12, -3, 290, false, false);
            drawWrappedText(0, "\u5524\u9192", 0, 17, 305, 1, 240, 1);
        }
        if(hintType == 2) {
            // Hints on the right side are drawn mirrored.
            drawer.draw(0, 12, 229, 270, true, false);
            drawWrappedText(0, texts[12], 0, 208, 285, 1, 240, 1);
        } else if(hintType == 3) {
            drawer.draw(0, 22, 5, 295, false, false);
            if(matchesCode()) drawer.draw(0, 45, 235, 297, true, false);

        } else if(hintType == 1) {
            drawer.draw(0, 22, 0, 301, false, false);
            drawWrappedText(0, texts[11], 0, 25, 297, 1, 240, 1);
        } else if(hintType == 5) {
            drawWrappedText(0, "\u8DF3\u8FC7", 0, 220, 305, 1, 240, 1);
        } else if(hintType == 7) {
            drawer.draw(0, 12, 243, 290, true, false);
            drawWrappedText(0, texts[12], 0, 225, 305, 1, 240, 1);
        }
    }
}
