/*
 * Runs the whole game as one full-screen canvas driven by a state machine: the byte gameState
 * chooses what paint() draws on each frame and how keyPressed() reacts to each key. setState()
 * resets the shared per-state counters (stateTimer, menuIndex and the engine's button slot), so
 * timed screens count frames from zero after every change of state. Menu screens only set
 * actionPending when a key is pressed, and the matching paint-side method acts on it during the
 * next frame and then clears it. Start-up moves through ScreenSetup, then a loading bar that loads
 * sprites, tables and dialog data at fixed ticks, then the title menu. Most state lives in static
 * fields, so other classes read and write it directly.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.core.Camera;
import engine.core.DrawHelper;
import engine.core.MusicPlayer;
import engine.core.ScreenSetup;

public final class GameCanvas extends Canvas {

	Font mainFont;

	/**
	 * Filled by the constructor from the lines of file.bin, with the last four characters of each
	 * line removed, and then handed to Camera.init.
	 */
	public static String[] imageNames;
	public static byte modeFlag = 0;
	public static final int SCREEN_WIDTH = 240;
	public static final int SCREEN_HEIGHT = 320;
	protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Raw device codes for the direction, fire and soft keys. keyPressed, getKeyMask and the
	 * tutorial compare them directly against the keyCode that the platform delivers.
	 */
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_FIRE = -5;

	/**
	 * The Canvas number-key constants are the character codes of the keys ('0' is 48). They
	 * therefore fit in a byte and equal the char literals that advanceTutorial compares against.
	 */
	public static final byte KEY_NUM0 = Canvas.KEY_NUM0;
	public static final byte KEY_NUM1 = Canvas.KEY_NUM1;
	public static final byte KEY_NUM2 = Canvas.KEY_NUM2;
	public static final byte KEY_NUM3 = Canvas.KEY_NUM3;
	public static final byte KEY_NUM4 = Canvas.KEY_NUM4;
	public static final byte KEY_NUM5 = Canvas.KEY_NUM5;
	public static final byte KEY_NUM6 = Canvas.KEY_NUM6;
	public static final byte KEY_NUM7 = Canvas.KEY_NUM7;
	public static final byte KEY_NUM8 = Canvas.KEY_NUM8;
	public static final byte KEY_NUM9 = Canvas.KEY_NUM9;
	public static final byte KEY_STAR = Canvas.KEY_STAR;
	public static final byte KEY_POUND = Canvas.KEY_POUND;

	/**
	 * State ids are sparse and partly negative. paint and keyPressed both switch on them, so a new
	 * state needs a case in each switch to be drawn and to react to keys.
	 */
	protected static final byte STATE_INTRO_A = -3;

	protected static final byte STATE_LOADING = -2;

	protected static final byte STATE_STORY_MENU = -1;

	protected static final byte STATE_SPLASH = 0x0;

	protected static final byte STATE_LOADING_TIPS = 0x1;

	protected static final byte STATE_TITLE_MENU = 0x2;

	protected static final byte STATE_SYSTEM_MENU = 0x3;

	protected static final byte STATE_SETTINGS = 0x4;

	protected static final byte STATE_HELP = 0x5;

	protected static final byte STATE_ABOUT = 0x6;

	protected static final byte STATE_PLAYING = 0x7;

	protected static final byte STATE_CHARACTER_LIST = 0x8;
	protected static final byte STATE_ITEMS = 0x9;
	protected static final byte STATE_DIALOG = 0xa;
	protected static final byte STATE_OPTIONS_MENU = 0xb;
	protected static final byte STATE_MAP = 0xd;
	protected static final byte STATE_BATTLE_START = 0xe;
	protected static final byte STATE_BATTLE_RESULT = 0xf;
	protected static final byte STATE_LOADED = 0x11;
	protected static final byte STATE_ENDING = 0x12;
	protected static final byte STATE_RETRY_CONFIRM = 0x14;
	protected static final byte STATE_EXIT_CONFIRM = 0x15;
	protected static final byte STATE_STATUS = 0x18;
	protected static final byte STATE_TUTORIAL_PROMPT = 0x1f;
	protected static final byte STATE_STAGE_MAP = 0x20;
	protected static final byte STATE_LOADING_BAR = 0x22;
	protected static final byte STATE_MESSAGE = 0x28;
	protected static final byte STATE_STATUS_POPUP = 0x25;
	protected static final byte STATE_DUNGEON_CONFIRM = 0x29;
	protected static final byte STATE_FLASH_OUTRO = 0x2a;
	protected static final byte STATE_RESULT_VIEW = 0x2b;
	protected static final byte STATE_MODE_SELECT = 0x2c;
	protected static final byte STATE_RANKING = 0x2d;
	protected static final byte STATE_SHOP = 0x2e;
	protected static final byte STATE_ENHANCE = 0x23;
	protected static final byte STATE_BAG = 0x1a;
	protected static final byte STATE_TIP_B = 0x1b;
	protected static final byte STATE_BUY_CONFIRM = 0x1c;
	protected static final byte STATE_BOUGHT = 0x1e;
	protected static final byte STATE_NO_GOLD = 0x21;
	protected static final byte STATE_TIP_F = 0x17;
	protected static final byte STATE_TIP_G = 0x19;
	protected static final byte STATE_ITEM_ACTIONS = 0x1d;
	protected static final byte STATE_ENHANCE_ROLL = 0x37;
	protected static final byte STATE_ENHANCE_DONE = 0x38;
	protected static final byte STATE_ENHANCE_FAILED = 0x39;
	protected static final byte STATE_BLACKSMITH = 0x2f;
	protected static final byte STATE_SHARPEN = 0x30;
	protected static final byte STATE_REINFORCE = 0x31;
	protected static final byte STATE_INLAY = 0x33;
	protected static final byte STATE_EQUIPMENT = 0x3a;
	protected static final byte STATE_ROOM_LOADING = 0x34;
	protected static final byte STATE_STAGE_STATS = 0x35;
	protected static final byte STATE_DEATH_STATS = 0x36;
	protected static final byte STATE_QUIT_CONFIRM = 0x46;
	protected static final byte STATE_OFFER_PAGE = 0x47;
	protected static final byte STATE_LINK_PAGE = 0x49;
	/**
	 * Both start on the ScreenSetup intro. lastState is the screen that settings, help, about and
	 * the quit prompt go back to.
	 */
	static byte gameState = STATE_INTRO_A;
	static byte lastState = STATE_INTRO_A;
	/**
	 * Reset to 0 by setState. Depending on the state it counts frames, holds the current help or
	 * credits page, or holds the highlighted row of the options and character menus.
	 */
	static int stateTimer = 0;
	/**
	 * Highlighted entry of the title, system and mode-select menus. keyPressed wraps it at the
	 * ends of the relevant label array.
	 */
	static int menuIndex = 0;
	/**
	 * Incremented once per paint. frameCounter / 2 % 2 makes two-frame blinks and bobs, and
	 * frameCounter % 3 makes the 3-pixel jiggle of the arrows.
	 */
	public static int frameCounter = 0;
	public static boolean isPaused = false;
	public static boolean isLoaded = false;
	static GameWorld engine;
	static GameCanvas instance;
	/**
	 * True only when the system property "platform" equals the text "null". Because the literal is
	 * the receiver of equals, a missing property gives false instead of an exception.
	 */
	boolean isEmulator;
	/**
	 * True when mode select was reached from inside a stage. In that case the "fight" entry
	 * resumes play instead of reloading, soft-right does not leave, and paint skips the onIdle
	 * hook. Picking a stage on the stage map sets it back to false.
	 */
	static boolean isSecondaryChoice;
	/**
	 * Set when the map is opened from the in-game options menu, so that closing the map returns to
	 * that menu rather than straight to play.
	 */
	static boolean hasPendingItem = false;
	static GameMenu profile;
	/**
	 * Track file names and ids handed together to the MusicPlayer built on the next line.
	 */
	static String[] musicTracks = {"1.mid", "2.mid"};
	static int[] musicIds = {-1, -1};
	static MusicPlayer musicPlayer = new MusicPlayer(musicTracks, musicIds);
	String[] storyMenuItems = {"chuyện xưa mô thức ", "tiếp tục trò chơi ", "long hổ đứng hàng thứ ", "nhiều hơn trò chơi ",
			"trò chơi tin tức ", "trò chơi liên quan tới ", "thối lui ra trò chơi "};
	String[] mainMenuItems = {"bắt đầu chiến đấu ", "cửa hàng ", "thợ rèn cửa hàng ", "nhân vật trạng thái "};
	String[] battleIntroTexts = {"khi trước trận chiến chuẩn bị xong sau , lựa chọn này hạng tiến vào chiến trường giết địch . ",
			"mua cường hóa cùng khôi phục đạo cụ đích cửa hàng . ", "có thể tiến hành vũ khí đánh mài 、 áo giáp thêm cố cùng ngọc thạch vây quanh . ", "có thể quan sát triệu vân đích thuộc tính . "};
	static int[][] spriteRects = {{2, 7, 34, 24}, {43, 3, 28, 31}, {82, 4, 26, 29}, {119, 4, 29, 29}, {153, 0, 36, 37}, {193, 1, 32, 36}, {229, 0, 37, 38}};
	String[] inventoryMenuItems = {"nhân vật thuộc tính ", "nhân vật trang bị ", "vật phẩm bao gồm ", "tùy thân cửa hàng ", "trước mặt bản đồ ", "trò chơi hệ thống "};
	String[] pauseMenuItems = {"trở về trò chơi ", "trò chơi trợ giúp ", "trò chơi liên quan tới ", "trở về thực đơn "};
	int lineHeight = 10;
	protected static final byte STATE_RETURN_CONFIRM = 0x48;
	protected static final byte STATE_PAUSED = 0x32;
	int textX = Camera.offsetX + 32;
	int textY = Camera.offsetY + 50;
	/**
	 * The last state written to the console. paint prints a line only when gameState differs from
	 * it, so the log shows each transition once.
	 */
	int loggedState = 0;

	/**
	 * Enemies killed in the bonus dungeon. It is cleared before entering the dungeon and when a
	 * stage is picked, and it pays killCount * 100 gold when the death statistics are left.
	 */
	static int killCount;
	String[] stageObjectives = {"1 kiện thi để kỹ năng : hoành tảo thiên quân ", "3 kiện thi để kỹ năng : nhanh chóng linh càn khôn ", "7 kiện thi để kỹ năng : gió cuốn tàn vân ", "9 kiện thi để kỹ năng : lôi đình vạn kích ", "theo như 0 kiện mở ra tiểu bản đồ ", "bên trái mềm kiện tiến vào thực đơn , ở bao gồm trung sử dụng cường hóa thạch , tiến hành trang bị cường hóa ", "đi tới truyền tống điểm , theo như 5 kiện truyền tống tới hạ một cửa ải tạp ( cần giết chết trước mặt quan tạp toàn bộ địch nhân ) "};
	/**
	 * One entry per tutorial step, in the same order as stageObjectives: 0 means not shown yet, 1
	 * means the prompt is up and waiting for its key, and 2 means done. resetGame sets every entry
	 * back to 0.
	 */
	static int[] tutorialSteps = {0, 0, 0, 0, 0, 0, 0};
	/**
	 * Frames of unblocked play that checkTutorialTrigger waits before showing the next prompt.
	 * advanceTutorial sets it per step, for example 80 after the step-3 move.
	 */
	int waitTicks = 20;
	/**
	 * Index of the tutorial step whose prompt drawStageInfo is showing.
	 */
	int currentStage;
	static int tipIndex = 0;
	static String[] tipTexts = {"thời khắc chú ý dưới chân có hay không có màu đen đại bóng ma , cẩn thận bị đá đập bể đầu yêu ！ ", "né tránh địch nhân công kích , mới có thể tốt hơn cho bọn hắn một kích trí mạng ", "vui vẻ trường học , hữu tình đề kỳ , nhất định phải chú ý trong trò chơi đích trường học ác ", "năng lượng đầy liền có thể buông thả vô song đại ký năng cho địch nhân mãnh liệt đả kích ", "tiến vào chiến đấu trước tốt nhất đi thợ rèn cửa hàng xem một chút , có ra thu hoạch cũng ", "cửa hàng trong có rất nhiều vui mừng sẽ chờ ngươi đến mua yêu ", "đánh bại địch nhân cường đại , không chỉ có công kích cao hơn , kiên cường phòng ngự cũng là rất trọng yếu ", "linh hoạt chiến thuật , xảo diệu thao tác có thể để cho ngươi D_E_L_E_T_E ", "cẩn thận địch nhân tầm xa công kích , không cẩn thận sẽ gặp đến bị thương nặng yêu "};
	/**
	 * Despite its name, used as a wrapping animation counter by the two loading screens. It picks
	 * one of four runner frames with % 4 and is reset once it passes 1000.
	 */
	int dialogLineCount;
	/**
	 * Filled by loadDialogData and indexed [group][line]. A speaker id selects a name in
	 * factionNames and a portrait in drawPortrait.
	 */
	byte[][] dialogSpeakerIds;
	String[][] dialogLines;

	/**
	 * Indexed by dialog speaker id, so the ids stored in dialog.dat must stay below this array's
	 * length.
	 */
	public static final String[] factionNames = {"đổng trác ", "Lữ Bố ", "Công Tôn toản ", "Trương Phi ", "điêu thiền ", "quan vũ ", "Lưu Bị ", "triệu vân ", "binh lính ", "cạnh bạch ", "Lưu Bị ", "từ hoảng ", "quan vũ ", "lục tốn ", "hoàng trung"};
	public static final int OPTION_0 = 0;
	public static final int OPTION_1 = 1;
	public static final int OPTION_2 = 2;
	public static final int OPTION_3 = 3;
	public static final int OPTION_4 = 4;
	public static final int OPTION_5 = 5;
	public static final int OPTION_6 = 6;
	public static final int OPTION_7 = 7;
	public static final int OPTION_8 = 8;
	public static final int OPTION_9 = 9;
	public static final int OPTION_11 = 11;
	public static final int OPTION_13 = 13;
	public static final int OPTION_14 = 14;
	/**
	 * Characters per wrapped line in the dialog box.
	 */
	static int textWrapWidth = 12;
	static final int MAX_PLAYERS = 2;
	/**
	 * First wrapped line of the current dialog entry that is visible. drawDialogBox shows two
	 * lines starting here.
	 */
	static int scrollIndex;
	/**
	 * dialogCharId picks the dialog group and dialogLineIndex the entry inside it. Both index
	 * dialogSpeakerIds and dialogLines.
	 */
	static byte dialogCharId;
	static byte dialogLineIndex;
	/**
	 * Set by a key in STATE_DIALOG. While it is true, drawDialogBox scrolls the text up 5 pixels a
	 * frame and then moves to the next line or entry.
	 */
	boolean isTyping;
	static final byte UNIT_STEP = 0x1;
	static boolean isDialogActive;
	static boolean actionPending;
	static boolean isInputLocked;

	/**
	 * Grid for the stage-transition wipe: 8 columns of black squares.
	 */
	byte tileSize = 8;
	byte tileStep = 1;
	byte spareCount = 3;
	/**
	 * Each cell is 240 / 8 = 30 pixels wide.
	 */
	int tileDrawSize = SCREEN_WIDTH / tileSize;
	/**
	 * 320 / 30 = 10 in integer division, plus 1, gives 11 rows, so the last partial row is also
	 * covered.
	 */
	int tileRows = (SCREEN_HEIGHT / tileDrawSize) + 1;
	int[] burstTimers = new int[tileRows];
	/**
	 * Frame count of row 0 at which the wipe is treated as finished: 11 * 1 + 15 + 2 = 28. By then
	 * even the last row, which starts about ten frames later, has grown past its full 30-pixel
	 * size.
	 */
	int burstLimit = (tileRows * tileStep) + tileDrawSize / 2 + 2;

	/**
	 * Layout that drawHelpPage expects: entries 0, 2 and 4 are headings, entries 1 and 3 are
	 * paragraphs to wrap, and every entry from 5 on is a single line.
	 */
	static String[] helpLines = {"【miêu tả】",
			"đông hán năm cuối , đổng trác hiệp thiên tử lấy làm chư hầu , quần hùng rối rít tổ đoàn kháng tặc , vì chống đở các đường chư hầu đích mãnh liệt thế công , đổng trác liền lừa dối mình nghĩa tử Lữ Bố đi đánh dẹp ! thiếu niên anh hùng hoang đường chuyện xưa vì vậy bắt đầu。。。。",
			"【quy tắc】",
			"tiêu diệt địch nhân , thở bình thường chiến loạn!", "【thao tác】", "phương hướng kiện chừng : chừng di động ",
			"phương hướng kiện thượng : phía trên di động ", "phương hướng kiện hạ : phía dưới di động ", "con số kiện 4: nhích qua bên trái ",
			"con số kiện 6: hướng bên phải di động ", "con số kiện 8: hướng thượng di động ", "con số kiện 2: xuống phía dưới di động ",
			"con số kiện 5: công kích / truyền tống ", "con số kiện 1: phải giết 1 ", "con số kiện 3: phải giết 2 ",
			"con số kiện 9: cuối cùng phải giết ", "con số kiện 0: tra xét tiểu bản đồ "};
	/**
	 * Wrapped to the width of the small font and split into pages of nine lines by drawCredits.
	 */
	static String[] creditsLines = {"trò chơi tên ： nhẫn người truyền kỳ － cuối cùng sứ mạng ", "phát được thương ： Harbor Mobile ", "khai phát thương ：Bluefield Soft ",
			"Harbor Mobile vì nhẫn người truyền kỳ － cuối cùng sứ mạng trò chơi nhuyễn kiện (software) trứ tác quyền người ",
			"Bluefield Soft thụ quyền Harbor Mobile ở Trung quốc đại lục từ chuyện vốn trò chơi buôn bán vận doanh . Harbor Mobile đồng thời phụ trách xử lý vốn trò chơi vận doanh đích tương quan khách hàng phục vụ cùng kỹ thuật ủng hộ ",
			"khách phục điện thoại ：555 010 0199 ",
			"khách phục hộp thơ ：support@studio.example"};
	/**
	 * Set by whichever of the help or credits pages was painted last. The paging keys in
	 * keyPressed wrap stateTimer with it.
	 */
	private int pageCount;
	int turnCounter = 0;
	/**
	 * Source rectangles in image 98 for the settings screen: [0] is the sound label, [1] the
	 * sound-on mark and [2] the sound-off mark.
	 */
	int[][] buttonSrcRects = {{0, 0, 45, 21}, {0, 22, 15, 41}, {17, 22, 15, 15}};
	/**
	 * Header rectangles in image 6. Index 1 is used by the bag, index 2 by the shop screens and
	 * index 4 by settings.
	 */
	static int[][] buttonRects = {{0, 0, 50, 13}, {0, 14, 50, 13}, {0, 28, 50, 13}, {0, 42, 26, 13}, {27, 42, 26, 13}, {0, 56, 26, 13}, {27, 56, 26, 13}, {0, 70, 26, 13}, {27, 70, 26, 13}};
	/**
	 * Set when mode select starts a battle through the loading tips.
	 */
	boolean needsReload;
	/**
	 * Chosen at the opening sound prompt and toggled in settings. It gates every call that
	 * restarts music.
	 */
	boolean soundOn;
	/**
	 * Saved by hideNotify and restored by the first key pressed on the pause screen.
	 */
	byte stateBeforePause;
	boolean isAnimating;
	boolean isHighlighted;
	int lastKey = 0;
	/**
	 * Prevents a second hideNotify from overwriting stateBeforePause with STATE_PAUSED itself.
	 */
	boolean isHidden;
	public static final byte MODE_NONE = 0;
	public static final byte MODE_ATTACK = 1;
	public static final byte MODE_DEFEND = 2;
	public static final byte MODE_RETREAT = 3;
	int[] colorPalette = {0, 5998060, 33126, 10944521};
	/**
	 * State that openMenu and openDialog return to once their popup has run for ten frames.
	 */
	static byte returnState;
	/**
	 * Lines shown by drawPopupMenu. Its box height is worked out from the number of lines.
	 */
	static String[] menuChoices;
	/**
	 * Values stored by openDialog and passed on by updateStatusPopup to drawPanel.
	 */
	static int popupX, popupY, popupW, popupH, popupIndex;
	static boolean showHint;
	static boolean showTip;
	int soundDelay;
	int extraValue;
	byte[] savedSlots;
	/**
	 * Maps the stage-map cursor index to the stageId that gets loaded.
	 */
	static byte[] stageOrder = {0x0, 0x1, 0x2, 0x3, 0x4, 0x5};
	/**
	 * A value of 1 or more makes a stage selectable and hides its locked label. resetGame replaces
	 * the array with only stage 0 unlocked.
	 */
	static byte[] stageClearFlags = {0x0, 0x0, 0x0, 0x0, 0x0, 0x0};
	final String[] battleNames = {"Thanh Châu cuộc chiến ", "bác ngắm sườn núi cuộc chiến ", "trường phản sườn núi cuộc chiến ", "mặt mày đạo cuộc chiến ", "di lăng cuộc chiến ", "định quân sơn cuộc chiến "};

	/**
	 * Cursor position of each stage on the stage map. After a stage is cleared, the hero is placed
	 * relative to the marker of the selected stage.
	 */
	final short[][] stageMarkers = {{57, 225}, {180, 246}, {195, 153}, {87, 134}, {40, 88}, {186, 90}};

	/**
	 * Positions of the labels drawn over stages that are still locked.
	 */
	final short[][] stageLabels = {{58, 223}, {178, 245}, {195, 150}, {87, 131}, {41, 85}, {186, 85}};

	/**
	 * Stage under the stage-map cursor. menuSelection mirrors it after each move.
	 */
	static int currentStageIndex;
	static int menuSelection;
	byte[][] formationOrder = {{0x0, 0x1, 0x2}, {0x1, 0x2, 0x0}, {0x2, 0x0, 0x1}};

	int[][] titleRects = {{0, 0, 75, 58}, {75, 5, 83, 53}, {157, 21, 81, 37}};

	/**
	 * Rank names indexed by getRankLevel. They match the strings that getRankTitle returns for the
	 * same thresholds.
	 */
	static String[] bonusNames = {"sắc bén gia ", "a phong cha hắn ", "phù cho đại mụ ", "từng ca ca ", "thú thú tả ", "xuân xuân "};

	/**
	 * healthLevel holds the rank computed from healthValue in drawStatistics.
	 */
	static byte healthLevel;
	static byte baseHealth;
	static int healthValue;

	/**
	 * Rank per stage: -1 means not completed, and 0 to 5 index bonusNames. drawStatistics writes
	 * the entry for the current stageId, and drawRanking reads the first six entries.
	 */
	static byte[] missionResults = {-0x1, -0x1, -0x1, -0x1, -0x1, -0x1, -0x1, -0x1, -0x1};

	/**
	 * Bit set of held keys, one bit per key from getKeyMask. keyReleased clears a key's bit, and
	 * hideNotify clears all of them.
	 */
	static int flagBits;

	/**
	 * Publishes this canvas as instance, builds the world and the menu on top of it (the menu
	 * takes the world), and prepares the screen and Camera. Camera receives the image names read
	 * from file.bin, so the loading screens that follow can look images up by index.
	 */
	public GameCanvas() {

		setFullScreenMode(true);
		instance = this;
		engine = new GameWorld();
		profile = new GameMenu(engine);
		isEmulator = false;
		mainFont = Font.getFont(32, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// Marks an emulator run.
		if ("null".equals(System.getProperty("platform"))) {
			isEmulator = true;
		}
		ScreenSetup.init(SCREEN_WIDTH, SCREEN_HEIGHT, true);
		// One image name per line of the text resource.
		imageNames = DrawHelper.split(DrawHelper.readText("file.bin", false), "\n");
		for (int i = 0; i < imageNames.length; i++) {
			// Drops the last four characters of each name, so "bg.png" would become "bg". Every
			// line therefore needs at least four characters, or substring throws.
			imageNames[i] = imageNames[i].substring(0, imageNames[i].length() - 4);
		}
		Camera.init(SCREEN_WIDTH, SCREEN_HEIGHT, 1000, imageNames, false);
		Camera.textColors = new int[]{16777215, 16711680, 16285053, 255};
	}

	/**
	 * Every change of screen goes through here, so each new state starts with stateTimer and
	 * menuIndex at 0. Callers that want a different starting value must write it after this call.
	 */
	public static void setState(byte newState) {
		engine.buttonSlot = 0;
		stateTimer = 0;
		menuIndex = 0;
		// A new tip is chosen on each entry into the loading-tips screen, using
		// GameWorld.random(0, 4).
		if (newState == STATE_LOADING_TIPS) {
			tipIndex = GameWorld.random(0, 4);
		}
		gameState = newState;
		// The title menu and play both clear every "new" marker kept in GameMenu.newMarks.
		if (gameState == STATE_TITLE_MENU || gameState == STATE_PLAYING) {
			for (int i = 0; i < GameMenu.newMarks.length; i++) {
				GameMenu.newMarks[i] = 0;
			}
		}
	}

	private void drawTitleBackground() {
		DrawHelper.drawImage(75, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, 3, (byte) 0, 10);
	}

	/**
	 * Draws the panel background and a portrait, then extra decoration chosen by the current
	 * gameState. Only the four listed states add anything.
	 */
	public static void drawSelectionFrame(int x, int y) {
		DrawHelper.drawImage(74, Camera.offsetX + SCREEN_WIDTH / 2, Camera.offsetY + SCREEN_HEIGHT / 2 - 20, 3, (byte) 0, 1);
		DrawHelper.drawImage(106, x - 105, y, 20, (byte) 0, 1);
		profile.drawIcon(x - 45, y + 102, 60);
		// The extra decoration depends on the current state, not on the x and y passed in.
		switch (gameState) {
			case STATE_MODE_SELECT:
				byte[] order = {3, 0, 1, 2};
				for (int i = 0; i < 4; i++) {
					drawEmptyIcon(x - 90 * (i % 2) + 45, y - 70 * (i / 2) - 30, order[i], 50);
				}
				break;
			case STATE_INLAY:
				byte[] order2 = {9, 10, 11};
				for (int i = 0; i < 3; i++) {
					profile.drawSelectFrame(x + 40 * (i % 3) - 53, y + 40 * (i / 3) - 27, 10, order2[i]);
				}
				break;
			case STATE_BLACKSMITH:
				DrawHelper.drawImage(107, x - 42 - (frameCounter % 3 == 0 ? 3 : 0), y - 70, 20, (byte) 0, 1);
				DrawHelper.drawImage(107, x + 28 - (frameCounter % 3 == 0 ? -3 : 0), y - 70, 20, (byte) 1, 1);
				break;
			case STATE_SHOP:
				byte[] order3 = {6, 7, 8, 9, 10, 11};
				for (int i = 0; i < 3; i++) {
					profile.drawSelectFrame(x + 40 * (i % 3) - 53, y + 40 * (i / 3) - 70, 10, order3[i]);
				}
				break;
		}
	}

	/**
	 * Title menu. keyPressed moves menuIndex through the seven entries, and a confirm key only
	 * sets actionPending, which this method acts on while painting. Entry 0 frees images before
	 * resetting so that a new game reloads them, and the existing note covers the order used by
	 * "continue".
	 */
	public void updateStoryMenu(Graphics graphics) {
		clearScreen(graphics, 0);
		byte[] order = {0, 1, 2, 3, 4, 5, 6};
		drawTitleBackground();
		// The strip row of the highlighted label equals menuIndex, because order is the identity
		// mapping.
		drawHud(SCREEN_WIDTH / 2, SCREEN_HEIGHT - 40, order[menuIndex], 10);
		// For "continue", resetGame() runs before loadGame() so loaded values overwrite the
		// defaults. enterStage() runs after setState() so the stage starts from the reset state.
		if (actionPending) {
			switch (menuIndex) {
				case 0:
					Camera.releaseImages();
					resetGame();
					setState(STATE_STAGE_MAP);
					break;
				case 1:
					resetGame();
					profile.loadGame();
					setState(STATE_STAGE_MAP);
					GameWorld.hero.enterStage(GameWorld.stageId);
					break;
				case 2:
					setState(STATE_SETTINGS);
					break;
				case 3:
					setState(STATE_HELP);
					break;
				case 4:
					setState(STATE_ABOUT);
					break;
				case 5:
					setState(STATE_LINK_PAGE);
					break;
				case 6:
					setState(STATE_QUIT_CONFIRM);
					break;
			}
			menuIndex = 0;
			actionPending = false;
		}
	}

	/**
	 * Hub shown before a battle, arranged as a 2x2 grid that keyPressed navigates. Confirming an
	 * entry acts through actionPending, like the other menus.
	 */
	public void drawConfirmMenu(Graphics graphics) {
		clearScreen(graphics, 0);
		drawSelectionFrame(Camera.offsetX + SCREEN_WIDTH / 2, Camera.offsetY + SCREEN_HEIGHT / 2);
		// The text shown is reversed against menuIndex. For example, menuIndex 0 shows
		// battleIntroTexts[3], the status entry that case 0 opens, and menuIndex 3 shows text 0,
		// the fight entry.
		byte[] order = {3, 2, 1, 0};
		drawIntroText(Camera.offsetX + SCREEN_WIDTH / 2 - 70, Camera.offsetY + SCREEN_HEIGHT / 2 + 20, order[menuIndex], 50);
		if (actionPending) {
			switch (menuIndex) {
				case 0:
					setState(STATE_STATUS);
					break;
				case 1:
					setState(STATE_BLACKSMITH);
					break;
				case 2:
					setState(STATE_SHOP);
					break;
				case 3:
					// When the hub was opened from inside a stage the fight entry just resumes
					// play. Otherwise it goes through the loading tips and marks that a reload is
					// needed.
					if (isSecondaryChoice) {
						setState(STATE_PLAYING);
					} else {
						setState(STATE_LOADING_TIPS);
						needsReload = true;
					}
					break;

			}
			menuIndex = 0;
			actionPending = false;
		}
	}

	public void drawIntroText(int x, int y, int index, int alpha) {
		byte[] order = {6, 0, 1, 2};
		Vector lines = wrapText(battleIntroTexts[index], 10);
		for (int i = 0; i < lines.size(); i++) {
			DrawHelper.drawText((byte) 4, (String) lines.elementAt(i), SCREEN_WIDTH / 2 + x - 150, y + i * 25 + 30, 0x20 | 0x4, 10276072, alpha);
		}
	}

	public static void drawEmptyIcon(int x, int y, int index, int alpha) {
	}

	/**
	 * In-game options menu. It draws six slots 30 pixels apart from y 60 and redraws the slot at
	 * stateTimer in its highlighted form, because keyPressed uses stateTimer as the selected row.
	 */
	public void drawStageGrid() {
		DrawHelper.drawImage(74, Camera.offsetX + SCREEN_WIDTH / 2, Camera.offsetY + SCREEN_HEIGHT / 2 - 20, 3, (byte) 0, 1);
		for (int i = 0; i < 6; i++) {
			DrawHelper.drawRegion(63, Camera.offsetX + SCREEN_WIDTH / 3, Camera.offsetY + 60 + i * 30, 0, 0, 87, 19, 20, (byte) 0, 1);
			// The highlight is drawn inside the loop, so it is repeated on each of the six passes
			// at the same row.
			DrawHelper.drawRegion(63, Camera.offsetX + SCREEN_WIDTH / 3, Camera.offsetY + 60 + stateTimer * 30, 0, 20, 87, 19, 20, (byte) 0, 1);
			DrawHelper.drawRegion(16, Camera.offsetX + SCREEN_WIDTH / 3 + 20, Camera.offsetY + 65 + i * 30, 0, (i * 11) + 0, 48, 11, 20, (byte) 0, 100);
		}
		DrawHelper.drawRegion(94, Camera.offsetX + 3, Camera.offsetY + SCREEN_HEIGHT - 22, 0, 0, 39, 19, 20, (byte) 0, 111);
		DrawHelper.drawRegion(94, Camera.offsetX + SCREEN_WIDTH - 40, Camera.offsetY + SCREEN_HEIGHT - 22, 40, 0, 39, 19, 20, (byte) 0, 111);
	}

	/**
	 * System menu. Each entry's label comes from a 17-pixel row of image 79, and the selected one
	 * is redrawn from the right-hand column at source x 90. A confirmed choice is handled here
	 * through actionPending.
	 */
	private void drawTextMenu(int x, int y, int selected, int alpha) {
		DrawHelper.drawImage(74, Camera.offsetX + SCREEN_WIDTH / 2, Camera.offsetY + SCREEN_HEIGHT / 2 - 20, 3, (byte) 0, 1);
		for (int i = 0; i < pauseMenuItems.length; i++) {
			// Rows sit 40 pixels apart, with row 5 level with y + 25. With y at 260 (offset 0),
			// row 0 is at 85 and row 3 is at 205.
			DrawHelper.drawRegion(79, x, y + 25 - (5 - i) * 40, 0, i * 17, 90, 17, 33, (byte) 0, alpha);
		}
		DrawHelper.drawRegion(79, x, y + 25 - (5 - selected) * 40, 90, selected * 17, 90, 17, 33, (byte) 0, alpha);
		if (actionPending) {
			switch (menuIndex) {
				case 0:
					setState(STATE_PLAYING);
					break;
				case 1:
					setState(STATE_SETTINGS);
					break;
				case 2:
					setState(STATE_HELP);
					break;
				case 3:
					setState(STATE_RETURN_CONFIRM);
					break;
			}
			menuIndex = 0;
			actionPending = false;
		}
		DrawHelper.drawRegion(94, Camera.offsetX + 3, Camera.offsetY + SCREEN_HEIGHT - 22, 0, 0, 39, 19, 20, (byte) 0, 111);
		DrawHelper.drawRegion(94, Camera.offsetX + SCREEN_WIDTH - 40, Camera.offsetY + SCREEN_HEIGHT - 22, 40, 0, 39, 19, 20, (byte) 0, 111);
	}

	/**
	 * Draws the title-menu bar with the label from row index * 17 of image 71, flanked by two
	 * arrows that move 3 pixels outward on every third frame.
	 */
	public void drawHud(int x, int y, int index, int alpha) {
		DrawHelper.drawImage(72, x, y + 13, 33, (byte) 0, alpha);
		DrawHelper.drawRegion(71, x, y + 8, 0, index * 17, 77, 17, 33, (byte) 0, alpha);
		DrawHelper.drawImage(73, x - 80 - (frameCounter % 3 == 0 ? 3 : 0), y + 10, 33, (byte) 0, alpha);
		DrawHelper.drawImage(73, x + 80 - (frameCounter % 3 == 0 ? -3 : 0), y + 10, 33, (byte) 0x1, alpha);
		isAnimating = false;
		isHighlighted = false;
	}

	private void paintConfirmExit(Graphics graphics) {

		DrawHelper.drawText((byte) 0x4, "có hay không trở về thực đơn ", Camera.offsetX + SCREEN_WIDTH / 2, Camera.offsetY + 50, 33, 16777215,
				0);
		drawSoftKeys("là ", "hay không ");
	}

	/**
	 * Fills the whole 240x320 logical screen from (0, 0), without the camera offset.
	 */
	public static void clearScreen(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	/**
	 * End-of-game message. It scrolls up 5 pixels a frame from y 320, stops at -20 on frame 68,
	 * and hands over to the title menu after 100 frames.
	 */
	private void drawEndingRoll() {
		stateTimer++;

		// 320 - 68 * 5 = -20, which is where the clamp below takes over.
		int y = 320 - stateTimer * 5;

		if (y < -20) {
			y = -20;
		}
		if (stateTimer <= 100) {
			String[] lines = {"chúc mừng thông quan ", "", "", "", "", "", "", "", ""};
			for (int i = 0; i < lines.length; i++) {
				DrawHelper.drawText((byte) 0x4, lines[i], SCREEN_WIDTH / 2, y + i * 20, 33, 0xffffff, 0);
			}
		} else {
			setState(STATE_TITLE_MENU);
		}
	}

	/**
	 * Shows a start-up image selected by a negative index on white for 19 frames, and then
	 * simulates a 0 key so that keyPressed moves on to the next state.
	 */
	private void drawSplash(Graphics graphics, int index) {
		Image image = null;
		switch (index) {
			case -3:
				image = Camera.getImage(80);
				break;
			case -2:
				image = Camera.getImage(105);
				break;
			case -1:
				image = Camera.getImage(21);
				break;
		}
		// stateTimer is incremented before the test, so frames 1 to 19 draw the image and the 20th
		// frame moves on.
		if (++stateTimer < 20) {
			clearScreen(graphics, 0xffffff);
			graphics.drawImage(image, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, 0x1 | 0x2);
		} else {
			// Every splash state reacts to any key in keyPressed, so this call ends the splash.
			keyPressed(KEY_NUM0);
		}
	}

	/**
	 * Shows a message on black for 19 frames and then quits the MIDlet.
	 */
	private void drawControlHint(Graphics graphics) {
		clearScreen(graphics, 0);
		DrawHelper.drawText((byte) 0x4, "xin/mời nơi tay trên phi cơ trò chơi", Camera.offsetX + SCREEN_WIDTH / 2, Camera.offsetY + SCREEN_HEIGHT / 2, 33,
				0xFFFFFF, 90000);
		if (++stateTimer >= 20) {
			GameMIDlet.quit();
		}
	}

	/**
	 * Called once per frame. It logs state changes, advances frameCounter, recomputes the text
	 * anchors from the camera, and then draws, and in many states also updates, the current
	 * screen. Updates that change state here take effect on the next frame.
	 */
	protected void paint(Graphics graphics) {

		if (gameState != loggedState) {
			loggedState = gameState;
			System.out.println((new StringBuffer()).append("gameStatus:").append(gameState).append("  ").append(stateTimer));
		}
		frameCounter++;
		graphics.setFont(mainFont);
		// The anchors follow the camera offset, which can change between frames.
		textX = Camera.offsetX + 0x20;
		textY = Camera.offsetY + 50;

		switch (gameState) {
			// The ScreenSetup intro runs until it reports that it has finished, then the loading
			// bar starts.
			case STATE_INTRO_A:
				ScreenSetup.paint(graphics);
				if (ScreenSetup.finished) {
					setState(STATE_LOADING_BAR);
				}
				break;
			case STATE_LOADING:
				drawSplash(graphics, -2);
				break;
			case STATE_STORY_MENU:
				drawSplash(graphics, -1);
				break;
			case STATE_SPLASH:
				drawSplash(graphics, 0);
				break;
			case STATE_LOADING_TIPS:
				drawLoadingTips(graphics);
				break;
			case STATE_TITLE_MENU:
				MapScene.setCameraPosition(0, 0);
				// In this class lastState is written only here, in STATE_SYSTEM_MENU and in
				// STATE_PLAYING. Screens that return with setState(lastState) go back to whichever
				// of these was last painted.
				lastState = STATE_TITLE_MENU;
				clearScreen(graphics, 0);
				updateStoryMenu(graphics);
				break;
			case STATE_SYSTEM_MENU:
				clearScreen(graphics, 0);
				lastState = STATE_SYSTEM_MENU;
				byte[] order = {0, 1, 2, 3};
				drawTextMenu(Camera.offsetX + SCREEN_WIDTH / 2, Camera.offsetY + SCREEN_HEIGHT / 2 + 100, order[menuIndex], 10);
				break;
			case STATE_SETTINGS:
				clearScreen(graphics, 0);
				paintSettings(graphics, Camera.offsetX, Camera.offsetY);
				break;
			case STATE_HELP:
				clearScreen(graphics, 0);
				drawHelpPage(graphics, Camera.offsetX, Camera.offsetY, helpLines);
				break;
			case STATE_ABOUT:
				clearScreen(graphics, 0);
				drawCredits(graphics, Camera.offsetX, Camera.offsetY);
				break;
			case STATE_PLAYING:
				lastState = STATE_PLAYING;
				engine.update();
				engine.paint(graphics, true);

				if (GameWorld.stageId == 0) {
					checkTutorialTrigger();
				}
				break;
			case STATE_DIALOG:
				engine.paint(graphics, true);
				break;
			case STATE_OPTIONS_MENU:
				clearScreen(graphics, 0);
				drawStageGrid();
				break;
			case STATE_MAP:
				MapScene.drawMenuPanel(Camera.offsetX, Camera.offsetY);
				// scrollDir is set by the arrow keys and cleared by keyReleased, so the panel
				// scrolls 8 pixels per frame only while a key is held.
				if (MapScene.scrollDir == 3) {
					MapScene.menuScrollX += 8;
				}
				if (MapScene.scrollDir == 4) {
					MapScene.menuScrollX -= 8;
				}
				// Keeps menuScrollX within -menuScrollWidth..0.
				if (MapScene.menuScrollX <= -MapScene.menuScrollWidth) {
					MapScene.menuScrollX = -MapScene.menuScrollWidth;
				}
				if (MapScene.menuScrollX >= 0) {
					MapScene.menuScrollX = 0;
				}
				DrawHelper.drawRegion(94, Camera.offsetX + SCREEN_WIDTH - 40, Camera.offsetY + SCREEN_HEIGHT - 22, 40, 0, 39, 19, 20, (byte) 0, 111);

				break;
			// The world keeps updating under the opening wipe.
			case STATE_BATTLE_START:
				engine.update();
				engine.paint(graphics, true);
				// drawFlashIntro also increments stateTimer, so this state advances two ticks per
				// frame and the wipe lasts five frames.
				stateTimer++;
				drawFlashIntro(graphics);
				break;
			case STATE_BATTLE_RESULT:
				drawStageTransition(graphics);
				break;
			// Paint leaves this state on its first frame, freeing images before the title menu.
			case STATE_LOADED:
				Camera.releaseImages();
				setState(STATE_TITLE_MENU);
				break;
			case STATE_ENDING:
				clearScreen(graphics, 0);
				drawEndingRoll();
				break;
			case STATE_RETRY_CONFIRM:
				clearScreen(graphics, 0);
				drawContinueConfirm(graphics);
				break;
			case STATE_EXIT_CONFIRM:
				clearScreen(graphics, 0);
				drawReturnConfirm(graphics);
				break;
			case STATE_STATUS:
				clearScreen(graphics, 0);
				profile.drawMainPanel(Camera.offsetX, Camera.offsetY);
				break;
			case STATE_BAG:
				GameMenu.newMarks[5] = 0;
				clearScreen(graphics, 0);
				DrawHelper.drawFrame(6, Camera.offsetX + SCREEN_WIDTH / 2 - 20, Camera.offsetY + 41, buttonRects[1], 20, (byte) 0, 112);
				profile.drawPlayerScreen(textX + 30, textY + 20, false);
				drawSoftKeys("xác định ", "trở về ");
				break;
			case STATE_BUY_CONFIRM:
				DrawHelper.drawFrame(6, Camera.offsetX + SCREEN_WIDTH / 2 - 20, 51, buttonRects[2], 20, (byte) 0, 112);
				profile.drawShopDialog(textX + 50, textY + 50);
				break;
			case STATE_ITEM_ACTIONS:
				clearScreen(graphics, 0);
				profile.drawTabs(textX - 40, textY + 20, true);
				drawSoftKeys("xác định ", "trở về ");
				break;
			case STATE_NO_GOLD:
				DrawHelper.drawText((byte) 4, "kim tiền không đủ ", Camera.offsetX + SCREEN_WIDTH / 2, Camera.offsetY + SCREEN_HEIGHT / 2, 0x10 | 0x1, 0xff0000, 200);
				break;
			case STATE_BOUGHT:
				clearScreen(graphics, 0);
				DrawHelper.drawFrame(6, Camera.offsetX + SCREEN_WIDTH / 2 - 20, 51, buttonRects[2], 20, (byte) 0, 112);
				profile.drawSellPanel(textX + 50, textY + 50);
				break;
			case STATE_TUTORIAL_PROMPT:
				drawStageInfo(Camera.offsetX + 24, Camera.offsetY + 60);
				break;
			case STATE_STAGE_MAP:
				drawMapBackground(graphics);
				break;
			case STATE_LOADING_BAR:
				drawLoadingBar(graphics);
				break;
			case STATE_ENHANCE:
				clearScreen(graphics, 0);
				profile.drawEnhancePanel(textX + 10, textY + 10);
				drawSoftKeys("cường hóa ", "trở về ");
				break;
			case STATE_STATUS_POPUP:
				updateStatusPopup(Camera.offsetX + SCREEN_WIDTH / 2 - 40, Camera.offsetY + SCREEN_HEIGHT / 2);
				break;
			case STATE_MESSAGE:
				drawPopupMenu(textX, textY + 50);
				break;
			case STATE_DUNGEON_CONFIRM:
				clearScreen(graphics, 0);
				drawSaveConfirm(graphics);
				break;
			case STATE_FLASH_OUTRO:
				drawFlashOutro(graphics);
				break;
			case STATE_RESULT_VIEW:
				engine.update();
				engine.paint(graphics, true);
				break;
			case STATE_MODE_SELECT:
				drawConfirmMenu(graphics);
				if (!isSecondaryChoice) {
					onIdle(0);
				}
				break;
			case STATE_RANKING:
				drawRanking(Camera.offsetX, Camera.offsetY);
				break;
			case STATE_SHOP:
				GameMenu.newMarks[0] = 0;
				clearScreen(graphics, 0);
				DrawHelper.drawFrame(6, Camera.offsetX + SCREEN_WIDTH / 2 - 20, Camera.offsetY + 41, buttonRects[2], 20, (byte) 0, 112);
				profile.drawPlayerScreen(textX + 30, textY + 20, true);
				drawSoftKeys("xác định ", "trở về ");
				break;
			case STATE_BLACKSMITH:
				profile.paintPreview(graphics);
				onIdle(0);
				break;

			case STATE_SHARPEN:
				profile.drawExpBars(Camera.offsetX + SCREEN_WIDTH / 2, Camera.offsetY + SCREEN_HEIGHT / 2);
				onIdle(0);
				break;
			case STATE_REINFORCE:
				profile.drawGoldBars(Camera.offsetX + SCREEN_WIDTH / 2, Camera.offsetY + SCREEN_HEIGHT / 2);
				onIdle(0);
				break;

			case STATE_PAUSED:
				clearScreen(graphics, 0);
				DrawHelper.drawText((byte) 0x4, "tạm dừng ", Camera.offsetX + SCREEN_WIDTH / 2, Camera.offsetY + SCREEN_HEIGHT / 2 - 10, 0x10 | 0x1, 0xFFFFFF, 1);
				DrawHelper.drawText((byte) 0x4, "theo như tùy ý kiện tiếp tục ", Camera.offsetX + SCREEN_WIDTH / 2,
						Camera.offsetY + SCREEN_HEIGHT / 2 + 20, 0x10 | 0x1, 0xFFFFFF, 1);
				break;
			case STATE_INLAY:

				profile.drawEquipHeader(Camera.offsetX + SCREEN_WIDTH / 2, Camera.offsetY + SCREEN_HEIGHT / 2);
				onIdle(0);
				break;
			// Loads a dungeon room. The bar grows 24 pixels per tick, the world is built on tick
			// 2, and play starts on tick 15.
			case STATE_ROOM_LOADING:
				if (stateTimer == 0) {
					Camera.offsetX = 0;
					Camera.offsetY = 0;
				}
				clearScreen(graphics, 0);
				DrawHelper.drawText((byte) 4, "đang tải", Camera.offsetX + SCREEN_WIDTH / 2, Camera.offsetY + SCREEN_HEIGHT / 2 - 20, 0x10 | 0x1, 0xff0000, 1);
				// Width is stateTimer * 240 / 10, for example 120 pixels at tick 5.
				DrawHelper.drawBox((byte) 1, 0, SCREEN_HEIGHT - 105, stateTimer * SCREEN_WIDTH / 10, 2, true, 20, 0xff0000, 10);
				stateTimer++;
				// The build runs a frame after the "loading" text has been shown. It uses
				// map.nextStage as the map id and resets the hero before spawning actors.
				if (stateTimer == 2) {
					Camera.loadImage(27);
					Camera.loadImage(28);
					Camera.loadImage(29);
					Camera.loadImage(30);
					Camera.loadImage(31);
					GameWorld.reloadStage = true;
					MapScene.mapId = GameWorld.map.nextStage;
					engine.buildStage();
					GameWorld.hero.reset();
					engine.spawnActors();
					MapScene.setCameraPosition(0, 0);
					lastKey = 0;
					GameWorld.hero.setAction((byte) 9);
					// The bonus dungeon (stage 55) loads its stage data explicitly and builds a
					// second time, clearing the hero's cooldown.
					if (GameWorld.stageId == 55) {
						GameWorld.map.loadStage(55);
						GameWorld.hero.cooldown = 0;
						GameWorld.reloadStage = true;
						engine.buildStage();
						engine.spawnActors();
						GameWorld.hero.setAction((byte) 9);
					}
				}
				if (stateTimer == 15) {

					setState(STATE_PLAYING);
				}
				break;
			case STATE_STAGE_STATS:
				drawStatistics(Camera.offsetX, Camera.offsetY);
				break;
			case STATE_DEATH_STATS:
				drawClearStats(Camera.offsetX, Camera.offsetY);
				break;
			// Asks the menu to refresh on every frame while the enhancement animation plays.
			case STATE_ENHANCE_ROLL:
				GameCanvas.profile.mustRefresh = true;
				GameCanvas.profile.drawHammerAnim(textX + 50, textY + 50);
				break;
			case STATE_ENHANCE_DONE:
				GameCanvas.profile.drawCommonPanel(textX + 50, textY + 50);
				drawSoftKeys("", "trở về ");
				break;
			case STATE_ENHANCE_FAILED:
				GameCanvas.profile.drawOtherPanel(textX + 50, textY + 50);
				drawSoftKeys("", "trở về ");
				break;
			case STATE_EQUIPMENT:
				clearScreen(graphics, 0);
				GameCanvas.profile.drawAllSlots(textX + 10, textY + 10);
				break;
			case STATE_QUIT_CONFIRM:
				drawLeaveConfirm(graphics);
				break;
			case STATE_OFFER_PAGE:
				ScreenSetup.paintOfferPage(graphics);
				break;
			case STATE_RETURN_CONFIRM:
				clearScreen(graphics, 0);
				paintConfirmExit(graphics);
				break;
			case STATE_LINK_PAGE:
				ScreenSetup.paintLinkPage(graphics);
				break;
		}
		// Camera.render runs after the state's own drawing. The dialog box is drawn straight onto
		// graphics afterwards, so it sits above that frame.
		Camera.render(graphics);
		if (gameState == STATE_DIALOG) {
			drawDialogBox(graphics, 0, 0);
		}
	}

	/**
	 * The soft keys here are the other way round from the other prompts: left is "no" and right is
	 * "yes", which matches the STATE_QUIT_CONFIRM keys that quit on soft-right.
	 */
	public void drawLeaveConfirm(Graphics graphics) {
		clearScreen(graphics, 0);
		DrawHelper.drawText((byte) 4, "có hay không thối lui ra trò chơi ", 120, 160, 0x10 | 0x1, 0xffffff, 1);
		drawSoftKeys("hay không ", "là ");
	}

	public void drawContinueConfirm(Graphics graphics) {
		drawColoredString(graphics, "có hay không tiếp tục trò chơi ", 120 + Camera.offsetX, 50 + Camera.offsetY, 0x10 | 0x1, 0xffffff);
		drawSoftKeys("là ", "hay không ");
	}

	public void drawSaveConfirm(Graphics graphics) {
		DrawHelper.drawText((byte) 0x4, "có hay không tiến vào tử vong quan tạp ", 120 + Camera.offsetX, 50 + Camera.offsetY, 0x10 | 0x1,
				16771679, 111);
		DrawHelper.drawText((byte) 0x4, "ở chỗ này có thể đạt được đại lượng kim tiền ", 120 + Camera.offsetX, 80 + Camera.offsetY, 0x10 | 0x1,
				16771679, 111);
		DrawHelper.drawText((byte) 0x4, "( không thể đạt được kinh nghiệm ) ", 120 + Camera.offsetX, 110 + Camera.offsetY, 0x10 | 0x1,
				16771679, 111);
		drawSoftKeys("là ", "hay không ");
	}

	/**
	 * Results of the bonus dungeon: kills and the gold they are worth. The gold is the same
	 * killCount * 100 that keyPressed adds when soft-right is pressed here.
	 */
	public void drawClearStats(int x, int y) {
		DrawHelper.drawImage(74, x, y, 20, (byte) 0, 0);
		DrawHelper.drawText((byte) 0x4, "tử vong quan tạp thống kê ", x + 120, y + 25, 33, 16777215, 1);
		DrawHelper.drawBox((byte) 1, Camera.offsetX, Camera.offsetY + 30, SCREEN_WIDTH, 1, true, 20, 0xff0000, 1);

		DrawHelper.drawText((byte) 0x4, "toàn đến đầy đủ kim tệ ", x + 120, y + SCREEN_HEIGHT / 2 + 80,
				0x10 | 0x1, 16771679, 111);
		DrawHelper.drawText((byte) 0x4, "nhớ đi thợ rèn cửa hàng cường hóa trang bị yêu ", x + 120,
				y + SCREEN_HEIGHT / 2 + 100, 0x10 | 0x1, 16771679, 111);

		String[] lines = {(new StringBuffer()).append("giết binh số lượng ").append(killCount).toString(),
				(new StringBuffer()).append("đạt được kim tiền ").append(killCount * 100).toString()};
		for (int i = 0; i < lines.length; i++) {
			DrawHelper.drawText((byte) 0x4, lines[i], x + 40, y + 100 + i * 50, 0x20 | 0x4, 0xffffff, 1);
		}
		drawSoftKeys("", "tiếp tục");
	}

	/**
	 * Called each frame of stage 0 play. After waitTicks frames free of the listed hero actions
	 * and of blocked input, it opens the first tutorial step that has not been shown.
	 */
	public void checkTutorialTrigger() {
		if (gameState != STATE_PLAYING) {
			return;
		}
		// 12, 13, 63 and 20 are the actions that advanceTutorial starts, so the next prompt waits
		// until the move just demonstrated has finished.
		if (GameWorld.hero.action == 12 || GameWorld.hero.action == 13 || GameWorld.hero.action == 63 || GameWorld.hero.action == 20) {
			return;
		}
		if (engine.inputBlocked) {
			return;
		}
		// setState(STATE_PLAYING) resets stateTimer, so the wait counts from the moment play
		// resumes.
		stateTimer++;
		if (stateTimer < waitTicks) {
			return;
		}
		// Steps already done are skipped, and the first step still at 0 is opened. Only one prompt
		// starts per call.
		for (int i = 0; i < tutorialSteps.length; i++) {
			if (tutorialSteps[i] == 2) {
				continue;
			}
			if (tutorialSteps[i] == 0) {
				startTutorialStep(i);
				return;
			}
		}
	}

	/**
	 * Handles a key while a tutorial prompt is shown. Only the step in state 1 reacts, and only to
	 * its own key: the character codes '1', '3', '7', '9', '0', '5', or the left soft key. A match
	 * marks the step done, sets the gap before the next prompt and resumes play, and most steps
	 * then demonstrate the move or open the screen they describe.
	 */
	public void advanceTutorial(int keyCode) {
		if (tutorialSteps[0] == 1) {
			if (keyCode == (int) '1' && keyCode != (int) '5') {
				waitTicks = 20;
				tutorialSteps[0] = 2;
				setState(STATE_PLAYING);
				GameWorld.hero.setAction((byte) 63);
			}
		}
		if (tutorialSteps[1] == 1) {
			if (keyCode == (int) '3' && keyCode != (int) '5') {
				waitTicks = 20;
				tutorialSteps[1] = 2;
				setState(STATE_PLAYING);
				GameWorld.hero.setAction((byte) 20);
			}
		}
		if (tutorialSteps[2] == 1) {
			if (keyCode == (int) '7' && keyCode != (int) '5') {
				waitTicks = 0x1e;
				tutorialSteps[2] = 2;
				setState(STATE_PLAYING);
				GameWorld.hero.setAction((byte) 12);
			}
		}
		if (tutorialSteps[3] == 1) {
			if (keyCode == (int) '9' && keyCode != (int) '5') {
				waitTicks = 0x50;
				tutorialSteps[3] = 2;
				setState(STATE_PLAYING);
				GameWorld.hero.setAction((byte) 13);
			}
		}
		if (tutorialSteps[4] == 1) {
			// Step 4 goes through play so that the map's scroll state is updated before the map
			// opens.
			if (keyCode == (int) '0' && keyCode != (int) '5') {
				waitTicks = 10;
				tutorialSteps[4] = 2;
				setState(STATE_PLAYING);
				GameWorld.map.updateMenuScroll();
				setState(STATE_MAP);
			}
		}
		if (tutorialSteps[5] == 1) {
			// Step 5 opens the options menu as if from inside a stage, which sets
			// isSecondaryChoice.
			if (keyCode == KEY_SOFT_LEFT) {
				waitTicks = 10;
				tutorialSteps[5] = 2;
				setState(STATE_PLAYING);
				isSecondaryChoice = true;
				setState(STATE_OPTIONS_MENU);
			}
		}
		if (tutorialSteps[6] == 1) {
			if (keyCode == (int) '5') {
				waitTicks = 10;
				tutorialSteps[6] = 2;
				setState(STATE_PLAYING);
			}
		}
	}

	/**
	 * Starts a step only if it has not been shown yet, and records it as the prompt being
	 * displayed.
	 */
	public void startTutorialStep(int index) {
		if (tutorialSteps[index] == 0) {
			currentStage = index;
			setState(STATE_TUTORIAL_PROMPT);
			tutorialSteps[index] = 1;
			stateTimer = 0;
		}
	}

	/**
	 * Tutorial prompt: a panel, the icon of the key to press (steps 0 to 4 and 6, while step 5 has
	 * none), and the objective text wrapped at 10 characters with 20-pixel line spacing.
	 */
	public void drawStageInfo(int x, int y) {
		DrawHelper.drawImage(106, x, y, 20, (byte) 0, 200);
		switch (currentStage) {
			case 0:
				drawCursor(x + 105, y + 90, 1);
				break;
			case 1:
				drawCursor(x + 105, y + 90, 3);
				break;
			case 2:
				drawCursor(x + 105, y + 90, 7);
				break;
			case 3:
				drawCursor(x + 105, y + 90, 9);
				break;
			case 4:
				drawCursor(x + 105, y + 90, 0);
				break;
			case 6:
				drawCursor(x + 105, y + 90, 5);
				break;
		}
		// currentStage indexes stageObjectives, so it must stay below that array's seven entries.
		Vector lines = wrapText(stageObjectives[currentStage], 10);
		for (int i = 0; i < lines.size(); i++) {
			drawShadowText((String) lines.elementAt(i), x + 8, y + 10 + 20 * i - 1, 0x10 | 0x4, 200);
		}
		stateTimer++;
	}

	/**
	 * Draws key icon value (0 to 9) from an 18-pixel-wide strip in image 62. Any other value falls
	 * back to frame 0.
	 */
	public void drawCursor(int x, int y, int value) {
		int frame = 0;
		byte[] order = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
		for (int i = 0; i < order.length; i++) {
			if (order[i] == value) {
				frame = i;
				break;
			}
		}

		// Alternates between the two 18-pixel rows every two frames, which makes the icon blink.
		int row = frameCounter / 2 % 2 * 18;
		DrawHelper.drawRegion(62, x, y, frame * 18, row, 18, 18, 0x20 | 0x1, (byte) 0, GameWorld.hero.posY + 10);
	}

	/**
	 * Left label anchored bottom-left and right label bottom-right, each 5 pixels from the screen
	 * edge. An empty label is not drawn.
	 */
	public void drawSoftKeys(String left, String right) {
		if (left != "") {
			DrawHelper.drawText((byte) 0x4, left, Camera.offsetX + 5, Camera.offsetY + SCREEN_HEIGHT - 1, 0x20 | 0x4, 16771679, 50);
		}
		if (right != "") {
			DrawHelper.drawText((byte) 0x4, right, Camera.offsetX + SCREEN_WIDTH - 5, Camera.offsetY + SCREEN_HEIGHT - 1, 0x20 | 0x8, 16771679, 50);
		}
	}

	public void onIdle(int keyCode) {
	}

	/**
	 * Draws a copy one pixel down and to the right in a second color, then the text in white on
	 * top as a drop shadow.
	 */
	public void drawShadowText(String text, int x, int y, int anchor, int alpha) {
		DrawHelper.drawText((byte) 4, text, x + 1, y + 1, anchor, 14747445, alpha);
		DrawHelper.drawText((byte) 4, text, x, y, anchor, 16777215, alpha);
	}

	/**
	 * Loading screen before a battle. Each frame runs one engine load step for the current tick
	 * while a tip, a progress bar and a running figure are drawn. On tick 15 it starts the
	 * battle's opening wipe.
	 */
	public void drawLoadingTips(Graphics graphics) {
		clearScreen(graphics, 0);
		// The engine receives the tick number, so each step of its staged loading runs on exactly
		// one frame.
		engine.loadStep(stateTimer);

		int lineBase = 15;

		Vector lines = wrapText(tipTexts[tipIndex], 12);
		for (int i = 0; i < lines.size(); i++) {
			DrawHelper
					.drawText((byte) 4, (String) lines.elementAt(i), 120 + Camera.offsetX, Camera.offsetY + i * 25 + SCREEN_HEIGHT - 50, 0x10 | 0x1,
							16058119, 200);
		}
		DrawHelper.drawText((byte) 4, "đang tải", SCREEN_WIDTH / 2, 150, 0x10 | 0x1, 16771679, 10);
		DrawHelper.drawBox((byte) 1, 0, SCREEN_HEIGHT - 105, stateTimer * SCREEN_WIDTH / 10, 2, true, 20, 0xff0000, 10);

		if (++dialogLineCount > 1000) {
			dialogLineCount = 0;
		}

		short[][] frames = {{0, 0, 36, 25}, {37, 0, 42, 25}, {81, 0, 34, 22}, {116, 0, 38, 23}};

		// The runner moves stateTimer * 182 / 10 pixels, for example 127 at tick 7.
		DrawHelper.drawShortFrame(66, Camera.offsetX + stateTimer * 182 / 10,
				SCREEN_HEIGHT / 2 + Camera.offsetY + 50, frames[dialogLineCount % 4], 33, (byte) 0, 20);
		// The percentage is stateTimer * 100 / 14, so tick 7 shows 50% and tick 14 shows 100%.
		DrawHelper.drawText((byte) 4, (new StringBuffer()).append("").append(stateTimer * 100 / 14).append("%").toString(),
				Camera.offsetX + SCREEN_WIDTH / 2 + 40, Camera.offsetY + SCREEN_HEIGHT / 2 - 10, 0x10 | 0x1, 0xffffff, 40);
		// Pre-increment: the fifteenth frame is the last one drawn here.
		if (++stateTimer >= 15) {
			setState(STATE_BATTLE_START);
		}
	}

	/**
	 * Reads every dialog from /dat/dialog.dat into dialogSpeakerIds and dialogLines. Both arrays
	 * are cleared first, so a failed read leaves them null or only partly filled, and the
	 * exception is only printed.
	 */
	public void loadDialogData() {
		InputStream resourceAsStream = this.getClass().getResourceAsStream("/dat/dialog.dat");
		DataInputStream stream = new DataInputStream(resourceAsStream);
		dialogSpeakerIds = null;
		dialogLines = null;
		try {
			// Format: a short group count, then for each group an unsigned byte line count, then
			// for each line a speaker byte, a short byte length and that many bytes of UTF-8 text.
			int groupCount = stream.readShort();
			dialogSpeakerIds = new byte[groupCount][];
			dialogLines = new String[groupCount][];
			for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
				// The line count is read as unsigned, allowing up to 255 lines per group.
				int lineCount = MapScene.toUnsigned(stream.readByte());
				dialogSpeakerIds[groupIndex] = new byte[lineCount];
				dialogLines[groupIndex] = new String[lineCount];
				for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
					dialogSpeakerIds[groupIndex][lineIndex] = stream.readByte();
					// readFully fills the exact length given by the preceding short.
					byte[] bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					dialogLines[groupIndex][lineIndex] = new String(bytes, "UTF-8");
				}
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Splits text into pieces of at most lineWidth characters.
	public static Vector wrapText(String text, int lineWidth) {
		String result = null;
		Vector lines = new Vector();
		int index = 0;
		// Counts characters, not pixels: 25 characters at width 10 give pieces of 10, 10 and 5. An
		// empty string gives an empty Vector. lineWidth must be positive, because with 0 the text
		// never gets shorter.
		while (!text.equals("")) {
			if (text.length() > lineWidth) {
				lines.addElement(text.substring(0, lineWidth));
				text = text.substring(lineWidth);
			} else {
				lines.addElement(text);
				text = "";
			}
		}
		return lines;
	}

	public void drawEmptyOverlay(Graphics graphics, int x, int y, int alpha) {
	}

	/**
	 * Dialog overlay: a portrait, the box image and the speaker's name plus ":" plus the line,
	 * wrapped at textWrapWidth. When idle it shows two wrapped lines from scrollIndex. After a key
	 * it scrolls, moving to the next wrapped line, the next entry, or ending the dialog after the
	 * last entry.
	 */
	public void drawDialogBox(Graphics graphics, int x, int y) {
		drawPortrait(graphics, x, y + SCREEN_HEIGHT / 2, dialogSpeakerIds[dialogCharId][dialogLineIndex]);

		graphics.drawImage(Camera.getImage(13), x, y + SCREEN_HEIGHT, 0x20 | 0x4);

		graphics.setColor(16771679);

		// The name comes from the speaker id of the current entry.
		String speakerAndText = (new StringBuffer()).append(factionNames[dialogSpeakerIds[dialogCharId][dialogLineIndex]]).append(":").append(dialogLines[dialogCharId][dialogLineIndex]).toString();
		Vector lines = wrapText(speakerAndText, textWrapWidth);
		int lineCount = lines.size();

		// While scrolling, three lines are drawn, clipped to the 50-pixel text area and shifted up
		// stateTimer * 5 pixels.
		if (isTyping) {
			graphics.setClip(x, y + SCREEN_HEIGHT - 52, SCREEN_WIDTH, 50);
			for (int i = scrollIndex; i < scrollIndex + 2 + 1; i++) {
				if (i <= lineCount - 1) {
					graphics.drawString((String) lines.elementAt(i), x + 10, y + SCREEN_HEIGHT - 52 + (i - scrollIndex) * 25 - stateTimer * 5, 0x10 | 4);
				}
			}
			// If the last wrapped lines are already visible, the key finishes the entry at once.
			// On the last entry of the group it ends the dialog; otherwise it moves to the next
			// entry. For example, with 3 wrapped lines, scrollIndex 2 gives 2 + 1 >= 3, so the
			// entry advances.
			if (dialogLineIndex >= dialogLines[dialogCharId].length - 1) {
				if (scrollIndex + 1 > lineCount - 1) {
					endDialog();
					isTyping = false;
					return;
				}
			} else if (scrollIndex + 1 >= lineCount) {
				dialogLineIndex++;
				scrollIndex = 0;
				stateTimer = 0;
				isTyping = false;
				return;
			}
			// After four frames (20 pixels) the window moves down one wrapped line and scrolling
			// stops until the next key.
			stateTimer++;
			if (stateTimer >= 4) {
				isTyping = false;
				if (dialogLineIndex >= dialogLines[dialogCharId].length - 1) {
					if (scrollIndex + 1 > lineCount - 1) {
						endDialog();
						isTyping = false;
						stateTimer = 0;
						return;
					}
					scrollIndex++;
				} else {
					if (scrollIndex + 1 >= lineCount) {
						dialogLineIndex++;
						scrollIndex = 0;
						stateTimer = 0;
						isTyping = false;
						return;
					}
					scrollIndex++;
				}
				isTyping = false;
			}
			return;
		}
		// Idle view: up to two wrapped lines, 25 pixels apart, at the bottom of the screen.
		for (int i = scrollIndex; i < scrollIndex + 2; i++) {
			if (i <= lineCount - 1) {
				graphics.drawString((String) lines.elementAt(i), x + 10, y + SCREEN_HEIGHT - 52 + (i - scrollIndex) * 25, 0x10 | 4);
			}
		}
	}

	/**
	 * Portrait for speaker ids 0 to 7. Id 1 is placed at the left edge and the others 120 pixels
	 * right. Ids from 8 up draw no portrait.
	 */
	public void drawPortrait(Graphics graphics, int x, int y, int index) {
		switch (index) {
			case OPTION_0:
				graphics.drawImage(Camera.getImage(47), x + 120, y + 105, 0x20 | 0x4);
				break;
			case OPTION_1:
				graphics.drawImage(Camera.getImage(50), x - 20, y + 105, 0x20 | 0x4);
				break;
			case OPTION_2:
				graphics.drawImage(Camera.getImage(51), x + 120, y + 105, 0x20 | 0x4);
				break;
			case OPTION_3:
				graphics.drawImage(Camera.getImage(52), x + 120, y + 105, 0x20 | 0x4);
				break;
			case OPTION_4:
				graphics.drawImage(Camera.getImage(46), x + 120, y + 105, 0x20 | 0x4);
				break;
			case OPTION_5:
				graphics.drawImage(Camera.getImage(48), x + 120, y + 105, 0x20 | 0x4);
				break;
			case OPTION_6:
				graphics.drawImage(Camera.getImage(49), x + 120, y + 105, 0x20 | 0x4);
				break;
			case OPTION_7:
				graphics.drawImage(Camera.getImage(45), x + 120, y + 105, 0x20 | 0x4);
				break;
		}
	}

	/**
	 * Returns to play and tells the engine that the dialog has finished.
	 */
	public void endDialog() {
		setState(STATE_PLAYING);
		engine.dialogDone = true;
		isDialogActive = false;
	}

	/**
	 * Stage-end wipe. Black squares grow from the centers of an 8x11 grid of 30-pixel cells, row
	 * by row, to cover the screen. Once row 0 reaches burstLimit, the outcome of the stage chooses
	 * the next state.
	 */
	private void drawStageTransition(Graphics graphics) {
		// A square's half-size is its row's timer capped at 15, so at 15 it fills its whole
		// 30-pixel cell.
		if (burstTimers[0] < burstLimit) {
			for (int row = 0; row < tileRows; row++) {
				for (int col = 0; col < tileSize; col++) {
					DrawHelper.drawBox((byte) 1, Camera.offsetX + tileDrawSize / 2 + col * tileDrawSize - (burstTimers[row] > tileDrawSize / 2 ? tileDrawSize / 2 : burstTimers[row]),
							Camera.offsetY + tileDrawSize / 2 + row * tileDrawSize - (burstTimers[row] > tileDrawSize / 2 ? tileDrawSize / 2 : burstTimers[row]),
							burstTimers[row] * 2 > tileDrawSize ? tileDrawSize : burstTimers[row] * 2, burstTimers[row] * 2 > tileDrawSize ? tileDrawSize : burstTimers[row] * 2, true, 20, 0x000000, 500);
				}
			}
		} else {
			Camera.releaseImages();
			for (int row = 0; row < tileRows; row++) {
				burstTimers[row] = 0;
			}
			MapScene.setCameraPosition(0, 0);

			// Defeat: in the bonus dungeon it shows the kill statistics; elsewhere it refills hp
			// and asks whether to retry.
			if (GameWorld.hero.hp <= 0) {
				if (GameWorld.stageId == 55) {
					Camera.releaseImages();
					setState(STATE_DEATH_STATS);
				} else {
					Camera.releaseImages();
					GameWorld.hero.hp = GameWorld.hero.maxHp;

					setState(STATE_RETRY_CONFIRM);
				}
				return;
			} else if (MapScene.mapId == 99) {
				Camera.releaseImages();
				engine.maxCombo = 0;
				setState(STATE_LOADING_TIPS);
			} else if (engine.nextStage == -1) {
				profile.saveGame();
				Camera.releaseImages();
				engine.maxCombo = 0;
				setState(STATE_STAGE_MAP);
				GameWorld.reloadStage = true;
				GameWorld.hero.posX = stageMarkers[currentStageIndex][0] + 5 + 35;
				GameWorld.hero.posY = stageMarkers[currentStageIndex][1] - 15 + 62;
				GameWorld.hero.facing = 0;
				if (GameWorld.stageId == 5) {
					profile.saveGame();
					Camera.releaseImages();
					engine.maxCombo = 0;
					setState(STATE_ENDING);
				}
			} else if (engine.nextStage == 55) {
				profile.saveGame();
				Camera.releaseImages();
				engine.maxCombo = 0;
				setState(STATE_STAGE_MAP);
			} else {
				profile.saveGame();
				GameWorld.reloadStage = true;
				setState(STATE_STAGE_MAP);
			}
		}

		// These steps still run after a state change in the branch above. The timers were just
		// zeroed, so the next wipe starts with row 0 at 1.
		stateTimer++;
		burstTimers[0]++;
		// A row starts growing once the row above has passed tileStep. Each row therefore starts
		// one frame after the row above: row 1 on frame 2, row 2 on frame 3.
		for (int i = 0; i < burstTimers.length - 1; i++) {
			if (burstTimers[i] > tileStep) {
				burstTimers[i + 1]++;
			}
		}
	}

	/**
	 * Opening wipe over the running world. Four pieces offset by 90 each sweep (10 - stateTimer) *
	 * 9, which falls from 90 to 0 by tick 10. Play then starts.
	 */
	private void drawFlashIntro(Graphics graphics) {
		if (stateTimer < 10) {
			for (int i = 0; i < 4; i++) {
				DrawHelper.drawShape((byte) 2, Camera.offsetX - 200 + 120, Camera.offsetY - 200 + SCREEN_HEIGHT / 2, 400, 400, 90 * i, (10 - stateTimer) * 9
						, true, 20, 0x000000, 3000);
			}
		} else {
			setState(STATE_PLAYING);
		}
		stateTimer++;
	}

	/**
	 * Reverse wipe: the sweep of each piece grows by 9 per tick, from 0 to 90 by tick 10, and play
	 * starts on tick 11.
	 */
	public void drawFlashOutro(Graphics graphics) {
		if (stateTimer < 11) {
			for (int i = 0; i < 4; i++) {
				DrawHelper.drawShape((byte) 2, Camera.offsetX - 200 + 120, Camera.offsetY - 200 + SCREEN_HEIGHT / 2, 400, 400, 90 * i, stateTimer * 9,
						true, 20, 0x000000, 3000);
			}
		} else {
			setState(STATE_PLAYING);
		}
		stateTimer++;
	}

	/**
	 * Help screen. Each entry is stored as a text-and-color pair (headings in yellow, body in
	 * white) and split into pages of nine lines, and stateTimer is the page shown. The two
	 * paragraphs are wrapped at 9 characters.
	 */
	private void drawHelpPage(Graphics graphics, int x, int y, String[] pages) {
		clearScreen(graphics, 0);
		drawWindowFrame(x, y);

		int lineStart = 20;
		int lineSpacing = 9;
		int maxWidth = (SCREEN_WIDTH - lineStart * 2) / smallFont.charWidth('字');

		int wrapWidth = lineSpacing;
		String text = null;

		// Even positions hold text and odd positions the color, stored as a decimal string and
		// parsed back when drawn.
		Vector entries = new Vector();
		entries.addElement((new StringBuffer()).append("").append(pages[0]).toString());
		entries.addElement(Integer.toString(16771679));

		Vector lines = wrapText(pages[1], wrapWidth);
		for (int i = 0; i < lines.size(); i++) {
			entries.addElement((new StringBuffer()).append("").append((String) lines.elementAt(i)).toString());
			entries.addElement(Integer.toString(16777215));
		}
		entries.addElement((new StringBuffer()).append("").append(pages[2]).toString());
		entries.addElement(Integer.toString(16771679));

		lines = wrapText(pages[3], wrapWidth);
		for (int i = 0; i < lines.size(); i++) {
			entries.addElement((new StringBuffer()).append("").append((String) lines.elementAt(i)).toString());
			entries.addElement(Integer.toString(16777215));
		}
		entries.addElement((new StringBuffer()).append("").append(pages[4]).toString());
		entries.addElement(Integer.toString(16771679));
		for (int k = 5; k < pages.length; k++) {
			entries.addElement((new StringBuffer()).append("").append(pages[k]).toString());
			entries.addElement(Integer.toString(16777215));
		}
		// Here lineSpacing doubles as lines per page, and each line takes two Vector slots, so
		// page p starts at slot p * 18.
		int first = stateTimer * lineSpacing * 2;
		// Rounds up: 20 lines give (20 - 1) / 9 + 1 = 3 pages.
		pageCount = (entries.size() / 2 - 1) / lineSpacing + 1;
		DrawHelper.drawText((byte) 4, "trò chơi trợ giúp ", 121 + Camera.offsetX, 20 + Camera.offsetY, 0x10 | 0x1, 16771679, 111);
		// Stops at nine lines or at the end of the entries, whichever comes first. Lines are 25
		// pixels apart from y 50.
		for (int index = 0; index / 2 < lineSpacing && first + index < entries.size(); index += 2) {
			int color = Integer.parseInt((String) entries.elementAt(first + index + 1));
			DrawHelper.drawText((byte) 4, (String) entries.elementAt(first + index), Camera.offsetX + lineStart, Camera.offsetY + 25 * (index / 2) + 50,
					0x10 | 4, color, 30);
		}

		DrawHelper.drawText((byte) 4, (new StringBuffer()).append(stateTimer + 1).append("/").append(pageCount).toString(),
				SCREEN_WIDTH / 2 + Camera.offsetX, SCREEN_HEIGHT + Camera.offsetY - 10, 0x20 | 0x1, 16771679, 111);
		drawSoftKeys("", "trở về ");
	}

	/**
	 * Credits screen, paged like help. Each credit string is wrapped to as many characters as fit
	 * in 200 pixels of the small font's width for a wide character, and nine lines are shown per
	 * page.
	 */
	private void drawCredits(Graphics graphics, int x, int y) {
		clearScreen(graphics, 0);
		drawWindowFrame(x, y);
		graphics.setFont(smallFont);
		int lineStart = 20;
		int lineSpacing = 9;
		int maxWidth = (SCREEN_WIDTH - lineStart * 2) / smallFont.charWidth('字');

		Vector entries = new Vector();

		for (int i = 0; i < creditsLines.length; i++) {
			Vector lines = wrapText(creditsLines[i], maxWidth);
			for (int j = 0; j < lines.size(); j++) {
				entries.addElement((new StringBuffer()).append("").append((String) lines.elementAt(j)).toString());
			}
		}
		// Credits store one Vector slot per line, so page p starts at slot p * 9.
		int first = stateTimer * lineSpacing;
		pageCount = (entries.size() - 1) / lineSpacing + 1;
		DrawHelper.drawText((byte) 4, "trò chơi liên quan tới ", 121 + Camera.offsetX, 20 + Camera.offsetY, 0x10 | 0x1, 16771679, 111);
		for (int index = 0; index < lineSpacing && first + index < entries.size(); index++) {
			String text = (String) entries.elementAt(first + index);

			DrawHelper.drawText((byte) 0x4, (String) entries.elementAt(first + index), Camera.offsetX + lineStart, Camera.offsetY + 25 * index + 50,
					4 | 0x10, 0xffffff, 30);

		}

		DrawHelper.drawText((byte) 4, (new StringBuffer()).append(stateTimer + 1).append("/").append(pageCount).toString(),
				SCREEN_WIDTH / 2 + Camera.offsetX, SCREEN_HEIGHT + Camera.offsetY - 10, 0x20 | 0x1, 16771679, 111);
		drawSoftKeys("", "trở về ");
	}

	private void drawReturnConfirm(Graphics graphics) {
		clearScreen(graphics, 0);
		DrawHelper.drawText((byte) 0x4, "có hay không trở về thực đơn ? ", Camera.offsetX + SCREEN_WIDTH / 2, Camera.offsetY + SCREEN_HEIGHT / 2,
				0x20 | 0x1, 16771679, 50);
		drawSoftKeys("là ", "hay không ");
	}

	/**
	 * Sound setting screen. It shows the sound-on or sound-off mark from soundOn and the two
	 * soft-key icons.
	 */
	private void paintSettings(Graphics graphics, int x, int y) {
		drawWindowFrame(x, y);
		clearScreen(graphics, 0);

		DrawHelper.drawImage(7, Camera.offsetX + SCREEN_WIDTH / 2 - 40, 10, 20, (byte) 0, 111);

		DrawHelper.drawFrame(6, Camera.offsetX + SCREEN_WIDTH / 2 - 10, 13, buttonRects[4], 20, (byte) 0, 112);

		DrawHelper.drawFrame(98, x + 38, y + SCREEN_HEIGHT - 180, buttonSrcRects[0], 20, (byte) 0, 111);

		if (soundOn) {
			DrawHelper.drawFrame(98, x + 38 + 80, y + SCREEN_HEIGHT - 177, buttonSrcRects[1], 20, (byte) 0, 111);
		} else {
			DrawHelper.drawFrame(98, x + 38 + 80, y + SCREEN_HEIGHT - 177, buttonSrcRects[2], 20, (byte) 0, 111);
		}

		DrawHelper.drawRegion(94, Camera.offsetX + 3, Camera.offsetY + SCREEN_HEIGHT - 22, 0, 0, 39, 19, 20, (byte) 0, 111);
		DrawHelper.drawRegion(94, Camera.offsetX + SCREEN_WIDTH - 40, Camera.offsetY + SCREEN_HEIGHT - 22, 40, 0, 39, 19, 20, (byte) 0, 111);
	}

	/**
	 * Starts the engine's music track 2, but only when sound is on.
	 */
	public void loadMusicIfEnabled() {
		if (!soundOn) {
			return;
		}
		MusicPlayer.play(engine.musicIndex(2));
	}

	/**
	 * Every key is first passed to the engine and remembered in lastKey, whatever the state, and
	 * then handled by the current screen. Confirm keys in menus only set actionPending, so the
	 * choice is carried out by the menu's paint method on the next frame.
	 */
	public void keyPressed(int keyCode) {
		engine.onKey(keyCode);
		lastKey = keyCode;
		switch (gameState) {
			case STATE_INTRO_A:
				handleTitleKey(keyCode);
				break;

			case STATE_LOADING:
				Camera.loadImage(105);
				setState(STATE_LOADING_BAR);
				break;

			case STATE_STORY_MENU:
				setState(STATE_LOADING_BAR);
				break;

			case STATE_SPLASH:
				setState(STATE_TITLE_MENU);
				break;

			case STATE_TITLE_MENU:
				// Keys are ignored while input is locked.
				if (isInputLocked) {
					return;
				}
				switch (keyCode) {
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
					case KEY_NUM5:
						if (!actionPending) {
							actionPending = true;
						}
						break;
					case KEY_RIGHT:
					case KEY_NUM6:
						if (menuIndex < storyMenuItems.length - 1) {
							menuIndex++;
						} else {
							menuIndex = 0;
						}
						break;
					case KEY_LEFT:
					case KEY_NUM4:
						if (menuIndex > 0) {
							menuIndex--;
						} else {
							menuIndex = storyMenuItems.length - 1;
						}
						break;
				}
				break;
			case STATE_SYSTEM_MENU:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						setState(STATE_OPTIONS_MENU);
						break;
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
					case KEY_NUM5:
						if (!actionPending) {
							actionPending = true;
						}
						break;
					case KEY_DOWN:
					case KEY_NUM8:
						if (menuIndex < pauseMenuItems.length - 1) {
							menuIndex++;
						} else {
							menuIndex = 0;
						}
						break;
					case KEY_UP:
					case KEY_NUM2:
						if (menuIndex > 0) {
							menuIndex--;
						} else {
							menuIndex = pauseMenuItems.length - 1;
						}
						break;
				}
				break;
			case STATE_SETTINGS:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						setState(lastState);
						break;
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
					case KEY_NUM5:
						soundOn = !soundOn;
						if (soundOn) {
							loadMusicIfEnabled();
						} else {
							MusicPlayer.stop();
						}
						break;
				}
				break;
			// stateTimer is the page number. Right and left wrap it using pageCount from the last
			// paint.
			case STATE_HELP:
			case STATE_ABOUT:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
					case KEY_SOFT_LEFT:
						stateTimer = 0;
						setState(lastState);
						break;
					case KEY_RIGHT:
					case KEY_NUM6:
						if (stateTimer < pageCount - 1) {
							stateTimer++;
						} else {
							stateTimer = 0;
						}
						break;
					case KEY_LEFT:
					case KEY_NUM4:
						if (stateTimer > 0) {
							stateTimer--;
						} else {
							stateTimer = pageCount - 1;
						}
						break;
				}
				break;
			case STATE_PLAYING:
				GameWorld.hero.onKeyPressed(keyCode);
				break;
			// stateTimer is the selected row, wrapping over three rows.
			case STATE_CHARACTER_LIST:
				switch (keyCode) {
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
						switch (stateTimer) {
							case 0:
								setState(STATE_LOADING_TIPS);
								break;
							case 1:
								setState(STATE_TITLE_MENU);
								break;
							case 2:
								setState(STATE_EXIT_CONFIRM);
								break;
						}
						break;
					case KEY_DOWN:
						stateTimer = stateTimer + 1 >= 3 ? 0 : stateTimer + 1;
						break;
					case KEY_UP:
						stateTimer = stateTimer - 1 <= -1 ? 2 : stateTimer - 1;
						break;
				}
				break;
			case STATE_ITEMS:
				switch (keyCode) {
					case KEY_SOFT_LEFT:
						setState(STATE_PLAYING);
						break;
				}
				break;
			// A scroll key starts the text scroll only if one is not already running. 0 skips the
			// rest of the dialog.
			case STATE_DIALOG:
				switch (keyCode) {
					case KEY_FIRE:
					case KEY_DOWN:
					case KEY_NUM5:
					case KEY_NUM8:
						if (!isTyping) {
							isTyping = true;
							stateTimer = 0;
						}
						break;
					case KEY_NUM0:
						endDialog();
						break;
				}
				break;
			// stateTimer is the selected row among the six entries drawn by drawStageGrid, and the
			// cases follow their order.
			case STATE_OPTIONS_MENU:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						setState(STATE_PLAYING);
						break;
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
					case KEY_NUM5:
						switch (stateTimer) {
							case 0:
								setState(STATE_STATUS);
								break;
							case 1:
								setState(STATE_EQUIPMENT);
								break;
							case 2:
								// Opening the bag or the shop clears the same marker, newMarks[3].
								GameMenu.newMarks[3] = 0;
								setState(STATE_BAG);
								break;
							case 3:
								GameMenu.newMarks[3] = 0;
								setState(STATE_SHOP);
								break;
							case 4:
								GameWorld.map.updateMenuScroll();
								hasPendingItem = true;
								setState(STATE_MAP);
								break;
							case 5:
								setState(STATE_SYSTEM_MENU);
								break;
						}
						break;
					case KEY_DOWN:
					case KEY_NUM8:
						if (stateTimer < inventoryMenuItems.length - 1) {
							stateTimer++;
						} else {
							stateTimer = 0;
						}
						break;
					case KEY_UP:
					case KEY_NUM2:
						if (stateTimer > 0) {
							stateTimer--;
						} else {
							stateTimer = inventoryMenuItems.length - 1;
						}
						break;
				}
				break;
			// Right and left set the scroll direction: 4 makes paint decrease menuScrollX and 3
			// increases it. Closing returns to the options menu when the map was opened from
			// there.
			case STATE_MAP:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
					case KEY_NUM0:
						if (hasPendingItem) {
							hasPendingItem = false;
							setState(STATE_OPTIONS_MENU);
						} else {
							setState(STATE_PLAYING);
						}
						break;
					// Right sets direction 4, which decreases menuScrollX in paint(); left sets 3,
					// which increases it.
					case KEY_RIGHT:
					case KEY_NUM6:
						MapScene.scrollDir = 4;
						break;
					case KEY_LEFT:
					case KEY_NUM4:
						MapScene.scrollDir = 3;
						break;
				}
				break;
			case STATE_LOADED:
				if (stateTimer >= 50) {
					Camera.releaseImages();
					profile.initTables();
					loadDialogData();
					setState(STATE_TITLE_MENU);
				}
				break;
			// Soft-right gives up and goes to the title. Soft-left restores hp and mp and
			// re-enters the same stage.
			case STATE_RETRY_CONFIRM:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						setState(STATE_TITLE_MENU);
						MapScene.mapId = 0;
						break;
					case KEY_SOFT_LEFT:
						GameWorld.hero.hp = GameWorld.hero.maxHp;
						GameWorld.hero.mp = GameWorld.hero.maxMp;
						GameWorld.hero.action = 9;
						GameWorld.hero.enterStage(GameWorld.stageId);
						setState(STATE_PLAYING);
						break;
				}
				break;
			case STATE_EXIT_CONFIRM:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						setState(lastState);
						break;
					case KEY_SOFT_LEFT:
						Camera.releaseImages();
						setState(STATE_TITLE_MENU);
						break;
				}
				break;
			case STATE_STATUS:
				profile.onMenuKey(keyCode);
				break;
			case STATE_BAG:
				profile.onEquipKey(keyCode, false);
				break;
			case STATE_BUY_CONFIRM:
				profile.onActionKey(keyCode);
				break;
			case STATE_ITEM_ACTIONS:
				profile.onEnhanceKey(keyCode);
				break;
			case STATE_BOUGHT:
			case STATE_NO_GOLD:
				profile.onBackKey(keyCode);
				break;
			case STATE_TUTORIAL_PROMPT:
				advanceTutorial(keyCode);
				break;
			// Stage selection. While actionPending is set, the locked-stage message is playing in
			// drawMapBackground and keys are ignored. Arrow and number keys move the cursor with
			// wrap-around, and 0 offers the bonus dungeon.
			case STATE_STAGE_MAP:
				if (actionPending) {
					return;
				}
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						setState(STATE_TITLE_MENU);
						break;
					case KEY_NUM0:
						killCount = 0;
						setState(STATE_DUNGEON_CONFIRM);
						break;
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
					case KEY_NUM5:
						// Only stages flagged as cleared or unlocked can start. For example, after
						// resetGame only index 0 passes. Choosing a locked stage starts the
						// message bar instead.
						if (stageClearFlags[currentStageIndex] >= 1) {
							GameWorld.stageId = stageOrder[currentStageIndex];
							MapScene.mapId = 0;
							System.out.println((new StringBuffer()).append("bản đồ ============ ").append(MapScene.mapId).toString());
							// stageId is stored before the cursor goes back to 0.
							currentStageIndex = 0;
							killCount = 0;
							actionPending = false;
							isSecondaryChoice = false;
							setState(STATE_MODE_SELECT);
							break;
						}
						actionPending = true;
						break;
					case KEY_RIGHT:
					case KEY_DOWN:
					case KEY_NUM6:
					case KEY_NUM8:
						if (currentStageIndex < stageOrder.length - 1) {
							currentStageIndex++;
						} else {
							currentStageIndex = 0;
						}
						menuSelection = currentStageIndex;
						break;
					case KEY_LEFT:
					case KEY_UP:
					case KEY_NUM2:
					case KEY_NUM4:
						if (currentStageIndex > 0) {
							currentStageIndex--;
						} else {
							currentStageIndex = stageOrder.length - 1;
						}
						menuSelection = currentStageIndex;
						break;
				}
				break;
			case STATE_ENHANCE:
				profile.onHammerKey(keyCode);
				break;
			case STATE_DUNGEON_CONFIRM:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						setState(STATE_STAGE_MAP);
						break;
					case KEY_SOFT_LEFT:
						setState(STATE_ROOM_LOADING);
						GameWorld.stageId = 55;
						// Room 0, the only row of stage 55's exit table, at the entry point a stage
						// starts from.
						GameWorld.map.nextStage = 0;
						GameWorld.hero.entryX = 30;
						GameWorld.hero.entryY = 230;
						break;
				}
				break;
			// A 2x2 grid: left and right step through 0 to 3 with wrap-around, while up and down
			// move by 2 to the other row. For example, index 1 goes down to 3, and 3 goes down to
			// 1.
			case STATE_MODE_SELECT:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						if (!isSecondaryChoice) {
							setState(STATE_STAGE_MAP);
						}
						break;
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
					case KEY_NUM5:
						if (!actionPending) {
							actionPending = true;
						}
						break;
					case KEY_RIGHT:
					case KEY_NUM6:
						if (menuIndex < mainMenuItems.length - 1) {
							menuIndex++;
						} else {
							menuIndex = 0;
						}
						break;
					case KEY_LEFT:
					case KEY_NUM4:
						if (menuIndex > 0) {
							menuIndex--;
						} else {
							menuIndex = mainMenuItems.length - 1;
						}
						break;
					case KEY_DOWN:
					case KEY_NUM8:
						if (menuIndex < 2) {
							menuIndex += 2;
						} else {
							menuIndex -= 2;
						}
						break;
					case KEY_UP:
					case KEY_NUM2:
						if (menuIndex > 1) {
							menuIndex -= 2;
						} else {
							menuIndex += 2;
						}
						break;
				}
				break;
			case STATE_RANKING:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						setState(STATE_TITLE_MENU);
						break;
				}
				break;
			case STATE_SHOP:
				profile.onEquipKey(keyCode, true);
				break;
			case STATE_BLACKSMITH:
				profile.onTabKey(keyCode);
				break;
			case STATE_SHARPEN:
				profile.onUseKey(keyCode);
				break;
			case STATE_REINFORCE:
				profile.onSlotKey(keyCode);
				break;
			// Any key resumes. Writing gameState directly, instead of calling setState, keeps the
			// paused screen's stateTimer and menuIndex.
			case STATE_PAUSED:
				loadMusicIfEnabled();
				gameState = stateBeforePause;
				isHidden = false;
				break;
			case STATE_INLAY:
				profile.onRowKey(keyCode);
				break;
			case STATE_STAGE_STATS:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						setState(STATE_BATTLE_RESULT);
						break;
				}
				break;
			// Leaving the dungeon statistics credits the gold and sets nextStage to 55, so that
			// the stage-end wipe returns to the stage map.
			case STATE_DEATH_STATS:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						engine.nextStage = 55;
						GameWorld.hero.hp = GameWorld.hero.maxHp;
						GameMenu.gold += killCount * 100;
						setState(STATE_BATTLE_RESULT);
						break;
				}
				break;
			case STATE_ENHANCE_DONE:
			case STATE_ENHANCE_FAILED:
				profile.onCancelKey(keyCode);
				break;
			case STATE_EQUIPMENT:
				profile.onMenuKey(keyCode);
				break;
			// Soft-right quits. Soft-left and fire go back to the previous screen.
			case STATE_QUIT_CONFIRM:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						GameMIDlet.quit();
						break;
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
					case KEY_NUM5:
						setState(lastState);
						break;
				}
				break;
			case STATE_OFFER_PAGE:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						GameMIDlet.quit();
						break;
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
					case KEY_NUM5:
						GameMIDlet.request(1);
						GameMIDlet.quit();
						break;
				}
				break;
			case STATE_RETURN_CONFIRM:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						setState(STATE_SYSTEM_MENU);
						break;
					case KEY_SOFT_LEFT:
						Camera.releaseImages();
						setState(STATE_TITLE_MENU);
						break;
				}
				break;
			case STATE_LINK_PAGE:
				switch (keyCode) {
					case KEY_SOFT_RIGHT:
						setState(STATE_TITLE_MENU);
						break;
					case KEY_SOFT_LEFT:
						GameMIDlet.request(0);
						GameMIDlet.quit();
						break;

				}
				break;
		}
	}

	/**
	 * Ignored while the engine blocks input. Otherwise it clears lastKey, passes the release to
	 * the hero during play, stops map scrolling and clears the key's held bit.
	 */
	public void keyReleased(int keyCode) {
		if (engine.inputBlocked) {
			return;
		}
		lastKey = 0;
		if (gameState == STATE_PLAYING || gameState == STATE_RESULT_VIEW) {
			GameWorld.hero.onKeyReleased(keyCode);
		}
		MapScene.scrollDir = 0;
		clearFlag(keyCode);
	}

	public void showNotify() {
	}

	/**
	 * Called by the platform when the canvas is hidden. It remembers the screen to come back to,
	 * but only on the first call, and shows the pause screen. Held keys are forgotten because
	 * their releases may never arrive.
	 */
	@Override
	public void hideNotify() {
		if (!isHidden) {
			stateBeforePause = gameState;
		}
		isHidden = true;
		gameState = STATE_PAUSED;
		flagBits = 0;
	}

	/**
	 * Draws five nested rounded rectangles, each 1 pixel smaller on every side than the last, in
	 * alternating colors. The innermost one forms the window's fill and the outer ones its border.
	 */
	public void drawWindowFrame(int x, int y) {
		int width = SCREEN_WIDTH;
		int height = SCREEN_HEIGHT;
		DrawHelper.drawShape((byte) 0, x, y, width, height, 2, 2, true, 20, 14483455, 1);
		DrawHelper.drawShape((byte) 0, x + 1, y + 1, width - 2, height - 2, 2, 2, true, 20, 1524315, 1);
		DrawHelper.drawShape((byte) 0, x + 2, y + 2, width - 4, height - 4, 4, 4, true, 20, 14483455, 1);
		DrawHelper.drawShape((byte) 0, x + 3, y + 3, width - 6, height - 6, 6, 6, true, 20, 0x000000, 1);
		DrawHelper.drawShape((byte) 0, x + 4, y + 4, width - 8, height - 8, 8, 8, true, 20, 1060943, 1);
	}

	/**
	 * Draws a2 right-aligned with a fixed 2-pixel gap, reordering the remaining arguments into
	 * drawNumberLeft's slots.
	 */
	public static void drawNumberRow(int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8) {
		drawNumberLeft(a1, a2, a3, a4, a5, 2, a8, a7, a6, 0);
	}

	public static void drawBlankSprite(int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8) {
	}

	/**
	 * Draws the 11th glyph of the digit strip (source x a6 * 10, right after the digits 0 to 9) at
	 * (a4, a5). a2 is drawn right-aligned and ending just left of it, 6 pixels higher, and a3 is
	 * drawn just to its right.
	 */
	public static void drawNumberBox(int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, int a10) {
		DrawHelper.drawRegion(a1, a4, a5, a6 * 10, a10, a6, a7, a9, (byte) 0, a8);
		drawNumberRow(a1, a2, a4 - 1, a5 - 6, a6, a7, a8, a9);
		drawDigits(a1, a3, a4 + a6 + 1, a5, a6, 1, a9, a8, a7, a10);
	}

	/**
	 * Draws a2, the glyph at source x a6 * 10, then a3, left to right, all from strip row 121.
	 * With a2 = 12 and width 8, the glyph is at a4 + 18 and a3 starts at a4 + 27.
	 */
	public static void drawNumberCentered(int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9) {
		int digitCount = drawDigits(a1, a2, a4, a5, a6, 1, a9, a8, a7, 121);
		DrawHelper.drawRegion(a1, a4 + a6 * digitCount + 2, a5, a6 * 10, 121, a6, a7, a9, (byte) 0, a8);
		drawDigits(a1, a3, a4 + a6 * (digitCount + 1) + 3, a5, a6, 1, a9, a8, a7, 121);
	}

	/**
	 * Counts the digits of a2 and draws them left to right only when flag is set, with a10 added
	 * to the source x. The count is returned either way.
	 */
	public static int drawNumberAligned(int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, int a10, int a11, boolean flag) {
		int digitSize = a5;
		int digitCount = 0;
		int[] digits = new int[10];
		// Digits come out least significant first. Ten slots hold every digit of a non-negative
		// int, and 0 still gives one digit.
		do {
			digits[digitCount] = a2 % 10;
			a2 /= 10;
			digitCount++;
		} while (a2 > 0);
		if (flag) {
			for (int i = 0; i < digitCount; i++) {
				DrawHelper.drawRegion(a1, a3 + i * (digitSize + a6), a4, digits[(digitCount - 1) - i] * a5 + a10, a11, a5, a9, a7,
						(byte) 0, a8);
			}
			return digitCount;
		}
		return digitCount;
	}

	/**
	 * Draws a2 right-aligned so that its last digit ends at a3, and returns the digit count.
	 */
	public static int drawNumberLeft(int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, int a10) {
		int digitSize = a5;
		int digitCount = 0;
		int[] digits = new int[10];
		do {
			digits[digitCount] = a2 % 10;
			a2 /= 10;
			digitCount++;
		} while (a2 > 0);
		// With 345, width 8 and gap 2: 5 is drawn at a3 - 8, 4 at a3 - 18 and 3 at a3 - 28.
		for (int i = digitCount - 1; i >= 0; i--) {
			DrawHelper.drawRegion(a1, a3 - (digitCount - 1 - i) * (digitSize + a6) - digitSize, a4, digits[(digitCount - 1) - i] * a5,
					a10, a5, a9, 20, (byte) 0, a8);
		}
		return digitCount;
	}

	/**
	 * Shows choices as a timed popup and then returns to returnTo.
	 */
	public static void openMenu(String[] choices, byte returnTo) {
		returnState = returnTo;
		menuChoices = choices;
		setState(STATE_MESSAGE);
	}

	/**
	 * Stores the popup values and the state to return to, then shows the status popup.
	 */
	public static void openDialog(int x, int y, int width, int height, int index, byte returnTo) {
		returnState = returnTo;
		popupX = x;
		popupY = y;
		popupW = width;
		popupH = height;
		popupIndex = index;
		setState(STATE_STATUS_POPUP);
	}

	/**
	 * The box is 25 pixels per choice plus 1. After ten frames (stateTimer passes 10) it goes back
	 * to returnState.
	 */
	public void drawPopupMenu(int x, int y) {
		drawListBox(x, y, SCREEN_WIDTH - 64, menuChoices.length * 25 + 1, menuChoices, 20);
		if (++stateTimer > 10) {
			setState(returnState);
		}
	}

	/**
	 * Shows the status popup for ten frames, then recomputes the profile's stats before returning,
	 * so the screen it returns to shows updated values.
	 */
	public void updateStatusPopup(int x, int y) {
		// drawPanel passes its arguments to DrawHelper.drawRegion in the same order, so popupX
		// fills drawRegion's first slot and the on-screen position comes from x + 18 and y - 22.
		drawPanel(popupX, x + 18, y - 22, popupY, popupW, popupH, popupIndex, 50);
		if (showHint) {

		}
		if (showTip) {

		}
		if (++stateTimer > 10) {
			profile.recomputeStats();
			setState(returnState);
			showHint = false;
			showTip = false;
		}
	}

	/**
	 * Direct pass-through to DrawHelper.drawRegion with a fixed anchor and no transform.
	 */
	public static void drawPanel(int x, int y, int width, int height, int a5, int a6, int a7, int a8) {
		DrawHelper.drawRegion(x, y, width, height, a5, a6, a7, 0x20 | 0x4, (byte) 0, a8);
	}

	/**
	 * Three boxes, each 1 pixel lower and 2 pixels shorter than the last, form the border and
	 * fill. Items are centered in 25-pixel rows.
	 */
	public static void drawListBox(int x, int y, int width, int height, String[] items, int alpha) {
		int rowHeight = 25 * items.length + 1;
		DrawHelper.drawBox((byte) 1, x, y, width, rowHeight, true, 20, 6881280, alpha);
		DrawHelper.drawBox((byte) 1, x, y + 1, width, rowHeight - 2, true, 20, 16739328, alpha);
		DrawHelper.drawBox((byte) 1, x, y + 2, width, rowHeight - 4, true, 20, 10820132, alpha);
		for (int i = 0; i < items.length; i++) {
			DrawHelper.drawText((byte) 4, items[i], x + width / 2, y + 3 + 25 * i, 0x10 | 0x1, 16711424, alpha);
		}
	}

	/**
	 * Draws a2 left-aligned from a3 with a gap of a6, taking each glyph from source x digit * a5
	 * on row a10, and returns the digit count.
	 */
	public static int drawDigits(int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, int a10) {
		int digitSize = a5;
		int digitCount = 0;
		int[] digits = new int[10];
		do {
			digits[digitCount] = a2 % 10;
			a2 /= 10;
			digitCount++;
		} while (a2 > 0);
		for (int i = 0; i < digitCount; i++) {
			DrawHelper.drawRegion(a1, a3 + i * (digitSize + a6), a4, digits[(digitCount - 1) - i] * a5, a10, a5, a9, a7, (byte) 0,
					a8);
		}
		return digitCount;
	}

	/**
	 * Like drawDigits, but shifted left by half the total width. 3 digits of width 8 with a
	 * 2-pixel gap span 30 pixels, so they start at a3 - 15.
	 */
	public static int drawDigitsCentered(int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, int a10) {
		int digitSize = a5;
		int digitCount = 0;
		int[] digits = new int[10];
		do {
			digits[digitCount] = a2 % 10;
			a2 /= 10;
			digitCount++;
		} while (a2 > 0);
		for (int i = 0; i < digitCount; i++) {
			DrawHelper.drawRegion(a1, a3 + i * (digitSize + a6) - (digitCount) * (digitSize + a6) / 2, a4, digits[(digitCount - 1) - i] * a5, a10, a5, a9, a7, (byte) 0,
					a8);
		}
		return digitCount;
	}

	/**
	 * Stage map. It draws the background, covers each locked stage with its label, and bobs a
	 * cursor over the selected stage. While actionPending is set, it plays the locked-stage
	 * message for 20 frames and then clears actionPending, which lets keyPressed react again.
	 */
	public void drawMapBackground(Graphics graphics) {
		int[] order = {0, 1, 2, 3, 4, 5};
		int[][] rects1 = {{0, 0, 25, 23}, {0, 0, 25, 23}};
		int[][] rects2 = {{0, 0, 14, 16}, {14, 0, 15, 16}, {29, 0, 15, 16}};
		int[][] rects3 = {{1, 110, 47, 19}, {1, 90, 89, 19}, {1, 69, 90, 20}, {1, 46, 66, 22}, {1, 2, 47, 21},
				{1, 25, 67, 19}};

		DrawHelper.drawImage(68, Camera.offsetX, Camera.offsetY, 20, (byte) 0, 0);
		for (int i = 0; i < 6; i++) {
			// A flag of 0 or less means locked.
			if (stageClearFlags[i] <= 0) {
				DrawHelper.drawFrame(67, stageLabels[i][0], stageLabels[i][1], rects3[i], 0x10 | 0x1, (byte) 0, 1000);
			}
		}

		byte[] yOffset = {0, 3};

		// The cursor and its source frame alternate every two frames, moving it 3 pixels up and
		// down.
		DrawHelper.drawFrame(69, Camera.offsetX + stageMarkers[currentStageIndex][0], Camera.offsetY + stageMarkers[currentStageIndex][1] - 25 - yOffset[frameCounter / 2 % 2], rects1[frameCounter / 2 % 2], 0x2 | 0x1, (byte) 0,
				10);

		// The bar starts on frame 4 with step 0 and reaches its full, text-showing form at step 8
		// (frame 12).
		if (actionPending) {
			if (stateTimer > 3) {
				drawTipBar(0, -100, stateTimer - 4, "bổn địa đồ không khai thông");
			}
			stateTimer++;
			if (stateTimer == 20) {
				actionPending = false;
				stateTimer = 0;
			}
		}
		DrawHelper.drawRegion(94, Camera.offsetX + 3, Camera.offsetY + SCREEN_HEIGHT - 22, 0, 0, 39, 19, 20, (byte) 0, 111);
		DrawHelper.drawRegion(94, Camera.offsetX + SCREEN_WIDTH - 40, Camera.offsetY + SCREEN_HEIGHT - 22, 40, 0, 39, 19, 20, (byte) 0, 111);
	}

	/**
	 * Animated banner. For steps 0 to 4 a 1-pixel line widens from the center; for steps 5 to 7 a
	 * bar grows in height; from step 8 the full 30-pixel bar is drawn with the text.
	 */
	public void drawTipBar(int x, int y, int step, String text) {
		int barHeight = 30;
		int centerY = SCREEN_HEIGHT / 2;
		// Width is 1 + 60 * step: step 2 is 121 pixels wide starting at x + 60, and step 4 covers
		// all 241.
		if (step <= 4) {
			DrawHelper.drawBox((byte) 1, x + 120 - 240 * step / 8, y + centerY, 1 + 240 * step / 4, 1, true, 20, 4618099, 100);
		} else {

			// Height is (step - 4) * 30 / 4, so 7 pixels at step 5 and 22 at step 7, and it stays
			// centered.
			if (step < 8) {
				DrawHelper.drawBox((byte) 1, x, y + centerY - (step - 4) * barHeight / 8, 240, (step - 4) * barHeight / 4, true, 20, 4618099, 100);
			} else {

				DrawHelper.drawBox((byte) 1, x, y + centerY - barHeight / 2, 240, barHeight, true, 20, 4618099, 100);
				DrawHelper.drawText((byte) 4, text, x + 120, y + centerY - barHeight / 2 + 3, 0x10 | 0x1, 10276072, 100);
			}
		}
	}

	/**
	 * First loader after the intro. It draws the same bar, runner and percentage as the loading
	 * tips, loads sprite ids on tick 5, and on tick 15 switches to STATE_LOADED and loads the menu
	 * tables and dialog data.
	 */
	public void drawLoadingBar(Graphics graphics) {
		clearScreen(graphics, 0);
		int barY = 15;
		DrawHelper.drawText((byte) 4, "đang tải", 120, 150, 0x10 | 0x1, 16771679, 10);
		DrawHelper.drawBox((byte) 1, 0, SCREEN_HEIGHT - 105, stateTimer * SCREEN_WIDTH / 10, 2, true, 20, 16711680, 10);
		if (++dialogLineCount > 1000) {
			dialogLineCount = 0;
		}
		short[][] frames = {{0, 0, 36, 25}, {37, 0, 42, 25}, {81, 0, 34, 22}, {116, 0, 38, 23}};
		DrawHelper
				.drawShortFrame(66, Camera.offsetX + stateTimer * 182 / 10, SCREEN_HEIGHT / 2 + 50 + Camera.offsetY, frames[dialogLineCount % 4], 0x20 | 0x1, (byte) 0, 20);
		DrawHelper.drawText((byte) 4, (new StringBuffer()).append("").append(stateTimer * 100 / 14).append("%").toString(),
				Camera.offsetX + SCREEN_WIDTH / 2 + 40, Camera.offsetY + SCREEN_HEIGHT / 2 - 10, 0x10 | 0x1, 16777215, 40);
		// The increment comes before the switch, so each case runs on the frame that stateTimer
		// reaches its value. setState only updates the state fields, so the loads after it still
		// run in this frame.
		switch (++stateTimer) {
			case 5:
				SpriteIds.load();
				break;
			case 15:
				setState(STATE_LOADED);
				profile.initTables();
				loadDialogData();
				break;
		}
	}

	/**
	 * Defaults for a new game: only the first stage open, tutorial and flags cleared, empty slots,
	 * level 1, 100 gold, two starting items.
	 */
	public void resetGame() {
		GameWorld.reloadStage = false;
		// A new array is assigned rather than clearing the old one. 2 marks the first stage as
		// selectable.
		stageClearFlags = new byte[]{2, 0, 0, 0, 0, 0};
		for (int i = 0; i < engine.stageFlags.length; i++) {
			engine.stageFlags[i] = 0;
		}
		for (int i = 0; i < tutorialSteps.length; i++) {
			tutorialSteps[i] = 0;
		}
		// -1 marks an empty slot.
		for (int k = 0; k < GameMenu.slots.length; k++) {
			GameMenu.slots[k] = -1;
		}
		engine.timeCounter = 0;
		engine.hitCount = 0;
		currentStageIndex = 0;
		lastKey = 0;
		GameWorld.hero.exp = 0;
		GameWorld.hero.level = 1;
		engine.maxCombo = 0;
		GameMenu.gold = 100;
		GameMenu.tmpCounts[1] = 50;
		GameMenu.tmpCounts[0] = 50;
		GameMenu.expLevel = 1;
		GameMenu.coinLevel = 1;
		GameMenu.attackBonus = 0;
		GameMenu.hpBonus = 0;
		profile.clearFlags();
		GameMenu.clearSlots(GameMenu.inventory);
		GameMenu.addItem(0, GameMenu.inventory, (byte) 0, (byte) 0);
		GameMenu.addItem(1, GameMenu.inventory, (byte) 32, (byte) 0);
		// Base stats and items are set first so recomputeStats() works from them. hp is then filled
		// from the recalculated maxHp.
		profile.recomputeStats();
		GameWorld.hero.hp = GameWorld.hero.maxHp;
	}

	/**
	 * Maps a value to a rank index for bonusNames: 100 and up gives 0, 95 gives 1, 80 gives 2, 70
	 * gives 3, 60 gives 4, and anything lower gives 5. For example, 85 gives 2.
	 */
	byte getRankLevel(byte value) {
		if (value >= 100) {
			return 0;
		} else if (value >= 95) {
			return 1;
		} else if (value >= 80) {
			return 2;
		} else if (value >= 70) {
			return 3;
		} else if (value >= 60) {
			return 4;
		}
		return 5;
	}

	/**
	 * Returns the rank name for value using the same thresholds as getRankLevel. For example,
	 * value > 99 is the same as value >= 100.
	 */
	public String getRankTitle(int value) {
		String prefix = "C";
		String title;
		if (value > 99) {
			title = "sắc bén gia ";
		} else if (value > 94) {
			title = "a phong cha hắn ";
		} else if (value > 79) {
			title = "phù cho đại mụ ";
		} else if (value > 69) {
			title = "từng ca ca ";
		} else if (value > 59) {
			title = "thú thú tả ";
		} else {
			title = "xuân xuân ";
		}
		return title;
	}

	/**
	 * End-of-stage statistics. It ranks healthValue and stores the rank for the current stage,
	 * then shows remaining hp, best combo and the rank title. Because it runs every frame, the
	 * stored rank is rewritten while the screen is shown.
	 */
	void drawStatistics(int x, int y) {
		DrawHelper.drawImage(70, x, y, 20, (byte) 0, 0);

		DrawHelper.drawText((byte) 4, "quan tạp thống kê ", x + 120, y + 25, 33, 16777215, 1);
		DrawHelper.drawBox((byte) 1, Camera.offsetX, Camera.offsetY + 30, SCREEN_WIDTH, 1, true, 20, 0xff0000, 1);

		int index = 0;
		// The value is narrowed to a byte before it is ranked.
		healthLevel = getRankLevel((byte) healthValue);

		missionResults[GameWorld.stageId] = healthLevel;

		String[] lines = new String[3];
		// An integer percentage: hp 30 of maxHp 120 shows 25%.
		lines[0] = (new StringBuffer()).append("còn thừa lại lượng máu ").append(GameWorld.hero.hp * 100 / GameWorld.hero.maxHp).append("%").toString();
		lines[1] = (new StringBuffer()).append("cao nhất liên kích ").append(engine.maxCombo).toString();
		lines[2] = getRankTitle(healthValue);

		for (int i = 0; i < lines.length; i++) {
			DrawHelper.drawText((byte) 4, lines[i], x + 40, y + 100 + i * 50, 0x20 | 0x4, 0xffffff, 1);
		}
		drawSoftKeys("", "tiếp tục");
	}

	/**
	 * Lists the six battles with the rank stored for each, or a "not completed" text where the
	 * result is still -1.
	 */
	void drawRanking(int x, int y) {
		DrawHelper.drawImage(74, x, y, 20, (byte) 0, 0);

		DrawHelper.drawText((byte) 4, "long hổ đứng hàng thứ ", x + 120, y + 25, 33, 0xffffff, 1);

		for (int i = 0; i < battleNames.length; i++) {
			DrawHelper.drawText((byte) 4, battleNames[i], x + 20, y + 60 + i * 30, 0x20 | 0x4, 0xffffff, 1);
			if (missionResults[i] == -1) {
				DrawHelper.drawText((byte) 4, "không hoàn thành", x + 150, y + 60 + i * 30, 0x20 | 0x4, 0xffffff, 1);
			} else {
				DrawHelper.drawText((byte) 4, bonusNames[missionResults[i]], x + 150, y + 60 + i * 30, 0x20 | 0x4, 0xffffff, 1);
			}
		}
		drawSoftKeys("", "trở về ");
	}

	/**
	 * One bit per key: directions 1 to 8, soft keys 16 and 32, fire 64, digits 0 to 9 from 128 to
	 * 65536. Any other key maps to 0, so hasFlag is false for it and setFlag and clearFlag leave
	 * flagBits unchanged.
	 */
	public static int getKeyMask(int keyCode) {
		switch (keyCode) {
			case KEY_UP:
				return 1;
			case KEY_DOWN:
				return 2;
			case KEY_LEFT:
				return 4;
			case KEY_RIGHT:
				return 8;
			case KEY_FIRE:
				return 64;
			case KEY_NUM0:
				return 128;
			case KEY_NUM1:
				return 256;
			case KEY_NUM2:
				return 512;
			case KEY_NUM3:
				return 1024;
			case KEY_NUM4:
				return 2048;
			case KEY_NUM5:
				return 4096;
			case KEY_NUM6:
				return 8192;
			case KEY_NUM7:
				return 16384;
			case KEY_NUM8:
				return 32768;
			case KEY_NUM9:
				return 65536;
			case KEY_SOFT_LEFT:
				return 16;
			case KEY_SOFT_RIGHT:
				return 32;
		}
		return 0;
	}

	public static boolean hasFlag(int keyCode) {
		return (flagBits & getKeyMask(keyCode)) != 0;
	}

	public static void setFlag(int keyCode) {
		flagBits |= getKeyMask(keyCode);
	}

	public static void clearFlag(int keyCode) {
		flagBits &= ~getKeyMask(keyCode);
	}

	/**
	 * Draws one composite sprite frame from image x. frames[frameIndex] lists pieces as groups of
	 * four shorts: the sheet piece, a transform code, and the x and y offsets. sheet holds four
	 * shorts per piece: source x, y, width and height. Any exception is caught, and the frame
	 * index and image are printed.
	 */
	public static final void drawSpriteFrames(int x, int frameIndex, int originX, int originY, short[][] frames, short[] sheet, boolean mirror, boolean flip, int alpha) {
		try {
			short[] entries = frames[frameIndex];
			for (int offset = 0; offset < entries.length; offset += 4) {
				// Shifting left by 2 multiplies by four, which finds the piece's four values in
				// sheet.
				int sheetIndex = entries[offset] << 2;
				int rotation = entries[offset + 1];
				short sx = sheet[sheetIndex];
				short sy = sheet[sheetIndex + 1];
				short sw = sheet[sheetIndex + 2];
				short sh = sheet[sheetIndex + 3];
				int baseX = originX;
				int baseY = originY;

				// Converts the stored transform code to the numbering used by the mirror and
				// positioning steps below. Codes 0 and 3 stay the same.
				switch (rotation) {
					case 1:
						rotation = 2;
						break;
					case 2:
						rotation = 1;
						break;
					case 3:
						rotation = 3;
						break;
					case 4:
						rotation = 6;
						break;
					case 5:
						rotation = 4;
						break;
					case 6:
						rotation = 7;
						break;
					case 7:
						rotation = 5;
						break;
				}
				int baseX_;
				int baseY_;
				// Mirroring subtracts the x offset instead of adding it and toggles bit 2 of the
				// transform code.
				if (mirror) {
					baseX -= entries[offset + 2];
					baseX_ = baseX;
					baseY += entries[offset + 3];
					baseY_ = baseY;
					rotation ^= 2;
				} else {
					baseX_ = baseX + entries[offset + 2];
					baseY_ = baseY + entries[offset + 3];
				}
				int drawX = baseX_;
				int drawY = baseY_;
				// Moves the top-left corner so that a flipped or turned piece covers the same
				// area, subtracting the width or height on each reversed axis and swapping them
				// for quarter turns. It also maps the code to the value passed to drawRegion.
				switch (rotation) {
					case 0:
						break;
					case 1:
						drawY -= sh;
						rotation = 2;
						break;
					case 2:
						drawX -= sw;
						rotation = 1;
						break;
					case 3:
						drawX -= sw;
						drawY -= sh;
						rotation = 3;
						break;
					case 4:
						rotation = 5;
						break;
					case 5:
						drawY -= sw;
						rotation = 7;
						break;
					case 6:
						drawX -= sh;
						rotation = 4;
						break;
					case 7:
						drawX -= sh;
						drawY -= sw;
						rotation = 6;
						break;
				}
				// Anchor 20 places the piece by its top-left corner.
				DrawHelper.drawRegion(x, drawX, drawY, sx, sy, sw, sh, 20, (byte) rotation, alpha);
			}
		} catch (Exception e) {
			System.out.println((new StringBuffer()).append("").append(frameIndex).append("   ").append(x).append("   ").toString());
			e.printStackTrace();
		}
	}

	public static void drawColoredString(Graphics graphics, String text, int x, int y, int anchor, int color) {
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * Sound prompt during the ScreenSetup intro. Keys are ignored while ScreenSetup is busy or
	 * already closing. A confirm key turns sound on and starts music; soft-right turns it off.
	 * Both close the prompt, and paint moves to the loading bar once ScreenSetup reports that it
	 * has finished.
	 */
	public void handleTitleKey(int keyCode) {
		if (ScreenSetup.busy || ScreenSetup.phase == 2) {
			return;
		}
		switch (keyCode) {
			case KEY_NUM5:
			case KEY_FIRE:
			case KEY_SOFT_LEFT:
				soundOn = true;
				musicPlayer.start();
				ScreenSetup.promptShown = false;
				ScreenSetup.closing = true;
				ScreenSetup.phase = 2;
				break;
			case KEY_SOFT_RIGHT:
				soundOn = false;
				ScreenSetup.promptShown = false;
				ScreenSetup.closing = true;
				ScreenSetup.phase = 2;
				break;
		}
	}
}
