import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameTestBase {

	@Test
	public void opensOnTheTitleMenu() {
		toTitle();
		assertEquals(GameCanvas.STATE_STORY_TEXT, GameCanvas.gameState);
	}
}
