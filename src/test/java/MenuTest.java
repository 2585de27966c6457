/*
 * Drives the town, shop, bag, blacksmith, enhancement and save screens by key presses on the
 * shared canvas, then checks the game state, gold, bag rows and hero stats after each step. Every
 * test begins with newGame, directly or through the helpers town, open and bagAction, which reach
 * a menu with the same keys a player would press. A change in menu order or cursor movement
 * therefore shows up here first. GameMenu and GameCanvas keep their state in static fields that
 * outlive each test, so the helpers reset the cursors they depend on before a test reads them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends GameTestBase {

	/**
	 * The town menu of a new game, with the cursor on the given entry (0 status, 1 blacksmith,
	 * 2 shop, 3 battle).
	 */
	static void town(int entry) {
		newGame();
		// Fire on the first stage of the stage map opens the town (STATE_MODE_SELECT) with its
		// cursor on entry 0, so entry presses of right reach the wanted entry.
		press(GameCanvas.KEY_FIRE);
		for (int i = 0; i < entry; i++) {
			press(GameCanvas.KEY_RIGHT);
		}
	}

	static void open(int entry) {
		town(entry);
		press(GameCanvas.KEY_FIRE);
		frames(1);
		// These cursors and the scroll offset keep their values from earlier tests in the same
		// run, so they are zeroed to make each opened screen start at its first entry.
		GameMenu.cursor[0] = GameMenu.cursor[3] = GameMenu.cursor[5] = 0;
		GameMenu.scrollOffset = 0;
	}

	@Test
	public void stageMapOpensTheTownOrTheNotOpenNotice() {
		newGame();
		// Down moves off the one open stage; fire there keeps the stage map and sets
		// actionPending, which twenty frames of the notice clear.
		press(GameCanvas.KEY_DOWN);
		press(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_STAGE_MAP, GameCanvas.gameState);
		assertTrue(GameCanvas.actionPending);
		frames(20);
		assertTrue(!GameCanvas.actionPending);
		press(GameCanvas.KEY_UP);
		press(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_MODE_SELECT, GameCanvas.gameState);
		// In the town, down then left leaves menuIndex at 1, and the right soft key goes back to
		// the stage map.
		press(GameCanvas.KEY_DOWN);
		press(GameCanvas.KEY_LEFT);
		assertEquals(1, GameCanvas.menuIndex);
		press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_STAGE_MAP, GameCanvas.gameState);
	}

	@Test
	public void statusAndShopFromTownReturnToTheTown() {
		open(0);
		assertEquals(GameCanvas.STATE_STATUS, GameCanvas.gameState);
		press(GameCanvas.KEY_DOWN);
		press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_MODE_SELECT, GameCanvas.gameState);
		open(2);
		assertEquals(GameCanvas.STATE_SHOP, GameCanvas.gameState);
		press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_MODE_SELECT, GameCanvas.gameState);
	}

	@Test
	public void shopSellsIntoTheBagAndRefusesWithoutGold() {
		open(2);
		// Ten presses of right reach a shop item that is bought into bag row 2 with id 10, leaving
		// 60 gold.
		for (int i = 0; i < 10; i++) {
			press(GameCanvas.KEY_RIGHT);
		}
		press(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_BUY_CONFIRM, GameCanvas.gameState);
		press(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_BOUGHT, GameCanvas.gameState);
		assertEquals(60, GameMenu.gold);
		assertEquals(10, GameMenu.inventory[2][0]);
		press(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_SHOP, GameCanvas.gameState);
		// At 39 gold the same item is refused with STATE_NO_GOLD, and the bag keeps its three
		// rows.
		GameMenu.gold = 39;
		press(GameCanvas.KEY_FIRE);
		press(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_NO_GOLD, GameCanvas.gameState);
		press(GameCanvas.KEY_FIRE);
		assertEquals(3, GameMenu.countItemsInSlot(GameMenu.inventory));
		GameMenu.gold = 100;
		// Entry 30 costs 50 of the 100 gold and heals instead: from hp 1 the hero ends at 1 +
		// maxHp / 3, so 34 for a maxHp of 100.
		GameMenu.cursor[3] = 30;
		GameWorld.hero.hp = 1;
		press(GameCanvas.KEY_FIRE);
		press(GameCanvas.KEY_FIRE);
		assertEquals(1 + GameWorld.hero.maxHp / 3, GameWorld.hero.hp);
		assertEquals(50, GameMenu.gold);
		press(GameCanvas.KEY_FIRE);
		// Rows 3 to the end are filled with item 20 so the bag is full; buying entry 20 then shows
		// a message, takes no gold and, after 11 frames, ends on the bag screen.
		for (int i = 3; i < GameMenu.inventory.length; i++) {
			GameMenu.addItem(i, GameMenu.inventory, (byte) 20, (byte) 0);
		}
		GameMenu.cursor[3] = 20;
		press(GameCanvas.KEY_FIRE);
		press(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_MESSAGE, GameCanvas.gameState);
		assertEquals(50, GameMenu.gold);
		frames(11);
		assertEquals(GameCanvas.STATE_BAG, GameCanvas.gameState);
		GameMenu.cursor[3] = 0;
		for (int i = 0; i < 10; i++) {
			press(GameCanvas.KEY_DOWN);
		}
		// Down where the cursor cannot move leaves the window on the cursor's row.
		press(GameCanvas.KEY_UP);
		press(GameCanvas.KEY_RIGHT);
		press(GameCanvas.KEY_DOWN);
		// Rows hold four entries, so cursor 13 is on row 3, which must equal the scroll offset
		// plus the profile's page index.
		assertEquals(GameMenu.cursor[3] / 4, GameMenu.scrollOffset + canvas.profile.pageIndex);
	}

	/**
	 * The bag from the battle menu, the cursor on the given row, then the tab menu's entry.
	 */
	static void bagAction(int row, int tab) {
		GameCanvas.setState(GameCanvas.STATE_BAG);
		GameMenu.cursor[3] = row;
		press(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_ITEM_ACTIONS, GameCanvas.gameState);
		for (int i = 0; i < tab; i++) {
			press(GameCanvas.KEY_DOWN);
		}
		press(GameCanvas.KEY_FIRE);
	}

	@Test
	public void enhanceThenEquipAndSell() {
		newGame();
		GameWorld.tutorialStep = 0;
		GameMenu.cursor[5] = 0;
		// With nothing enhanced yet, the first action on row 0 only shows a message and
		// equipped[0][2] stays 0.
		bagAction(0, 0);
		assertEquals(GameCanvas.STATE_MESSAGE, GameCanvas.gameState);
		assertEquals(0, GameMenu.equipped[0][2]);
		frames(11);
		// Tab 2 opens enhancement; after fire and ten frames column 10 of row 0 is 1, the bag
		// still has one row and gold is 50.
		bagAction(0, 2);
		assertEquals(GameCanvas.STATE_ENHANCE, GameCanvas.gameState);
		press(GameCanvas.KEY_FIRE);
		frames(10);
		assertEquals(GameCanvas.STATE_ENHANCE_DONE, GameCanvas.gameState);
		assertEquals(1, GameMenu.inventory[0][10]);
		assertEquals(1, GameMenu.countItemsInSlot(GameMenu.inventory));
		assertEquals(50, GameMenu.gold);
		press(GameCanvas.KEY_FIRE);
		press(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_MESSAGE, GameCanvas.gameState);
		frames(11);
		int defense = GameWorld.hero.defense;
		GameMenu.cursor[5] = 0;
		// Tab 0 now equips the enhanced item: equipped[0][2] becomes 1 and defense is 30 above the
		// value read before.
		bagAction(0, 0);
		assertEquals(0, GameMenu.equipped[0][0]);
		assertEquals(1, GameMenu.equipped[0][2]);
		assertEquals(defense + 30, GameWorld.hero.defense);
		frames(11);
		GameMenu.addItem(0, GameMenu.inventory, (byte) 11, (byte) 0);
		GameMenu.cursor[5] = 0;
		bagAction(0, 1);
		// Selling item 11 pays a third of 80 with integer division, 80 / 3 = 26, so gold goes from
		// 50 to 76 and the bag is empty.
		assertEquals(50 + 80 / 3, GameMenu.gold);
		assertEquals(0, GameMenu.countItemsInSlot(GameMenu.inventory));
		newGame();
		// A new game drops the equipped item, so defense is back to its value from before
		// equipping.
		assertEquals(defense, GameWorld.hero.defense);
	}

	@Test
	public void enhanceNeedsStoneGoldAndStopsAtThree() {
		newGame();
		GameWorld.tutorialStep = 1;
		GameMenu.cursor[3] = 0;
		GameCanvas.setState(GameCanvas.STATE_ENHANCE);
		// A value of 3 in column 10 refuses enhancement with a message.
		GameMenu.inventory[0][10] = 3;
		press(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_MESSAGE, GameCanvas.gameState);
		GameMenu.inventory[0][10] = 1;
		// At level 1, 99 gold is refused; 100 starts the roll, and after ten frames all 100 gold
		// are spent.
		GameMenu.gold = 99;
		GameCanvas.setState(GameCanvas.STATE_ENHANCE);
		press(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_MESSAGE, GameCanvas.gameState);
		GameMenu.gold = 100;
		GameCanvas.setState(GameCanvas.STATE_ENHANCE);
		press(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_ENHANCE_ROLL, GameCanvas.gameState);
		frames(10);
		assertEquals(0, GameMenu.gold);
		assertEquals(1, GameMenu.countItemsInSlot(GameMenu.inventory));
		GameCanvas.setState(GameCanvas.STATE_ENHANCE);
		GameMenu.gold = 1000;
		// Even with 1000 gold, a second try right after the roll ends in a message.
		press(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_MESSAGE, GameCanvas.gameState);
	}

	@Test
	public void blacksmithRaisesStatsAndInlaysJewels() {
		open(1);
		assertEquals(GameCanvas.STATE_BLACKSMITH, GameCanvas.gameState);
		GameMenu.gold = 20000;
		GameMenu.cursor[1] = 0;
		int attack = GameWorld.hero.attack;
		int defense = GameWorld.hero.defense;
		int maxHp = GameWorld.hero.maxHp;
		press(GameCanvas.KEY_FIRE);
		frames(1);
		assertEquals(GameCanvas.STATE_SHARPEN, GameCanvas.gameState);
		press(GameCanvas.KEY_FIRE);
		// Sharpening took 1000 of the 20000 gold, raised expLevel to 2 and raised attack.
		assertEquals(19000, GameMenu.gold);
		assertEquals(2, GameMenu.expLevel);
		assertTrue(GameWorld.hero.attack > attack);
		press(GameCanvas.KEY_SOFT_RIGHT);
		press(GameCanvas.KEY_RIGHT);
		press(GameCanvas.KEY_FIRE);
		frames(1);
		assertEquals(GameCanvas.STATE_REINFORCE, GameCanvas.gameState);
		press(GameCanvas.KEY_FIRE);
		assertEquals(60, GameMenu.dropRate);
		assertEquals(defense + 1, GameWorld.hero.defense);
		press(GameCanvas.KEY_SOFT_RIGHT);
		press(GameCanvas.KEY_LEFT);
		press(GameCanvas.KEY_FIRE);
		frames(1);
		assertEquals(GameCanvas.STATE_INLAY, GameCanvas.gameState);
		// Inlaying with cursor 1 puts 1 in slot 0 and adds a tenth of maxHp, so 200 becomes 220;
		// gold is then 8000, so reinforcing and inlaying took 11000 between them.
		GameMenu.cursor[2] = 1;
		press(GameCanvas.KEY_FIRE);
		assertEquals(1, GameMenu.slots[0]);
		assertEquals(maxHp + maxHp / 10, GameWorld.hero.maxHp);
		assertEquals(8000, GameMenu.gold);
		// At 4999 gold the next inlay is refused: maxHp is unchanged and slot 1 stays -1.
		GameMenu.gold = 4999;
		press(GameCanvas.KEY_FIRE);
		assertEquals(maxHp + maxHp / 10, GameWorld.hero.maxHp);
		assertEquals(-1, GameMenu.slots[1]);
		press(GameCanvas.KEY_SOFT_RIGHT);
		frames(70);
		press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_MODE_SELECT, GameCanvas.gameState);
		GameCanvas.setState(GameCanvas.STATE_EQUIPMENT);
		frames(1);
	}

	@Test
	public void continueRestoresSavedProgress() {
		newGame();
		// Stage flags, exp, gold, levels, an equipped item 5 and a bag item 20 are set, stats are
		// recomputed and the game is saved, so the reload can be compared field by field.
		GameCanvas.stageClearFlags[3] = 2;
		GameCanvas.missionResults[2] = 1;
		GameWorld.hero.exp = 350;
		GameMenu.gold = 777;
		GameMenu.expLevel = 4;
		GameMenu.expRate = 172;
		GameMenu.addItem(2, GameMenu.inventory, (byte) 5, (byte) 2);
		canvas.profile.swapItem(2, GameMenu.inventory, GameMenu.equipped, 0);
		GameMenu.addItem(2, GameMenu.inventory, (byte) 20, (byte) 0);
		canvas.profile.recomputeStats();
		int defense = GameWorld.hero.defense;
		int maxHp = GameWorld.hero.maxHp;
		int attack = GameWorld.hero.attack;
		canvas.profile.saveGame();
		// newGame wipes the live state; title entry 1 then reloads the save and opens the stage
		// map.
		newGame();
		GameCanvas.setState(GameCanvas.STATE_TITLE_MENU);
		frames(1);
		press(GameCanvas.KEY_RIGHT);
		press(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_STAGE_MAP, GameCanvas.gameState);
		assertEquals(2, GameCanvas.stageClearFlags[3]);
		assertEquals(1, GameCanvas.missionResults[2]);
		assertEquals(350, GameWorld.hero.exp);
		// Besides the saved fields, the hero comes back at level 3, and the recomputed stats match
		// those read before saving.
		assertEquals(3, GameWorld.hero.level);
		assertEquals(maxHp, GameWorld.hero.maxHp);
		assertEquals(attack, GameWorld.hero.attack);
		assertEquals(777, GameMenu.gold);
		assertEquals(4, GameMenu.expLevel);
		assertEquals(defense, GameWorld.hero.defense);
		assertEquals(5, GameMenu.equipped[0][0]);
		assertEquals(20, GameMenu.inventory[2][0]);
		assertEquals(1, GameMenu.inventory[2][2]);
	}
}
