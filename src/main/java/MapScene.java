/*
 * Runs the scrolling field view and its minimap: loadStage fills a per-stage exit table, paint
 * draws the background strip for GameWorld.stageId and the current sub-stage, then the exit
 * markers, and checkPickups turns a hero overlap with an exit into a GameCanvas state change that
 * records where the hero enters next. followPointer and scrollToPointer steer the shared Camera
 * offsets toward a point in fixed steps and clamp them to the map, while updateShake jitters the
 * vertical offset. The static drawing methods build the minimap panel. The static currentStage
 * selects the exit row, the background case, the cursor slot and the minimap scroll. loadStage
 * must run before paint, because paint indexes stageExits by currentStage.
 */
import java.io.DataInputStream;

import engine.core.Camera;
import engine.core.DrawHelper;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScene
{
    static final int BASE_INDEX = 0;
    /**
     * Viewport size, set by the constructor. These are static, so the last MapScene built sets
     * them for every instance and for the static strip-drawing methods.
     */
    static int viewWidth;
    static int viewHeight;
    static byte mode;
    static byte subMode;
    short[] stageValues;
    String[] texts;
    static int tempX;
    static int tempY;
    /**
     * Sub-stage index inside the loaded stage, static and shared. It indexes stageExits, the
     * stageSteps rows and the 8-entry minimap layouts, so it must stay below each of their
     * lengths.
     */
    static short currentStage = 0;
    /**
     * previousStage and selectedExit are written only by checkPickups: the sub-stage that was left
     * and the index of the exit row that was touched.
     */
    short previousStage = 0;
    short selectedExit = 0;
    int startX;
    int startY;
    short tileWidth;
    short tileHeight;
    short tileCount;
    byte layer;
    short stageNo;
    GameWorld game;
    int mapWidth;
    int mapHeight;
    // per stage: exit rows of {x, y, target stage, entry x, entry y}
    short[][][] stageExits;
    int loadTick = 0;
    /**
     * Target sub-stage copied from column 2 of the touched exit row.
     */
    short nextStage;
    short[][] tileData;
    int bgLoadCount;
    int mapCount;
    /**
     * Frames of shake left. updateShake counts this down to 0 and moves offsetY by 2 px on each
     * frame.
     */
    static byte shakeTicks = 0;
    /**
     * Where the pointer methods try to keep a point: marginX from the left view edge, or from the
     * right edge when scrolling right to left, and marginY below the top edge.
     */
    static int marginX = 80;
    static int marginY = 210;
    /**
     * Largest camera move per call on either axis. A point within this distance of its target is
     * snapped to instead.
     */
    public static final byte SCROLL_STEP = 14;
    boolean clampEnabled;
    boolean heroMoved;
    short[][] cooTag;
    int eraserRow;
    /**
     * Horizontal bounds used only when clampEnabled is true. maxScrollX is reduced by 240 before
     * it is applied.
     */
    int minScrollX;
    int maxScrollX;
    int mapStatusTicket;
    boolean firstTime = true;
    /**
     * Slot offsets {dx, dy} of the minimap. Each layout method replaces them when it draws, and
     * the cursor position is taken from the entry at currentStage.
     */
    static short[][] menuLayout;
    static byte[] menuIcons;
    static int menuScrollX;
    static int menuScrollY;
    static int menuScrollWidth;
    static int menuScrollHeight = 320;
    static int menuWidth = 0;
    static int scrollDir;
    /**
     * One row per stageId from 0 to 5. Entry k is the number of 110-px minimap columns to scroll
     * left when currentStage is k. The row lengths are 8, 8, 10, 10, 10 and 12, and currentStage
     * must stay below the row's length.
     */
    int[][] stageSteps = {
            { 0, 1, 2, 2, 3, 3, 4, 4 },
            { 0, 0, 1, 1, 2, 3, 3, 4 },
            { 0, 0, 1, 2, 2, 3, 3, 4, 4, 5 },
            { 0, 1, 1, 2, 2, 3, 3, 4, 5, 5 },
            { 0, 1, 1, 1, 2, 2, 3, 3, 4, 5 },
            { 0, 0, 0, 1, 1, 2, 3, 3, 4, 4, 4, 5 }
    };
    /**
     * Largest leftward minimap scroll for each stageId: 330 px, or three columns. scrollHeights of
     * 0 pin menuScrollY at 0.
     */
    int[] scrollWidths = { 330, 330, 330, 330, 330, 330 };
    int[] scrollHeights = { 0, 0, 0, 0, 0, 0 };
    static String[] labelTexts = { "主角当前位置", "按2,4,6,8键移动地图" };
    static String[] regionNames = { "江东", "幽暗森林", "林荫小道", "大雪山", "徐州", "虎牢关" };
    short[][] decorData;
    Image bgImg;
    static int mapId;
    int eraserRowIndex;
    boolean loaded;
    int offsetX;
    int offsetY;
    int modifyX;
    int modifyY;
    boolean portraitFlag;

    public void clearCaches()
    {
        // Releases both arrays so they can be collected. System.gc is only a request to the VM.
        this.tileData = null;
        this.decorData = null;
        System.gc();
    }

    /**
     * The view size is stored in the static fields, so it applies to all instances. The camera
     * starts at the world origin.
     */
    public MapScene(int width, int height, GameWorld gameWorld)
    {
        viewWidth = width;
        viewHeight = height;

        setCameraPosition(0, 0);

        this.game = gameWorld;
    }

    public static void setCameraPosition(int a, int b)
    {
        Camera.offsetX = a;
        Camera.offsetY = b;
    }

    /**
     * Selects the exit table for a stage number and resets the sub-stage and map size. Drawing and
     * exit tests then read stageExits[currentStage].
     */
    public void loadStage(int frameNo)
    {
        // The double cast keeps only the low 8 bits as a signed value. frameNo 55 stays 55, but
        // 200 becomes -56 and falls to the default case.
        this.stageNo = (short)(byte)frameNo;
        // Every stage starts from its first exit row.
        currentStage = 0;

        clearCaches();

        // Map size follows GameWorld.stageId, not the argument. Only stage id 55 gets the 800-px
        // width, and the height is 320 either way.
        if(GameWorld.stageId == 55)
        {
            this.mapWidth = 800;
            this.mapHeight = 320;
        }
        else
        {
            this.mapWidth = 500;
            this.mapHeight = 320;
        }

        // Cleared first, so a stage number with no case leaves the table null. paint then fails on
        // the index, so callers must pass 0 to 5 or 55.
        this.stageExits = null;

        System.out.println((new StringBuffer()).append("gameRaunk====").append(this.stageNo).toString());

        switch(this.stageNo)
        {
            default:
                break;

            // The outer index is the sub-stage. For example, the second row of sub-stage 1 sends a
            // hero at x 0 back to sub-stage 0, entering at (463, 205). The 99 target in sub-stage
            // 3 leaves the stage through state 53.
            case 0:
                this.stageExits = new short[][][] {
                    { { 463, 215, 1, 15, 242 } },
                    { { 340, 198, 2, 0, 232 }, { 0, 252, 0, 463, 205 } },
                    { { 257, 300, 3, 15, 233 }, { 0, 243, 1, 360, 188 } },
                    { { 466, 243, 99, 30, 200 }, { 0, 243, 2, 257, 290 } } };
                break;

            case 1:
                // An empty row gives that sub-stage no exits, so checkPickups tests nothing there.
                this.stageExits = new short[][][] {
                    new short[0][], { { 463, 215, 2, 15, 242 } }, { { 463, 215, 3, 15, 242 } },
                            { { 463, 215, 4, 15, 242 } }, { { 468, 216, 5, 0, 226 } },
                            { { 468, 216, 6, 0, 226 } }, { { 468, 216, 7, 0, 226 } },
                            { { 468, 216, 8, 0, 226 } }, new short[0][] };
                break;

            case 2:
                this.stageExits = new short[][][] {
                    new short[0][], { { 467, 257, 2, 15, 238 } }, { { 467, 257, 3, 15, 238 } },
                            { { 466, 236, 4, 15, 228 } }, { { 310, 179, 5, 351, 299 } },
                            { { 336, 289, 6, 328, 179 } }, { { 461, 246, 7, 15, 228 } },
                            { { 461, 246, 8, 15, 228 } }, new short[0][] };
                break;

            case 3:
                this.stageExits = new short[][][] {
                     new short[0][], { { 466, 262, 2, 15, 237 } }, { { 466, 262, 3, 15, 237 } },
                            { { 466, 262, 4, 15, 237 } }, { { 465, 246, 5, 15, 244 } },
                            { { 465, 235, 6, 15, 230 } }, { { 465, 229, 7, 15, 236 } },
                            { { 465, 229, 8, 480, 219 } }, new short[0][] };
                break;

            case 4:
                this.stageExits = new short[][][] {
                     new short[0][],
                            { { 343, 300, 2, 159, 174 } }, { { 343, 300, 3, 159, 174 } },
                            { { 343, 300, 4, 159, 174 } }, { { 343, 300, 5, 159, 174 } },
                            { { 464, 242, 6, 15, 233 } }, { { 164, 184, 7, 353, 290 } },
                            { { 464, 242, 8, 15, 233 } }, new short[0][] };
                break;

            case 5:
                // Stage 5 has seven rows, so currentStage must stay at 6 or below here.
                this.stageExits = new short[][][] {
                     new short[0][], { { 466, 258, 2, 15, 237 } },
                            { { 339, 300, 3, 360, 163 } }, { { 360, 280, 4, 363, 165 } },
                            { { 466, 258, 5, 15, 241 } }, { { 345, 175, 6, 317, 297 } },
                            { { 200, 217, 7, 18, 214 } } };
                break;

            case 55:
                // A single sub-stage whose only exit targets 55, which checkPickups maps to state
                // 15 instead of a sub-stage change.
                this.stageExits = new short[][][] {
                    { { 1500, 217, 55, 18, 214 } },
                };
                break;
        }
    }

    /**
     * Draws an animated marker at each exit of the current sub-stage. It draws only when the gates
     * below all pass, and they match checkPickups, so visible markers and live exits go together.
     */
    public void drawMarkers(short[][] coordinates)
    {
        final int[][] ORIGINS = { { 0, 0, 35, 84 }, { 34, 0, 35, 84 }, { 69, 0, 35, 84 },
                                                { 105, 0, 35, 84 } };
        final byte[] SCRITPS = { 0, 1, 2, 3 };
        final byte[] TRANS = { 0, 0, 1, 0 };

        if(coordinates == null)
        {
            return;
        }
        // One unit whose type is not 19 hides every marker. A null units array skips this check.
        if(GameWorld.units != null)
        {
            for(int i = 0; i < GameWorld.units.length; i++)
            {
                if(GameWorld.units[i].type != 19)
                {
                    return;
                }
            }

        }
        if(GameCanvas.tutorialSteps[5] < 2)
            return;
        if(this.game.paused)
        {
            return;
        }

        // Every exit shows the same frame. SEQ_ANIM repeats 0 to 3 twice, so frameCounter 5 picks
        // frame 1, just as frameCounter % 4 would.
        for(int i = 0; i < coordinates.length; i++)
        {
            final byte[] SEQ_ANIM = { 0, 1, 2, 3, 0, 1, 2, 3 };
            DrawHelper.drawSpriteEx(19,
                    SEQ_ANIM[GameCanvas.frameCounter % SEQ_ANIM.length],
                    coordinates[i][0],
                    coordinates[i][1],
                    SpriteIds.spriteBox,
                    false,
                    false,
                    coordinates[i][1],
                    0,
                    0);
        }
    }

    /**
     * Tests the hero against each exit row of the current sub-stage and starts the matching
     * transition. It acts only in game state 7, under the same unit and tutorial gates as
     * drawMarkers.
     */
    public void checkPickups(short[][] coordinates)
    {
        if(coordinates == null)
            return;
        if(GameCanvas.gameState != 7)
        {
            return;
        }
        if(GameWorld.units != null)
        {
            for(int i = 0; i < GameWorld.units.length; i++)
            {
                if(GameWorld.units[i].type != 19)
                {
                    return;
                }
            }

        }
        // Exits stay inactive until tutorialSteps[5] reaches 2. drawMarkers uses the same gate, so
        // markers and exits appear together.
        if(GameCanvas.tutorialSteps[5] < 2)
            return;


        // Exit tests run only while the hero's action is below 55. The hero's hit box is
        // widened by 50 in each dimension. Each exit is tested as a 35x11 box, raised 8 px above
        // its stored y.
        if(GameWorld.hero.action < 55)
        {
            // The loop does not stop at a hit. If two exits overlap the hero in one call, setState
            // runs for each and the values from the later row remain.
            for(int i = 0; i < coordinates.length; i++)
            {
                if(Camera.hitTest(
                        GameWorld.hero.posX + GameWorld.hero.hitBox[0],
                        GameWorld.hero.posY + GameWorld.hero.hitBox[1] + Hero.footOffset,
                        GameWorld.hero.hitBox[2] + 50,
                        GameWorld.hero.hitBox[3] + 50,
                        coordinates[i][0],
                        coordinates[i][1] - 8, 
                        35,
                        11
                        ))
                {
                    // Column 2 decides the outcome. 99 or -1 go to state 53 and 55 goes to state
                    // 15. Any other value is a sub-stage index: state 52 is set, and the entry
                    // point, the sub-stage being left, the exit index and the target are saved for
                    // the transition.
                    if(coordinates[i][2] == 99 || coordinates[i][2] == -1)
                    {
                        GameCanvas.setState((byte)53);
                    }
                    else
                        if(coordinates[i][2] == 55)
                        {
                            GameCanvas.setState((byte)15);
                        }
                        else
                        {
                            GameCanvas.setState((byte)52);
                            GameWorld.hero.entryX = coordinates[i][3];
                            GameWorld.hero.entryY = coordinates[i][4];
                            this.previousStage = currentStage;
                            this.selectedExit = (short)i;
                            this.nextStage = coordinates[i][2];
                        }
                }
            }
        }
    }

    /**
     * Reads one sprite's box from a byte table of 8 bytes per sprite and returns {x, y, width,
     * height}. Width is |b0-b2| and height is |b1-b3|. For bytes {10,5,30,25} with flip false this
     * gives {-30, 25, 20, 20}, and with flip true it gives {10, 25, 20, 20}.
     */
    public static int[] computeBounds(byte[] data, int numSprite, boolean turnFlag,
            boolean flip)
    {
        int a = 0;
        // turnFlag reads the second group of four bytes in the sprite's 8-byte record.
        if(turnFlag)
            a = 4;
        int[] ret = new int[4];

        ret[0] = data[a + numSprite * 8 + 0];
        ret[0] += (flip) ? 0 : Math.abs(data[a + numSprite * 8 + 0] - data[a + numSprite * 8 + 2]);
        ret[1] = data[a + numSprite * 8 + 3];
        ret[2] = Math.abs(data[a + numSprite * 8 + 0] - data[a + numSprite * 8 + 2]);
        ret[3] = Math.abs(data[a + numSprite * 8 + 1] - data[a + numSprite * 8 + 3]);

        // Without flip, x is b0 plus the width, negated, so the box is mirrored about the origin.
        if(!flip)
        {
            ret[0] = -ret[0];
        }
        return ret;
    }

    /**
     * Background first, then exit markers on top. stageExits must be non-null, so loadStage must
     * have run.
     */
    public void paint(Graphics g)
    {

        paintByState(g, Camera.offsetX, Camera.offsetY);

        drawMarkers(this.stageExits[currentStage]);
    }

    public void paintOverlay(Graphics g)
    {
    }

    /**
     * Each call uses up one shake frame. Nothing happens once shakeTicks is 0.
     */
    public void updateShake()
    {
        if(shakeTicks > 0)
        {
            shakeTicks--;

            // offsetY gains 2 on even ticks and loses 2 on odd ticks, so across consecutive ticks
            // the moves cancel. The short cast wraps the value to 16 bits.
            if(GameWorld.tick % 2 == 0)
                Camera.offsetY = (int)(short)(Camera.offsetY + 2);
            else
                Camera.offsetY = (int)(short)(Camera.offsetY - 2);
        }
    }

    /**
     * Lines the bottom of a 320-px view up with the map bottom. With the 320 map height that
     * loadStage sets, the result is 0.
     */
    public void resetCamera()
    {
        Camera.offsetY = this.mapHeight - 320;
    }

    /**
     * Moves the camera toward keeping (clickX, clickY) at the margin point, one step per call,
     * then clamps both axes. It does nothing unless Hero.cameraFollow is set.
     */
    public void followPointer(int clickX, int clickY, boolean rtlScrolling)
    {
        if(!Hero.cameraFollow)
            return;

        if(rtlScrolling)
        {

            // The target keeps clickX at viewWidth - marginX from the left edge. With viewWidth
            // 240 that is 160, so clickX 300 with offsetX 130 snaps to 140, while offsetX 100
            // steps to 114.
            if(Math.abs(clickX - (Camera.offsetX + viewWidth - marginX)) <= SCROLL_STEP)
            {
                Camera.offsetX = clickX - (viewWidth - marginX);
            }
            else
            {
                // Only one of these two ifs can fire: outside the snap range a 14-px step cannot
                // pass the target.
                if((clickX - Camera.offsetX) < (viewWidth - marginX))
                {
                    Camera.offsetX = Camera.offsetX - SCROLL_STEP;
                }

                if((clickX - Camera.offsetX) > (viewWidth - marginX))
                {
                    Camera.offsetX = Camera.offsetX + SCROLL_STEP;
                }
            }
        }
        else
        {
            // Example: offsetX 0 and clickX 200 give |200-80| = 120, which is more than 14, so
            // offsetX steps to 14. clickX 90 would snap offsetX to 10.
            if(Math.abs(clickX - (Camera.offsetX + marginX)) <= SCROLL_STEP)
            {
                Camera.offsetX = clickX - marginX;
            }
            else
            {
                if((clickX - Camera.offsetX) > marginX)
                {
                    Camera.offsetX = Camera.offsetX + SCROLL_STEP;
                }

                if((clickX - Camera.offsetX) < marginX)
                {
                    Camera.offsetX = Camera.offsetX - SCROLL_STEP;
                }
            }

        }

        // The lower bound comes from minScrollX when clampEnabled is true, otherwise from 0. The
        // mapWidth bound after it is applied last, so it wins when the two cross.
        if(this.clampEnabled)
        {
            Camera.offsetX = (short)Math.max(Camera.offsetX, this.minScrollX);
            Camera.offsetX = (short)Math.min(Camera.offsetX, this.maxScrollX - 240);
        }
        else
        {
            Camera.offsetX = (short)Math.max(Camera.offsetX, 0);
        }
        // With mapWidth 500 and viewWidth 240, offsetX cannot pass 260.
        Camera.offsetX = (short)Math.min(Camera.offsetX, this.mapWidth - viewWidth);

        // The vertical target is offsetY = clickY - 210. A gap of more than 14 px moves 14 px
        // toward it, otherwise the value snaps.
        if(Math.abs(clickY - Camera.offsetY - marginY) > SCROLL_STEP)
        {
            int d = clickY - Camera.offsetY - marginY;
            if(d >= SCROLL_STEP)
                Camera.offsetY += SCROLL_STEP;
            else
                Camera.offsetY -= SCROLL_STEP;
        }
        else
        {
            Camera.offsetY = (short)(clickY - marginY);
        }
        // With mapHeight 320 and viewHeight 320 the range is -20 to 10. The upper bound is applied
        // last.
        Camera.offsetY = (short)Math.max(Camera.offsetY, -20);
        Camera.offsetY = (short)Math.min(Camera.offsetY, this.mapHeight - viewHeight + 10);
    }

    /**
     * Same horizontal step and clamp as followPointer, but it leaves offsetY alone and ignores
     * Hero.cameraFollow. It returns true only when this call snapped to the target, so a caller
     * can repeat it until true.
     */
    public boolean scrollToPointer(int clickX, int clickY, boolean isRightPressed)
    {
        boolean b = false;

        if(isRightPressed)
        {
            if(Math.abs(clickX - (Camera.offsetX + viewWidth - marginX)) <= SCROLL_STEP)
            {
                Camera.offsetX = clickX - (viewWidth - marginX);
                b = true;
            }
            else
            {
                if(clickX - Camera.offsetX < viewWidth - marginX)
                {
                    Camera.offsetX -= SCROLL_STEP;
                }
                if(clickX - Camera.offsetX > viewWidth - marginX)
                {
                    Camera.offsetX += SCROLL_STEP;
                }
            }
        }
        else
        {
            if(Math.abs(clickX - (Camera.offsetX + marginX)) <= SCROLL_STEP)
            {
                Camera.offsetX = clickX - marginX;
                b = true;
            }
            else
            {
                if(clickX - Camera.offsetX > marginX)
                {
                    Camera.offsetX += SCROLL_STEP;
                }
                if(clickX - Camera.offsetX < marginX)
                {
                    Camera.offsetX -= SCROLL_STEP;
                }
            }
        }


        if(this.clampEnabled)
        {
            Camera.offsetX = (short)Math.max(Camera.offsetX, this.minScrollX);
            Camera.offsetX = (short)Math.min(Camera.offsetX, this.maxScrollX - 240);
        }
        else
        {
            Camera.offsetX = (short)Math.max(Camera.offsetX, 0);
        }
        Camera.offsetX = (short)Math.min(Camera.offsetX, this.mapWidth - viewWidth);

        // b is set before clamping, so it reports the snap even if a bound then moved the offset.
        return b;
    }

    /**
     * Returns 0 for every position.
     */
    public byte getTileType(int x, int y)
    {
        byte returnData = 0;

        return returnData;
    }

    /**
     * Bits 7-6 of the attribute byte. For 197 (binary 11000101) this gives 3.
     */
    public static int extractRotation(int attrByte)
    {
        return attrByte >> 6 & 0x03;
    }

    /**
     * Shifting left 1 and then right 7 isolates bit 6, so 197 gives 1 and 0x80 gives 0.
     */
    public static int extractFlag(int attrByte)
    {
        return attrByte << 1 >> 7 & 0x01;
    }

    /**
     * Low 6 bits, 0 to 63. For 197 this gives 5.
     */
    public static int extractFrame(int attrByte)
    {
        return attrByte & 0x3F;
    }

    /**
     * Maps a signed byte to 0 to 255: -1 gives 255 and 100 stays 100.
     */
    static int toUnsigned(byte value)
    {
        int i = value;

        if(value < 0)
        {
            i = value + 256;
        }
        return i;
    }

    /**
     * Tiles one image across the view at height y. flag chooses transform 0 or 1, and unit is
     * passed through.
     */
    public static void drawTiledRow(int imgIndex, int y, int anchor, int unit,
            boolean flag)
    {
        Image image = Camera.getImage(imgIndex);
        final int imgWidth = image.getWidth();

        // Two extra tiles cover the partial tiles at both edges. A 128-px image on a 240-px view
        // gives 3.
        final int count = viewWidth / imgWidth + 2;

        int n = 0;
        // Parallax start equal to offsetX * anchor / 80. anchor 0 pins the pattern to world x 0.
        n = Camera.offsetX * anchor * 10 / 800;

        // Moves the start forward by whole tiles until it lies within one tile left of offsetX.
        // With anchor 0, offsetX 300 and width 128, n goes 0, 128, 256, and the tiles are drawn at
        // 256, 384 and 512.
        while(Camera.offsetX - n >= imgWidth)
        {
            n += imgWidth;
        }

        for(int i = 0; i < count; i++)
            DrawHelper.drawImage(imgIndex,
                    n + i * imgWidth,
                    y,
                    20,
                    (flag) ? (byte)0 : (byte)1,
                    unit);
    }

    /**
     * Same tiling as drawTiledRow, but always with transform 0, and flag is passed as the last
     * drawImage argument.
     */
    public static void drawTiledStrip(int index, int y, int anchor, int flag)
    {
        Image image = Camera.getImage(index);

        final int width = image.getWidth();

        final int count = viewWidth / width + 2;

        int n = 0;
        n = Camera.offsetX * anchor * 10 / 800;
        while(Camera.offsetX - n >= width)
            n += width;

        for(int i = 0; i < count; i++)
            DrawHelper.drawImage(index, n + i * width, y, 20, (byte)0, flag);
    }

    /**
     * Draws the minimap panel: background, title block, two bobbing badges, the region name, then
     * the slot layout for GameWorld.stageId, shifted by menuScrollX.
     */
    public static void drawMenuPanel(int x, int y)
    {
        final byte[] bounceA =
        { 0, 3 };
        final byte[] bounceB =
        { 0, 3 };
        DrawHelper.drawImage(70, x, y, 20, (byte)0, 0);

        drawTitle(x, y);

        // bounceB gives 0 or 3, changing every 2 frames. The top badge moves down while the bottom
        // badge moves up, so they bob in opposite directions.
        drawBadge(x + 120, y + 50 + bounceB[GameCanvas.frameCounter / 2 % 2], (byte)3);
        drawBadge(x + 120, y + 320 - 20 - bounceB[GameCanvas.frameCounter / 2 % 2], (byte)0);

        drawRegionName(x + 120 - 20, y, GameWorld.stageId, 10);

        // Stage ids 3 and 7 share a layout, as do 4 and 8. Any other id draws no slots or cursor.
        switch(GameWorld.stageId)
        {
            case 0:
                MapScene.drawPanel(x + 40 + MapScene.menuScrollX, y + 120);
                break;

            case 1:
                MapScene.drawLayoutOne(x + 40 + MapScene.menuScrollX, y + 100);
                break;

            case 2:
                MapScene.drawLayoutTwo(x + 40 + MapScene.menuScrollX, y + 30);
                break;

            case 3:
            case 7:
                MapScene.drawLayoutThree(x + 40 + MapScene.menuScrollX, y + 100);
                break;

            case 4:
            case 8:
                MapScene.drawLayoutFour(x + 40 + MapScene.menuScrollX, y + 30);
                break;

            case 5:
                MapScene.drawLayoutFive(x + 40 + MapScene.menuScrollX, y + 30);
                break;
        }
    }

    /**
     * Draws the connector for one slot. Index 0 draws a horizontal line toward the next column and
     * 2 toward the previous one. Index 1 draws a vertical line downward and 3 a vertical line
     * upward, each spanning the 80-px row gap.
     */
    static void drawMenuItem(int index, int x, int y)
    {
        switch(index)
        {
            case 0:
                drawDashedLine(x + 32, y + 30, true);
                break;

            case 1:
                drawDashedLine(x + 32, y, false);
                break;

            case 2:
                drawDashedLine(x + 32 - 110, y + 30, true);
                break;

            case 3:
                drawDashedLine(x + 32, y - 80, false);
                break;
        }
    }

    void updateMenuScroll()
    {
        // The death level (55) has no minimap layout, so the scroll stays as it was.
        if(GameWorld.stageId >= this.scrollWidths.length)
            return;
        // updateMenuScroll overwrites the 130 width set by drawPanel whenever it runs after it.
        menuScrollWidth = this.scrollWidths[GameWorld.stageId];
        menuScrollHeight = this.scrollHeights[GameWorld.stageId];
        // Example: stage 2 at sub-stage 4 reads a step of 2 and gives -220. A step of 5 would give
        // -550, which is then clamped to -330.
        menuScrollX = -this.stageSteps[GameWorld.stageId][currentStage] * 110;
        if(menuScrollX <= -menuScrollWidth)
            menuScrollX = -menuScrollWidth;
        if(menuScrollX >= 0)
            menuScrollX = 0;
        // With scrollHeights all 0, these two checks force menuScrollY to 0.
        if(menuScrollY <= -menuScrollHeight)
            menuScrollY = -menuScrollHeight;
        if(menuScrollY >= 0)
            menuScrollY = 0;
    }

    /**
     * Slots sit 110 px apart in columns and 80 px apart in rows (y -50, 30, 110). The icon at
     * index i is drawn at slot i.
     */
    public static void drawLayoutOne(int x, int y)
    {
        menuLayout = (new short[][] { 
              { 0, -50 }, { 0, 30 }, { 110, 30 }, { 110, -50 }, { 220, -50 }, { 330, -50 },
              { 330, 30 }, { 440, 30 } });

        menuIcons = (new byte[] { 1, 0, 3, 0, 0, 1, 0});

        for(int i = 0; i < menuLayout.length; i++)
        {
            drawSlot(x + menuLayout[i][0], y + menuLayout[i][1]);
        }

        // This loop is bounded by menuIcons alone. Its 7 entries leave the eighth slot without a
        // connector.
        for(int i = 0; i < menuIcons.length; i++)
        {
            drawMenuItem(menuIcons[i], x + menuLayout[i][0], y + menuLayout[i][1]);
        }

        // The cursor sits 35 px into the slot of currentStage, so currentStage must be below 8.
        drawCursor(x + menuLayout[currentStage][0] + 35, y + menuLayout[currentStage][1] + 35);
    }

   /**
    * Same pattern as drawLayoutOne, but the icon loop is also bounded by the slot count, so the
    * ninth icon is never drawn.
    */
   public static void drawLayoutTwo(int x, int y)
   {
       menuLayout = (new short[][] { 
           { 0, -50 }, { 0, 30 }, { 110, 30 }, { 220, 30 }, { 220, -50 }, { 330, -50 },
           { 330, 30 }, { 440, -50 } }); 

       menuIcons = (new byte[] { 1, 0, 0, 3, 0, 1, 
               0, 2, 0 });

       for(int i = 0; i < menuLayout.length; i++)
       {
           drawSlot(x + menuLayout[i][0], y + menuLayout[i][1]);
       }

       for(int i = 0; i < menuIcons.length && i < menuLayout.length; i++)
       {
           drawMenuItem(menuIcons[i], x + menuLayout[i][0], y + menuLayout[i][1]);
       }

       drawCursor(x + menuLayout[currentStage][0] + 35, y + menuLayout[currentStage][1] + 35);
   }

    /**
     * Same slot, icon and cursor pattern. Icons past the eighth are ignored.
     */
    public static void drawLayoutThree(int x, int y)
    {
        
        menuLayout = (new short[][] { 
              { 0, -50 }, { 110, -50 }, { 110, 30 }, { 220, 30 }, { 220, -50 }, { 330, -50 },
              { 330, 30 }, { 440, 30 } });

        menuIcons = (new byte[] { 0, 1, 0, 3, 0, 1, 2, 
                        2, 2, 1 });

        for(int i = 0; i < menuLayout.length; i++)
        {
            drawSlot(x + menuLayout[i][0], y + menuLayout[i][1]);
        }

        for(int i = 0; i < menuIcons.length && i < menuLayout.length; i++)
        {
            drawMenuItem(menuIcons[i], x + menuLayout[i][0], y + menuLayout[i][1]);
        }

        drawCursor(x + menuLayout[currentStage][0] + 35, y + menuLayout[currentStage][1] + 35);
    }

    /**
     * Same pattern, with a third row at y 110. The ninth icon is ignored.
     */
    public static void drawLayoutFour(int x, int y)
    {
        menuLayout = (new short[][] { 
              { 0, -50 }, { 110, -50 }, { 110, 30 }, { 110, 110 }, { 220, 110 }, { 220, 30 },
              { 330, 30 }, { 330, 110 } });

        menuIcons = (new byte[] { 0, 1, 1, 0, 3, 0, 1, 
                    0, 0 });

        for(int i = 0; i < menuLayout.length; i++)
        {
            drawSlot(x + menuLayout[i][0], y + menuLayout[i][1]);
        }

        for(int i = 0; i < menuIcons.length && i < menuLayout.length; i++)
        {
            drawMenuItem(menuIcons[i], x + menuLayout[i][0], y + menuLayout[i][1]);
        }

        drawCursor(x + menuLayout[currentStage][0] + 35, y + menuLayout[currentStage][1] + 35);
    }

    /**
     * Same pattern. Only the first 8 of its 11 icons are drawn.
     */
    public static void drawLayoutFive(int x, int y)
    {
        menuLayout = (new short[][] { 
              { 0, -50 }, { 0, 30 }, { 0, 110 }, { 110, 110 }, { 110, 30 }, { 220, 30 },
              { 330, 30 }, { 330, -50 } });

        menuIcons = (new byte[] { 1, 1, 0, 3, 0, 0, 3, 
                    0, 1, 1, 0 });

        for(int i = 0; i < menuLayout.length; i++)
        {
            drawSlot(x + menuLayout[i][0], y + menuLayout[i][1]);
        }

        for(int i = 0; i < menuIcons.length && i < menuLayout.length; i++)
        {
            drawMenuItem(menuIcons[i], x + menuLayout[i][0], y + menuLayout[i][1]);
        }
        drawCursor(x + menuLayout[currentStage][0] + 35, y + menuLayout[currentStage][1] + 35);
    }

    public static void drawSlot(int x, int y)
    {
        DrawHelper.drawImage(104, x, y, 20, (byte)0, 1);
    }

    /**
     * Draws a dotted connector from pieces of image 103. Horizontal lines span x to x+110 and
     * vertical ones y+30 to y+110, matching the slot spacing, with an 8x8 end cap at each end.
     */
    public static void drawDashedLine(int x, int y, boolean flag)
    {
        if(flag)
        {
            // 21 dots, 5 px apart, from x+10 to x+110.
            for(int i = 0; i <= 20; i++)
            {
                DrawHelper.drawRegion(103, x + 10 + i * 5, y + 2, 10, 2, 4, 4, 20, (byte)0, 5);
            }

            DrawHelper.drawRegion(103, x, y, 0, 0, 8, 8, 20, (byte)0, 5);
            DrawHelper.drawRegion(103, x + 110, y, 0, 0, 8, 8, 20, (byte)0, 5);

        }
        else
        {
            // 15 dots, 5 px apart, from y+35 to y+105.
            for(int i = 0; i < 15; i++)
            {
                DrawHelper.drawRegion(103, x + 2, y + 35 + i * 5, 10, 2, 4, 4, 20, (byte)0, 5);
            }

            DrawHelper.drawRegion(103, x, y + 30, 0, 0, 8, 8, 20, (byte)0, 5);
            DrawHelper.drawRegion(103, x, y + 110, 0, 0, 8, 8, 20, (byte)0, 5);
        }
    }

    /**
     * Badge frame drawn from image 69. state selects the frame, and the panel uses 3 for the top
     * badge and 0 for the bottom one.
     */
    public static void drawBadge(int x, int y, byte state)
    {
        DrawHelper.drawFrame(69, x, y, new int[] { 0, 0, 25, 23 }, 3, state, 10);
    }

    /**
     * Fixed layout for stage 0: four slots with three connectors. menuLayout holds cursor points
     * that already include the 35-px slot offset, and its 4 entries require currentStage to be
     * below 4, matching stage 0's four exit rows.
     */
    public static void drawPanel(int x, int y)
    {
        menuScrollWidth = 130;
        menuLayout = (new short[][] { 
            { 35, 65 }, { 145, 65 }, { 145, -15 },
                { 255, -15 } });

        drawMarker(x, y + 30, 0, 0);
        drawMarker(x + 110, y + 30, 0, 1);
        drawMarker(x + 110, y - 50, 0,2);
        drawMarker(x + 220, y- 50,  0,3);
        
        drawDashedLine(x + 32, y + 60, true);
        drawDashedLine(x + 32 + 110, y - 50, false);
        drawDashedLine(x + 32 + 110, y -20, true);

        drawCursor(x + menuLayout[currentStage][0], y + menuLayout[currentStage][1]);
    }

    /**
     * Draws the slot image only when marker is 0. Other values draw nothing.
     */
    public static void drawMarker(int x, int y, int marker,int ticket)
    {
        if(marker == 0)
        {
            DrawHelper.drawImage(104, x, y, 20, (byte)0, 1);
        }
    }

    /**
     * Alternates cursor frames 0 and 1, switching every 2 frames.
     */
    public static void drawCursor(int x, int y)
    {
        if(GameCanvas.frameCounter / 2 % 2 == 0)
        {
            DrawHelper.drawSpriteEx(96, 0, x, y, SpriteIds.spriteCursor, false, false, 6, 0, 0);
        }
        else
        {
            DrawHelper.drawSpriteEx(96, 1, x, y, SpriteIds.spriteCursor, false, false, 6, 0, 0);
        }
    }

    public static void drawTitle(int x, int y)
    {
        DrawHelper.drawImage(106, x + 15, y + 320 - 110, 20, (byte)0, 1);
        // 16711680 is 0xFF0000, pure red. The two label lines sit 22 px apart.
        DrawHelper.drawText((byte)4, labelTexts[0], x + 40, y + 160 + 58, 20, 16711680, 3);
        DrawHelper.drawText((byte)4, labelTexts[1], x + 50, y + 160 + 80, 20, 16711680, 3);
    }

    public static void drawRegionName(int x, int y, int worldId, int anchor)
    {
        // The name comes from GameCanvas.menuSelection, which must be in 0..5. The worldId argument
        // is not read.
        DrawHelper.drawText((byte)4, regionNames[GameCanvas.menuSelection], x, y, 20, 16777215, anchor);
    }

    /**
     * Sets Hero.portraitY and portraitOffset for the current stage and sub-stage and draws its
     * background strip: image 27 to 31 by stage, with 29 for stage 55. A sub-stage with no case
     * draws no background and keeps the previous portrait values.
     */
    void paintByState(Graphics graphics, int x, int y)
    {
        switch(GameWorld.stageId)
        {
            default:
                break;
            case 0:

                // Stage 0 switches the map on only after crownFirstMeta[0] becomes 1. Stages 1 to
                // 5 switch it on immediately.
                if(this.game.crownFirstMeta[0] == 1 && !GameWorld.mapActive)
                    GameWorld.mapActive = true;
                switch(currentStage)
                {
                case 0:
                case 1:
                    Hero.portraitY = 190;
                    Hero.portraitOffset = 35;
                    // portraitFlag is written only here (true) and for stage 1 (false). Other
                    // stages keep whatever value was set last.
                    this.portraitFlag = true;
                    drawTiledStrip(27, -29, 0, 0);

                    break;

                case 2:
                case 3:
                    Hero.portraitY = 190;
                    Hero.portraitOffset = 20;
                    drawTiledStrip(27, -29, 0, 0);

                    break;
                }

                break;

            case 1:
                if(!GameWorld.mapActive)
                    GameWorld.mapActive = true;

                switch(currentStage)
                {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    Hero.portraitY = 165;
                    Hero.portraitOffset = 25;
                    this.portraitFlag = false;
                    drawTiledStrip(28, -29, 0, 0);

                    break;
                }
                break;

            case 2:
                if(!GameWorld.mapActive)
                    GameWorld.mapActive = true;
                switch(currentStage)
                {
                case 0:
                case 1:
                case 2:
                    Hero.portraitY = 190;
                    Hero.portraitOffset = 25;
                    drawTiledStrip(29, -29, 0, 0);

                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    Hero.portraitY = 170;
                    Hero.portraitOffset = 35;
                    drawTiledStrip(29, -29, 0, 0);

                    break;
                }
                break;

            case 3:
                if(!GameWorld.mapActive)
                    GameWorld.mapActive = true;
                switch(currentStage)
                {
                case 0:
                case 1:
                case 2:
                    Hero.portraitY = 190;
                    Hero.portraitOffset = 25;
                    drawTiledStrip(30, -29, 0, 0);

                    break;

                case 3:
                    Hero.portraitY = 190;
                    Hero.portraitOffset = 35;
                    drawTiledStrip(30, -29, 0, 0);

                    break;

                case 4:
                    Hero.portraitY = 190;
                    Hero.portraitOffset = 20;
                    drawTiledStrip(30, -29, 0, 0);

                    break;

                case 5:
                case 6:
                case 7:
                case 8:
                    Hero.portraitY = 170;
                    Hero.portraitOffset = 35;
                    drawTiledStrip(30, -29, 0, 0);

                    break;
                }
                break;

            case 4:
                if(!GameWorld.mapActive)
                    GameWorld.mapActive = true;
                switch(currentStage)
                {
                case 0:
                case 1:
                case 2:
                case 3:
                    Hero.portraitY = 190;
                    Hero.portraitOffset = 25;
                    drawTiledStrip(31, -29, 0, 0);

                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    Hero.portraitY = 190;
                    Hero.portraitOffset = 25;
                    drawTiledStrip(31, -29, 0, 0);

                    break;
                }

                break;

            case 5:
                if(!GameWorld.mapActive)
                    GameWorld.mapActive = true;

                switch(currentStage)
                {
                case 0:
                case 1:
                    Hero.portraitY = 190;
                    Hero.portraitOffset = 25;
                    drawTiledStrip(31, -29, 0, 0);

                    break;

                case 2:
                case 3:
                    Hero.portraitY = 190;
                    Hero.portraitOffset = 25;
                    drawTiledStrip(31, -29, 0, 0);

                    break;

                case 4:
                case 5:
                case 6:
                    Hero.portraitY = 190;
                    Hero.portraitOffset = 25;
                    drawTiledStrip(31, -29, 0, 0);

                    break;
                }
                break;

            case 55:
                Hero.portraitY = 165;
                Hero.portraitOffset = 70;
                drawTiledStrip(29, -29, 0, 0);

                break;
        }
    }

    /**
     * Reads a resource under /zhuangshi/: a big-endian short count, then count records of four
     * shorts. Any exception, including a missing resource or a negative count, is printed, and the
     * method returns null or the partly filled array.
     */
    public short[][] loadSpriteData(String f)
    {
        short ret[][] = null;
        final DataInputStream f1 = new DataInputStream(getClass().
                getResourceAsStream((new StringBuffer()).append("/zhuangshi/").append(f).toString()));
        try
        {
            final short cnt = f1.readShort();
            // Allocated before the reads, so a read that fails partway leaves zeros in the rows
            // that were not read.
            ret = new short[cnt][4];
            for(int j = 0; j < cnt; j++)
            {
                ret[j][0] = f1.readShort();
                ret[j][1] = f1.readShort();
                ret[j][2] = f1.readShort();
                ret[j][3] = f1.readShort();
            }
            f1.close();
        }
        catch(Exception _ex)
        {
            _ex.printStackTrace();
        }
        return ret;
    }
}
