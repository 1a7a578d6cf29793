/*
 * Singleton screen over the SmsSaveGame state it extends, all keyed by the inherited
 * selectedIndex. paint lets indexes 0 and 2 step the selection with the keys and draws sending
 * progress from names, dailyCounts, thresholds and codes. The state hooks draw the sending,
 * success and exit texts; initState grants score and missiles per index, changes scene and may
 * save; onLoaded restores weapon level and missiles from usedCounts. setPainting ends the screen,
 * sending the game to a scene chosen by the index.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

import app.engine.UiConfig;
import app.sprite.GameCanvas;
import app.sprite.Actor;

public final class SendStatusScreen extends SmsSaveGame implements UiConfig, Runnable {

	private static int messageY = 120;
	private static SendStatusScreen instance;

	private SendStatusScreen() {}

	public static SendStatusScreen getInstance() {
		if (instance == null) {
			instance = new SendStatusScreen();
		}
		return instance;
	}

	@Override
	public final void setPainting(boolean flag) {
		// The state is cleared to -1 on every call, whatever the flag.
		state = -1;
		if (!flag) {
			// Indexes 3 to 5 return to the state saved in DebugLog.returnScene. Indexes 0 to 2
			// open menu state 3 instead. In both cases the selection afterwards resets to 3.
			switch (selectedIndex) {

			case 3:
			case 4:
			case 5:
				GameCanvas.setScene(DebugLog.returnScene);
				break;
			case 0:
			case 1:
			case 2:
				GameCanvas.sceneAfterLoad = 3;
				GameCanvas.setScene(6);
				break;
			}
			selectedIndex = 3;
		}
	}

	/**
	 * Sums per-character widths from GameCanvas; an empty string gives 0.
	 */
	private static int textPixelWidth(String s) {
		int width = 0;
		for (int i = 0; i < s.length(); i++) {
			width += GameCanvas.getCharWidth(s.charAt(i));
		}
		return width;
	}

	private static void drawSendProgress(Graphics graphic) {

		if (selectedIndex == 1)

		{
			GameCanvas.wrapText(names[0] + "已发送" + dailyCounts[selectedIndex] + "条，共需发送"
					+ thresholds[selectedIndex] + "条", GameCanvas.graphics, 0, 0x400,
					10, messageY, 215, 300, 2);

		}

		// Resets the clip to the full screen, then draws a 120 by 20 red bar at (60, 21) with
		// codes[0] in blue on it.
		graphic.setClip(0, 0, 240, 320);
		graphic.setColor(0xff0000);
		graphic.fillRect(60, 21, 120, 20);
		graphic.setColor(0xff);

		// width of the text in pixels
		int textWidth = textPixelWidth(codes[0]);
		int viewWidth = 120;
		// Centers the text in the bar: a text 80 pixels wide starts at 60 + 20 = 80; a text wider
		// than 120 starts left of the bar.
		int startX = 60 + (viewWidth - textWidth) / 2;
		graphic.drawString(codes[0], startX, 21, 0); // Center

	}

	public final void paint(Graphics g) {

		switch (selectedIndex) {
		case 0:
		case 2:

			// Key 2 steps the index forward, wrapping from 2 to 0, and key 1 steps back, wrapping
			// from 0 to 2. Index 1 has no key handling of its own, so it stays until changed
			// elsewhere.
			if (GameCanvas.isJustPressed(2)) {
				selectedIndex++;

				if (selectedIndex > 2) {
					selectedIndex = 0;
				}
			} else if (GameCanvas.isJustPressed(1)) {
				selectedIndex--;

				if (selectedIndex < 0) {
					selectedIndex = 2;
				}
			}
			drawSendProgress(g);

			break;

		case 1:

			drawSendProgress(g);
			break;
		default:

			// Indexes 3 and above show the sent count and the required count for that index.
			GameCanvas.wrapText(names[selectedIndex] + "已发送" + dailyCounts[selectedIndex] + "条，共需发送"
					+ thresholds[selectedIndex] + "条", GameCanvas.graphics, 0, 0x400, 22, 40, 215, 300, 2);

			break;

		}

	}

	@Override
	public final void onStateTwo() {
		GameCanvas.graphics.setColor(0x15deee);
		// Only index 1 with nothing sent yet, or index 3, shows a success text; other indexes only
		// set the color.
		if (selectedIndex == 1 && !sent) {
			GameCanvas.wrapText("已经发送成功,感谢您的使用!", GameCanvas.graphics,
					0, 0x400, 22, 40,
					200, 300, 2);

		} else if (selectedIndex == 3) {
			GameCanvas.wrapText("鳞片已经购买成功,您可以使用鳞片在游戏中进行各种消费,感谢您的使用!", GameCanvas.graphics,
					0, 0x400, 22, 40, 200, 300, 2);

		}
	}

	@Override
	public final void onStateThree() {

		reset();

	}

	/**
	 * Clamp the missile count to 9 maximum
	 */
	public static void clampVip() {
		if (Actor.missiles > 9) {
			Actor.missiles = 9;
		}
	}

	/**
	 * Indexes 0 and 1 add 25000 score and 3 missiles, index 2 adds 5000 score, and each then goes
	 * to scene 19; index 3 adds 25000 score and returns to DebugLog.returnScene. Other indexes
	 * grant nothing.
	 */
	public final void initState() {
		switch (selectedIndex) {
		case 0:
			GameCanvas.score += 25000; // 鳞片
			Actor.missiles += 3; // 导弹
			GameCanvas.setScene(19);
			break;
		case 1:
			GameCanvas.score += 25000; // 鳞片
			Actor.missiles += 3; // 导弹
			GameCanvas.setScene(19);

			break;
		case 2:
			GameCanvas.score += 5000; // 鳞片
			GameCanvas.setScene(19);

			break;
		case 3:

			GameCanvas.score += 25000; // 鳞片

			GameCanvas.setScene(DebugLog.returnScene);
			break;
		}
		// The save runs only when the pending action is 1, after the scene has been set.
		if (GameCanvas.nextAction == 1) {
			GameCanvas.saveInBackground();
		}
	}

	public final void onStateFour() {
		GameCanvas.graphics.setColor(0x15deee);
		GameCanvas.wrapText("确定退出正版激活返回主菜单?", GameCanvas.graphics,
				0, 0x400, 10, 20, 300, 300, 2);
	}

	public final void updateState() {
		GameCanvas.graphics.setColor(0x15deee);
		GameCanvas.wrapText("正在发送中，请稍候.....", GameCanvas.graphics,
				0, 0x400, 10, 20, 300, 300, 2);
	}

	public final void onLoaded() {
		try {
			// A nonzero count at index 0 sets weapon level 4; at index 2 missiles become -1,
			// otherwise 3. Any exception, such as a short array, is printed and the remaining
			// steps are skipped.
			if (usedCounts[0] != 0) {
				Actor.weaponLevel = 4;
			}
			if (usedCounts[2] != 0) {
				Actor.missiles = -1;
			} else {
				Actor.missiles = 3; // 导弹
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public final void prepare() {

		GameCanvas.selectSmsTarget(selectedIndex);
	}

}
