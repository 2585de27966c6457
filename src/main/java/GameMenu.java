/*
 * Runs the game's menu screens: the status panel, the inventory and catalogue grids, the shop,
 * equipment, enhancement and upgrade screens, and turns key codes into cursor moves and GameCanvas
 * state changes. Player progress lives in static fields that every instance and other classes
 * share: gold, the exp and coin rates and levels, bought jewel slots, and the inventory and
 * equipped arrays of 15-byte item rows. Inventory rows are kept packed from row 0:
 * countItemsInSlot stops at the first empty row, addItem writes at that count, and removeItem
 * shifts later rows down. Equipping puts a row into equipped through swapItem, and recomputeStats
 * then rebuilds the hero's stats. initTables must run before anything reads itemData, itemNames or
 * itemPrices, and saveGame and loadGame must keep the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import engine.core.Camera;
import engine.core.DrawHelper;

public class GameMenu {
	/**
	 * World this menu belongs to; saveGame and loadGame use it for stageFlags and drawHammerAnim
	 * uses it for randomPercent.
	 */
	GameWorld game;
	Hero hero;
	public GameMenu(GameWorld g) {
		this.game = g;
		hero = new Hero(game);
		hero.facing = 0;
	}

	/**
	 * Per-item table of 50 rows by 15 columns, indexed by item id. Column 0 holds the id and
	 * column 9 holds id/10; the other value columns are filled in initTables.
	 */
	short[][] itemData;
	static String[] itemNames;
	static short[] itemPrices;
	/**
	 * Shared purse for purchases, upgrades, enhancement costs and sales; saveGame stores it.
	 */
	static int gold = 100;
	/**
	 * Percentage that grows by 20% of itself with each buyExpLevel purchase.
	 */
	static int expRate = 100;
	/**
	 * Last gain worked out by buyExpLevel or by onBuyOption position 0; saveGame stores it.
	 */
	static int lastGain;
	/**
	 * Sum of the gains from jewel position 0 in onBuyOption; saveGame stores it.
	 */
	static int attackBonus;
	static int lastHpGain;
	/**
	 * Sum of the gains from jewel position 1 in onBuyOption; saveGame stores it.
	 */
	static int hpBonus;
	/**
	 * Coin percentage that grows by 20% of itself with each buyCoinLevel purchase.
	 */
	static int dropRate = 50;
	static int dropGain;
	/**
	 * Upgrade levels begin at 1. The buy methods only act below 10, so 10 is the highest level
	 * reached.
	 */
	static int expLevel = 1;
	static int coinLevel = 1;
	public static final byte SLOT_WEAPON = 9;
	final static byte SLOT_ARMOR_MAX = 10;
	public static final int SCREEN_HELP = 3;
	final static byte FLAG_ONE = 1;
	static String[] pageNames;
	public final static int speedBonus = 10;

	/**
	 * Cursor positions shared by the screens. Index 0 is the two-way yes/no option, 1 the upgrade
	 * tab (0 to 2), 2 the jewel option or equipment slot (0 to 2), 3 the inventory or catalogue
	 * cell and 5 the item action (0 to 3).
	 */
	static int[] cursor = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	static int[] pageOffsets = { 0, 0, 0 };

	public static final int MODE_NONE = 0;
	final static byte MODE_LIST = 3;
	final static byte MODE_EQUIP = 5;

	/**
	 * drawEquipHeader indexes this with cursor[2], which stays between 0 and 2, so only the first
	 * three entries map to jewelHints.
	 */
	byte[] menuIndexes = { 0, 1, 2,
			14, 15, 16, 17, 18, 19, 20, 21, 22 };

	final static byte attack = 0;
	final static byte lastSlot = 1;
	final static byte FORMAT_SHORT = 2;

	public static final int TAB_ITEMS = 0;
	public static final int TAB_EQUIP = 1;
	public static final int TAB_MAGIC = 2;
	public static final int TAB_SKILL = 3;
	public static final int TAB_HELP = 4;
	public static final int TAB_MAP = 5;

	public static final int SUB_YES = 0;
	public static final int SUB_NO = 1;
	public static final int SUB_SELL = 2;
	public static final int SUB_USE = 3;
	public static final int SUB_ENHANCE = 4;
	public static final int SUB_EXTRA = 5;

	public static final int ACTION_NONE = 0;
	public static final int ACTION_USE = 1;
	public static final int ACTION_ENHANCE = 2;
	public static final int ACTION_DROP = 3;
	public static final int ACTION_CLOSE = 4;
	public static final int ACTION_INFO = 5;
	public static final int ACTION_BACK = 6;
	public static final int ACTION_SELL = 7;
	public static final int ACTION_CONFIRM = 8;

	int[][] slotRects = { { 0, 0, 92, 16 },
			{ 0, 16, 92, 16 },
			{ 0, 32, 92, 16 },
			{ 0, 48, 92, 16 },
			{ 0, 64, 92, 16 },
			{ 0, 80, 92, 16 } };

	/**
	 * Source rectangles {x, y, width, height} in image 102. Entries 2 and 3 are bars that
	 * drawWeaponSlots cuts to the hp and mp ratios.
	 */
	int[][] weaponRects = {
			{ 0, 0, 122, 103 },
			{ 0, 108, 84, 39 },
			{ 0, 149, 52, 6 },
			{ 53, 149, 52, 6 }
	};

	/**
	 * Label rectangles in image 101; drawStatRow picks one per stat row.
	 */
	int[][] armorRects = {
			{ 0, 0, 27, 11 },
			{ 0, 12, 27, 11 },
			{ 0, 24, 31, 11 },
			{ 0, 36, 31, 11 },
			{ 0, 47, 31, 11 }
	};

	boolean mustRefresh;
	/**
	 * Shared counter whose meaning depends on the screen: the page in onMenuKey (0 to 2), the
	 * visible grid row in onEquipKey (0 to 2), the scroll step in drawHintText, and the chosen
	 * equipped row in drawAllSlots and drawBonusText. Screens reset it to 0 when they hand over.
	 */
	int pageIndex;

	/**
	 * Fills itemData one column at a time from a value array indexed by item id. Rows past the end
	 * of an array keep 0 in that column.
	 */
	public void initTables() {
		itemData = new short[50][15];
		for (int i = 0; i < 50; i++) {
			itemData[i][0] = (short) i;
			// Column 9 is the item category: 0 for ids 0 to 9, 1 for 10 to 19, 2 for 20 to 29.
			itemData[i][9] = (short) (i / 10);
		}
		pageNames = new String[] { "", "" };
		itemNames = new String[] {
				"\u94c1\u67aa", "\u7cbe\u94c1\u67aa", "\u94a2\u67aa",
				"\u5bd2\u94c1\u67aa", "\u68a8\u82b1\u67aa", "\u76d8\u9f99\u67aa",
				"\u6daf\u89d2\u67aa", "\u9f99\u80c6\u67aa", "\u771f\u9f99\u80c6",
				"\u8c6a\u9f99\u80c6",
				"\u5e03\u8863", "\u76ae\u7532", "\u94dc\u7532", "\u94c1\u7532",
				"\u7cbe\u94c1\u7532", "\u94a2\u7532", "\u5bd2\u94c1\u7532",
				"\u9f99\u9cde\u7532", "\u7d2b\u91d1\u7532", "\u767d\u9f99\u7532",
				"\u5e03\u9774", "\u76ae\u9774", "\u94dc\u9774", "\u94c1\u9774",
				"\u7cbe\u94c1\u9774", "\u94a2\u9774", "\u5bd2\u94c1\u9774",
				"\u9f99\u9cde\u9774", "\u7d2b\u91d1\u9774", "\u9b45\u5f71\u9774",
				"\u91d1\u521b\u836f", "\u4ed9\u7389\u9732", "\u5f3a\u5316\u77f3",
				"", "", "",
				"", "", "",
				"", "", "",
				"", ""
		};

		itemPrices = new short[] { 50, 105, 200, 500, 1000, 2000, 4000, 6000, 7500, 9999, 40, 80, 160, 400, 800, 1600, 3200, 5000,
				6000, 7000, 30, 60, 120, 300, 600, 1200, 2400, 3200, 4500, 6000, 50, 50, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0 };

		// Column 3 holds the values for ids 0 to 9. recomputeStats adds it to defense, and
		// drawEnhanceBonus shows it for those ids.
		short[] defenseValues = { 20, 35, 50, 73, 101, 125, 158, 180, 210, 255, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		for (int i = 0; i < defenseValues.length; i++) {
			itemData[i][3] = defenseValues[i];
		}
		short[] values5 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < values5.length; i++) {
			itemData[i][5] = values5[i];
		}

		// Column 4 holds the values for ids 10 to 19. recomputeStats adds it to attack.
		short[] values4 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 22, 30, 38, 45, 52, 60, 70, 80, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < values4.length; i++) {
			itemData[i][4] = values4[i];
		}
		// Column 7 is non-zero only for id 30, and drawEnhanceBonus shows it only for that id.
		short[] values7 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 30, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < values7.length; i++) {
			itemData[i][7] = values7[i];
		}

		// Column 6 holds the values for ids 20 to 29. recomputeStats adds it to agility.
		short[] values6 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < values6.length; i++) {
			itemData[i][6] = values6[i];
		}

		// Column 8 is non-zero only for id 31, and drawEnhanceBonus shows it only for that id.
		short[] values8 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 30,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int i = 0; i < values8.length; i++) {
			itemData[i][8] = values8[i];
		}
	}


	/**
	 * Splits val into decimal digits, least significant first, then draws them most significant
	 * first. Each glyph is cut at srcX + digit * cellWidth, and x advances by cellWidth + spacing.
	 * The digit count is returned whether or not realDraw is set, so callers can measure a number
	 * without drawing it. The ten-slot array fits any non-negative int. Example: 305 is stored as
	 * {5, 0, 3} and drawn as 3, 0, 5 at x, x+w+s and x+2(w+s).
	 */
	public static int drawNumber(int n, int val, int x, int y, int cellWidth,
			int spacing, int groupStartX, int groupWidth, int groupHeight,
			int srcX, int srcY, boolean realDraw) {
		int right = cellWidth;
		int digits = 0;
		int[] digitArray = new int[10];

		// A do-while, so a value of 0 still yields one digit, "0".
		do {
			digitArray[digits] = val % 10;
			val /= 10;
			digits++;
		} while (val > 0);

		if (realDraw) {
			for (int z = 0; z < digits; z++) {
				int digitVal = digitArray[digits - 1 - z];
				DrawHelper.drawRegion(n,
						x + z * (right + spacing),
						y,
						srcX + digitVal * cellWidth,
						srcY,
						cellWidth,
						groupHeight,
						groupStartX, (byte) 0, groupWidth);
			}
			return digits;
		}
		return digits;
	}

	/**
	 * Draws the backdrop layers, then the hp and mp bars, then stat rows at fixed y offsets. HP
	 * (row 2) sits at y+32 and MP (row 8) at y+48. Potions (0), defense (3), attack (4), agility
	 * (7) and exp (1) follow at y+110, 130, 150, 168 and 185.
	 */
	public void drawMainPanel(int x, int y) {
		int yShift;
		DrawHelper
				.drawImage(74,
						120 + Camera.offsetX, 160 + Camera.offsetY - 20, 3,
						(byte) 0, 1);

		DrawHelper
				.drawImage(7,
						120 - 40 + Camera.offsetX,
						37 + Camera.offsetY, 20,
						(byte) 0, 111);

		DrawHelper.drawFrame(6,
				x + 120 - 20,
				y + 40,
				GameCanvas.buttonRects[0],
				20,
				(byte) 0, 112);

		DrawHelper
				.drawRegion(94, 200 + Camera.offsetX, 298 + Camera.offsetY,
						40, 0, 39,
						19, 20, (byte) 0, 111);
		drawWeaponSlots(x, y);
		yShift = 32;
		drawStatRow(x + 30, y + yShift, 2);
		yShift += 16;
		drawStatRow(x + 30, y + yShift, 8);
		yShift = 110;
		drawStatRow(x + 55, y + yShift, 0);
		yShift += 20;
		drawStatRow(x + 55, y + yShift, 3);
		yShift += 20;
		drawStatRow(x + 55, y + yShift, 4);
		yShift += 18;
		drawStatRow(x + 55, y + yShift, 7);
		yShift += 17;
		drawStatRow(x + 55, y + yShift, 1);
	}

	/**
	 * Draws the portrait frames and two bars whose width is 52 * value / max, using integer
	 * division. Example: hp 30 of maxHp 120 gives 13 pixels. maxHp and maxMp must be non-zero, or
	 * the division throws ArithmeticException.
	 */
	public void drawWeaponSlots(int x, int y) {
		DrawHelper.drawImage(87, x + 40, y + 60, 20, (byte) 0, 10);
		DrawHelper.drawFrame(102, x + 120, y + 59,
				weaponRects[1], 20, (byte) 0, 10);
		DrawHelper.drawFrame(102,
				x + 60, 160 + y - 30,
				weaponRects[0], 20, (byte) 0, 10);
		DrawHelper
				.drawRegion(102,
						x + 120 + 24, y + 59 + 12,
						weaponRects[2][0], weaponRects[2][1],
						weaponRects[2][2] * GameWorld.hero.hp
								/ GameWorld.hero.maxHp,
						weaponRects[2][3], 20, (byte) 0,
						11);
		DrawHelper
				.drawRegion(102,
						x + 120 + 24, y + 59 + 28,
						weaponRects[3][0], weaponRects[3][1],
						weaponRects[3][2] * GameWorld.hero.mp
								/ GameWorld.hero.maxMp,
						weaponRects[3][3], 20, (byte) 0,
						12);

	}

	/**
	 * Draws one stat row picked by num, each with its label frame and number. Rows 1, 2 and 8 show
	 * a current/maximum pair through drawNumberBox; the others show one centred value. Cases 5 and
	 * 6 show the exp and coin upgrade levels.
	 */
	public void drawStatRow(int x, int y, int num) {
		switch (num) {
			case 0:
				DrawHelper.drawFrame(101,
						x + 18, y + 27,
						armorRects[0], 20,
						(byte) 0, 20);
				GameCanvas.drawDigitsCentered(88,
						GameWorld.hero.potions,
						x + 70, y + 36,
						5, 2, 36, 20, 6, 0);
				break;
			case 1:
				DrawHelper.drawFrame(101,
						x + 18, y + 27,
						armorRects[4], 20,
						(byte) 0, 20);
				GameCanvas.drawNumberBox(88,
						GameWorld.hero.exp,
						GameWorld.hero.expNeed,
						x + 70, y + 36,
						5, 6, 21, 36, 0);
				break;
			case 2:
				GameCanvas.drawNumberBox(88,
						GameWorld.hero.hp,
						GameWorld.hero.maxHp,
						x + 140, y + 37,
						5, 6, 21, 36, 0);
				break;
			case 3:
				DrawHelper.drawFrame(101,
						x + 18, y + 27,
						armorRects[1], 20,
						(byte) 0, 20);
				GameCanvas.drawDigitsCentered(88,
						GameWorld.hero.defense,
						x + 74, y + 37,
						5, 2, 36, 20, 6, 0);
				break;
			case 4:
				DrawHelper.drawFrame(101,
						x + 18, y + 27,
						armorRects[2], 20,
						(byte) 0, 20);
				GameCanvas.drawDigitsCentered(88,
						GameWorld.hero.attack,
						x + 78, y + 37,
						5, 2, 36, 20, 6, 0);
				break;
			case 5:

				GameCanvas.drawDigitsCentered(88,
						expLevel,
						x + 142, y + 37,
						9, 2, 36, 20, 10, 0);
				break;
			case 6:
				GameCanvas.drawDigitsCentered(88,
						coinLevel,
						x + 142, y + 37,
						9, 2, 36, 20, 10, 0);
				break;
			case 7:
				// This drawing call also writes the hero's wrapWidth.
				GameWorld.hero.wrapWidth = 10;
				DrawHelper.drawFrame(101,
						x + 18, y + 27,
						armorRects[3], 20,
						(byte) 0, 20);
				GameCanvas.drawDigitsCentered(88,
						GameWorld.hero.agility,
						x + 70, y + 36,
						5, 2, 36, 20, 6, 0);
				break;
			case 8:
				GameCanvas.drawNumberBox(88,
						GameWorld.hero.mp,
						GameWorld.hero.maxMp,
						x + 140, y + 37,
						5, 6, 21, 36, 0);
				break;
			default:
				break;
		}
	}


	/**
	 * Pages through the status screen. Key codes 50 and 56 are the Canvas KEY_NUM2 and KEY_NUM8
	 * constants and act the same as -1 and -2. pageIndex is clamped to 0 to 2, with no wrap.
	 */
	public void onMenuKey(int key) {
		switch (key) {
			case -7:
				// The back key returns to state 11 or 44, depending on
				// GameCanvas.isSecondaryChoice.
				GameCanvas.setState(GameCanvas.isSecondaryChoice ? (byte) 11 : (byte) 44);
				break;
			case -2:
			case 56:
				pageIndex = pageIndex < 2 ? pageIndex + 1
						: pageIndex;
				break;
			case -1:
			case 50:
				pageIndex = pageIndex > 0 ? pageIndex - 1
						: pageIndex;
				break;
			default:
				break;
		}
	}

	/**
	 * Every bonus is added with += after computeBaseStats, so the result builds on the stat values
	 * that call leaves. Only equipped rows with a count above zero contribute.
	 */
	public void recomputeStats() {
		// Base stats come first, from the hero's potion count, so the bonuses below stack on
		// freshly computed values rather than on the previous totals.
		GameWorld.hero.computeBaseStats(GameWorld.hero.potions);
		GameWorld.hero.defense += tmpCounts[0];
		GameWorld.hero.attack += tmpCounts[1];
		byte slotId, level, id;

		for (int i = 0; i < equipped.length; i++) {
			slotId = equipped[i][0];
			// The category id/10 chooses the stat: 0 adds column 3 to defense, 1 adds column 4 to
			// attack, 2 adds column 6 to agility.
			id = (byte) (slotId / 10);

			level = equipped[i][10];
			{
				{
					if (equipped[i][2] > 0) {
						// each enhancement level adds to the base value; unknown levels add nothing
						switch (id) {
							case 0:
								// The cases fall through, so level L gathers every step below it.
								// Level 0 adds v, level 1 adds v + v/2, level 2 adds v + 2(v/2),
								// level 3 adds 2v + 2(v/2). Example with v = 73: level 2 adds 73 +
								// 36 + 36 = 145, and level 3 adds 218.
								switch (level) {
									case 3:
										GameWorld.hero.defense += itemData[slotId][3];
									case 2:
										GameWorld.hero.defense += itemData[slotId][3] / 2;
									case 1:
										GameWorld.hero.defense += itemData[slotId][3] / 2;
									case 0:
										GameWorld.hero.defense += itemData[slotId][3];
										break;
									default:
										break;
								}
								break;
							case 1:
								switch (level) {
									case 3:
										GameWorld.hero.attack += itemData[slotId][4];
									case 2:
										GameWorld.hero.attack += itemData[slotId][4] / 2;
									case 1:
										GameWorld.hero.attack += itemData[slotId][4] / 2;
									case 0:
										GameWorld.hero.attack += itemData[slotId][4];
										break;
									default:
										break;
								}
								break;
							case 2:
								switch (level) {
									case 3:
										GameWorld.hero.agility += itemData[slotId][6];
									case 2:
										GameWorld.hero.agility += itemData[slotId][6] / 2;
									case 1:
										GameWorld.hero.agility += itemData[slotId][6] / 2;
									case 0:
										GameWorld.hero.agility += itemData[slotId][6];
										break;
									default:
										break;
								}
								break;
							default:
								break;
						}
					}

				}
			}
		}
	}

	public void drawIcon(int x, int y, int itemId) {
		DrawHelper.drawImage(35,
				x, y, 20,
				(byte) 0, itemId);
	}

	/**
	 * The strip's cells are 18 pixels apart, so offsetX picks a cell and its 17x16 region is drawn
	 * at (x+13, y+13).
	 */
	public void drawSelectFrame(int x, int y, int color, int offsetX) {
		DrawHelper.drawRegion(53,
				x + 13, y + 13,
				offsetX * 18, 0,
				17, 16,
				3, (byte) 0, color);
	}

	/**
	 * The confirm keys (the -6 and -5 codes and Canvas KEY_NUM5, 53) buy one coin level and
	 * rebuild stats. buyCoinLevel reports the result through GameCanvas.showTip. The back key goes
	 * to state 47.
	 */
	public void onSlotKey(int key) {

		switch (key) {
			case -7:
				GameCanvas.setState((byte) 47);
				break;
			case -6:
			case -5:
			case 53:
				buyCoinLevel(coinLevel);
				recomputeStats();
				break;
			default:
				break;
		}
	}


	/**
	 * Left and right cycle cursor[2] through 0, 1, 2 with wrap, so 2 + 1 becomes 0 and 0 - 1
	 * becomes 2. Confirm buys the jewel option under the cursor and rebuilds stats.
	 */
	public void onRowKey(int key) {
		switch (key) {
			case -7:
				GameCanvas.setState((byte) 47);
				break;
			case -6:
			case -5:
			case 53:
				onBuyOption(cursor[2]);
				recomputeStats();
				break;
			case -4:
			case 54:
				cursor[2] = (cursor[2] + 1 > 2 ? 0 : cursor[2] + 1);
				break;
			case -3:
			case 52:
				cursor[2] = (cursor[2] - 1 < 0 ? 2 : cursor[2] - 1);
				break;

		}
	}

	/**
	 * Confirm buys one exp level and rebuilds stats; the result shows through GameCanvas.showHint.
	 * The back key goes to state 47.
	 */
	public void onUseKey(int key) {
		switch (key) {
			case -7:
				GameCanvas.setState((byte) 47);
				break;
			case -6:
			case -5:
			case 53:
				buyExpLevel(expLevel);
				recomputeStats();
				break;
			default:
				break;
		}

	}

	/**
	 * Draws the upgrade choice cursor[1] picks and its scrolling hint. When onTabKey has set
	 * actionPending, it switches to state 48, 49 or 51 for choices 0, 1 or 2. It then resets
	 * cursor[1] and clears the flag, so the switch happens once per confirm.
	 */
	public void paintPreview(Graphics g) {
		GameCanvas.drawSelectionFrame(120 + Camera.offsetX, 160 + Camera.offsetY);
		byte[] blockList = { 4, 5, 6 };
		byte[] hintList = { 0, 1, 2 };
		GameCanvas.drawEmptyIcon(Camera.offsetX + 120, Camera.offsetY + 160 - 55,
				blockList[cursor[1]], 50);
		drawHintText(Camera.offsetX + 120 - 70, Camera.offsetY + 160 + 20, hintList[cursor[1]], 50);
		if (GameCanvas.actionPending) {
			switch (cursor[1]) {
				case 0:
					GameCanvas.setState((byte) 48);
					break;
				case 1:
					GameCanvas.setState((byte) 49);
					break;
				case 2:
					GameCanvas.setState((byte) 51);
					break;
				default:
					break;
			}
			cursor[1] = 0;
			GameCanvas.actionPending = false;
		}
	}

	/**
	 * Three hint texts, indexed by the hint number paintPreview passes (0 to 2).
	 */
	String[] enhanceHints = {
			"" +
					"\u5bf9\u6b66\u5668\u8fdb\u884c\u6253\u78e8\uff0c\u6bcf\u6b21\u53ef\u6c38\u4e45\u63d0\u5347\u653b\u51fb\u529b20%\u3002",
			"" + "\u5bf9\u7532\u80c4\u8fdb\u884c\u52a0\u56fa\uff0c" + "\u6bcf\u6b21\u53ef\u6c38\u4e45\u63d0\u5347\u9632\u5fa1\u529b20%\u3002",
			"" + "\u5bf9\u6b66\u5668\u8fdb\u884c\u9576\u5d4c\uff0c\u6839\u636e\u7389\u77f3\u7684\u4e0d\u540c" +
					"\u53ef\u9644\u52a0\u4e0d\u540c\u5c5e\u6027\uff0c\u6700\u591a\u53ef\u9576\u5d4c5\u4e2a\u7389\u77f3\u3002",
	};

	int scrollTarget;
	int scrollY;

	// scrolls the wrapped hint text upwards and restarts once it has left the area
	public void drawHintText(int x, int y, int hint, int baseY) {
		final int BODY_WIDTH = 300;
		scrollTarget = BODY_WIDTH;
		// scrollY is rebuilt on each call from pageIndex, which goes up by one per call, so the
		// text rises 3 pixels a frame from y = 300.
		scrollY = scrollTarget - pageIndex * 3;

		byte[] iconName = { 3, 4, 5 };

		// Lines are drawn 25 pixels apart, starting 60 pixels above scrollY.
		Vector expLines = GameCanvas.wrapText(enhanceHints[hint], 10);

		for (int i = 0; i < expLines.size(); i++) {
			DrawHelper.drawText(
					(byte) 7,
					(String) expLines.elementAt(i),
					x + 120
							- 150,
					scrollY
							+ i
							* 25
							- 60,
					20, 185, 200,
					50, 36,
					10276072,
					baseY);
		}

		final int LINE_HEIGHT = 25;
		// The text restarts once it has risen past its own height plus 80. Example with two lines:
		// the limit is 300 - 130 = 170. At pageIndex 44, scrollY is 168, so pageIndex drops to 0
		// and the increment below makes it 1.
		if (scrollY < scrollTarget - (expLines.size() * LINE_HEIGHT + 80)) {
			pageIndex = 0;
			scrollY = scrollTarget;
		}

		pageIndex++;
	}

	/**
	 * Three jewel texts, reached through menuIndexes[cursor[2]] in drawEquipHeader.
	 */
	String[] jewelHints = {
			"" + "\u767d\u8272\u7684\u5706\u5f62\u7389\u77f3\uff0c\u589e\u52a010%\u7684\u653b\u51fb\u3002",
			"" + "\u7ea2\u8272\u7684\u5706\u5f62\u7389\u77f3\uff0c\u589e\u52a010%\u7684\u8840\u91cf\u3002",
			"" + "\u84dd\u8272\u7684\u5706\u5f62\u7389\u77f3\uff0c\u589e\u52a010%\u7684\u6280\u80fd\u4f24\u5bb3\u3002"

	};

	/**
	 * Texts that drawItemHeader indexes by cursor[0], which onActionKey keeps at 0 or 1.
	 */
	String[] boxHints = {
			"" + "\u4e00\u4e2a\u76db\u6ee1\u94b1\u7684\u7bb1\u5b50\uff0c\u6240\u5f97\u91d1\u5e01\u6c38\u4e452\u500d",
			"" + "\u4e00\u672c\u7834\u4e66\uff0c\u6240\u5f97\u7ecf\u9a8c\u6c38\u4e452\u500d\u3002",
			"" + "\u4e00\u4e2a\u5377\u8f74\u6ca1\u6709\u6253\u5f00\uff0c\u8ba9\u4eba\u7269\u6da8\u4e00\u7ea7\u3002"

	};
	int[][] tabRects = { { 0, 0, 24, 24 }, { 24, 0, 20, 24 } };
	/**
	 * Last exp upgrade price worked out by buyExpLevel, set even when the purchase fails.
	 */
	static int levelCost;
	/**
	 * Last coin upgrade price worked out by buyCoinLevel, set even when the purchase fails.
	 */
	static int enhanceCost;
	/**
	 * Five jewel slots. -1 means empty, otherwise the slot holds the option position bought.
	 * onBuyOption fills them left to right, and saveGame stores them.
	 */
	static int[] slots = { -1, -1, -1, -1, -1 };
	/**
	 * Jewel price for each option position 0 to 2.
	 */
	static int[] slotCosts = { 5000, 10000, 20000 };
	/**
	 * Purchase attempts counted per buyUnlock type. Types 0 and 1 charge only while the count was
	 * 0.
	 */
	static int[] slotBought = new int[3];
	/**
	 * Price for each buyUnlock type.
	 */
	static int[] shopPrices = { 50000, 50000, 10000 };
	/**
	 * 9-int sprite records appended by addRect.
	 */
	static Vector spriteQueue = new Vector<>();

	/**
	 * Shows the next exp upgrade price, the current rate and the next gain, using the same
	 * formulas as buyExpLevel so the preview matches the charge. Example at level 3 with rate 100:
	 * price 5000, gain 20.
	 */
	public void drawExpBars(int x, int y) {
		GameCanvas.drawSelectionFrame(x, y);

		GameCanvas.drawDigitsCentered(88,
				(expLevel - 1) * 2000 + 1000,
				x + 50,
				y + 65,
				9, 2, 36, 20, 10, 0);
		GameCanvas.drawDigitsCentered(88,
				expRate,
				x + 50,
				y + 25,
				9, 2, 36, 20, 10, 0);
		GameCanvas.drawDigitsCentered(88,
				expRate * 20 / 100,
				x + 50,
				y + 45,
				9, 2, 36, 20, 10, 0);

	}

	/**
	 * Coin version of drawExpBars, with the same formulas as buyCoinLevel. Example at level 1 with
	 * rate 50: price 1000, gain 10.
	 */
	public void drawGoldBars(int x, int y) {

		GameCanvas.drawSelectionFrame(x, y);
		GameCanvas.drawDigitsCentered(88,
				dropRate,
				x + 50,
				y + 25,
				9, 2, 36, 20, 10, 0);
		GameCanvas.drawDigitsCentered(88,
				dropRate * 20 / 100,
				x + 50,
				y + 45,
				9, 2, 36, 20, 10, 0);
		GameCanvas.drawDigitsCentered(88, (coinLevel - 1) * 2000 + 1000,
				x + 50,
				y + 65,
				9, 2, 36, 20, 10, 0);

	}

	public void drawEquipHeader(int x, int y) {
		GameCanvas.drawSelectionFrame(x, y + 20);
		drawListHints(x, y + 20, menuIndexes[cursor[2]], 30);

	}

	/**
	 * n must be 0 to 2, since jewelHints has three entries. Wrapped lines are drawn 25 pixels
	 * apart, starting 50 below y.
	 */
	public void drawListHints(int x, int y, int n, int baseY) {
		byte[] iconName = { 12, 13, 14 };
		Vector expLines = GameCanvas.wrapText(jewelHints[n], 10);
		for (int i = 0; i < expLines.size(); i++) {
			DrawHelper.drawText((byte) 4,
					(String) expLines.elementAt(i),
					x - 100,
					y + i * 25
							+ 50,
					36, 10276072, baseY);
		}
	}

	/**
	 * cursor[0] chooses which boxHints text is shown under the frame.
	 */
	public void drawItemHeader(int x, int y) {
		byte[] indexArray = { 0, 1, 2, 3, 4, 5 };
		GameCanvas.drawSelectionFrame(x, y);
		drawBoxHints(x, y, indexArray[cursor[0]], 30);
	}

	public void drawBoxHints(int x, int y, int n, int baseY) {
		byte[] iconName = { 9, 10, 11 };
		Vector expLines = GameCanvas.wrapText(boxHints[n], 10);
		for (int i = 0; i < expLines.size(); i++) {
			DrawHelper.drawText((byte) 4,
					(String) expLines.elementAt(i),
					x - 100,
					y + i * 25
							+ 50,
					36,
					10276072, baseY);

		}
	}

	/**
	 * The price rises by 2000 per level: level 1 costs 1000 and level 9 costs 17000. The gain is
	 * 20% of the current rate, truncated, so the rate goes 100, 120, 144. Nothing changes at level
	 * 10 or above, or when gold falls short. showHint is true only after a purchase goes through.
	 */
	public static void buyExpLevel(int level) {
		levelCost = (level - 1) * 2000 + 1000;
		lastGain = expRate * 20 / 100;
		if (level < 10) {
			if (gold < levelCost)
				GameCanvas.showHint = false;
			else {
				gold -= levelCost;
				expRate += lastGain;
				expLevel++;
				GameCanvas.showHint = true;
			}
		} else
			GameCanvas.showHint = false;
	}

	/**
	 * Mirrors buyExpLevel for the coin rate. Example: 50 becomes 60, then 72, as gains of 10 and
	 * 12 are added. Success is reported through showTip.
	 */
	public static void buyCoinLevel(int level) {
		enhanceCost = (level - 1) * 2000 + 1000;
		dropGain = dropRate * 20 / 100;
		if (level < 10) {
			if (gold < enhanceCost)
				GameCanvas.showTip = false;
			else {
				gold -= enhanceCost;
				dropRate += dropGain;
				coinLevel++;
				GameCanvas.showTip = true;
			}
		} else
			GameCanvas.showTip = false;
	}

	/**
	 * Returns with no change when the last jewel slot is filled or gold is below that option's
	 * price. Slots fill from the left, so a filled slot 4 means all five are used. Position 0 adds
	 * 10% of current defense to attackBonus, position 1 adds 10% of maxHp to hpBonus, and position
	 * 2 adds no bonus. Example: maxHp 250 adds 25.
	 */
	public void onBuyOption(int pos) {
		boolean full = slots[4] >= 0;
		// A jewel adds its bonus only when it is bought.
		if (full || gold < slotCosts[pos]) {
			return;
		}
		switch (pos) {
			case 0:
				lastGain = GameWorld.hero.defense * 10 / 100;
				attackBonus += lastGain;
				break;

			case 1:
				lastHpGain = GameWorld.hero.maxHp * 10 / 100;
				hpBonus += lastHpGain;
				break;
			default:
				break;
		}
		if (gold >= slotCosts[pos]) {
			// Stores the position in the first empty slot and charges once. The break stops a
			// single purchase from filling two slots.
			for (int s = 0; s < slots.length; s++) {
				if (slots[s] == -1) {
					slots[s] = pos;
					gold -= slotCosts[pos];
					GameCanvas.showHint = true;
					break;
				}
			}
		}

	}

	/**
	 * Types 0 and 1 are one-time purchases. The count goes up on every affordable attempt, but
	 * gold is taken only when it was still 0. Type 2 can be repeated and adds a potion for each
	 * 10000 paid. Attempts the player cannot afford change nothing.
	 */
	public static void buyUnlock(int type) {
		if (gold >= shopPrices[type]) {
			switch (type) {
				case 0:
					if (slotBought[type]++ > 0)
						break;
					gold -= shopPrices[type];
					break;
				case 1:
					if (slotBought[type]++ > 0)
						break;
					gold -= shopPrices[type];
					break;
				case 2:
					gold -= shopPrices[type];
					GameWorld.hero.potions++;
					break;
				default:
					break;
			}
		}
	}


	/**
	 * Confirm only raises actionPending; paintPreview acts on it on the next draw. Switching tabs
	 * resets pageIndex, which restarts the hint scroll from the bottom. The back key also resets
	 * it before going to state 44.
	 */
	public void onTabKey(int key) {
		switch (key) {
			case -7:
				pageIndex = 0;
				GameCanvas.setState((byte) 44);
				break;
			case -6:
			case -5:
			case 53:
				if (!GameCanvas.actionPending) {
					GameCanvas.actionPending = true;
				}
				break;
			case -4:
			case 54:
				pageIndex = 0;
				cursor[1] = (cursor[1] + 1 > 2 ? 0 : cursor[1] + 1);
				break;
			case -3:
			case 52:
				pageIndex = 0;
				cursor[1] = (cursor[1] - 1 < 0 ? 2 : cursor[1] - 1);
				break;
			default:
				break;
		}
	}

	/**
	 * cursor[0] toggles between option 0, buy the catalogue item under cursor[3], and option 1, go
	 * back to state 46. A purchase ends in state 30, and a shortage of gold in state 33.
	 */
	public void onActionKey(int key) {
		switch (key) {
			case -7:
				GameCanvas.setState((byte) 46);
				break;
			case -6:
			case -5:
			case 53:
				switch (cursor[0]) {
					case 0:
						if (gold >= itemPrices[cursor[3]]) {
							// Item 30 restores a third of maxHp at once, capped at the maximum,
							// and item 31 does the same for mp. Example: hp 250 of 300 rises to
							// 350 and is capped to 300.
							if (cursor[3] == 30) {
								GameWorld.hero.hp += GameWorld.hero.maxHp / 3;
								if (GameWorld.hero.hp >= GameWorld.hero.maxHp) {
									GameWorld.hero.hp = GameWorld.hero.maxHp;
								}
								gold -= itemPrices[cursor[3]];
								GameCanvas.setState((byte) 30);
							} else if (cursor[3] == 31) {
								GameWorld.hero.mp += GameWorld.hero.maxMp / 3;
								if (GameWorld.hero.mp >= GameWorld.hero.maxMp) {
									GameWorld.hero.mp = GameWorld.hero.maxMp;
								}
								gold -= itemPrices[cursor[3]];
								GameCanvas.setState((byte) 30);
							} else {

								// Other items go into the first empty row, found from the packed
								// count. When all 33 rows are used, a message menu opens and no
								// gold is taken.
								byte inventoryCount = countItemsInSlot(inventory);
								if (inventoryCount >= inventory.length) {
									GameCanvas.openMenu(new String[] { "背包已满" }, (byte) 26);
									break;
								}
								addItem(inventoryCount,
										inventory,
										(byte) cursor[3],
										(byte) 0);
								gold -= itemPrices[cursor[3]];
								GameCanvas.setState((byte) 30);
							}
						} else {
							GameCanvas.setState((byte) 33);
						}
						break;

					case 1:
						GameCanvas.setState((byte) 46);
						break;

					default:
						break;
				}
				break;
			case -4:
			case 54:
				cursor[0] = (cursor[0] + 1 > 1 ? 0 : cursor[0] + 1);
				break;
			case -3:
			case 52:
				cursor[0] = (cursor[0] - 1 < 0 ? 1 : cursor[0] - 1);
				break;
			default:
				break;
		}
	}

	/**
	 * Packs the sprite data into one 9-int record, with isLeft stored as a direction sign of -1 or
	 * 1, and appends it to the static spriteQueue.
	 */
	public static void addRect(int srcX, int srcY,
			int x, boolean isLeft, int num, int inya, int w, int h, int scale,
			Vector drawQueue) {
		int[] spriteRect = new int[9];
		spriteRect[0] = srcX;
		spriteRect[1] = srcY;
		spriteRect[2] = x;
		spriteRect[3] = isLeft ? -1 : 1;
		spriteRect[4] = num;
		spriteRect[5] = inya;
		spriteRect[6] = w;
		spriteRect[7] = h;
		spriteRect[8] = scale;
		spriteQueue.addElement(spriteRect);
	}

	/**
	 * Opens the record store, creating it if needed. On failure the error is printed and
	 * recordStore keeps its previous value.
	 */
	private void openStore() {
		try {
			recordStore = RecordStore.openRecordStore("moshou", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes all progress to one byte array in a fixed order and puts it in record 1. loadGame
	 * reads the same sequence with the same types, so any field added, removed or reordered here
	 * must be matched there.
	 */
	public void saveGame() {
		openStore();
		calendar = Calendar.getInstance();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < slots.length; i++) {
				out.writeInt(slots[i]);
			}
			for (int i = 0; i < GameCanvas.tutorialSteps.length; i++) {
				out.writeInt(GameCanvas.tutorialSteps[i]);
			}
			for (int i = 0; i < GameCanvas.stageClearFlags.length; i++) {
				out.writeByte(GameCanvas.stageClearFlags[i]);
			}
			for (int i = 0; i < game.stageFlags.length; i++) {
				out.writeByte(game.stageFlags[i]);
			}
			for (int i = 0; i < GameCanvas.missionResults.length; i++) {
				out.writeByte(GameCanvas.missionResults[i]);
			}
			out.writeInt(attackBonus);
			out.writeInt(hpBonus);
			out.writeByte(GameCanvas.currentStageIndex);
			out.writeByte(GameCanvas.menuSelection);
			out.writeInt(GameCanvas.killCount);
			out.writeInt(lastGain);
			out.writeInt(expRate);
			out.writeInt(expLevel);
			out.writeInt(dropGain);
			out.writeInt(dropRate);
			out.writeInt(coinLevel);
			out.writeInt(GameWorld.tutorialStep);
			out.writeInt(GameWorld.hero.potions);
			out.writeInt(GameWorld.hero.maxHp);
			out.writeInt(GameWorld.hero.maxMp);
			out.writeInt(GameWorld.hero.exp);
			out.writeInt(gold);
			out.writeBoolean(tutorialDone);
			// Each item row is written whole, as 15 raw bytes.
			for (int i = 0; i < inventory.length; i++) {
				out.write(inventory[i]);
			}
			for (int i = 0; i < equipped.length; i++) {
				out.write(equipped[i]);
			}
			byte[] data = bytes.toByteArray();
			bytes.close();
			out.close();
			// setRecord throws when record 1 does not exist yet, and the fallback adds it. In a
			// new store the first record added gets id 1.
			try {
				recordStore.setRecord(1, data, 0, data.length);
			} catch (Exception e) {
				recordStore.addRecord(data, 0, data.length);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				recordStore.closeRecordStore();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Returns true after a full read, or when the store was empty; in that case a 5-byte
	 * placeholder becomes record 1 and all defaults stay. Returns false when opening or reading
	 * fails. Fields read before the failure keep their new values.
	 */
	public boolean loadGame() {
		openStore();
		try {
			// a fresh store gets a placeholder record and keeps the defaults
			if (recordStore.getNumRecords() < 1) {
				byte[] empty = { 0, 0, 0, 0, 0 };
				recordStore.addRecord(empty, 0, empty.length);
				recordStore.closeRecordStore();
				return true;
			}
		} catch (Exception e) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException e2) {
			}
			return false;
		}
		try {
			// Reads in exactly the order saveGame writes. A record shorter than that sequence
			// makes a read throw, which ends in the catch below.
			ByteArrayInputStream bytes = new ByteArrayInputStream(recordStore.getRecord(1));
			DataInputStream in = new DataInputStream(bytes);
			for (int i = 0; i < slots.length; i++) {
				slots[i] = in.readInt();
			}
			for (int i = 0; i < GameCanvas.tutorialSteps.length; i++) {
				GameCanvas.tutorialSteps[i] = in.readInt();
			}
			for (int i = 0; i < GameCanvas.stageClearFlags.length; i++) {
				GameCanvas.stageClearFlags[i] = in.readByte();
			}
			for (int i = 0; i < game.stageFlags.length; i++) {
				game.stageFlags[i] = in.readByte();
			}
			for (int i = 0; i < GameCanvas.missionResults.length; i++) {
				GameCanvas.missionResults[i] = in.readByte();
			}
			attackBonus = in.readInt();
			hpBonus = in.readInt();
			GameCanvas.currentStageIndex = in.readByte();
			GameCanvas.menuSelection = in.readByte();
			GameCanvas.killCount = in.readInt();
			lastGain = in.readInt();
			expRate = in.readInt();
			expLevel = in.readInt();
			dropGain = in.readInt();
			dropRate = in.readInt();
			coinLevel = in.readInt();
			GameWorld.tutorialStep = in.readInt();
			GameWorld.hero.potions = in.readInt();
			GameWorld.hero.maxHp = in.readInt();
			GameWorld.hero.maxMp = in.readInt();
			GameWorld.hero.exp = in.readInt();
			gold = in.readInt();
			tutorialDone = in.readBoolean();
			for (int i = 0; i < inventory.length; i++) {
				// readFully fills each 15-byte row in place, so the row arrays keep their
				// identity.
				in.readFully(inventory[i]);
			}
			for (int i = 0; i < equipped.length; i++) {
				in.readFully(equipped[i]);
			}
			bytes.close();
			in.close();
			recordStore.closeRecordStore();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				recordStore.closeRecordStore();
			} catch (Exception e2) {
			}
			return false;
		}
	}

	// total growth after the given level with 20% compound increase per level
	public static int calcGrowth(int level, int base) {
		// Each pass adds 20% to base plus the growth so far, with integer division. Example with
		// base 100 and level 3: the first pass gives 20, the second (120 * 120 / 100) - 100 = 44.
		// A level of 1 or less returns 0.
		int step = 1;
		int total = 0;
		for (int i = 1; i < level; i++) {
			total = (base + total) * 120 / 100 - base;
		}
		return total;
	}

	Calendar calendar;
	RecordStore recordStore;
	public final static byte scrollCount = 0;
	public static final int FIELD_COUNT = 2;
	public static final byte FIELD_SIZE = 15;
	public static final byte TYPE_BOOTS = 2;
	static final byte SLOT_BOOTS = 2;
	public static final byte FIELD_LEVEL = 10;
	public static final byte FIELD_WEAPON_VALUE = 3;
	public static final byte FIELD_ARMOR_VALUE = 4;
	public static final byte FIELD_EXTRA_VALUE = 5;
	public static final byte FIELD_BOOTS_VALUE = 6;
	public static final byte FIELD_HP_VALUE = 7;
	public static final byte FIELD_MP_VALUE = 8;
	public static final byte ITEM_TYPES = 50;
	// item records: [0] item id, [2] stack count, [10] enhancement level
	static byte[][] inventory = new byte[33][15];
	/**
	 * Three equipped rows indexed by category id/10: row 0 for ids 0 to 9, row 1 for 10 to 19, row
	 * 2 for 20 to 29. A row counts as filled when its byte 2 is above zero.
	 */
	static byte[][] equipped = new byte[3][15];
	/**
	 * Text colour for each enhancement level 0 to 3, indexed by byte 10 of an item row.
	 */
	int[] colors = new int[] {
			0x000000,
			0x6366F4,
			0xFC00FF,
			0xFFFC00,
	};
	/**
	 * First visible row of the 4-column grid. Cells scrollOffset*4 to scrollOffset*4+11 are on
	 * screen.
	 */
	static int scrollOffset = 0;
	final static int COLS = 4;
	final static int ROWS = 3;
	/**
	 * onEquipKey scrolls only while scrollOffset is below maxScroll - 3, so it stops at 6. That
	 * shows rows 6 to 8, which hold the last cells of the 33-row inventory.
	 */
	static int maxScroll = 9;
	int[][] arrowRects = { { 0, 3, 13, 9 }, { 15, 0, 9, 13 } };
	/**
	 * Stat labels indexed by category in drawBonusText; entries 3 and 4 get a percent sign.
	 */
	String[] statNames = { "\u653b\u51fb", "\u9632\u5fa1", "\u66b4\u51fb", "\u751f\u547d", "\u5185\u529b" };
	/**
	 * Stored by saveGame. While it is false, canEnhance can block the first actions on gear.
	 */
	boolean tutorialDone = false;
	/**
	 * Enhancement success percentage shown for levels 0 to 3. The first three match the thresholds
	 * drawHammerAnim tests: 90, 50 and 30.
	 */
	int[] rateTable = { 90, 50, 30, 0, 0 };
	int[][] panelRects = { { 0, 0, 85, 26 }, { 0, 27, 85, 26 }, { 86, 0, 26, 26 }, { 0, 54, 152, 41 } };

	/**
	 * Draws the shared frame and four arrows that shift 3 pixels on frames where frameCounter % 3
	 * is 0. With isInventory set it shows the catalogue: each cell shows the item whose id equals
	 * its index, and the name and price of cursor[3] appear below. Otherwise it shows the player's
	 * inventory rows, and the chosen row's name and bonus are drawn in its level colour.
	 */
	public void drawPlayerScreen(int x, int y, boolean isInventory) {
		DrawHelper.drawImage(7,
				Camera.offsetX + 120 - 40,
				Camera.offsetY + 37,
				20, (byte) 0, 111);
		DrawHelper.drawRegion(94,
				Camera.offsetX + 3,
				Camera.offsetY + 298,
				0, 0, 39,
				19, 20, (byte) 0, 111);
		DrawHelper.drawRegion(94,
				Camera.offsetX + 200,
				Camera.offsetY + 298,
				40, 0, 39,
				19, 20, (byte) 0, 111);
		DrawHelper
				.drawImage(74,
						120 + Camera.offsetX, 160 + Camera.offsetY - 20, 3,
						(byte) 0, 1);
		DrawHelper
				.drawImage(64,
						120 + Camera.offsetX, 160 + 50 + Camera.offsetY, 3,
						(byte) 0, 1);
		DrawHelper.drawFrame(56,
				120 - 70 - (GameCanvas.frameCounter % 3 == 0 ? 3 : 0)
						+ Camera.offsetX,
				160 - 40
						+ Camera.offsetY,
				arrowRects[1], 33,
				(byte) 1, 1000);
		DrawHelper.drawFrame(56,
				120 + 70 - (GameCanvas.frameCounter % 3 == 0 ? -3 : 0)
						+ Camera.offsetX,
				160 - 40
						+ Camera.offsetY,
				arrowRects[1], 33,
				(byte) 0, 1000);
		DrawHelper.drawFrame(56,
				120 + Camera.offsetX,
				160 - 90 - (GameCanvas.frameCounter % 3 == 0 ? 3 : 0)
						+ Camera.offsetY,
				arrowRects[0], 33,
				(byte) 2, 1000);
		DrawHelper.drawFrame(56,
				120 + Camera.offsetX,
				160 + 15 - (GameCanvas.frameCounter % 3 == 0 ? -3 : 0)
						+ Camera.offsetY,
				arrowRects[0], 33,
				(byte) 0, 1000);
		DrawHelper
				.drawImage(38,
						x - 27 + 13,
						y - 20 + 15,
						20, (byte) 0, 12);
		if (isInventory) {
			drawLevelBar(x + 50, y + 133, cursor[3], 15);
			// A cell sits at column i % 4 and visible row (i - scrollOffset*4) / 4, spaced 32 by
			// 30 pixels. Example with scrollOffset 1: i = 6 lands in column 2, row 0, at (x+73,
			// y+14).
			for (int i = scrollOffset * 4; i < scrollOffset * 4
					+ 12; i++) {
				drawSlotCell(
						x + 36 + (i % 4) * 32 - 27,
						y + 34 + (i - scrollOffset * 4) / 4
								* 30 - 20,
						22, cursor[3] == i ? true : false, i,
						1);
			}
			drawEquipName(x + 20, y + 130,
					cursor[3], 0, 15);
			drawEnhanceBonus(x + 50, y + 125,
					cursor[3], 0);
		} else {
			drawLevelBar(x + 50, y + 133,
					inventory[cursor[3]][0], 15);

			int colorIndex = 0;
			for (int i = scrollOffset * 4; i < scrollOffset * 4
					+ 12 && i < inventory.length; i++) {

				if (inventory[i][2] < 1) {
					colorIndex = 0;
				} else {
					if (GameCanvas.gameState == 26) {
						colorIndex = 1;
					} else if (GameCanvas.gameState == 27) {
						colorIndex = inventory[i][0] / 10 == cursor[2] ? 1 : 2;
					}
				}

				drawSlotCell(
						x + 36 + (i % 4) * 32 - 27,
						y + 34 + (i - scrollOffset * 4) / 4
								* 30 - 20,
						22,
						((cursor[3] == i) ? true : false),
						inventory[i][0],
						inventory[i][2]);

				// Only a row with a count shows details, so empty cells draw no name or bonus.
				if (inventory[cursor[3]][2] > 0) {
					drawEnhanceBonus(x + 90, y + 152,
							inventory[cursor[3]][0], colors[inventory[cursor[3]][10]]);
				}

				if (inventory[cursor[3]][2] > 0) {
					drawNameLabel(x + 20,
							y + 130,
							inventory[cursor[3]][0],
							colors[inventory[cursor[3]][10]],
							15);
				}

			}
		}
	}

	/**
	 * The slider track is 117 - 2*7 - 5 = 98 pixels tall. The slider sits at current * 98 / max,
	 * and is pinned to 98 when current equals max, which also covers 0 of 0. Example: 5 of 10
	 * gives 49. A max of 0 with a non-zero current divides by zero.
	 */
	public void drawProgressBar(int x, int y, int current, int max) {
		final byte[][] progressParams = {
				{ 0, 0, 7, 117 },
				{ 100, 0, 7, 5 }
		};
		final int FRAME_MARGIN = 7;
		final int SLIDER_WIDTH = progressParams[1][3];
		final int BAR_HEIGHT = progressParams[0][3];

		final int trackHeight = BAR_HEIGHT - FRAME_MARGIN * 2 - SLIDER_WIDTH;

		int sliderY;
		if (current == max) {
			sliderY = trackHeight;
		} else {
			sliderY = current * trackHeight / max;
		}

		drawBox(
				x + 1,
				y + FRAME_MARGIN + sliderY,
				5, 5, "", false, 0, true);
	}

	public void drawBox(int x, int y, int w, int h, String name, boolean isTop,
			int textColor, boolean showText) {
		final int lightBox = 0xFFD27E;
		final int darkLine = 0x8C4900;

		// The raised style stacks a light box, a dark outline inset by 1 and a light box inset by
		// 2. Example with w = 20 and h = 10: the inner sizes are 17x7 and 16x6. The flat style
		// draws two dark outlines, the inner one 18x8 for the same size.
		if (isTop) {
			DrawHelper.drawBox((byte) 1,
					x, y, w, h, true, 20, lightBox, 11);

			DrawHelper.drawBox((byte) 1,
					x + 1, y + 1, w - 1 - 2, h - 1 - 2, false, 20,
					darkLine, 11);

			DrawHelper.drawBox((byte) 1,
					x + 2, y + 2, w - 1 - 3, h - 1 - 3, true, 20,
					lightBox, 11);

		} else {
			DrawHelper.drawBox((byte) 1,
					x, y, w, h, false, 20, darkLine, 20);

			DrawHelper.drawBox((byte) 1,
					x + 1, y + 1, w - 1 - 1, h - 1 - 1, false, 20,
					darkLine, 20);
		}

		if (showText) {
			// Text is centred on x + w/2, two pixels below the top.
			DrawHelper.drawText((byte) 4,
					name,
					x + w / 2,
					y + 2, 17, textColor, 12);
		}
	}

	/**
	 * Draws the coin icon, then the gold amount through drawNumber. Glyphs start at source x 14 in
	 * 8-pixel cells, with a 1-pixel gap, so 250 is drawn at x, x+9 and x+18.
	 */
	public void drawLevelBar(int x, int y, int poolNumber, int gap) {
		DrawHelper.drawImage(35,
				x - 15,
				y + 40, 36,
				(byte) 0, gap);
		drawNumber(81,
				gold,
				x,
				y + 40,
				8, 1, 36, gap, 8, 14, 0, true);
	}

	public void drawSlotCell(int x, int y, int nameId, boolean drawOverlay,
			int i, int inya) {
		// A highlighted cell switches its background between source x 0 and 28 every three frames,
		// which makes it blink. Other cells always use source x 28.
		DrawHelper
				.drawRegion(18,
						x + 2, y + 3,
						drawOverlay ? (GameCanvas.frameCounter / 3 % 2) * 28 : 28, 0,
						28, 28, 3, (byte) 0, nameId);
		// The icon is drawn only when the count is positive, so empty inventory rows show a bare
		// cell.
		if (inya > 0)
			drawSmallNumber(i, x, y, nameId);
	}

	/**
	 * Icons sit ten per row in 23-pixel cells, so n picks the cell at ((n % 10) * 23, (n / 10) *
	 * 23). Example: 32 gives (46, 69). Values 50 and above draw nothing.
	 */
	public static void drawSmallNumber(int n, int offsetX, int pos, int itemId) {
		if (n < 50)
			DrawHelper.drawRegion(53,
					offsetX, pos,
					(n % 10) * 23, (n / 10) * 23,
					23, 23, 3, (byte) 0, itemId);
	}

	/**
	 * Draws the item name and, for items with a non-zero price, a price. In state 26 the price is
	 * a third, matching what a sale pays: 200 shows as 66. Elsewhere the full price is shown.
	 */
	public void drawEquipName(int x, int y, int inya, int j, int gap) {
		DrawHelper.drawText((byte) 4,
				itemNames[inya],
				x - 3, y, 17, j, gap);
		if (itemPrices[inya] != 0)
			if (GameCanvas.gameState == 26)
				drawNumberLeft(83,
						itemPrices[inya] / 3,
						x + 30 + 10,
						y + 15,
						8, 1, 36, 15, 11, 0, true);
			else
				drawNumberLeft(83,
						itemPrices[inya],
						(itemPrices[inya] < 100 ? x + 28 : x + 28) + 10,
						y + 15,
						8, 1, 36, 15, 11, 0, true);
	}

	public void drawNameLabel(int x, int y, int inya, int j, int gap) {
		DrawHelper.drawText((byte) 4,
				itemNames[inya],
				x - 3, y, 17, j, gap);
	}

	/**
	 * Picks the value column from the id range: 3 for 0 to 9, 4 for 10 to 19, 6 for 20 to 29, 7
	 * for 30 and 8 for 31. The stat label is the category, except id 31, which uses label 4.
	 * Example: id 15 shows label 1 with column 4, which is 52. Ids 32 and above show nothing.
	 */
	public void drawEnhanceBonus(int x, int y, int itemId, int j) {
		int n = itemData[itemId][0] / 10;
		if (itemId < 10) {
			drawBonusText(x, y, n, itemData[itemId][3], j);
		} else if (itemId < 20 && itemId >= 10) {
			drawBonusText(x, y, n, itemData[itemId][4],
					j);
		} else if (itemId < 30 && itemId >= 20) {
			drawBonusText(x, y, n, itemData[itemId][6],
					j);
		} else if (itemId == 30) {
			drawBonusText(x, y, n, itemData[itemId][7],
					j);
		} else if (itemId == 31) {
			drawBonusText(x, y, n + 1,
					itemData[itemId][8],
					j);
		}
	}

	/**
	 * Shows label + value, adding a percent sign for labels 3 and 4. In state 26 the chosen
	 * inventory row's level adds a red extra, and in state 58 the equipped row at pageIndex does.
	 * The extra is v/2 for level 1, v for level 2 and 2v for level 3, close to what recomputeStats
	 * adds on top of the base. Example with v = 52: +26, +52, +104.
	 */
	public void drawBonusText(int x, int y, int statIndex, int value, int gap) {
		DrawHelper.drawText((byte) 4,
				statNames[statIndex]
						+ "+"
						+ value
						+ (statIndex != 3
								&& statIndex != 4
										? ""
										: "%"),
				x - 50, y,
				36, gap, 15);
		if (GameCanvas.gameState == 26) {
			if (inventory[cursor[3]][10] == 1) {
				DrawHelper
						.drawText((byte) 4,
								"+" + (value / 2),
								x + 10,
								y, 36, 0xff0000, 15);
			} else if (inventory[cursor[3]][10] == 2) {
				DrawHelper.drawText((byte) 4,
						"+" + value,
						x + 10,
						y, 36, 0xff0000, 15);
			} else if (inventory[cursor[3]][10] == 3) {
				DrawHelper.drawText((byte) 4,
						"+" + (value * 2),
						x + 10,
						y, 36, 0xff0000, 15);
			}
		}
		if (GameCanvas.gameState == 58) {
			if (equipped[pageIndex][10] == 1) {
				DrawHelper.drawText((byte) 4,
						"+" + (value / 2),
						x + 10,
						y, 36, 0xff0000, 15);
			} else if (equipped[pageIndex][10] == 2) {
				DrawHelper
						.drawText(
								(byte) 4, "+" + value,
								x + 10, y, 36,
								0xff0000, 15);
			} else if (equipped[pageIndex][10] == 3) {
				DrawHelper.drawText((byte) 4,
						"+" + (value * 2),
						x + 10,
						y, 36, 0xff0000, 15);
			}
		}
	}

	/**
	 * Moves the cursor over the 4-column grid, with pageIndex as the visible row (0 to 2) and
	 * scrollOffset shifting the window. Example: at cell 11 with pageIndex 2 and scrollOffset 0,
	 * pressing right scrolls to 1 and selects cell 12 on the bottom visible row. The back key
	 * clears both counters before leaving.
	 */
	public void onEquipKey(int key, boolean isEquipped) {
		switch (key) {
			case -7:
				scrollOffset = 0;
				pageIndex = 0;
				GameCanvas.setState(GameCanvas.isSecondaryChoice ? (byte) 11 : (byte) 44);
				break;
			case -6:
			case -5:
			case 53:
				if (isEquipped) {
					if (cursor[3] > 32) {
						return;
					} else {
						GameCanvas.setState((byte) 28);
						return;
					}
				} else {
					if (inventory[cursor[3]][2] < 1)
						return;
					// State 27 is picking gear for slot cursor[2]. Only an item whose category
					// id/10 matches the slot is equipped; the others are ignored. Any other state
					// with a filled row opens the action menu, state 29.
					if (GameCanvas.gameState == 27) {
						if (inventory[cursor[3]][0] / 10 == cursor[2]) {
							GameCanvas.openMenu(new String[] { "你装备了" + itemNames[inventory[cursor[3]][0]] },
									(byte) 25);
							swapItem(cursor[3], inventory, equipped, cursor[2]);
							recomputeStats();
							scrollOffset = 0;
							pageIndex = 0;
							int currentSlot = 0;
						} else {
							return;
						}

					} else {
						GameCanvas.setState((byte) 29);
					}
				}
				break;
			case -4:
			case 54:
				// Right and left move one cell within 0 to 32. Crossing a row boundary moves
				// pageIndex first, and scrolls only at the window edge.
				if (cursor[3] < inventory.length - 1) {
					if ((cursor[3] % COLS) == COLS - 1) {
						if (pageIndex < 2) {
							pageIndex++;
						} else if (scrollOffset < maxScroll - 3) {
							pageIndex = 2;
							scrollOffset++;
						}
					}
					cursor[3]++;
				}
				break;
			case -3:
			case 52:
				if (cursor[3] != 0) {
					if ((cursor[3] % COLS) == 0) {
						if (pageIndex > 0) {
							pageIndex--;
						} else if (scrollOffset > 0) {
							pageIndex = 0;
							scrollOffset--;
						}
					}
					cursor[3]--;
				}
				break;
			case -2:
			case 56:
				// Down moves four cells only when the target cell exists, below 33. Otherwise
				// nothing changes.
				if (cursor[3] < inventory.length - COLS) {
					cursor[3] += COLS;
				} else {
					break;
				}
				if (pageIndex < 2) {
					pageIndex++;
				} else if (scrollOffset < maxScroll - 3) {
					pageIndex = 2;
					scrollOffset++;
					if (scrollOffset > 7) {
						scrollOffset = 7;
					}
				}
				break;
			case -1:
			case 50:
				// Up moves four cells only from the second grid row or below.
				if (cursor[3] > COLS - 1) {
					cursor[3] -= COLS;
				} else {
					break;
				}
				if (pageIndex > 0) {
					pageIndex--;
				} else if (scrollOffset > 0) {
					pageIndex = 0;
					scrollOffset--;
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Sets every count to zero, so all rows read as empty and countItemsInSlot returns 0. Ids and
	 * levels stay.
	 */
	void clearFlags() {
		int i = 0;
		for (i = 0; i < equipped.length; i++) {
			equipped[i][2] = 0;
		}
		for (i = 0; i < inventory.length; i++) {
			inventory[i][2] = 0;
		}
	}

	/**
	 * Exchanges one 15-byte row between two arrays. With an empty target it copies the row and
	 * calls removeItem on the source, which keeps the source packed. Otherwise the rows trade
	 * places byte by byte, so the piece that was equipped lands in the same inventory row and no
	 * gap appears.
	 */
	public void swapItem(int i, byte[][] array1, byte[][] array2, int j) {
		if (array2[j][2] == 0) {
			for (int b = 0; b < 15; b++) {
				array2[j][b] = array1[i][b];
			}
			removeItem(i, array1);
			return;
		}
		byte[] tmpItem = new byte[15];
		for (int b = 0; b < 15; b++) {
			tmpItem[b] = array2[j][b];
			array2[j][b] = array1[i][b];
			array1[i][b] = tmpItem[b];
		}
	}

	/**
	 * Removes one unit from row i. A stack above one is just decremented. A single unit is removed
	 * by shifting every later row up one place. Example with 5 filled rows and i = 2: rows 2, 3
	 * and 4 take the contents of rows 3, 4 and 5, and row 5 was empty, so row 4 becomes the new
	 * empty end.
	 */
	public static void removeItem(int i, byte[][] offset) {
		byte itemCount = countItemsInSlot(offset);
		if (itemCount < 1) {
			return;
		}
		if (offset[i][2] > 1) {
			offset[i][2]--;
			return;
		}
		// When an inventory row with id 32 sits before cursor[3], cursor[3] moves back one. After
		// the shift this keeps it on the same item, which matters when drawHammerAnim removes a
		// stone from before the item being enhanced. The check reads inventory whatever array was
		// passed.
		if (indexOfItem(32, inventory) < cursor[3] && indexOfItem(32, inventory) != -1) {
			cursor[3]--;
		}
		// A full array has no empty row to pull from, so the last row's count is cleared by hand.
		if (itemCount == offset.length) {
			for (int j = i; j < itemCount - 1; j++) {
				for (int b = 0; b < 15; b++) {
					offset[j][b] = offset[j + 1][b];
				}
			}
			offset[itemCount - 1][2] = 0;
		} else {
			try {
				for (int j = i; j < itemCount; j++) {
					for (int b = 0; b < 15; b++) {
						offset[j][b] = offset[j + 1][b];
					}
				}
			} catch (Exception e) {
				System.out.println("i:");
			}
		}
	}

	/**
	 * Counts rows from the start until the first row whose count is below one. This is the true
	 * item count only because rows are kept packed. A full inventory returns 33.
	 */
	public static byte countItemsInSlot(byte[][] n3) {
		byte itemCount = 0;
		for (int i = 0; i < n3.length; i++) {
			if (n3[i][2] < 1) {
				break;
			}
			itemCount++;
		}
		return itemCount;
	}

	/**
	 * Returns the first row that holds the id with a count of at least one, or -1.
	 */
	public static int indexOfItem(int key, byte[][] inya) {
		if (inya.length <= 0) {
			return -1;
		}
		for (int b = 0; b < inya.length; b++) {
			if (inya[b][0] == key && inya[b][2] > 0) {
				return b;
			}
		}

		return -1;
	}

	/**
	 * Draws the catalogue behind a two-button yes/no bar 35 pixels apart. Unselected buttons use
	 * background source x 0 and icons 2 and 3. The button under cursor[0] is drawn last, with
	 * background x 22 and icon 0 or 1, so it sits on top.
	 */
	public void drawShopDialog(int x, int y) {
		drawPlayerScreen(x - 20, y - 30, true);
		DrawHelper
				.drawRegion(78, x,
						y, 0, 0, 74,
						15, 20, (byte) 0, 40);
		String[] labels = { "是", "否" };
		byte[] optionKeys = { 0, 1 };
		final int[][] iconRects = {
				{ 0, 31, 14, 14 },
				{ 28, 31, 14, 14 },
				{ 14, 31, 14, 14 },
				{ 42, 31, 14, 14 }
		};
		for (int i = 0; i < optionKeys.length; i++) {
			if (i != cursor[0]) {
				DrawHelper.drawRegion(78, x
						+
						7
						+
						35
						* i,
						y
								+
								20,
						0, 45, 22,
						16, 20,
						(byte) 0,
						39);
				DrawHelper.drawFrame(78, x
						+
						12
						+
						35
						* i,
						y
								+
								20,
						iconRects[i + 2], 20,
						(byte) 0,
						40);
			}
		}
		DrawHelper.drawFrame(78, x
				+
				12
				+
				35
				* cursor[0],
				y
						+
						20,
				iconRects[cursor[0]], 20,
				(byte) 0,
				40);
		DrawHelper.drawRegion(78, x
				+
				7
				+
				35
				* cursor[0],
				y
						+
						20,
				22, 45, 22,
				16, 20,
				(byte) 0,
				39);
		drawDialogFrame(x - 2, y - 10, 4, 0, 71, 40, 0,
				new int[] { 0, 0, -3, 78 },
				new int[] { 5, 53, 50, 50 },
				70, 50, -1, 2, 80, 50, 26, 28);
	}

	public void drawDialogFrame(int x, int y, int rectW, int rectH, int color,
			int barHeight,
			int offsetX, int[] offsets, int[] heights, int increment, int rows,
			int maskW,
			int maskH, int colors, int alpha, int maskX, int maskY) {
		// Draws image 108 offset by (45, -10), with maskY as the final argument.
		DrawHelper.drawImage(108, x + 45, y - 10, 17, (byte) 0, maskY);
	}

	/**
	 * Adds one to the row's count, then sets its id and level. On the empty row at index == item
	 * count this yields a new single item. The caller must check for room first, as onActionKey
	 * does.
	 */
	public static void addItem(int index, byte[][] items, byte itemId, byte enhancement) {
		items[index][2]++;
		items[index][0] = itemId;
		items[index][10] = enhancement;
	}


	public void drawSellPanel(int x, int y) {
		drawPlayerScreen(x - 20, y - 30, true);
		DrawHelper
				.drawRegion(77, x + 10, y + 20, 0, 32,
						58, 16, 20,
						(byte) 0, 40);
		DrawHelper.drawImage(76, x - 30, y + 10,
				20, (byte) 0, 39);
	}

	/**
	 * Each of these keys returns to state 46.
	 */
	public void onBackKey(int key) {
		switch (key) {
			case -7:
			case -6:
			case -5:
			case 53:
				GameCanvas.setState((byte) 46);
				break;
			default:
				break;
		}
	}

	/**
	 * Stacks four action buttons 26 pixels apart and highlights the one at cursor[5].
	 */
	public void drawTabs(int x, int y, boolean isSelected) {
		byte[] keys = { 0, 1, 2, 3 };
		for (int i = 0; i < keys.length; i++) {
			drawTab(x + 120, y + 30
					+ i
					* 26,
					i == cursor[5] ? true : false, keys[i]);
		}

	}

	/**
	 * The button image is cut at source y 14 * i. A selected button gets a marker 32 pixels to
	 * each side; the left one is drawn with byte argument 1 instead of 0.
	 */
	public void drawTab(int x, int y, boolean isSelected, int i) {
		String[] labels = { "\u4f7f\u7528", "\u5356\u51fa",
				"\u5f3a\u5316", "\u53d6\u6d88" };
		DrawHelper.drawRegion(17, x, y, 0, 14 * i, 26, 14, 17, (byte) 0, 10);
		DrawHelper.drawImage(70, Camera.offsetX + 0, Camera.offsetY + 0, 20, (byte) 0, 0);
		if (isSelected) {
			DrawHelper.drawImage(73, x + 32, y, 24, (byte) 0, 20);
			DrawHelper.drawImage(73, x - 32, y, 20, (byte) 1, 20);
		}
	}


	// true while the guide still wants an unenhanced piece of gear to be enhanced first
	boolean canEnhance() {
		// Applies only to ids below 32, so the enhancement stone, id 32, never triggers it.
		if (!tutorialDone && inventory[cursor[3]][0] < 32) {
			if (GameWorld.tutorialStep == 0 && inventory[cursor[3]][10] == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles the action menu for the chosen inventory row: cursor[5] values 0 to 3 follow the
	 * four drawTab buttons. Option 0 equips the row into the equipped row chosen by its category
	 * and rebuilds stats, except for the stone, id 32, which only shows a message. Option 1 sells
	 * it for a third of its price, for example 200 pays 66. Option 2 goes to state 35 for any id
	 * but 32. While canEnhance is true, options 0 and 1 only show a message.
	 */
	public void onEnhanceKey(int key) {
		switch (key) {
			case -7:
				GameCanvas.setState((byte) 26);
				break;
			case -6:
			case -5:
			case 53:
				switch (cursor[5]) {
					case 0:
						if (canEnhance()) {
							GameCanvas.openMenu(new String[] { "请选择强化！" }, (byte) 26);
						} else {
							if (inventory[cursor[3]][0] == 32) {
								GameCanvas.openMenu(new String[] { "无法使用材料" }, (byte) 26);
							} else {
								GameCanvas.openMenu(new String[] { "你装备了" + itemNames[inventory[cursor[3]][0]] },
										(byte) 26);
								swapItem(cursor[3], inventory, equipped, inventory[cursor[3]][0] / 10);
								recomputeStats();
								scrollOffset = 0;
								pageIndex = 0;
								cursor[3] = 0;
							}
						}
						break;
					case 1:
						if (canEnhance()) {
							GameCanvas.openMenu(new String[] { "请选择强化！" }, (byte) 26);
						} else {
							GameCanvas.openMenu(new String[] { "你卖出了" + itemNames[inventory[cursor[3]][0]] },
									(byte) 26);
							gold += itemPrices[inventory[cursor[3]][0]] / 3;

							removeItem(cursor[3], inventory);
						}
						break;
					case 2:
						if (inventory[cursor[3]][0] == 32) {
							GameCanvas.openMenu(new String[] { "无法强化材料！" }, (byte) 26);
						} else {
							GameCanvas.setState((byte) 35);
						}
						break;
					case 3:
						GameCanvas.setState((byte) 26);
						break;
				}

				break;
			case -2:
			case 56:
				// Up and down cycle cursor[5] through 0 to 3 with wrap.
				if (cursor[5] < 3) {
					cursor[5]++;
				} else {
					cursor[5] = 0;
				}
				break;
			case -1:
			case 50:
				if (cursor[5] > 0) {
					cursor[5]--;
				} else {
					cursor[5] = 3;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the chosen item's icon and the stone icon, whose fixed cell (46, 69) is the one
	 * drawSmallNumber uses for id 32. Below them are the cost, price * (level + 1), and the
	 * success rate for the current level. Example: price 200 at level 1 costs 400 with rate 50. At
	 * level 3 the cost shows 0.
	 */
	public void drawEnhancePanel(int x, int y) {
		DrawHelper.drawImage(89, x + 5, y + 16,
				20, (byte) 0, 12);
		DrawHelper.drawImage(90, x + 5, y + 44,
				20, (byte) 0, 12);
		DrawHelper.drawImage(91, x + 5, y + 95,
				20, (byte) 0, 12);
		byte[] stars = { 0, 1 };
		for (int b = 0; b < stars.length; b++) {
			if (b == cursor[10]) {
			}
		}
		DrawHelper
				.drawImage(74,
						120 + Camera.offsetX, 160 + Camera.offsetY - 20,
						3, (byte) 0, 1);
		drawSmallNumber(inventory[cursor[3]][0], x + 42, y + 75,
				30);
		DrawHelper.drawRegion(53, x + 113,
				y + 75, 46, 69, 23, 23,
				3, (byte) 0, 30);
		drawNumberLeft(82,
				((inventory[cursor[3]][10] > 2)
						? 0
						: itemPrices[inventory[cursor[3]][0]]
								* (inventory[cursor[3]][10]
										+ 1)),
				x + 80,
				y + 104, 8, 0, 20, 40, 9, 0, true);
		drawNumberLeft(82,
				rateTable[inventory[cursor[3]][10]],
				x + 80,
				y + 128, 8, 0, 20, 40, 9, 0, true);
		DrawHelper.drawImage(2,
				x + 105,
				y + 125, 20,
				(byte) 0, 40);

	}

	/**
	 * Same digit layout as drawNumber, but glyph source x always starts at 0.
	 */
	public static int drawNumberLeft(int n, int val, int x, int y, int cellWidth,
			int spacing, int groupStartX, int groupWidth, int groupHeight, int srcY, boolean realDraw) {
		int right = cellWidth;
		int digits = 0;
		int[] digitArray = new int[10];

		do {
			digitArray[digits] = val % 10;
			val /= 10;
			digits++;
		} while (val > 0);

		if (realDraw) {
			for (int z = 0; z < digits; z++) {
				int digitVal = digitArray[digits - 1 - z];
				DrawHelper.drawRegion(n,
						x + z * (right + spacing),
						y,
						digitVal * cellWidth,
						srcY,
						cellWidth,
						groupHeight,
						groupStartX, (byte) 0, groupWidth);
			}
			return digits;
		}
		return digits;
	}


	/**
	 * Confirm checks the conditions before going to state 55. In tutorial step 0 only a stone is
	 * needed. Otherwise the level must be below 3 and gold at least price * (level + 1), and a
	 * stone must be present. Each failure opens its own message menu. A level above 3 is clamped
	 * back to 3.
	 */
	public void onHammerKey(int key) {
		switch (key) {
			case -7:
				GameCanvas.setState((byte) 26);
				break;
			case -6:
			case -5:
			case 53:

				if (GameWorld.tutorialStep == 0) {
					if (indexOfItem(32, inventory) == -1) {
						GameCanvas.openMenu(new String[] { "强化石不足！" }, (byte) 26);
					} else {
						GameCanvas.setState((byte) 55);
					}
				} else {
					if (inventory[cursor[3]][10] >= 3) {
						inventory[cursor[3]][10] = 3;
						GameCanvas.openMenu(new String[] { "已强化至最高等级！" }, (byte) 26);
					} else if (gold < itemPrices[inventory[cursor[3]][0]]
							* (inventory[cursor[3]][10] + 1)) {
						GameCanvas.openMenu(new String[] { "金钱不足！" }, (byte) 26);
					} else if (indexOfItem(32, inventory) == -1) {
						GameCanvas.openMenu(new String[] { "强化石不足！" }, (byte) 26);
					} else {
						GameCanvas.setState((byte) 55);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Each call advances hammerTicks and draws a progress bar ticks * 88 / 9 pixels wide. The
	 * tenth call resets the ticker and rolls randomPercent(100).
	 */
	public void drawHammerAnim(int x, int y) {
		if (inventory[cursor[3]][10] >= 3) {
			inventory[cursor[3]][10] = 3;
			GameCanvas.openMenu(new String[] { "已强化至最高等级！" }, (byte) 26);
		} else {
			hammerTicks++;
			DrawHelper.drawRegion(95,
					120 + Camera.offsetX - 48,
					320 + Camera.offsetY - 200,
					0, 0, 88,
					14, 20, (byte) 0, 20);
			DrawHelper.drawRegion(95,
					120 + Camera.offsetX - 48,
					320 + Camera.offsetY - 199,
					0, 14,
					hammerTicks * 88 / 9, 9, 20, (byte) 0, 20);
			if (hammerTicks >= 10) {
				hammerTicks = 0;
				int hammerOutcome = game.randomPercent(100);
				// success chance drops with each enhancement level; the material and gold are spent either way
				switch (inventory[cursor[3]][10]) {
					// In tutorial step 0, a level-0 item always succeeds, and tutorialStep becomes
					// 1.
					case 0:

						if (GameWorld.tutorialStep == 0) {
							// Gold is charged before the level goes up, so the price uses the old
							// level. Example: price 500 at level 1 costs 1000. States 56 and 57
							// end a success and a failure.
							gold -= itemPrices[inventory[cursor[3]][0]]
									* (inventory[cursor[3]][10]
											+ 1);
							inventory[cursor[3]][10]++;
							GameWorld.tutorialStep = 1;
							removeItem(indexOfItem(32, inventory),
									inventory);
							GameCanvas.setState((byte) 56);
						} else if (hammerOutcome < 90) {
							gold -= itemPrices[inventory[cursor[3]][0]]
									* (inventory[cursor[3]][10]
											+ 1);
							inventory[cursor[3]][10]++;
							removeItem(indexOfItem(32, inventory),
									inventory);
							GameCanvas.setState((byte) 56);
						} else {
							gold -= itemPrices[inventory[cursor[3]][0]]
									* (inventory[cursor[3]][10]
											+ 1);
							removeItem(indexOfItem(32, inventory),
									inventory);
							GameCanvas.setState((byte) 57);
						}

						break;
					case 1:
						if (hammerOutcome < 50) {
							gold -= itemPrices[inventory[cursor[3]][0]]
									* (inventory[cursor[3]][10]
											+ 1);
							inventory[cursor[3]][10]++;
							removeItem(indexOfItem(32, inventory),
									inventory);
							GameCanvas.setState((byte) 56);
						} else {
							gold -= itemPrices[inventory[cursor[3]][0]]
									* (inventory[cursor[3]][10]
											+ 1);
							removeItem(indexOfItem(32, inventory),
									inventory);
							GameCanvas.setState((byte) 57);
						}

						break;
					case 2:
						if (hammerOutcome < 30) {
							gold -= itemPrices[inventory[cursor[3]][0]]
									* (inventory[cursor[3]][10]
											+ 1);
							inventory[cursor[3]][10]++;
							removeItem(indexOfItem(32, inventory),
									inventory);
							GameCanvas.setState((byte) 56);
						} else {
							gold -= itemPrices[inventory[cursor[3]][0]]
									* (inventory[cursor[3]][10]
											+ 1);
							removeItem(indexOfItem(32, inventory),
									inventory);
							GameCanvas.setState((byte) 57);
						}
						break;
					default:
						GameCanvas.openMenu(new String[] { "已强化至最高等级！" }, (byte) 26);
						break;
				}

			}
		}
	}

	/**
	 * Calls made so far in the current hammer animation; the tenth call sets it back to 0.
	 */
	int hammerTicks = 0;
	public static final byte ITEM_WEAPON = 0;
	public static final byte ITEM_ARMOR = 1;
	public static final byte ITEM_JEWEL = 2;
	public static final byte ITEM_MATERIAL = 3;

	/**
	 * Flat amounts added to defense and attack by recomputeStats.
	 */
	static int[] tmpCounts = { 0, 0 };
	static byte[] newMarks = new byte[6];

	/**
	 * Empties every row of the given item array.
	 */
	static void clearSlots(byte[][] items) {
		for (int i = 0; i < items.length; i++) {
			for (int b = 0; b < items[i].length; b++) {
				items[i][b] = 0;
			}
		}
	}

	public final static byte STAT_ATTACK = 0;
	public final static byte STAT_DEFENSE = 1;
	public final static byte STAT_HP = 2;

	/**
	 * Draws the enhance panel moved by (-40, -40), with the banner from source y 0 over it.
	 */
	public void drawCommonPanel(int x, int y) {
		drawEnhancePanel(
				x - 40,
				y
						- 40);
		DrawHelper
				.drawRegion(77, x - 7, y + 20, 0, 0,
						109, 16, 20,
						(byte) 0, 40);
		DrawHelper.drawImage(76, x - 30, y + 10,
				20, (byte) 0, 39);
	}

	/**
	 * Each of these keys returns to state 35, the state onEnhanceKey opens for enhancing.
	 */
	public void onCancelKey(int key) {
		switch (key) {
			case -7:
			case -6:
			case -5:
			case 53:
				GameCanvas.setState((byte) 35);
				break;
			default:
				break;
		}
	}

	/**
	 * Same as drawCommonPanel, but the banner is cut from source y 16.
	 */
	public void drawOtherPanel(int x, int y) {
		drawEnhancePanel(
				x - 40,
				y
						- 40);
		DrawHelper
				.drawRegion(77, x - 8, y + 20,
						0,
						16, 109, 16,
						20, (byte) 0, 40);
		DrawHelper.drawImage(76, x - 30, y + 10,
				20, (byte) 0, 39);
	}

	/**
	 * Lists the three equipped rows 40 pixels apart, with each filled row's name in its level
	 * colour. The row at pageIndex gets the highlight frame and its bonus text, if that row is
	 * filled.
	 */
	public void drawAllSlots(int x, int y) {
		DrawHelper
				.drawImage(74,
						120 + Camera.offsetX, 160 + Camera.offsetY - 20, 3,
						(byte) 0, 1);
		DrawHelper.drawImage(7,
				120 - 45 + Camera.offsetX, 48,
				20, (byte) 0, 1);
		DrawHelper.drawFrame(6,
				120 - 15 + Camera.offsetX, 51,
				GameCanvas.buttonRects[3], 20,
				(byte) 0, 1);
		DrawHelper
				.drawRegion(94, 200 + Camera.offsetX, 298 + Camera.offsetY,
						40, 0, 39,
						19, 20, (byte) 0, 1);
		for (int i = 0; i < equipped.length; i++) {
			DrawHelper.drawFrame(115,
					60 + Camera.offsetX, 80 + Camera.offsetY + i * 40, panelRects[2],
					20, (byte) 0, 1);
			DrawHelper.drawFrame(115,
					110 + Camera.offsetX, 80 + Camera.offsetY + i * 40, panelRects[0],
					20, (byte) 0, 1);
			if (equipped[i][2] > 0) {
				drawNameLabel(150 + Camera.offsetX, 83 + Camera.offsetY + i * 40,
						equipped[i][0], colors[equipped[i][10]], 2);
			}
			DrawHelper.drawFrame(115,
					110 + Camera.offsetX, 80 + Camera.offsetY + pageIndex * 40,
					panelRects[1], 20,
					(byte) 0, 1);
			DrawHelper.drawFrame(115,
					45 + Camera.offsetX, 200 + Camera.offsetY, panelRects[3],
					20, (byte) 0, 1);
			if (equipped[pageIndex][2] > 0) {
				drawEnhanceBonus(x + 60,
						y + 172,
						equipped[pageIndex][0],
						colors[equipped[pageIndex][10]]);
			}

		}
		drawSlotPreviews(x, y);
	}

	/**
	 * Draws the icons of filled equipped rows at fixed spots, one per row. drawSmallNumber skips
	 * ids 50 and above.
	 */
	public void drawSlotPreviews(int x, int y) {
		short[][] coords = { { 30, 33 }, { 30, 80 - 7 }, { 30, 120 - 7 } };
		for (int i = 0; i < 3; i++) {
			if (equipped[i][2] > 0) {
				drawSmallNumber(equipped[i][0], x + coords[i][0], y + coords[i][1], 1000);
			}
		}
	}
}
