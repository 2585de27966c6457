import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows one GameCanvas and repaints it about 15 times a second; the game logic
 * advances inside paint().
 */
public class GameMIDlet extends MIDlet implements Runnable {

	static GameMIDlet instance;
	static final String[] LINKS = { "http://localhost/more-games", "http://localhost/offer" };
	GameCanvas canvas;
	volatile boolean running;

	protected void startApp() {
		instance = this;
		if (canvas == null) {
			canvas = new GameCanvas();
			running = true;
			new Thread(this).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void run() {
		while (running) {
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				Thread.sleep(66);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	/**
	 * Opens link 0 ("more games") or 1 (the offer page).
	 */
	static void request(int link) {
		try {
			instance.platformRequest(LINKS[link]);
		} catch (Exception e) {
			System.out.println("link: " + e);
		}
	}
}
