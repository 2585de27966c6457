package engine.core;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The view and the draw queue. DrawHelper queues items in world coordinates; render() draws them
 * in ascending layer order, shifted by -offsetX, -offsetY, and empties the queue. Images are
 * cached by id, the line number of the image in file.bin.
 */
public class Camera {

	public static int offsetX, offsetY;
	public static int[] textColors;

	static int viewWidth, viewHeight;
	static String[] imageNames;
	static Image[] images;
	static Vector queue = new Vector();
	static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static void init(int width, int height, int capacity, String[] names, boolean flag) {
		viewWidth = width;
		viewHeight = height;
		imageNames = names;
		images = new Image[names.length];
		queue = new Vector(capacity);
	}

	public static Image getImage(int id) {
		return loadImage(id);
	}

	public static Image loadImage(int id) {
		if (images[id] == null) {
			try {
				images[id] = Image.createImage("/" + imageNames[id] + ".png");
			} catch (Exception e) {
				System.out.println("image " + id + ": " + e);
			}
		}
		return images[id];
	}

	public static void releaseImages() {
		images = new Image[imageNames.length];
	}

	/**
	 * Inserts after every queued item of the same or a lower layer, so equal layers keep the
	 * order they were queued in.
	 */
	static void add(Object[] item) {
		int layer = ((int[]) item[0])[0];
		int i = queue.size();
		while (i > 0 && ((int[]) ((Object[]) queue.elementAt(i - 1))[0])[0] > layer) {
			i--;
		}
		queue.insertElementAt(item, i);
	}

	public static void render(Graphics g) {
		g.translate(-offsetX - g.getTranslateX(), -offsetY - g.getTranslateY());
		for (int i = 0; i < queue.size(); i++) {
			Object[] item = (Object[]) queue.elementAt(i);
			int[] v = (int[]) item[0];
			g.setClip(offsetX, offsetY, viewWidth, viewHeight);
			g.setColor(v[1]);
			switch (v[2]) {
				case DrawHelper.IMAGE:
					Image image = getImage(v[3]);
					int sw = v[8] < 0 ? image.getWidth() : v[8];
					int sh = v[9] < 0 ? image.getHeight() : v[9];
					g.drawRegion(image, v[6], v[7], sw, sh, v[11], v[4], v[5], v[10]);
					break;
				case DrawHelper.TEXT:
					if (v[12] > 0) {
						g.setClip(v[13], v[14], v[15], v[16]);
					}
					g.setFont(font);
					g.drawString((String) item[1], v[4], v[5], v[10]);
					break;
				case DrawHelper.RECT:
					if (v[11] != 0) {
						g.fillRect(v[4], v[5], v[8], v[9]);
					} else {
						g.drawRect(v[4], v[5], v[8], v[9]);
					}
					break;
				case DrawHelper.ROUND_RECT:
					if (v[11] != 0) {
						g.fillRoundRect(v[4], v[5], v[8], v[9], v[6], v[7]);
					} else {
						g.drawRoundRect(v[4], v[5], v[8], v[9], v[6], v[7]);
					}
					break;
				case DrawHelper.ARC:
					if (v[11] != 0) {
						g.fillArc(v[4], v[5], v[8], v[9], v[6], v[7]);
					} else {
						g.drawArc(v[4], v[5], v[8], v[9], v[6], v[7]);
					}
					break;
			}
		}
		queue.removeAllElements();
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, viewWidth, viewHeight);
	}

	public static boolean hitTest(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}
}
