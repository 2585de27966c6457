/*
 * Drives the game as a player would, using inherited helpers that press keys, hold them for some
 * frames and run frames, and then checks the static state that update and the key handlers leave
 * behind. Each test covers one path through the game: dialog, movement and combat, skills, exits,
 * stage end and saving, the ending, death and retry, the death level, the minimap, the tutorial
 * and the battle menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest extends GameTestBase {

	@Test
	public void stageOpensWithItsDialog() {
		newGame();
		// Fire on a new game opens mode select, then left and fire start stage 0, and its dialog
		// opens after the loading frames.
		press(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.STATE_MODE_SELECT, GameCanvas.gameState);
		press(GameCanvas.KEY_LEFT);
		press(GameCanvas.KEY_FIRE);
		frames(30);
		assertEquals(GameCanvas.STATE_DIALOG, GameCanvas.gameState);
		assertEquals(0, GameCanvas.dialogCharId);
		// Lines are typed out over several frames, so fire is pressed up to 12 times, four frames
		// apart, until the second line shows.
		for (int i = 0; i < 12 && GameCanvas.dialogLineIndex == 0; i++) {
			press(GameCanvas.KEY_FIRE);
			frames(4);
		}
		assertEquals(1, GameCanvas.dialogLineIndex);
		press(GameCanvas.KEY_NUM0);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
		// Stage 0 spawns 2 + 0 enemies.
		assertEquals(2, GameWorld.units.length);
	}

	@Test
	public void heroMovesWhileHeldAttacksAndKills() {
		battle(0, false);
		Hero hero = GameWorld.hero;
		int x = hero.posX;
		// Each held frame moves the hero 6 px, so five frames give +30; once the key is let go it
		// stays put. Two frames of down add 4 px each: 230 + 8 = 238.
		hold(GameCanvas.KEY_NUM6, 5);
		assertEquals(x + 30, hero.posX);
		frames(3);
		assertEquals(x + 30, hero.posX);
		hold(GameCanvas.KEY_DOWN, 2);
		assertEquals(238, hero.posY);
		Hero enemy = GameWorld.units[0];
		// After moving right the hero faces 0, so an enemy 30 px ahead is inside the plain
		// attack's 60 x 25 reach. A cooldown of 100 keeps the enemy from striking back.
		enemy.posX = hero.posX + 30;
		enemy.posY = hero.posY;
		enemy.hp = enemy.maxHp;
		enemy.cooldown = 100;
		press(GameCanvas.KEY_NUM5);
		assertTrue(enemy.hp < enemy.maxHp);
		assertEquals(1, GameCanvas.engine.hitCount);
		enemy.hp = 1;
		// Six frames let the attack's timer of 6 run out, so the next fire is accepted. A stage-0
		// enemy gives 30 + 20 * 0 = 30 exp.
		frames(6);
		int kills = GameCanvas.killCount;
		press(GameCanvas.KEY_FIRE);
		assertEquals(19, enemy.type);
		assertEquals(kills + 1, GameCanvas.killCount);
		assertEquals(30, hero.exp);
	}

	@Test
	public void skillsSpendMpAndNeedEnough() {
		battle(0, false);
		Hero hero = GameWorld.hero;
		Hero enemy = GameWorld.units[0];
		// At 140 px the enemy is beyond the attack's 60 but inside the skills' 150. Key 3 is skill
		// 20, which costs 15, so the mp goes 25 to 10. After its 12-frame timer, key 9's skill
		// needs 30, so it is refused and the mp stays 10.
		enemy.posX = hero.posX + 140;
		enemy.posY = hero.posY;
		hero.mp = 25;
		press(GameCanvas.KEY_NUM3);
		assertEquals(20, hero.action);
		assertEquals(10, hero.mp);
		assertTrue(enemy.hp < enemy.maxHp);
		frames(12);
		press(GameCanvas.KEY_NUM9);
		assertEquals(10, hero.mp);
		assertFalse(hero.action == 13);
	}

	@Test
	public void clearedRoomsExitLeadsToTheNextRoom() {
		battle(0, false);
		Hero hero = GameWorld.hero;
		hero.posX = 463;
		hero.posY = 215;
		// Downing every enemy doesn't end a room that has exits; holding 5 on the exit loads room
		// 1, with the hero at its entry point.
		downAllEnemies();
		frames(2);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
		hold(GameCanvas.KEY_NUM5, 1);
		assertEquals(GameCanvas.STATE_ROOM_LOADING, GameCanvas.gameState);
		frames(15);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
		assertEquals(1, MapScene.currentStage);
		assertEquals(15, hero.posX);
		assertEquals(242, hero.posY);
		assertEquals(2, GameWorld.units.length);
		downAllEnemies();
		// Holding 5 where the hero arrives in room 1 takes no exit.
		hold(GameCanvas.KEY_NUM5, 1);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
	}

	@Test
	public void stageEndShowsStatisticsOpensTheNextStageAndSaves() {
		battle(1, false);
		assertEquals(0, MapScene.currentStage);
		// Stage 1's first room has no exits, so downing its enemies opens the statistics and marks
		// stage 2 with 2. The test expects a mission result of 3 for three-quarter hp and a combo
		// of 4.
		GameWorld.hero.hp = GameWorld.hero.maxHp * 3 / 4;
		GameCanvas.engine.maxCombo = 4;
		downAllEnemies();
		frames(1);
		assertEquals(GameCanvas.STATE_STAGE_STATS, GameCanvas.gameState);
		assertEquals(2, GameCanvas.stageClearFlags[2]);
		frames(1);
		assertEquals(3, GameCanvas.missionResults[1]);
		press(GameCanvas.KEY_SOFT_RIGHT);
		frames(30);
		assertEquals(GameCanvas.STATE_STAGE_MAP, GameCanvas.gameState);
		// The flag is cleared in memory, so reading it back from the save shows it was stored.
		GameCanvas.stageClearFlags[2] = 0;
		assertTrue(canvas.profile.loadGame());
		assertEquals(2, GameCanvas.stageClearFlags[2]);
	}

	@Test
	public void lastStageEndsWithTheRollThenTheTitle() {
		battle(5, false);
		downAllEnemies();
		frames(2);
		press(GameCanvas.KEY_SOFT_RIGHT);
		frames(30);
		assertEquals(GameCanvas.STATE_ENDING, GameCanvas.gameState);
		frames(101);
		assertEquals(GameCanvas.STATE_TITLE_MENU, GameCanvas.gameState);
	}

	@Test
	public void deathOffersRetryWithFullHpAndMp() {
		battle(0, false);
		// With the hp at 0, the next update shows the battle result, and 30 frames later the retry
		// prompt appears. Accepting it restores full hp and mp and the entry x of 30.
		GameWorld.hero.hp = 0;
		GameWorld.hero.mp = 0;
		frames(1);
		assertEquals(GameCanvas.STATE_BATTLE_RESULT, GameCanvas.gameState);
		frames(30);
		assertEquals(GameCanvas.STATE_RETRY_CONFIRM, GameCanvas.gameState);
		press(GameCanvas.KEY_SOFT_LEFT);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
		assertEquals(GameWorld.hero.maxHp, GameWorld.hero.hp);
		assertEquals(GameWorld.hero.maxMp, GameWorld.hero.mp);
		assertEquals(30, GameWorld.hero.posX);
	}

	@Test
	public void deathLevelSendsWavesUntilTheHeroFallsThenPaysGold() {
		newGame();
		GameWorld.map.nextStage = 3;
		GameCanvas.killCount = 3;
		// Key 0 with nextStage 3 opens the death-level prompt and zeroes the kill count; accepting
		// it loads level 55.
		press(GameCanvas.KEY_NUM0);
		assertEquals(GameCanvas.STATE_DUNGEON_CONFIRM, GameCanvas.gameState);
		assertEquals(0, GameCanvas.killCount);
		press(GameCanvas.KEY_SOFT_LEFT);
		frames(30);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
		assertEquals(55, GameWorld.stageId);
		assertEquals(0, MapScene.currentStage);
		press(GameCanvas.KEY_NUM0);
		assertEquals(GameCanvas.STATE_MAP, GameCanvas.gameState);
		press(GameCanvas.KEY_NUM0);
		Hero hero = GameWorld.hero;
		int exp = hero.exp;
		Hero enemy = GameWorld.units[0];
		enemy.posX = hero.posX + 30;
		enemy.posY = hero.posY;
		enemy.hp = 1;
		enemy.cooldown = 100;
		// With the second enemy already down, the kill leaves the whole wave down; it gives no
		// exp. After more than 15 frames without a hit, a new wave spawns.
		GameWorld.units[1].type = 19;
		press(GameCanvas.KEY_FIRE);
		assertEquals(19, enemy.type);
		assertEquals(1, GameCanvas.killCount);
		assertEquals(exp, hero.exp);
		frames(20);
		assertTrue(GameWorld.units[0].type != 19);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
		int gold = GameMenu.gold;
		hero.hp = 0;
		frames(30);
		assertEquals(GameCanvas.STATE_DEATH_STATS, GameCanvas.gameState);
		press(GameCanvas.KEY_SOFT_RIGHT);
		frames(30);
		assertEquals(GameCanvas.STATE_STAGE_MAP, GameCanvas.gameState);
		assertEquals(gold + 100, GameMenu.gold);
	}

	@Test
	public void minimapScrollsAndCloses() {
		battle(0, false);
		press(GameCanvas.KEY_SOFT_LEFT);
		for (int i = 0; i < 4; i++) {
			press(GameCanvas.KEY_DOWN);
		}
		press(GameCanvas.KEY_FIRE);
		press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_OPTIONS_MENU, GameCanvas.gameState);
		press(GameCanvas.KEY_SOFT_RIGHT);
		press(GameCanvas.KEY_NUM0);
		assertEquals(GameCanvas.STATE_MAP, GameCanvas.gameState);
		// keyPressed without a release keeps right held. The scroll moves 8 px a frame at first,
		// but after 33 frames it stands at -130, less than steady steps would give.
		canvas.keyPressed(GameCanvas.KEY_RIGHT);
		frames(3);
		assertEquals(-24, MapScene.menuScrollX);
		frames(30);
		assertEquals(-130, MapScene.menuScrollX);
		canvas.keyReleased(GameCanvas.KEY_RIGHT);
		press(GameCanvas.KEY_NUM0);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
		// The minimaps of stages 2-5 draw their layouts.
		for (int stage = 2; stage <= 5; stage++) {
			battle(stage, false);
			press(GameCanvas.KEY_NUM0);
			frames(2);
			assertEquals(GameCanvas.STATE_MAP, GameCanvas.gameState);
		}
	}

	@Test
	public void tutorialPromptsTakeTheirKeysInTurn() {
		battle(0, true);
		// Each prompt takes its own key in turn. The mp is refilled so every skill can be paid
		// for, and soft right closes any screen that the key opened.
		int[] keys = { '1', '3', '7', '9', '0', GameCanvas.KEY_SOFT_LEFT, '5' };
		for (int step = 0; step < keys.length; step++) {
			GameWorld.hero.mp = GameWorld.hero.maxMp;
			for (int i = 0; i < 200 && GameCanvas.gameState != GameCanvas.STATE_TUTORIAL_PROMPT; i++) {
				frames(1);
			}
			assertEquals(step, canvas.currentStage);
			press(keys[step]);
			assertEquals(2, GameCanvas.tutorialSteps[step]);
			if (GameCanvas.gameState != GameCanvas.STATE_PLAYING) {
				press(GameCanvas.KEY_SOFT_RIGHT);
			}
			assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
		}
	}

	@Test
	public void battleMenuEntriesOpenAndReturn() {
		battle(0, false);
		// These are the options menu entries from the top; entry n is reached with n presses of
		// down.
		byte[] states = { GameCanvas.STATE_STATUS, GameCanvas.STATE_EQUIPMENT, GameCanvas.STATE_BAG,
				GameCanvas.STATE_SHOP, GameCanvas.STATE_MAP, GameCanvas.STATE_SYSTEM_MENU };
		for (int entry = 0; entry < states.length; entry++) {
			press(GameCanvas.KEY_SOFT_LEFT);
			assertEquals(GameCanvas.STATE_OPTIONS_MENU, GameCanvas.gameState);
			for (int i = 0; i < entry; i++) {
				press(GameCanvas.KEY_DOWN);
			}
			press(GameCanvas.KEY_FIRE);
			frames(2);
			assertEquals(states[entry], GameCanvas.gameState);
			press(GameCanvas.KEY_SOFT_RIGHT);
			assertEquals(GameCanvas.STATE_OPTIONS_MENU, GameCanvas.gameState);
			press(GameCanvas.KEY_SOFT_RIGHT);
			assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
		}
		press(GameCanvas.KEY_SOFT_LEFT);
		for (int i = 0; i < 5; i++) {
			press(GameCanvas.KEY_DOWN);
		}
		press(GameCanvas.KEY_FIRE);
		// Up in the system menu selects the entry that opens the return prompt, and soft right
		// cancels back to the system menu.
		press(GameCanvas.KEY_UP);
		press(GameCanvas.KEY_FIRE);
		frames(1);
		assertEquals(GameCanvas.STATE_RETURN_CONFIRM, GameCanvas.gameState);
		press(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.STATE_SYSTEM_MENU, GameCanvas.gameState);
		press(GameCanvas.KEY_FIRE);
		frames(1);
		assertEquals(GameCanvas.STATE_PLAYING, GameCanvas.gameState);
	}
}
