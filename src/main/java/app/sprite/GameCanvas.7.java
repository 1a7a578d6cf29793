package app.sprite;

import app.core.DebugLog;
import app.core.GameUtils;
import app.core.ScreenHelper;
import app.core.SendStatusScreen;
import app.engine.UiConfig;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Full-screen canvas whose state and drawing helpers are all static. Every draw method paints
 * through the shared graphics field, so it must be set before any of them runs. Coordinates assume
 * a 240x320 screen, the size each full clip reset restores.
 */
public final class GameCanvas extends FullCanvas implements UiConfig, Runnable {
	public static boolean paused = false;
	public static Player player;
	private static String[] texts;
	static boolean[] flags = new boolean[5];
	private static boolean altLayout = false;
	public static int score = 0;   // 分数
	public static int screenState = 0;
	private static int progressPercent;
	public static int frameCounter2;
	private static Image[] bubbleImages = new Image[12];
	private static Image titleImg;
	private static Image xishuimage;
	private static Image[] image = new Image[6];
	private static ConnectionManager drawer;
	private static ConnectionManager baseSprite;
	private static Image innSelect;
	static Actor uiUiAnim = null;
	static Actor bossActor = null;
	static Actor bulletSprite = null;
	static byte[] fileCache;
	public static int cameraX;
	public static int cameraY;
	public static boolean loadDone = false;
	public static int loadProgress = 0;
	public static Graphics graphics = null;
	private static boolean fireHeld2;
	private static int menuCursor;
	private static int cardSlot;
	private static int cardPackLevel;
	private static int[] dropCodes;
	private static int spriteKind;
	public static boolean reload;
	public static int languageIndex;
	private static int cameraCenterX;
	private static int cameraCenterY;
	private static boolean clipInit;
	private static int hintIndex;
	private static int currentColor;
	static int dialogPage;
	public static boolean keepPosition;
	private static boolean lastWasDigit;
	private static int colorTag;
	public static final Font textFont;
	private static Font smallFont;

