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
			// The opening, with sound off, then the loading bar up to the title menu.
			frames(25);
			press(GameCanvas.KEY_SOFT_RIGHT);
			frames(30);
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

	static void hold(int key, int n) {
		canvas.keyPressed(key);
		frames(n);
		canvas.keyReleased(key);
	}

	/**
	 * New game from the title menu: the stage map.
	 */
	static void newGame() {
		GameCanvas.setState(GameCanvas.STATE_TITLE_MENU);
		frames(1);
		press(GameCanvas.KEY_FIRE);
		frames(1);
	}

	/**
	 * The chosen stage's first room after its loading tips, its intro and its dialog; the
	 * tutorial is marked done unless the test wants it.
	 */
	static void battle(int stage, boolean tutorial) {
		newGame();
		if (!tutorial) {
			for (int i = 0; i < GameCanvas.tutorialSteps.length; i++) {
				GameCanvas.tutorialSteps[i] = 2;
			}
		}
		GameCanvas.stageClearFlags[stage] = 2;
		for (int i = 0; i < stage; i++) {
			press(GameCanvas.KEY_RIGHT);
		}
		press(GameCanvas.KEY_FIRE);
		press(GameCanvas.KEY_LEFT);
		press(GameCanvas.KEY_FIRE);
		frames(30);
		press(GameCanvas.KEY_NUM0);
		frames(10);
	}

	static void downAllEnemies() {
		for (int i = 0; i < GameWorld.units.length; i++) {
			GameWorld.units[i].type = 19;
		}
	}
}
