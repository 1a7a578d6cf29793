package app.core;

import javax.microedition.lcdui.Graphics;

import app.engine.UiConfig;
import app.sprite.GameCanvas;
import app.sprite.Sprite2;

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
		state = -1;
		if (!flag) {
			// Indexes 3 to 5 return to the state saved in Constants.returnState. Indexes 0 to 2
			// open menu state 3 instead. In both cases the selection afterwards resets to 3.
			switch (selectedIndex) {

			case 3:
			case 4:
			case 5:
				GameCanvas.changeState(Constants.returnState);
				break;
			case 0:
			case 1:
			case 2:
				GameCanvas.menuState = 3;
				GameCanvas.changeState(6);
				break;
			}
			selectedIndex = 3;
		}
	}

	private static int splitList(String s) {
		int width = 0;
		for (int i = 0; i < s.length(); i++) {
			width += GameCanvas.charWidth(s.charAt(i));
		}
		return width;
	}

	private static void drawSendProgress(Graphics graphic) {

		if (selectedIndex == 1)

		{
			GameCanvas.drawTextBox(names[0] + "已发送" + dailyCounts[selectedIndex] + "条，共需发送"
					+ thresholds[selectedIndex] + "条", GameCanvas.bufferGraphics, 0, 0x400,
					10, messageY, 215, 300, 2);

		}

		graphic.setClip(0, 0, 240, 320);
		graphic.setColor(0xff0000);
		graphic.fillRect(60, 21, 120, 20);
		graphic.setColor(0xff);

		// width of the text in pixels
		int textWidth = splitList(codes[0]);
		int viewWidth = 120;
		// Centers codes[0] in the 120-pixel red bar that starts at x = 60.
		int startX = 60 + (viewWidth - textWidth) / 2;
		graphic.drawString(codes[0], startX, 21, 0); // Center

	}

	public final void paint(Graphics g) {

		switch (selectedIndex) {
		case 0:
		case 2:

			// Only indexes 0 and 2 react to keys, and both cycle within 0..2. At index 1 the keys
			// are ignored.
			if (GameCanvas.isKeyDown(2)) {
				selectedIndex++;

				if (selectedIndex > 2) {
					selectedIndex = 0;
				}
			} else if (GameCanvas.isKeyDown(1)) {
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

			GameCanvas.drawTextBox(names[selectedIndex] + "已发送" + dailyCounts[selectedIndex] + "条，共需发送"
					+ thresholds[selectedIndex] + "条", GameCanvas.bufferGraphics, 0, 0x400, 22, 40, 215, 300, 2);

			break;

		}

	}

	@Override
	public final void onStateTwo() {
		GameCanvas.bufferGraphics.setColor(0x15deee);
		if (selectedIndex == 1 && !sent) {
			GameCanvas.drawTextBox("已经发送成功,感谢您的使用!", GameCanvas.bufferGraphics,
					0, 0x400, 22, 40,
					200, 300, 2);

		} else if (selectedIndex == 3) {
			GameCanvas.drawTextBox("鳞片已经购买成功,您可以使用鳞片在游戏中进行各种消费,感谢您的使用!", GameCanvas.bufferGraphics,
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
		// Missiles are capped at 9. The negative value that onLoaded can set is left unchanged.
		if (Sprite2.missiles > 9) {
			Sprite2.missiles = 9;
		}
	}

	public final void initState() {
		switch (selectedIndex) {
		case 0:
			GameCanvas.money += 25000; // 鳞片
			Sprite2.missiles += 3; // 导弹
			GameCanvas.changeState(19);
			break;
		case 1:
			GameCanvas.money += 25000; // 鳞片
			Sprite2.missiles += 3; // 导弹
			GameCanvas.changeState(19);

			break;
		case 2:
			GameCanvas.money += 5000; // 鳞片
			GameCanvas.changeState(19);

			break;
		case 3:

			GameCanvas.money += 25000; // 鳞片

			GameCanvas.changeState(Constants.returnState);
			break;
		}
		// Runs after the reward has been granted, so a resumed game already sees the new totals.
		if (GameCanvas.resumeMode == 1) {
			GameCanvas.resume();
		}
	}

	public final void onStateFour() {
		GameCanvas.bufferGraphics.setColor(0x15deee);
		GameCanvas.drawTextBox("确定退出正版激活返回主菜单?", GameCanvas.bufferGraphics,
				0, 0x400, 10, 20, 300, 300, 2);
	}

	public final void updateState() {
		GameCanvas.bufferGraphics.setColor(0x15deee);
		GameCanvas.drawTextBox("正在发送中，请稍候.....", GameCanvas.bufferGraphics,
				0, 0x400, 10, 20, 300, 300, 2);
	}

	public final void onLoaded() {
		try {
			if (usedCounts[0] != 0) {
				Sprite2.stage = 4;
			}
			// A nonzero usedCounts[2] sets missiles to -1. Any other load starts with 3 missiles.
			if (usedCounts[2] != 0) {
				Sprite2.missiles = -1;
			} else {
				Sprite2.missiles = 3; // 导弹
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public final void prepare() {

		GameCanvas.sendMessage(selectedIndex);
	}

}