	/**
	 * Draws the menu decorations for a screenState value. States without a case draw nothing here.
	 */
	private static void drawMenuLayer(int stateId) {
		switch(stateId) {
        case 1:
            break;
        case 3:
            // A negative drop code shows an empty label instead of indexing texts.
            drawTextLine(0, dropCodes[menuCursor] < 0 ? "" : texts[dropCodes[menuCursor]], 0, 120, 270, 1, 240, 3);
            if (menuCursor == 4) {
                graphics.drawImage(innSelect, 65, 270, 0);
            }
            // The 40/41 offset shifts each arrow by 1 px on every third frame.
            drawer.drawFrame(0, 13, 90 - (frameCounter2 % 3 == 0 ? 40 : 41), 280, true, false);
            drawer.drawFrame(0, 13, 145 + (frameCounter2 % 3 == 0 ? 40 : 41), 280, false, false);
            break;
        case 4:
            drawLayers(cardPackLevel);
            // While fireHeld2 is set, only the layers are drawn.
            if (fireHeld2) return;
            
            drawer.drawFrame(0, 82, 120, 280, false, false);
            int[] sx = {6, 6, 2, 2, 4, 4, 2, 2}; 
            int[] dx = {1, 1, 2, 2, 3, 3, 2, 2};
            
            int offset1 = 0, offset2 = 0;
            if (cardPackLevel == 1) { offset1 = 10; offset2 = 10; }
          
            // Only the panel for the selected cardPackLevel cycles through the sx frames; the
            // others stay on index 4.
            drawPanel(9, sx[cardPackLevel == 0 ? frameCounter2 % sx.length : 4], 48, 245, false, false, 0);
            if (altLayout) {
                drawPanel(8, dx[cardPackLevel == 1 ? frameCounter2 % sx.length : 4], 121, 245, false, false, 0);
            } else if (cardPackLevel != 1) {
                drawer.drawFrame(0, 115, 119, offset1 + 190 + 10 + 5 + 10, false, false);
                drawer.drawFrame(0, 112 + (frameCounter2 % 3 == 0 ? 0 : 1), 108, offset1 + 205 + 10 + 5 + 10, false, false);
            } else {
                drawer.drawFrame(0, 115, 49 + cardPackLevel * 70, offset1 + 190 + 5 + 10, false, false);
                drawer.drawFrame(0, 112 + (frameCounter2 % 3 == 0 ? 0 : 1), 38 + cardPackLevel * 70, offset1 + 205 + 5 + 10, false, false);
            }
            drawPanel(0, sx[cardPackLevel == 2 ? frameCounter2 % sx.length : 4], 189, 245, false, false, 0);
            // Markers sit 70 px apart per level. For example, level 2 gives 28 + 140 = 168.
            drawer.drawFrame(0, 5, 28 + cardPackLevel * 70, 202 - offset1 + 5 + 10, false, false);
            drawer.drawFrame(0, 5, 28 + cardPackLevel * 70, offset1 + 262 + 5 + 10, false, true);
            drawer.drawFrame(0, 6 - (frameCounter2 % 3 == 0 ? 0 : 1), 28 + cardPackLevel * 70, 202 - offset1 + 5 + 10, false, false);
            drawer.drawFrame(0, 6 - (frameCounter2 % 3 == 0 ? 0 : 1), 28 + cardPackLevel * 70, offset1 +  262 + 5 + 10, false, true);
            drawer.drawFrame(0, 28, 26 + cardPackLevel * 70 + (frameCounter2 % 4 == 0 ? 0 : 1) - offset2, 258, true, false);
            drawer.drawFrame(0, 28, 32 + cardPackLevel * 70 + (frameCounter2 % 4 == 0 ? 41 : 40) + offset2, 258, false, false);
            break;
        case 6:
            break;
        case 7:
            drawer.drawFrame(0, 27, 120, 116, true, false);
            drawer.drawFrame(0, 27, 120, 166, false, true);
            drawer.drawFrame(0, 26, 120, 116 + menuCursor * 50, false, menuCursor == 1);
            break;
        case 8:
            break;
        case 9:
            break;
        case 10:
            for (int gx = 0; gx < 4; gx++) {
                drawer.drawFrame(0, 9, 60, 80 + (gx * 35), false, false);
            }
            // Slots are 35 px apart from y 80, so menuCursor 0 to 3 maps to y 80, 115, 150 and
            // 185.
            drawer.drawFrame(0, 8, 60, 80 + (menuCursor * 35), false, false);
        	break;
        case 11:
            break;
        case 12:
            break;
        case 13:
            break;
        case 14:
            drawer.drawFrame(0, 27, 120, 116, true, false);
            drawer.drawFrame(0, 27, 120, 166, false, true);
            drawer.drawFrame(0, 26, 120, 116 + cardSlot * 50, false, cardSlot == 1);
            break;
		case 15:
			break;
        case 17:
            for (int gx = 3; gx < 6; gx++) {
                drawer.drawFrame(0, 9, 60, (gx << 5) - 25, false, false);
            }
            // Rows are menuCursor * 32 - 25, so 3, 4 and 5 map to y 71, 103 and 135. Lower values
            // get no highlight.
            if(menuCursor >= 3){
            	drawer.drawFrame(0, 8, 60, (menuCursor << 5) - 25, false, false);
            }
            
            int bx = baseSprite.frames[0][0];
            baseSprite.drawFrame(0, bx, 25, 264, false, false);
            baseSprite.drawFrame(0, bx + 1, 30, 267, false, false);
            drawTextLine(0, score + "", 0, 50, 262, 4, 240, 1);
            break;
		default:
			break;
		}
	}
	
