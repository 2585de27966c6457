/*
 * Checks single game rules in turn: text wrapping, rank cut-offs, key masks, bag row editing,
 * blacksmith prices, camera following and room exits. Most tests call static helpers on arrays
 * built by the test. The camera test loads stage 0 and the exit test enters a battle first,
 * because those rules read the live map, hero and units.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import engine.core.Camera;

public class RulesTest extends GameTestBase {

	@Test
	public void wrapTextBreaksEveryWidthCharacters() {
		// Ten characters at width 4 give abcd, efgh and ij; an empty string gives no lines.
		Vector lines = GameCanvas.wrapText("abcdefghij", 4);
		assertEquals(3, lines.size());
		assertEquals("efgh", lines.elementAt(1));
		assertEquals("ij", lines.elementAt(2));
		assertEquals(2, GameCanvas.wrapText("abcd", 2).size());
		assertEquals(0, GameCanvas.wrapText("", 3).size());
	}

	@Test
	public void rankCutOffs() {
		// 100 is rank 0, 95 to 99 rank 1, 80 to 94 rank 2, 70 to 79 rank 3, 60 to 69 rank 4 and
		// lower values rank 5; (byte) 200 is -56, so it is also rank 5.
		byte[] values = { 100, 99, 95, 94, 80, 79, 70, 69, 60, 59, (byte) 200 };
		byte[] ranks = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 };
		for (int i = 0; i < values.length; i++) {
			assertEquals(ranks[i], canvas.getRankLevel(values[i]));
		}
	}

	@Test
	public void keyMaskBitsAreDistinctAndHeldKeysClear() {
		int[] keys = { GameCanvas.KEY_UP, GameCanvas.KEY_DOWN, GameCanvas.KEY_LEFT, GameCanvas.KEY_RIGHT, GameCanvas.KEY_FIRE,
				GameCanvas.KEY_SOFT_LEFT, GameCanvas.KEY_SOFT_RIGHT, '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
		int all = 0;
		for (int i = 0; i < keys.length; i++) {
			// Each of the 17 keys must map to exactly one bit that no earlier key used.
			int mask = GameCanvas.getKeyMask(keys[i]);
			assertEquals(1, Integer.bitCount(mask));
			assertEquals(0, all & mask);
			all |= mask;
		}
		assertEquals(0, GameCanvas.getKeyMask('*'));
		// flagBits starts at zero so held keys from earlier tests cannot leak in; clearing one
		// flag leaves the other set.
		GameCanvas.flagBits = 0;
		GameCanvas.setFlag(GameCanvas.KEY_LEFT);
		GameCanvas.setFlag('4');
		GameCanvas.clearFlag(GameCanvas.KEY_LEFT);
		assertFalse(GameCanvas.hasFlag(GameCanvas.KEY_LEFT));
		assertTrue(GameCanvas.hasFlag('4'));
		GameCanvas.clearFlag('4');
	}

	static byte[][] items(int... ids) {
		// Four rows of fifteen columns, with each id added in its own row.
		byte[][] rows = new byte[4][15];
		for (int i = 0; i < ids.length; i++) {
			GameMenu.addItem(i, rows, (byte) ids[i], (byte) 0);
		}
		return rows;
	}

	@Test
	public void removeItemShrinksStacksAndClosesGaps() {
		byte[][] rows = items(5, 6, 7);
		// A stack count of 2 in column 2 drops to 1 and the row stays; removing a single item
		// moves later rows up, so 6 and 7 become rows 0 and 1.
		rows[1][2] = 2;
		GameMenu.removeItem(1, rows);
		assertEquals(1, rows[1][2]);
		GameMenu.removeItem(0, rows);
		assertEquals(2, GameMenu.countItemsInSlot(rows));
		assertEquals(6, rows[0][0]);
		assertEquals(7, rows[1][0]);
		byte[][] full = items(1, 2, 3, 4);
		GameMenu.removeItem(1, full);
		assertEquals(3, GameMenu.countItemsInSlot(full));
		assertEquals(4, full[2][0]);
		// Removing from an empty two-row array must not throw.
		GameMenu.removeItem(0, new byte[2][15]);
	}

	@Test
	public void swapItemMovesIntoAnEmptyRowOrTrades() {
		byte[][] bag = items(12, 3);
		byte[][] worn = new byte[3][15];
		// The item moves into empty row 1 and the bag closes the gap; a second swap trades 12 back
		// for 3.
		canvas.profile.swapItem(0, bag, worn, 1);
		assertEquals(12, worn[1][0]);
		assertEquals(1, GameMenu.countItemsInSlot(bag));
		assertEquals(3, bag[0][0]);
		canvas.profile.swapItem(0, bag, worn, 1);
		assertEquals(3, worn[1][0]);
		assertEquals(12, bag[0][0]);
	}

	@Test
	public void blacksmithPricesAndLevelCap() {
		GameMenu.expRate = 100;
		GameMenu.dropRate = 50;
		GameMenu.gold = 3000;
		// Level 2 costs all 3000 gold, raises expRate from 100 to 120 and sets showHint.
		GameMenu.buyExpLevel(2);
		assertTrue(GameCanvas.showHint);
		assertEquals(0, GameMenu.gold);
		assertEquals(120, GameMenu.expRate);
		GameMenu.gold = 999;
		// 999 gold is too little for coin level 1: dropRate stays 50 and no tip shows.
		GameMenu.buyCoinLevel(1);
		assertFalse(GameCanvas.showTip);
		assertEquals(50, GameMenu.dropRate);
		GameMenu.gold = 100000;
		// Level 10 is refused for both, even with 100000 gold.
		GameMenu.buyExpLevel(10);
		GameMenu.buyCoinLevel(10);
		assertFalse(GameCanvas.showHint || GameCanvas.showTip);
		assertEquals(100000, GameMenu.gold);
		assertEquals(0, GameMenu.calcGrowth(1, 100));
		assertEquals(44, GameMenu.calcGrowth(3, 100));
	}

	@Test
	public void cameraFollowStepsSnapsAndClamps() {
		MapScene map = GameWorld.map;
		map.loadStage(0);
		Camera.offsetX = 0;
		Camera.offsetY = 0;
		// From 0,0, one step toward 300,230 moves the camera to 14,10; one toward 100,0 gives
		// 20,-4; forty snapped steps toward 500,0 stop at 260,-20.
		map.followPointer(300, 230, false);
		assertEquals(14, Camera.offsetX);
		assertEquals(10, Camera.offsetY);
		map.followPointer(100, 0, false);
		assertEquals(20, Camera.offsetX);
		assertEquals(-4, Camera.offsetY);
		for (int i = 0; i < 40; i++) {
			map.followPointer(500, 0, true);
		}
		assertEquals(260, Camera.offsetX);
		assertEquals(-20, Camera.offsetY);
	}

	@Test
	public void exitsWaitForEnemiesTutorialAndAction() {
		battle(0, false);
		Hero hero = GameWorld.hero;
		// The hero stands on an exit at 100,200 that leads to stage 3 with entry point 40,250.
		short[][] exits = { { 100, 200, 3, 40, 250 } };
		hero.posX = 100;
		hero.posY = 200;
		// An enemy still up, tutorial step 5 at 1 and action 63 are tried in turn; after all three
		// checks the state is still PLAYING.
		GameWorld.units[0].type = 1;
		GameWorld.map.checkPickups(exits);
		downAllEnemies();
		GameCanvas.tutorialSteps[5] = 1;
		GameWorld.map.checkPickups(exits);
		GameCanvas.tutorialSteps[5] = 2;
		hero.action = 63;
		GameWorld.map.checkPickups(exits);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
		hero.action = 0;
		// With action 0 the exit fires: ROOM_LOADING, with the target stage and entry point
		// copied, and a second check keeps loading.
		GameWorld.map.checkPickups(exits);
		assertEquals(GameCanvas.STATE_ROOM_LOADING, GameCanvas.gameState);
		assertArrayEquals(new int[] { 3, 40, 250 }, new int[] { GameWorld.map.nextStage, hero.entryX, hero.entryY });
		GameWorld.map.checkPickups(exits);
		assertEquals(GameCanvas.STATE_ROOM_LOADING, GameCanvas.gameState);
		GameCanvas.setState(GameCanvas.STATE_PLAYING);
		// A target of 99 opens the stage stats screen instead.
		exits[0][2] = 99;
		GameWorld.map.checkPickups(exits);
		assertEquals(GameCanvas.STATE_STAGE_STATS, GameCanvas.gameState);
	}
}
