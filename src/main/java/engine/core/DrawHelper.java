package engine.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Static calls that queue one item for Camera.render(); the last int is always the layer.
 * Transforms are MIDP's Sprite.TRANS_* values.
 */
public class DrawHelper {

	static final int IMAGE = 0;
	static final int TEXT = 1;
	static final int RECT = 2;
	static final int ROUND_RECT = 3;
	static final int ARC = 4;

	/**
	 * Slots: layer, color, kind, image id, x, y, a (source x, arc width, start angle), b (source
	 * y, arc height, arc angle), width, height, anchor, transform or fill, clipped, clip x, y, w,
	 * h. A width or height of -1 means the whole image.
	 */
	static void queue(int kind, int id, int x, int y, int a, int b, int w, int h, int anchor, int mode, int color, int layer,
			String text, int[] clip) {
		int[] v = { layer, color, kind, id, x, y, a, b, w, h, anchor, mode, 0, 0, 0, 0, 0 };
		if (clip != null) {
			v[12] = 1;
			System.arraycopy(clip, 0, v, 13, 4);
		}
		Camera.add(new Object[] { v, text });
	}

	public static void drawImage(int id, int x, int y, int anchor, byte transform, int layer) {
		queue(IMAGE, id, x, y, 0, 0, -1, -1, anchor, transform, 0, layer, null, null);
	}

	public static void drawRegion(int id, int x, int y, int sx, int sy, int w, int h, int anchor, byte transform, int layer) {
		queue(IMAGE, id, x, y, sx, sy, w, h, anchor, transform, 0, layer, null, null);
	}

	public static void drawFrame(int id, int x, int y, int[] rect, int anchor, byte transform, int layer) {
		drawRegion(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, layer);
	}

	public static void drawShortFrame(int id, int x, int y, short[] rect, int anchor, byte transform, int layer) {
		drawRegion(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, layer);
	}

	public static void drawText(byte font, String text, int x, int y, int anchor, int color, int layer) {
		queue(TEXT, 0, x, y, 0, 0, 0, 0, anchor, 0, color, layer, text, null);
	}

	public static void drawText(byte font, String text, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor,
			int color, int layer) {
		queue(TEXT, 0, x, y, 0, 0, 0, 0, anchor, 0, color, layer, text, new int[] { clipX, clipY, clipW, clipH });
	}

	/**
	 * Kind 1 is a rectangle.
	 */
	public static void drawBox(byte kind, int x, int y, int w, int h, boolean fill, int anchor, int color, int layer) {
		queue(RECT, 0, x, y, 0, 0, w, h, anchor, fill ? 1 : 0, color, layer, null, null);
	}

	/**
	 * Kind 0 is a round rectangle with arc size a, b; kind 2 an arc from angle a over b degrees.
	 */
	public static void drawShape(byte kind, int x, int y, int w, int h, int a, int b, boolean fill, int anchor, int color,
			int layer) {
		queue(kind == 2 ? ARC : ROUND_RECT, 0, x, y, a, b, w, h, anchor, fill ? 1 : 0, color, layer, null, null);
	}

	/**
	 * Draws frames[frame] = {sx, sy, w, h} of image id with its bottom-left corner at x + dx,
	 * y + dy.
	 */
	public static void drawSpriteEx(int id, int frame, int x, int y, short[][] frames, boolean mirror, boolean flip, int layer,
			int dx, int dy) {
		int transform = (mirror ? 2 : 0) | (flip ? 1 : 0);
		drawRegion(id, x + dx, y + dy, frames[frame][0], frames[frame][1], frames[frame][2], frames[frame][3],
				Graphics.BOTTOM | Graphics.LEFT, (byte) transform, layer);
	}

	/**
	 * Splits text at every sep; a trailing empty piece and carriage returns are dropped.
	 */
	public static String[] split(String text, String sep) {
		Vector parts = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf(sep, start);
			if (end < 0) {
				end = text.length();
			}
			String part = text.substring(start, end);
			if (part.endsWith("\r")) {
				part = part.substring(0, part.length() - 1);
			}
			parts.addElement(part);
			start = end + sep.length();
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Reads a resource as UTF-8 text; a missing resource gives "".
	 */
	public static String readText(String name, boolean flag) {
		try {
			InputStream in = DrawHelper.class.getResourceAsStream("/" + name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				out.write(c);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
