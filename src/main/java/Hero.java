import engine.core.DrawHelper;

/**
 * One actor class for the hero (type 0) and the enemies (type 1; 19 = down). Actions: 0 stands,
 * 1 walks, 2 attacks, 3 is hit, 9 enters the room, 12 / 13 / 20 / 63 are the skills.
 */
public class Hero {

	static int footOffset = 0;
	static boolean cameraFollow = true;
	static int portraitY;
	static int portraitOffset;

	/**
	 * Skill actions with their mp cost and damage factor.
	 */
	static final int[][] SKILLS = { { 63, 10, 2 }, { 20, 15, 2 }, { 12, 20, 3 }, { 13, 30, 4 } };

	GameWorld game;
	int type;
	int hp = 100, maxHp = 100, mp = 50, maxMp = 50;
	int exp, expNeed = 100, level = 1;
	int posX, posY;
	int facing;
	int action;
	int cooldown;
	int attack, defense, agility;
	int potions;
	int wrapWidth;
	/**
	 * The body above the feet: checkPickups widens the last two by 50, giving a 30x40 box.
	 */
	int[] hitBox = { -15, -40, -20, -10 };
	int entryX = 30, entryY = 230;
	int timer;

	public Hero(GameWorld game) {
		this.game = game;
	}

	/**
	 * Starts an action. A skill spends its mp and strikes every standing enemy within 150 px.
	 */
	void setAction(byte newAction) {
		action = newAction;
		timer = newAction == 9 ? 10 : 6;
		for (int i = 0; i < SKILLS.length; i++) {
			if (SKILLS[i][0] == newAction) {
				timer = 12;
				mp = Math.max(0, mp - SKILLS[i][1]);
				MapScene.shakeTicks = 6;
				strike(150, 60, SKILLS[i][2], false);
			}
		}
		if (newAction == 2) {
			strike(60, 25, 1, true);
		}
	}

	void strike(int reachX, int reachY, int factor, boolean ahead) {
		for (int i = 0; i < GameWorld.units.length; i++) {
			Hero unit = GameWorld.units[i];
			int dx = unit.posX - posX;
			if (unit.type != 19 && Math.abs(dx) <= reachX && Math.abs(unit.posY - posY) <= reachY
					&& (!ahead || (facing == 1 ? dx <= 0 : dx >= 0))) {
				unit.hurt(attack * factor, this);
			}
		}
	}

	/**
	 * Takes a blow; an enemy at 0 hp goes down and gives its exp to the hero.
	 */
	void hurt(int power, Hero from) {
		hp = Math.max(0, hp - Math.max(1, power * 100 / (100 + defense)));
		action = 3;
		timer = 4;
		if (type == 0) {
			return;
		}
		posX += from.posX < posX ? 8 : -8;
		game.hitCount++;
		game.maxCombo = Math.max(game.maxCombo, game.hitCount);
		game.timeCounter = 0;
		if (hp == 0) {
			type = 19;
			GameCanvas.killCount++;
			from.gainExp(exp);
		}
	}

	void gainExp(int amount) {
		exp += amount;
		if (exp >= expNeed) {
			GameCanvas.profile.recomputeStats();
			hp = maxHp;
			mp = maxMp;
		}
	}

	/**
	 * Back to the entry point, entering the room.
	 */
	void reset() {
		posX = entryX;
		posY = entryY;
		facing = 0;
		timer = 0;
		setAction((byte) 9);
	}

	/**
	 * Rebuilds the stage's current room and puts the hero back at its entry point.
	 */
	void enterStage(int stage) {
		GameWorld.stageId = stage;
		GameWorld.reloadStage = true;
		game.buildStage();
		GameCanvas.profile.recomputeStats();
		reset();
		game.spawnActors();
	}

	void onKeyPressed(int keyCode) {
		switch (keyCode) {
			case GameCanvas.KEY_FIRE:
			case GameCanvas.KEY_NUM5:
				if (timer == 0) {
					setAction((byte) 2);
				}
				break;
			case GameCanvas.KEY_NUM1:
			case GameCanvas.KEY_NUM3:
			case GameCanvas.KEY_NUM7:
			case GameCanvas.KEY_NUM9:
				int skill = keyCode == GameCanvas.KEY_NUM1 ? 0 : keyCode == GameCanvas.KEY_NUM3 ? 1 : keyCode == GameCanvas.KEY_NUM7 ? 2 : 3;
				if (timer == 0 && mp >= SKILLS[skill][1]) {
					setAction((byte) SKILLS[skill][0]);
				}
				break;
			case GameCanvas.KEY_NUM0:
				GameWorld.map.updateMenuScroll();
				GameCanvas.setState(GameCanvas.STATE_MAP);
				break;
			case GameCanvas.KEY_SOFT_LEFT:
				GameCanvas.isSecondaryChoice = true;
				GameCanvas.setState(GameCanvas.STATE_OPTIONS_MENU);
				break;
		}
	}

