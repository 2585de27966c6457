package engine.core;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one MIDI resource at a time through javax.microedition.media.Manager. loops[i] is the
 * loop count of files[i]; -1 loops forever.
 */
public class MusicPlayer {

	static String[] files;
	static int[] loops;
	static Player player;

	public MusicPlayer(String[] files, int[] loops) {
		MusicPlayer.files = files;
		MusicPlayer.loops = loops;
	}

	/**
	 * Starts the title track.
	 */
	public void start() {
		play(0);
	}

	public static void play(int index) {
		stop();
		try {
			player = Manager.createPlayer(MusicPlayer.class.getResourceAsStream("/" + files[index]), "audio/midi");
			player.realize();
			player.setLoopCount(loops[index]);
			player.start();
		} catch (Exception e) {
			System.out.println("music: " + e);
			player = null;
		}
	}

	public static void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
