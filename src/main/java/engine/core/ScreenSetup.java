/*
 * Runs the opening screen and the two link pages from static fields that the caller reads, so init
 * must run first to set the size and reset the flags. paint is called once per frame and advances
 * timer. The caller polls busy, promptShown and finished, and it answers the sound prompt by
 * setting phase to 2 and closing. The link pages only draw and keep no state.
 */
package engine.core;

import javax.microedition.lcdui.Graphics;

/**
 * The opening screen. Phase 0 is a short opening (busy), phase 1 asks for sound (promptShown)
 * until the canvas answers it and moves to phase 2, which closes the screen and sets finished.
 * Also draws the plain "more games" and offer pages.
 */
public class ScreenSetup {

	public static boolean finished, busy, promptShown, closing;
	public static int phase;
	static int width, height, timer;

	/**
	 * Sets the screen size used for clearing, centring and the soft keys, and starts the opening
	 * again from phase 0.
	 */
	public static void init(int w, int h, boolean flag) {
		width = w;
		height = h;
		phase = 0;
		timer = 0;
		busy = true;
		finished = false;
		promptShown = false;
		closing = false;
	}

	public static void paint(Graphics g) {
		clear(g);
		// The timer counts paint calls, not time, and it keeps counting through phase 1.
		timer++;
		switch (phase) {
			case 0:
				drawCentered(g, "trò chơi ", height / 2, 0xffffff);
				// Phase 0 ends on the 20th paint, and busy and promptShown change in that same
				// call.
				if (timer >= 20) {
					busy = false;
					promptShown = true;
					phase = 1;
				}
				break;
			case 1:
				drawCentered(g, "có hay không mở ra âm thanh ", height / 2, 16771679);
				drawSoftKeys(g, "là ", "hay không ");
				break;
			case 2:
				// Setting closing restarts the count once, so finished comes on the fifth paint
				// after it. Without closing, the count carried over from phase 1 is already at
				// least 5, so finished is set on the first phase-2 paint.
				if (closing) {
					closing = false;
					timer = 0;
				}
				if (timer >= 5) {
					finished = true;
				}
				break;
		}
	}

	public static void paintLinkPage(Graphics g) {
		clear(g);
		drawCentered(g, "nhiều hơn trò chơi ", 50, 16771679);
		drawCentered(g, "xác định : mở ra liên tiếp ", height / 2, 0xffffff);
		drawSoftKeys(g, "xác định ", "trở về ");
	}

	public static void paintOfferPage(Graphics g) {
		clear(g);
		drawCentered(g, "trò chơi tin tức ", 50, 16771679);
		drawCentered(g, "xác định : mở ra liên tiếp ", height / 2, 0xffffff);
		drawSoftKeys(g, "là ", "hay không ");
	}

	/**
	 * Also sets the shared small font, which the later drawString calls use.
	 */
	static void clear(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setFont(Camera.font);
	}

	static void drawCentered(Graphics g, String text, int y, int color) {
		g.setColor(color);
		g.drawString(text, width / 2, y, Graphics.TOP | Graphics.HCENTER);
	}

	static void drawSoftKeys(Graphics g, String left, String right) {
		g.setColor(16771679);
		g.drawString(left, 5, height - 1, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(right, width - 5, height - 1, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