	void onKeyReleased(int keyCode) {
		if (action == 1) {
			action = 0;
		}
	}

	/**
	 * Base stats from the level (itself from exp), potions, the blacksmith's weapon (expRate) and
	 * armour (dropRate) rates and the jewels (attackBonus, hpBonus); recomputeStats adds the rest.
	 */
	void computeBaseStats(int potions) {
		this.potions = potions;
		level = 1;
		while (exp >= 50 * level * (level + 1)) {
			level++;
		}
		expNeed = 50 * level * (level + 1);
		attack = (10 + level * 5) * GameMenu.expRate / 100 + GameMenu.attackBonus;
		defense = (5 + level * 3) * GameMenu.dropRate / 50;
		agility = 10 + level;
		maxHp = 80 + level * 20 + potions * 10 + GameMenu.hpBonus;
		maxMp = 40 + level * 10 + potions * 5;
		hp = Math.min(hp, maxHp);
		mp = Math.min(mp, maxMp);
	}

	void update() {
		if (timer > 0 && --timer == 0) {
			action = 0;
		}
		if (type == 19 || hp <= 0 || timer > 0) {
			return;
		}
		if (type == 0) {
			int dx = (held(GameCanvas.KEY_RIGHT, GameCanvas.KEY_NUM6) ? 6 : 0) - (held(GameCanvas.KEY_LEFT, GameCanvas.KEY_NUM4) ? 6 : 0);
			int dy = (held(GameCanvas.KEY_DOWN, GameCanvas.KEY_NUM8) ? 4 : 0) - (held(GameCanvas.KEY_UP, GameCanvas.KEY_NUM2) ? 4 : 0);
			move(dx, dy);
			return;
		}
		// An enemy walks up to the hero and strikes once a second while in reach.
		Hero hero = GameWorld.hero;
		int dx = hero.posX - posX;
		int dy = hero.posY - posY;
		if (Math.abs(dx) > 40 || Math.abs(dy) > 8) {
			move(Math.abs(dx) > 40 ? (dx > 0 ? 2 : -2) : 0, dy > 0 ? 2 : dy < 0 ? -2 : 0);
			facing = dx < 0 ? 1 : 0;
		} else if (--cooldown <= 0 && hero.hp > 0) {
			cooldown = 15;
			action = 2;
			timer = 4;
			hero.hurt(attack, this);
		}
	}

	static boolean held(int key, int numKey) {
		return GameCanvas.hasFlag(key) || GameCanvas.hasFlag(numKey);
	}

	void move(int dx, int dy) {
		if (dx != 0) {
			facing = dx < 0 ? 1 : 0;
		}
		action = dx != 0 || dy != 0 ? 1 : 0;
		posX = Math.max(10, Math.min(GameWorld.map.mapWidth - 10, posX + dx));
		posY = Math.max(170, Math.min(305, posY + dy));
	}

	/**
	 * Image 0 is the hero, image 1 an enemy; a down enemy lies on its side. An enemy shows its hp
	 * bar, an attack a flash in front, a skill a ring around the hero.
	 */
	void paint() {
		int image = type == 0 ? 0 : 1;
		byte transform = (byte) (type == 19 ? 5 : facing == 1 ? 2 : 0);
		DrawHelper.drawImage(image, posX, posY, 0x20 | 0x1, transform, posY);
		if (type == 1) {
			DrawHelper.drawBox((byte) 1, posX - 15, posY - 56, 30 * hp / maxHp, 3, true, 20, 0xff0000, posY);
		}
		if (action == 2) {
			DrawHelper.drawBox((byte) 1, facing == 1 ? posX - 45 : posX + 15, posY - 35, 30, 6, true, 20, 0xffffff, posY + 1);
		} else if (action >= 12 && action != 19) {
			DrawHelper.drawShape((byte) 2, posX - 75, posY - 60, 150, 80, 0, 360, false, 20, 0xffff00, posY + 1);
		}
	}
}
