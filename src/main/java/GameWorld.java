import java.util.Random;

import javax.microedition.lcdui.Graphics;

import engine.core.Camera;
import engine.core.DrawHelper;

/**
 * The battle: the hero, the room's enemies and the map, advanced once per frame by update() and
 * drawn by paint().
 */
public class GameWorld {

	static Hero hero;
	static MapScene map;
	static int stageId;
	static boolean reloadStage;
	static Hero[] units = new Hero[0];
	static int tick;
	static boolean mapActive;
	static int tutorialStep;
	static Random rnd = new Random();

	int buttonSlot;
	boolean inputBlocked;
	boolean dialogDone;
	int maxCombo;
	int nextStage = -1;
	byte[] stageFlags = new byte[6];
	int timeCounter;
	int hitCount;
	boolean paused;
	byte[] crownFirstMeta = { 1 };

	public GameWorld() {
		hero = new Hero(this);
		map = new MapScene(GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT, this);
		map.loadStage(0);
	}

	/**
	 * A random int from a to b, both included.
	 */
	static int random(int a, int b) {
		return a + rnd.nextInt(b - a + 1);
	}

	int randomPercent(int n) {
		return rnd.nextInt(n);
	}

	/**
	 * The battle track (n - 1) during a battle, else the title track (0).
	 */
	int musicIndex(int n) {
		return GameCanvas.lastState == GameCanvas.STATE_TITLE_MENU ? 0 : n - 1;
	}

	void onKey(int key) {
		GameCanvas.setFlag(key);
	}

	/**
	 * Runs once per frame of the loading tips; step 1 builds the stage's first room.
	 */
	void loadStep(int step) {
		if (step == 1) {
			Camera.loadImage(0);
			Camera.loadImage(1);
			Camera.loadImage(27 + Math.min(stageId, 4));
			reloadStage = true;
			hero.entryX = 30;
			hero.entryY = 230;
			buildStage();
			hero.reset();
			spawnActors();
			dialogDone = false;
			nextStage = -1;
			hitCount = 0;
		}
	}

	void buildStage() {
		if (reloadStage) {
			map.loadStage(stageId);
			reloadStage = false;
		}
		MapScene.currentStage = (short) MapScene.mapId;
	}

	/**
	 * Two enemies in the first stage, one more in each later stage, spread over the room. The
	 * death level (55) sends the first stage's enemies, for no exp.
	 */
	void spawnActors() {
		int stage = stageId == 55 ? 0 : stageId;
		units = new Hero[2 + stage];
		for (int i = 0; i < units.length; i++) {
			Hero unit = new Hero(this);
			unit.type = 1;
			unit.level = stage + 1;
			unit.maxHp = unit.hp = 100 + 60 * stage;
			unit.attack = 20 + 10 * stage;
			unit.defense = 5 + 5 * stage;
			unit.exp = stageId == 55 ? 0 : 30 + 20 * stage;
			unit.posX = 200 + i * 250 / units.length;
			unit.posY = 190 + (i % 3) * 40;
			unit.facing = 1;
			units[i] = unit;
		}
	}

	boolean allDown() {
		for (int i = 0; i < units.length; i++) {
			if (units[i].type != 19) {
				return false;
			}
		}
		return true;
	}

	public void update() {
		tick++;
		GameCanvas canvas = GameCanvas.instance;
		if (!dialogDone && GameCanvas.gameState == GameCanvas.STATE_PLAYING && canvas.dialogLines != null
				&& stageId < canvas.dialogLines.length && canvas.dialogLines[stageId].length > 0) {
			dialogDone = true;
			GameCanvas.dialogCharId = (byte) stageId;
			GameCanvas.dialogLineIndex = 0;
			GameCanvas.scrollIndex = 0;
			GameCanvas.isDialogActive = true;
			canvas.isTyping = false;
			GameCanvas.setState(GameCanvas.STATE_DIALOG);
			return;
		}
		hero.update();
		for (int i = 0; i < units.length; i++) {
			units[i].update();
		}
		// A combo ends after a second without a hit.
		if (++timeCounter > 15) {
			hitCount = 0;
		}
		Hero.cameraFollow = true;
		map.followPointer(hero.posX, hero.posY, hero.facing == 1);
		map.updateShake();
		// The death level ends only with the hero: a second after a wave's last hit, the next comes.
		if (stageId == 55 && allDown() && timeCounter > 15) {
			spawnActors();
		}
		short[][] exits = map.stageExits[MapScene.currentStage];
		// An exit takes the hero on while 5 or fire is held on it ("5: attack / teleport").
		if (Hero.held(GameCanvas.KEY_FIRE, GameCanvas.KEY_NUM5)) {
			map.checkPickups(exits);
		}
		if (GameCanvas.gameState == GameCanvas.STATE_PLAYING && exits.length == 0 && allDown()) {
			GameCanvas.setState(GameCanvas.STATE_STAGE_STATS);
		}
		if (GameCanvas.gameState == GameCanvas.STATE_STAGE_STATS) {
			GameCanvas.healthValue = hero.hp * 100 / hero.maxHp;
			if (stageId + 1 < GameCanvas.stageClearFlags.length) {
				GameCanvas.stageClearFlags[stageId + 1] = 2;
			}
		}
		if (hero.hp <= 0 && GameCanvas.gameState == GameCanvas.STATE_PLAYING) {
			GameCanvas.setState(GameCanvas.STATE_BATTLE_RESULT);
		}
	}

	/**
	 * The room, then the enemies and the hero (lower posY on deeper layers), then the hero's hp,
	 * mp and the combo.
	 */
	public void paint(Graphics g, boolean flag) {
		GameCanvas.clearScreen(g, 0);
		map.paint(g);
		for (int i = 0; i < units.length; i++) {
			units[i].paint();
		}
		hero.paint();
		int x = Camera.offsetX + 5;
		int y = Camera.offsetY + 5;
		DrawHelper.drawBox((byte) 1, x, y, 102, 14, true, 20, 0x000000, 900);
		DrawHelper.drawBox((byte) 1, x + 1, y + 1, 100 * hero.hp / hero.maxHp, 5, true, 20, 0xff0000, 901);
		DrawHelper.drawBox((byte) 1, x + 1, y + 8, 100 * hero.mp / hero.maxMp, 5, true, 20, 0x0060ff, 901);
		if (hitCount > 1) {
			DrawHelper.drawText((byte) 4, hitCount + " liên kích ", Camera.offsetX + 235, y, 0x10 | 0x8, 16771679, 901);
		}
	}
}
