package app.sprite;

import Midlet.Midlet_2;

import app.core.DebugLog;
import app.core.GameUtils;
import app.core.RequestThread;
import app.core.SendStatusScreen;
import app.engine.UiConfig;
import com.nokia.mid.ui.FullCanvas;
import com.qq.sms.QQSMS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements UiConfig, Runnable
{
  public static Midlet_2 midlet;
  
  public static boolean paused = false;
  
  private static long lastFrameTime = 0L;
  
  private static long elapsedTime = 0L;
  
  public static Player bgmPlayer;
  
  static boolean flags[] = new boolean[5];
  
  private static boolean altLayout = false;
  
  static int counter;
  static int bonusScore;
  static int comboBonus;
  public static int score = 0;
  
  private static int[] highScores = new int[6];
  
  private static int chapterTotal = 0;
  public static int screenState = 0;
  
  public static Graphics graphics = null;
  
  public static TileMap[] challenges;
  
  private static boolean introPending;
  
  public static QQSMS sms;
  
  static int entityState[];
  
  public static boolean fireHeld;
  
  public static int difficultyLevel;
  
  private static TileMap glyphs;
  
  private static String helpText;
  
  private static RecordStore recordStore;
  
  private static byte[] saveBuffer;
  
  private static RequestThread loader;
  
  private static int lastKeys;
  
  private static int heldBits;
  
  private static int repeatKeys;
  
  private static int lastPressed;
  
  private static int repeatTimer;
  
  private static int keyState;
  
  private static int[] inputQueue;
  
  private static int queueCount;
  
  private static int dropTimer;
  
  private static boolean initialized;
  
  private static Image backgroundImage3;
  
  private static int imageWidth;
  
  private static int imageHeight;
  
  private static int tileCols;
  
  private static int tileRows;
  
  private static int halfWidth;
  
  private static int moneyRight;
  
  private static int scrollOffset;
  
  private static boolean moneyDone;
  
  // Breaks the text into lines no wider than 240 pixels and draws them glyph by glyph.
  private static boolean drawWrappedText(int paramInt1, String paramString, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
  {
    int i10 = 0;
    int i6 = paramString.length();
    // The string "lv." is not laid out as text; it draws one glyph whose index is where the mode-3
    // glyph block begins (11 + helpText length + 10).
    if (paramString.equals("lv.")) {
      int i1;
      if ((i1 = "1234567890+".length() + helpText.length() + "0123456789".length()) >= 0) {
        glyphs.draw(0, i1, paramInt3, paramInt4, false, false);
      }
    } else {
      for (; paramInt2 != i6; paramInt2 = i10) {
        int i9 = 0;
        // Adds character widths until the total reaches 240, the screen width. i10 ends at the
        // first character that does not fit, which starts the next line.
        for (; i10 < i6 && (i9 += classifyChar(paramInt7, paramString.charAt(i10))) < 240; i10++) {}
        if (i10 >= i6) {
          i10 = i6;
        }
        // Stops once the line's top is below 320, the screen height, so text past the bottom is
        // never measured or drawn.
        if (paramInt4 > 320) {
          return false;
        }
        // Lines above the top edge are not drawn but still move y down, so scrolled text keeps its
        // layout.
        if (paramInt4 >= 0) {
          int i8 = paramInt3;
          // Alignment values match Graphics anchors: 8 (RIGHT) treats x as the line's right edge,
          // and 1 (HCENTER) treats it as the line's centre.
          if (paramInt5 == 8) {
            i8 = paramInt3 - i9;
          } else if (paramInt5 == 1) {
            i8 = paramInt3 - i9 / 2;
          }
          int k = i8;
          for (int n = paramInt2; n < i10; n++) {
            try {
              int i2;
              char c = paramString.charAt(n);
              switch (paramInt7) {
                case 0:
                  // The glyph strip holds the mode blocks back to back: "1234567890+", then
                  // helpText, then "0123456789", then the mode-3 set, then the mode-4 set. Each
                  // case adds the lengths of the blocks before it to get a strip index.
                  if ((i2 = "1234567890+".indexOf(c)) >= 0)
                    glyphs.draw(0, i2, k, paramInt4, false, false);
                  break;
                case 1:
                  if ((i2 = helpText.indexOf(c) + "1234567890+".length()) >= 0)
                    glyphs.draw(0, i2, k, paramInt4, false, false);
                  break;
                case 2:
                  if ((i2 = "0123456789".indexOf(c) + "1234567890+".length() + helpText.length()) >= 0)
                    glyphs.draw(0, i2, k, paramInt4, false, false);
                  break;
                case 3:
                  if ((i2 = "\u6e38\u620f\u9009\u62e9\u98de\u9f99\u5173\u5361\u4e8e\u4fe1\u606f\u6a21\u5f0f\u7ed3\u675f\u8bbe\u7f6e\u6700\u9ad8\u5f97\u5206\u901a\u8fc7\u795e\u79d8\u5546\u5e97\u5e2e\u52a9\u5f00\u59cb\u9000\u51fa\u7edf\u8ba1\u79ef\u964d\u4e34"
                      .indexOf(c) + "1234567890+".length() + helpText.length()
                      + "0123456789".length()) >= 0)
                    glyphs.draw(0, i2, k, paramInt4, false, false);
                  break;
                case 4:
                  if ((i2 = "\u8fde\u67400123456789".indexOf(c) + "1234567890+".length()
                      + helpText.length() + "0123456789".length()
                      + "\u6e38\u620f\u9009\u62e9\u98de\u9f99\u5173\u5361\u4e8e\u4fe1\u606f\u6a21\u5f0f\u7ed3\u675f\u8bbe\u7f6e\u6700\u9ad8\u5f97\u5206\u901a\u8fc7\u795e\u79d8\u5546\u5e97\u5e2e\u52a9\u5f00\u59cb\u9000\u51fa\u7edf\u8ba1\u79ef\u964d\u4e34"
                      .length()) >= 0)
                    glyphs.draw(0, i2, k, paramInt4, false, false);
                  break;
                default:
                  break;
              }
              // The pen moves forward even when the character was not drawn, so the spacing of the
              // rest of the line stays the same.
              k += classifyChar(paramInt7, c);
            }
            catch (Exception exception) {
              DebugLog.logException(exception);
            }
          }
        }
        // The result is true only when the last line's y is negative, meaning the text ended above
        // the screen. It is false when the text ends on screen or is cut off at the bottom.
        if (i10 == i6) {
          if (paramInt4 < 0) {
            return true;
          }
          return false;
        }
        // Lines are spaced one pixel more than the font height.
        paramInt4 += getFontHeight(graphics) + 1;
      }
    }
    if (paramInt4 < 0) {
      return true;
    }
    return false;
  }
  
  private static void setClipRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    graphics.setClip(paramInt1, paramInt2, paramInt3, paramInt4);
  }
  
  public static boolean tickLoader()
  {
    if (loader == null) {
      // Both branches serialize the current state into saveBuffer and start a new
      // RequestThread(1). The result is checked right after start.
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
      // The save lives in record 1 of "MOLONG.sav". On first run the store is empty, so the
      // current saveBuffer is written as the first record and then read back.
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
      recordStore = RecordStore.openRecordStore("MOLONG.sav", true);
      if (recordStore.getNumRecords() != 0) {
        // This stores whatever saveBuffer holds now, so writeSaveData must run first for the
        // current state to be saved.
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
        // booleans, 6 ints, 2 booleans, 1 int, 5 booleans, 1 int, then one boolean per keyPressed
        // entry, which is 42 bytes plus keyPressed.length. If a read fails partway, the fields
        // already read keep their new values.
        difficultyLevel = (dataInputStream = new DataInputStream(byteArrayInputStream)).readByte();
        introPending = dataInputStream.readBoolean();
        altLayout = dataInputStream.readBoolean();
        for (int i = 0; i < highScores.length; i++)
          highScores[i] = dataInputStream.readInt(); 
        DebugLog.muted = dataInputStream.readBoolean();
        DebugLog.locked = dataInputStream.readBoolean();
        score = dataInputStream.readInt();
        for (int j = 0; j < flags.length; j++)
          flags[j] = dataInputStream.readBoolean();
        Actor.energyRate = dataInputStream.readInt();
        for (int k = 0; k < DebugLog.keyPressed.length; k++)
          DebugLog.keyPressed[k] = dataInputStream.readBoolean();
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
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream dataOutputStream;
      (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeByte(difficultyLevel);
      dataOutputStream.writeBoolean(introPending);
      dataOutputStream.writeBoolean(altLayout);
      for (int i = 0; i < highScores.length; i++)
        dataOutputStream.writeInt(highScores[i]); 
      dataOutputStream.writeBoolean(DebugLog.muted);
      dataOutputStream.writeBoolean(DebugLog.locked);
      dataOutputStream.writeInt(score);
      for (int j = 0; j < flags.length; j++)
        dataOutputStream.writeBoolean(flags[j]); 
      dataOutputStream.writeInt(Actor.energyRate);
      for (int k = 0; k < DebugLog.keyPressed.length; k++)
        dataOutputStream.writeBoolean(DebugLog.keyPressed[k]); 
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
    lastKeys = 0;
    heldBits = 0;
    repeatKeys = 0;
    lastPressed = 0;
    repeatTimer = 0;
    keyState = 0;
    for (int i = 0; i < 6; i++)
      inputQueue[i] = 0; 
    dropTimer = 0;
    queueCount = 0;
  }
  
  private static boolean pushInput(int paramInt) {
    // This is a 6-slot ring buffer where dropTimer is the read index. One slot stays empty to tell
    // full from empty, so it holds at most 5 snapshots. When it is full the new state is dropped
    // and false is returned.
    if ((queueCount + 1) % 6 == dropTimer)
      return false; 
    inputQueue[queueCount] = paramInt;
    queueCount = (queueCount + 1) % 6;
    return true;
  }
  
  public static boolean isPressed(int paramInt)
  {
    if ((lastKeys & paramInt) != 0)
      return true; 
    return false;
  }
  
  public static boolean isHeld(int paramInt)
  {
    if ((heldBits & paramInt) != 0)
      return true; 
    return false;
  }
  
  // Maps a key code to the game's input bit mask.
  private static int keyToMask(int paramInt)
  {
    // Number keys and the negative device codes (-1..-4 arrows, -5 select, -6/-7 soft keys) share
    // bits, so keypad and navigation keys behave the same.
    switch (paramInt) {
      case 50:
      case -1:
        return 1;
      case 56:
      case -2:
        return 2;
      case 52:
      case -3:
        return 4;
      case 54:
      case -4:
        return 8;
      case 49:
        return 32;
      case 51:
        return 128;
      case 55:
        return 2048;
      case 57:
        return 8192;
      case 35:
        return 32768;
      case 42:
        return 16384;
      case 48:
        return 16;
      case 53:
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
    // The chapter total replaces the lowest slot, and the descending bubble sort then places it.
    // For example, [9,7,5,3,2,1] with a total of 4 becomes [9,7,5,4,3,2].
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
    // Saves straight away so the updated table is included in saveBuffer.
    tickLoader();
  }
  
  protected final void keyPressed(int paramInt)
  {
    switch (paramInt) {
      // Any of these keys fills the player's stats and score.
      case 35:
      case 42:
      case 48:
      case 49:
      case 51:
      case 55:
      case 57:
        Actor.stage = Actor.maxStage;
        Actor.missiles = 9;
        Actor.energy = Actor.maxEnergy;
        Actor.player.health = (Actor.player.maxHealth = 10000);
        score = 10000000;
        break;
    } 
    // On this screen the raw key code is also passed on before it is turned into a bit mask.
    if (screenState == 23)
    {
      SendStatusScreen.prepare();
      SendStatusScreen.handleKey(paramInt);
    }
    
    int i = keyToMask(paramInt);
    keyState |= i;
    // The whole held-key state is queued on each change, not just the key that changed.
    pushInput(keyState);
  }
  
  protected final void keyReleased(int paramInt) {
    int i = keyToMask(paramInt);
    // XOR with all ones is a bitwise NOT, so only the released key's bits are cleared. For
    // example, keyState 9 (1|8) with mask 8 leaves 1.
    keyState &= i ^ 0xFFFFFFFF;
    pushInput(keyState);
  }
  
  protected final void pointerPressed(int paramInt1, int paramInt2) {
    int i = pointerToMask(paramInt1, paramInt2);
    keyState |= i;
    pushInput(keyState);
  }
  
  /**
   * Releasing the pointer clears all input, including keys held on the keypad.
   */
  protected final void pointerReleased(int paramInt1, int paramInt2) {
    resetInput();
  }
  
  protected final void pointerDragged(int paramInt1, int paramInt2)
  {
    // Only screen 12 turns drags into input, so the player can be steered by sliding a finger.
    if (screenState == 12) {
      int i = pointerToMask(paramInt1, paramInt2);
      keyState |= i;
      pushInput(keyState);
    } 
  }
  
  // Maps a touch position to an input bit mask for the current screen.
  private static int pointerToMask(int paramInt1, int paramInt2) {

    // The bottom corner strips (y >= 295) are checked before any screen-specific area, so on every
    // screen they act as soft keys. The right corner becomes fire while fireHeld is set.
    if (paramInt1 <= 70 && (paramInt2 >= 295))
        return 65536; 
    if (paramInt1 > 170 && (paramInt2 >= 295) && !fireHeld)
        return 131072; 
    if (paramInt1 > 170 && (paramInt2 >= 295) && fireHeld)
        return 1048576; 
    if (screenState == 2)
        return 1048576; 
    if (screenState == 3)
    {
        if (paramInt1 < 90 && paramInt2 > 240)
            return 4; 
        if (paramInt1 > 160 && paramInt2 > 240)
            return 8; 
        if (paramInt1 > 90 && paramInt1 < 160 && paramInt2 > 240)
            return 1048576; 
    }
    else
    {
            if (screenState == 28 || screenState == 4 || screenState == 26)
            {
                if (paramInt1 < 90 && paramInt2 > 200)
                    return 4; 
                if (paramInt1 > 160 && paramInt2 > 200)
                    return 8; 
                if (paramInt1 > 90 && paramInt1 < 160 && paramInt2 > 240)
                    return 1048576; 
        }
            else
            {
                if (screenState == 5 || screenState == 29 || screenState == 16 || screenState == 31)
                {
                    if (paramInt2 < 100)
                    {
                        // Input is cleared before returning so the mask returned is the only bit
                        // held once the caller ORs it into keyState.
                        resetInput();
                        return 1;
                    }
                    if (paramInt2 > 140)
                    {
                        resetInput();
                        return 2;
                    }
                    if (paramInt1 < 60)
                    {
                        resetInput();
                        return 4;
                    }
                    if (paramInt1 > 180)
                    {
                        resetInput();
                        return 8;
                    }
                }
                else
                {
                    if (screenState == 23)
                    {
                        if (paramInt2 < 50)
                        {
                            resetInput();
                            return 1;
                        }
                        if (paramInt2 > 50)
                        {
                            resetInput();
                            return 2;
                        }
                    }
                    else
                    {
                        if (screenState == 22)
                        {
                            if (paramInt2 < 100)
                            {
                                resetInput();
                                return 1;
                            }
                            if (paramInt2 > 100)
                            {
                                resetInput();
                                return 2;
                            }
                        }
                        else {
                            if (screenState == 37)
                            {
                                if (paramInt2 > 180)
                                {
                                    resetInput();
                                    return 2;
                                }
                            }
                            else {
                                if (screenState == 12)
                                {
                                    if (paramInt2 > 45 && paramInt2 < 56 && paramInt1 < 90)
                                    {
                                        resetInput();
                                        return 1048576;
                                    }
                                    if (paramInt2 > 297 && paramInt1 > 152 && paramInt1 < 300)
                                    {
                                        resetInput();
                                        return 32768;
                                    }
                                    if (paramInt2 > 297 && paramInt1 > 100 && paramInt1 < 138)
                                    {
                                        resetInput();
                                        return 16;
                                    }
                                    // Player positions are fixed point with 8 fractional bits, so
                                    // >>8 gives pixels (posX 25600 is x 100). The horizontal band
                                    // of ±20 px is checked before the vertical band, and the
                                    // diagonals apply only outside both.
                                    if (paramInt1 > Actor.player.posX >> 8 && paramInt2 > (Actor.player.posY >> 8) - 20 && paramInt2 < (Actor.player.posY >> 8) + 20)
                                    {
                                        resetInput();
                                        return 8;
                                    }
                                    if (paramInt1 < Actor.player.posX >> 8 && paramInt2 > (Actor.player.posY >> 8) - 20 && paramInt2 < (Actor.player.posY >> 8) + 20)
                                    {
                                        resetInput();
                                        return 4;
                                    }
                                    if (paramInt2 > Actor.player.posY >> 8 && paramInt1 > (Actor.player.posX >> 8) - 20 && paramInt1 < (Actor.player.posX >> 8) + 20)
                                    {
                                        resetInput();
                                        return 2;
                                    }
                                    if (paramInt2 < Actor.player.posY >> 8 && paramInt1 > (Actor.player.posX >> 8) - 20 && paramInt1 < (Actor.player.posX >> 8) + 20)
                                    {
                                        resetInput();
                                        return 1;
                                    }
                                    if (paramInt2 < (Actor.player.posY >> 8) - 20 && paramInt1 < (Actor.player.posX >> 8) - 20)
                                    {
                                        resetInput();
                                        return 32;
                                    }
                                    if (paramInt2 < (Actor.player.posY >> 8) - 20 && paramInt1 > (Actor.player.posX >> 8) + 20)
                                    {
                                        resetInput();
                                        return 128;
                                    }
                                    if (paramInt2 > (Actor.player.posY >> 8) + 20 && paramInt1 < (Actor.player.posX >> 8) - 20)
                                    {
                                        resetInput();
                                        return 2048;
                                    }
                                    if (paramInt2 > (Actor.player.posY >> 8) + 20 && paramInt1 > (Actor.player.posX >> 8) + 20)
                                    {
                                        resetInput();
                                        return 8192;
                                    }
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
    resetInput();
  }
  
  public final void hideNotify()
  {
    // Unless the current screen is one of these, hiding the app moves to scene 16. Scene 16 is in
    // the list, so hiding again does not switch a second time.
    if (screenState != 28 && screenState != 29 && screenState != 16 && screenState != 17
        && screenState != 24 && screenState != 22 && screenState != 23 && screenState != 3) {
      setScene(16);
    } 

    resetInput();
    GameUtils.closePlayer(bgmPlayer);

  }

  public final void run()
  {
    while (!paused) {
                  // elapsedTime collects real time between frames. The wait below paces repaints
                  // about 60 ms apart and also ends if the clock goes backwards.
                  elapsedTime += System.currentTimeMillis() - lastFrameTime;
                  lastFrameTime = System.currentTimeMillis();
                  repaint();
                do
                      Thread.yield();
                while (System.currentTimeMillis() < lastFrameTime + 60L && System.currentTimeMillis() >= lastFrameTime);
 } 
      // Setting paused ends the loop, and the MIDlet is then destroyed, so pausing here shuts the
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
  
  private static void drawScrollBackground(Graphics paramGraphics)
  {
    if (initialized) {
      // The clip is reset to the full 240x320 screen so a clip left by earlier drawing does not
      // cut off the borders.
      paramGraphics.setClip(0, 0, 240, 320);
      int i1 = tileCols;
      int i2 = tileRows;
      int i3 = halfWidth;
      // Only non-positive offsets move the borders, sliding the top and left edges out to i4 and
      // the bottom and right edges out past 320 and 240.
      int i4 = scrollOffset >= 0 ? 0 : scrollOffset;
      for (int j = 0; j < i1; j++) {
        paramGraphics.drawRegion(backgroundImage3, i3, 0, imageWidth >> 1, imageHeight, 0, j * i3, i4, 0);
        // Transform 3 is a 180° rotation, and anchor 36 is BOTTOM|LEFT.
        paramGraphics.drawRegion(backgroundImage3, i3, 0, imageWidth >> 1, imageHeight, 3, j * i3, 320 - i4, 36);
      } 
      for (int k = 0; k < i2; k++) {
        paramGraphics.drawRegion(backgroundImage3, 0, 0, imageWidth >> 1, imageHeight, 0, i4, k * imageHeight, 0);
        // Transform 2 is a mirror, and anchor 24 is TOP|RIGHT.
        paramGraphics.drawRegion(backgroundImage3, 0, 0, imageWidth >> 1, imageHeight, 2, 240 - i4, k * imageHeight, 24);
      } 
      if (!moneyDone) {
        // The offset rises to 1 once, then falls each frame. When it drops below moneyRight the
        // animation resets and stops until initialized is set again.
        if (++scrollOffset >= 1) {
          moneyDone = !moneyDone;
        }
      } else {  scrollOffset--; }

      if (scrollOffset < moneyRight) {
        scrollOffset = 0;
        moneyDone = false;
        initialized = false;
      } 
    } 
  }
}
