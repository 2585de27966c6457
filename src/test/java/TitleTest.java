/*
 * Walks the seven title menu entries through the title helper, which returns to the title menu,
 * presses right entry times and fires. Each test checks that a screen opens and that its soft key
 * leads back to the title. The last test enters a battle and checks that hideNotify pauses play
 * and clears held keys, and that a key resumes it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest extends GameTestBase {

	static void title(int entry) {
		GameCanvas.setState(GameCanvas.STATE_TITLE_MENU);
		frames(1);
		for (int i = 0; i < entry; i++) {
			press(GameCanvas.KEY_RIGHT);
		}
		press(GameCanvas.KEY_FIRE);
		frames(1);
	}

	@Test
	public void startReachesTheTitleMenu() {
		GameCanvas.setState(GameCanvas.STATE_TITLE_MENU);
		frames(1);
		assertEquals(GameCanvas.STATE_TITLE_MENU, GameCanvas.gameState);
		// Left from entry 0 wraps to entry 6, the last of the seven entries.
		press(GameCanvas.KEY_LEFT);
		assertEquals(6, GameCanvas.menuIndex);
	}

	@Test
	public void newGameOpensTheStageMapWithTheFirstStageOnly() {
		title(0);
		assertEquals(GameCanvas.STATE_STAGE_MAP, GameCanvas.gameState);
		// A new game opens stage 0 and no other.
		assertEquals(2, GameCanvas.stageClearFlags[0]);
		assertEquals(0, GameCanvas.stageClearFlags[1]);
	}

	@Test
	public void soundSettingsToggleAndReturn() {
		boolean before = canvas.soundOn;
		title(2);
		assertEquals(GameCanvas.STATE_SETTINGS, GameCanvas.gameState);
		// Each fire flips soundOn, so the second fire sets it back before the soft key leaves.
		press(GameCanvas.KEY_FIRE);
		assertEquals(!before, canvas.soundOn);
		press(GameCanvas.KEY_FIRE);
		press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_TITLE_MENU, GameCanvas.gameState);
	}

	/**
	 * Left from the first page shows another page, from which right is the first page again: the
	 * last page, whichever count the machine's font gives.
	 */
	static void wrapsBothWays() {
		// stateTimer holds the page: 0 on entering, above 0 after left and 0 again after right.
		assertEquals(0, GameCanvas.stateTimer);
		press(GameCanvas.KEY_LEFT);
		assertTrue(GameCanvas.stateTimer > 0);
		press(GameCanvas.KEY_RIGHT);
		assertEquals(0, GameCanvas.stateTimer);
	}

	@Test
	public void helpAndAboutPagesWrapAndReturn() {
		title(3);
		assertEquals(GameCanvas.STATE_HELP, GameCanvas.gameState);
		wrapsBothWays();
		press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_TITLE_MENU, GameCanvas.gameState);
		title(4);
		assertEquals(GameCanvas.STATE_ABOUT, GameCanvas.gameState);
		wrapsBothWays();
		// About returns on the left soft key, while help returns on the right one.
		press(GameCanvas.KEY_SOFT_LEFT);
		assertEquals(GameCanvas.STATE_TITLE_MENU, GameCanvas.gameState);
	}

	@Test
	public void moreGamesAndExitAskAndGoBack() {
		title(5);
		assertEquals(GameCanvas.STATE_LINK_PAGE, GameCanvas.gameState);
		press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_TITLE_MENU, GameCanvas.gameState);
		title(6);
		assertEquals(GameCanvas.STATE_QUIT_CONFIRM, GameCanvas.gameState);
		press(GameCanvas.KEY_SOFT_LEFT);
		assertEquals(GameCanvas.STATE_TITLE_MENU, GameCanvas.gameState);
	}

	@Test
	public void hideNotifyPausesAndAnyKeyResumes() {
		battle(0, false);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
		// Right is still held when hideNotify arrives, so the pause must also drop its flag.
		canvas.keyPressed(GameCanvas.KEY_RIGHT);
		canvas.hideNotify();
		frames(1);
		assertEquals(GameCanvas.STATE_PAUSED, GameCanvas.gameState);
		assertFalse(GameCanvas.hasFlag(GameCanvas.KEY_RIGHT));
		// Key 5 resumes play, and the hero is still alive after the pause.
		press(GameCanvas.KEY_NUM5);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
		assertTrue(GameWorld.hero.hp > 0);
	}
}
