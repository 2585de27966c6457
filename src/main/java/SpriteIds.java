/**
 * Frame tables read from /zhuangshi/: the exit marker's 4 frames of image 19 and the minimap
 * cursor's 2 frames of image 96.
 */
public class SpriteIds {

	static short[][] spriteBox;
	static short[][] spriteCursor;

	static void load() {
		spriteBox = GameWorld.map.loadSpriteData("box.bin");
		spriteCursor = GameWorld.map.loadSpriteData("cursor.bin");
	}
}
