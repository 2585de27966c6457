import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet once inside the emulator's headless device, stops its repaint loop and lets
 * each test drive the canvas: keys through keyPressed/keyReleased, frames through paint on an
 * off-screen image.
 */
public abstract class GameTestBase {

	static GameCanvas canvas;
	static Graphics g;

	@BeforeClass
	public static void startGame() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--device",
					"emulator/240x320/device.xml", "GameMIDlet" });
			while (GameMIDlet.instance == null || GameMIDlet.instance.canvas == null) {
				Thread.sleep(20);
			}
			GameMIDlet.instance.running = false;
			Thread.sleep(200);
			canvas = GameMIDlet.instance.canvas;
			g = Image.createImage(240, 320).getGraphics();
		}
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.paint(g);
		}
	}

	static void press(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		frames(1);
	}

	/**
	 * From the opening to the title menu, sound off.
	 */
	static void toTitle() {
		frames(25);
		press(GameCanvas.KEY_SOFT_RIGHT);
		frames(30);
	}
}