	private static void drawLayers(int layerType) {
		// Both actors update on every call, before any frame changes or drawing.
		bossActor.update();
		bulletSprite.update();
		// frameCounter2 values 1 to 5 set the frames of parts 10 to 14 in turn. Case 2 draws those
		// parts only once the counter has passed 5.
		switch(frameCounter2) {
		case 1:
			bulletSprite.parts[10].frame = 1;
			for(int i = 0; i < 15; i++) {
				bulletSprite.parts[i].frame = GameUtils.randomInt(8);
			}
			break;
		case 2:
			bulletSprite.parts[11].frame = 3;
			break;
		case 3:
			bulletSprite.parts[12].frame = 5;
			break;
		case 4:
			bulletSprite.parts[13].frame = 7;
			break;
		case 5:
			bulletSprite.parts[14].frame = 2;
			break;
		default:
			break;
		}
		switch(layerType) {
		case 0:
			if (titleImg != null) {
				graphics.drawImage(titleImg, 30, 45, 0);
            }
			bossActor.parts[0].draw();
            for (int i = 5; i < 10; i++) {
            	bulletSprite.parts[i].draw();
            }
			break;
		case 1:
			if (uiUiAnim != null) {
				uiUiAnim.update();
                uiUiAnim.parts[0].scale = 0xA000;
                uiUiAnim.parts[0].draw();
                // Net effect: the frame drops by 1 on two of every three ticks and is unchanged on
                // the third.
                uiUiAnim.parts[0].frame--;
                if (frameCounter2 % 3 == 0) {
                    uiUiAnim.parts[0].frame++;
                }
            }
			int x[] = new int[] {
					20,55,105,155,180
			};
			int y[] = new int[] {
					160,210,230,210,160
			};
			if(fireHeld2) {
				// image[0] marks each of the five points. image[k] is drawn 7 px inside point k-1.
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
			bossActor.parts[1].draw();
           
            if(frameCounter2 > 5) {
				for(int i = 10; i < 15; i++) {
					bulletSprite.parts[i].draw();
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
        drawer.drawFrame(0, 11, 0, 200, false, true);
        drawer.drawFrame(0, 11, 0, 300, false, true);
        drawer.drawFrame(0, 11, 240, 200, true, true);
        drawer.drawFrame(0, 11, 240, 300, true, true);
        drawer.drawFrame(0, 4, 120, 320, false, true);
        drawer.drawFrame(0, 4, 120, 0, false, false);
    }
	
	// 高亮框
	private static void drawHighlight(int stateId, int topIndex, int y) {
		drawer.drawFrame(0, 10, 120, y, false, false);
		drawer.drawFrame(0, 10, 120, y + 25, false, true);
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
				Graphics target = graphics;
				SendStatusScreen.load();
				GameUtils.drawScrollingText(target, SendStatusScreen.labels[menuCursor], 10, y + 6, 220 + 2, 20, 2);
				break;
			}
			// This resolves to texts[59 + menuCursor]. For example, menuCursor 4 uses texts[63].
			// Cursor 3 takes its label from SendStatusScreen.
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
            // cameraCenterX and cameraCenterY hold the left and right clip edges here. The caller
            // sets clipInit before the first call so that both edges start at the centre.
            cameraCenterX = cameraCenterY = x + width / 2;
            clipInit = false;
        }
        graphics.setClip(cameraCenterX, y + 3, cameraCenterY - cameraCenterX, 30);
        drawer.drawFrame(0, 67, 120, y + 4, true, false);
        if (bubbleImages[bubbleIndex] != null)
        {
            graphics.drawImage(bubbleImages[bubbleIndex], 120, y + 4, 17);
        }
        // The full clip is restored before the edge frames are drawn, so the edges are never cut
        // off.
        graphics.setClip(0, 0, 240, 320);
        drawer.drawFrame(0, 66, cameraCenterX, y, true, false);
        drawer.drawFrame(0, 66, cameraCenterY, y, false, false);
        // The reveal grows 30 px per side on each call. With x=20 and width=200 it starts at 120,
        // then goes to 90/150, 60/180 and 30/210, and reaches 20/220 on the fourth call, which
        // returns false.
        cameraCenterX -= 30;
        cameraCenterY += 30;
        if (cameraCenterX <= x)
        {
            cameraCenterX = x;
        }
        if (cameraCenterY > x + width)
        {
            cameraCenterY = x + width;
        }
        if(cameraCenterX == x && cameraCenterY == x + width) {
        	return false;
        }
        return true;
    }
	
	 private static void drawHintScreen() {
	        drawMenu(2);
	        // The progress fill is 170 px at 100%, so 50% clips it to 85 px starting at x 33.
	        setClipRect(33, 290, progressPercent * 170 / 100, 25);
	        drawer.drawFrame(0, 15 + frameCounter2 % 4, 120, 310, false, false);
	        graphics.setClip(0, 0, 240, 320);
	        GameUtils.fillParallelogram(graphics, 40, 106, 160, 135, 0xCC17101D);
	        drawer.drawFrame(0, 21, 120, 175, false, false);
	        drawTextLine(0, "小提示", 0, 120, 120, 1, 240, 1);
	        graphics.setColor(0xDEFF00);
	        graphics.setClip(0, 0, 240, 320);
            ScreenHelper.canShow = true;
	        GameUtils.drawWrappedText(graphics, texts[40 + hintIndex], 0, new int[]{0, 55, 140, 130, 320}, 17);
	    }
	
	private static void drawVerticalBar(int state, int x, int y, int percentage, int clipLeft, boolean contentFade, boolean direction) {
	        graphics.setClip(0, 0, 240, 320);
	        if (percentage <= 0) {
	            return;
	        }
	        // For example, 50% gives 90 px, filling y 159 to 249. Anything over 100% is capped at
	        // 180.
	        int barHeight = percentage * 180 / 100;	// 计算长度，最多180像素
	        if (barHeight > 180) {
	            barHeight = 180;
	        }
	
	        graphics.setColor(0xFFFF00);
	        graphics.fillRect(213, 249 - barHeight, 7, barHeight);
	        // The red top edge is drawn only on even percentages.
	        if (percentage % 2 == 0) {
	            graphics.setColor(0xFF0000);
	            graphics.drawLine(213, 249 - barHeight, 220, 249 - barHeight);
	        }
	}
	
	
	// 设置字体颜色（根据颜色码）
	    private static void setTextColor(Graphics graphics, String hexcolor) {
	        // A non-digit code throws NumberFormatException, which wrapText catches. Code 9 and up
	        // changes nothing. Codes 6 to 8 give currentColor a different value from the Graphics
	        // color, and wrapText hands currentColor to ScreenHelper.drawText.
	        switch (Integer.valueOf(hexcolor))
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
	    
	    private static void updateNotice() {
	        if (isHeld(131072)) {
	            resetInputState();
	        }
	    }
	    private static boolean isWrapAllowed() {
	        // In these states, held keys never speed up the text or turn a page in wrapText.
	        return ((screenState != 23) && (screenState != 45) && (screenState != 34) && (screenState != 46));
	    }

	    /**
	    * 控制文字滑动显示
	    */
	    public static int[] wrapText(String text, Graphics graphics, int start, int end, int x, int y, int width, int height, int mode) {
	    	
	        graphics.setColor(0x00DEFF);
	        currentColor = 0x00DEFF;
	        int[] jjInt = new int[2];
	        int X = 0;
	        int Y = 0;
	        String cNum = "";
	        try {
	        	char[] c = {'/', 'n'};
	        	Font font = textFont;
	            int viewerWrapMetric = font.charWidth('宽');	// 宽字所占宽度
	            int digitWidth = font.charWidth('0');
	            int view_hight = font.getHeight() + 1; 		// 字高
	            if (!ScreenHelper.canShow || screenState == 23 || screenState == 37 || screenState == 22 || screenState == 12 || screenState == 20 || screenState == 32 || screenState == 33 || reload) {
	            	viewerWrapMetric = font.charWidth('宽');
	 	            digitWidth = font.charWidth('0');
	 	            view_hight = font.getHeight() + 1;
	            }
	            int maxCols = width / viewerWrapMetric;
	            int maxRows = height / view_hight;
	            int rowCount = 0;
	            int colCount = 0;
	            int penX = x;
	            int penY = y;
	            int lastIndex = end;
	            int nextStart = start;
	            // A page that starts mid-text picks up the last color tag at or before start, so
	            // its color carries over from the previous page.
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
	            // Markup: "[d]" switches the color to code d. "{+d}" or "{-d}" is drawn as one
	            // digit, and "/n" (a slash and the letter n) starts a new line. Spaces are skipped
	            // and do not advance the pen.
	            for (int o = start; o < text.length(); o++)
	            {
	                if (text.charAt(o) == ']')
	                {
	                	setTextColor(graphics, text.substring(o - 1, o));
	                }
	                else if (text.charAt(o) == '[')
	                {
	                    // Together with the loop step this passes over '[' and the code digit, so
	                    // the next pass lands on ']' and applies the color.
	                    o += 1;
	                }
	                else
	                {
	                    if (text.charAt(o) == '}')
	                    {				
	                        // The digit just before '}'. With colorTag 2 and a digit from 0 to 2
	                        // this gives "3"; every other case gives "0". For example, "{-1}"
	                        // draws "3" and "{+1}" draws "0".
	                        String hexColor = text.substring(o - 1, o);
	                        StringBuffer buffer = new StringBuffer().append("");
	                        int i3 = 0;
	                        if (colorTag > 0)
	                        {
	                            switch (Integer.valueOf(hexColor))
	                            {
	                                case 0:
	                                    if (colorTag == 1)
	                                    {
	                                        i3 = 0;
	                                        break;
	                                    }
	                                    if (colorTag == 2)
	                                    {
	                                        i3 = 3;
	                                    }
	                                    break;
	                                case 1:
	                                    if (colorTag == 1)
	                                    {
	                                        i3 = 0;
	                                        break;
	                                    }
	                                    if (colorTag == 2)
	                                    {
	                                        i3 = 3;
	                                    }
	                                    break;
	                                case 2:
	                                    if (colorTag == 1)
	                                    {
	                                        i3 = 0;
	                                        break;
	                                    }
	                                    if (colorTag == 2)
	                                    {
	                                        i3 = 3;
	                                    }
	                                    break;
	                                default:
	                                    break;
	                            }
	                        }
	                        cNum = buffer.append(i3).toString();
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
	                        	// Passes over '{', the sign and the digit, so the following pass
	                        	// reaches '}'.
	                        	o += 2;
	                        	continue;
	                    	}
	                    	// "/n" 换行
	                    	if ((text.charAt(o) == c[0]) && (text.charAt(o + 1) == c[1]))
	                        {
	                            penX = x;
	                            penY += view_hight;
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
	                    // The '}' pass draws the computed digit in place of the brace, then clears
	                    // the tag state.
	                    if (colorTag > 0 && !cNum.equals(""))
	                    {
	                        ScreenHelper.drawText(graphics, cNum, penX, penY, 0, (short) -8449, currentColor);
	                        penX += digitWidth;
	                        colorTag = 0;
	                        cNum = "";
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
	                        	penX += viewerWrapMetric;
	                        }
	                    }
	                    // Both limits must be hit before wrapping. penX includes the x offset, and
	                    // digits advance less than other characters.
	                    if (++colCount >= maxCols && penX >= width)
	                    {
	                        penX = x;
	                        penY += view_hight;
	                        colCount = 0;
	                        rowCount++;
	                    }
	                    // Typewriter reveal: characters past end are drawn one per call. The
	                    // returned lastIndex is one further each time, so passing it back as end
	                    // shows one more character on the next frame. While the keys in that mask
	                    // are held, the whole page is drawn at once.
	                    if (o > lastIndex)
	                    {
	                        if (!isHeld(1245184) || !isWrapAllowed())
	                        {
	                            lastIndex = o;
	                            break;
	                        }
	                        lastIndex = o;
	                        if ((rowCount == maxRows) || (o == text.length() - 1))
	                        {
	                            jjInt[0] = start;
	                            jjInt[1] = lastIndex;
	                            return jjInt;
	                        }
	                        updateNotice();
	                    }
	                    // Page full. Only when the keys are held does nextStart move to the next
	                    // page. Running past the text moves on to the next dialogPage and starts
	                    // again at 0.
	                    if (rowCount >= maxRows)
	                    {
	                        if (isHeld(1179664) && isWrapAllowed())
	                        {
	                            if ((nextStart = o + 1) >= text.length())
	                            {
	                                languageIndex = 0;
	                                dialogPage++;
	                                lastIndex = 0;
	                                nextStart = 0;
	                                break;
	                            }
	                            updateNotice();
	                            resetInput();
	                        }
	                        break;
	                    }
	                    if (o == text.length() - 1)
	                    {
	                        if (isHeld(1179664) && isWrapAllowed())
	                        {
	                            updateNotice();
	                            languageIndex = 0;
	                            dialogPage++;
	                            lastIndex = 0;
	                            nextStart = 0;
	                            resetInput();
	                        }
	                        break;
	                    }
	                }
	            }
	            // With keepPosition set, this path returns {0, 0}, because jjInt is never written
	            // before here.
	            if (!keepPosition)
	            {
	                jjInt[0] = nextStart;
	                jjInt[1] = lastIndex;
	            }
	            return jjInt;
	        }
	        catch (Exception e)
	        {
	        	DebugLog.logException(e);
	        }
	        return jjInt;
	    }
	
	
	/**
	 * 返回字符宽度
	 */
    private static int classifyChar(int viewerMotionX, char atom) {
		 // Fixed pixel widths per mode. An unknown mode gives 0.
		 switch(viewerMotionX) {
         case 0:
             if (atom >= '0' && atom <= '9' || atom == ':' || atom == '%' || atom == '!') {
                 return 10;
             }
             return 12;
         case 1:
             if (atom >= '0' && atom <= '9' || atom >= 'a' && atom <= 'z' || atom == ':' || atom == '%' || atom == 'B' || atom == 'O' || atom == 'S' || atom == '.' || atom == '-') {
                 if (atom == ':' || atom == '.') {
                     return 4;
                 }
                 if (atom >= 'a' && atom <= 'z') {
                     if (atom == 'i') {
                         return 6;
                     } else if (atom == 'n') {
                         return 9;
                     } else if (atom == 'g' || atom == 'a' || atom == 'd') {
                         return 8;
                     }
                     return 7;
                 }
                 if (atom >= '0' && atom <= '9') {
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
        int width = 0;
        // 遍历字符串，计算每个字符的宽度
        for (int i = 0; i < str.length(); i++)
        {
        	// "[d]" adds no width. The skip lands on ']', which is excluded, so "[3]ab" measures
        	// two characters.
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
        // Every counted character gets the same width, the small font's width of '宽', whatever ch
        // is.
        return smallFont.charWidth('宽');
    }
}
