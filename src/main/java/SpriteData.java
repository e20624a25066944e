/**
 * Sprite data of the player, the bosses and their shots: regions are {x, y, width, height} in
 * their image, frames hold 5 bytes per part (part, x, y, mirrored x, flip).
 */
public final class SpriteData {

	// player, mode 0 (image 68; rows 15 to 19 are the trail in image 75)
	public static final short[][] cursorRects = {
		{0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32},
		{0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32},
		{0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}
	};
	// mode 0 shots (image 69)
	public static final byte[][] buttonRects = {
		{0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16},
		{0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16},
		{0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}
	};
	// intro frames of both modes (image 70)
	public static final byte[][] iconRects = {{0, 0, 28, 32}};
	// mode 0 charged beam widths
	public static final short[][] frameRects = {{0, 0, 8, 40}, {0, 0, 16, 40}, {0, 0, 24, 40}, {0, 0, 20, 40}};
	// player, mode 1 (image 77; rows 16 to 20 are the trail)
	public static final byte[][] menuRects = {
		{0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32},
		{0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32},
		{0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}
	};
	// mode 1 shots (image 81)
	public static final byte[][] digitRects = {
		{0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16},
		{0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16},
		{0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16},
		{0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}
	};
	// mode 1 jump (images 82 and 83); commandData holds the overlay offsets, 5 bytes per frame
	public static final short[][] overlayRects = {
		{0, 0, 32, 32}, {0, 0, 32, 32}, {0, 0, 32, 32}, {0, 0, 32, 32}, {0, 0, 32, 32}, {0, 0, 32, 32},
		{0, 0, 32, 32}, {0, 0, 32, 32}, {0, 0, 32, 32}, {0, 0, 32, 32}, {0, 0, 32, 32}
	};
	public static final byte[] commandData = {
		0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 2, 0, 0, 0, 0, 3, 0, 0, 0, 0, 4, 0, 0, 0, 0, 5, 0, 0, 0, 0,
		6, 0, 0, 0, 0, 7, 0, 0, 0, 0, 8, 0, 0, 0, 0, 9, 0, 0, 0, 0, 10, 0, 0, 0, 0
	};
	public static final byte[][] portraitRects = {{0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}};
	// particles (image 84) and mode 1 ring shots (image 86)
	public static final byte[][] particleRects = {{0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}};
	public static final short[][] logoRects = {{0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}};

	/**
	 * Boss parts, each boss drawing from its own image: 0 to 3 the centre and 4 to 6 the body of
	 * type 101, 7 and 8 type 100, 9 to 17 type 102 (three sets of three), 18 to 25 type 103 (plain
	 * and flashing), 26 to 45 type 104 (body, head, firing body, flashing body, flashing head).
	 */
	public static final short[][] spriteRects = {
		{0, 0, 54, 54}, {0, 0, 54, 54}, {0, 0, 54, 54}, {0, 0, 54, 54}, {0, 0, 92, 92}, {0, 0, 92, 92}, {0, 0, 92, 92},
		{0, 0, 60, 80}, {0, 0, 20, 20},
		{0, 0, 40, 56}, {0, 0, 24, 24}, {0, 0, 16, 16}, {0, 0, 40, 56}, {0, 0, 24, 24}, {0, 0, 16, 16},
		{0, 0, 40, 56}, {0, 0, 24, 24}, {0, 0, 16, 16},
		{0, 0, 40, 80}, {0, 0, 12, 20}, {0, 0, 12, 24}, {0, 0, 12, 28}, {0, 0, 40, 80}, {0, 0, 12, 20}, {0, 0, 12, 24}, {0, 0, 12, 28},
		{0, 0, 48, 40}, {0, 0, 16, 24}, {0, 0, 16, 24}, {0, 0, 16, 24}, {0, 0, 24, 20}, {0, 0, 12, 6}, {0, 0, 12, 6}, {0, 0, 16, 8},
		{0, 0, 48, 40}, {0, 0, 16, 24}, {0, 0, 16, 24}, {0, 0, 16, 24}, {0, 0, 48, 40}, {0, 0, 16, 24}, {0, 0, 16, 24}, {0, 0, 16, 24},
		{0, 0, 24, 20}, {0, 0, 12, 6}, {0, 0, 12, 6}, {0, 0, 16, 8}
	};

	// type 100: frames 0 to 16, the last two parts are the side pods; rowCodes are their width, height pairs
	public static final byte[][] frameScripts = {
		{7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0}, {7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0},
		{7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0}, {7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0},
		{7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0}, {7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0},
		{7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0}, {7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0},
		{7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0}, {7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0},
		{7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0}, {7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0},
		{7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0}, {7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0},
		{7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0}, {7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0},
		{7, 0, 0, 0, 0, 8, -1, -60, 41, 0, 8, 39, -60, 1, 0}
	};
	public static final byte[] rowCodes = {
		60, 80, 60, 80, 60, 80, 60, 80, 60, 80, 60, 80, 60, 80, 60, 80, 60, 80,
		60, 80, 60, 80, 60, 80, 60, 80, 60, 80, 60, 80, 60, 80, 60, 80
	};
	// type 100 lamps and the boss shots (image 39)
	public static final byte[][] lampRects = {
		{0, 0, 12, 12}, {0, 0, 12, 12}, {0, 0, 12, 12}, {0, 0, 12, 12}, {0, 0, 12, 12}, {0, 0, 12, 12}, {0, 0, 12, 12},
		{0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8},
		{0, 0, 10, 10}, {0, 0, 10, 10}, {0, 0, 10, 10}
	};
	// spin of the side shots: lamp row, unused, unused, unused, flip
	public static final byte[][] pivotOffsets = {{0, 0, 0, 0, 0}, {1, 0, 0, 0, 0}, {0, 0, 0, 0, 1}, {1, 0, 0, 0, 1}};

	// type 102: the left half of each frame, drawn again mirrored; the first three parts take the skin sets
	public static final byte[][] exitScripts = {
		{9, -40, 0, 0, 0, 10, -64, -24, 40, 0, 11, -8, -20, -8, 0}, {9, -40, 0, 0, 0, 10, -64, -26, 40, 0, 11, -8, -20, -8, 0},
		{9, -40, 0, 0, 0, 10, -64, -28, 40, 0, 11, -8, -20, -8, 0}, {9, -40, 0, 0, 0, 10, -64, -26, 40, 0, 11, -8, -20, -8, 0}
	};
	// hit box width and height of type 102
	public static final byte[] indexSeq = {56, 48};

	// type 103: attack frames of modes 0 and 1, then the idle frame; each part is drawn as a mirrored pair
	public static final byte[][] wallScripts = {
		{18, 0, 80, 0, 0, 20, -10, 80, -10, 0}, {18, 0, 80, 0, 0, 21, -10, 80, -10, 0}, {18, 0, 80, 0, 0, 19, -10, 80, -10, 0}
	};
	// type 103: half width and height, frame width and height, hit box width and height
	public static final byte[] anchorData = {40, 80, 80, 80, 60, 70};
	// type 103 shots (image 46)
	public static final byte[][] crateRects = {{0, 0, 12, 12}, {0, 0, 12, 12}, {0, 0, 12, 12}, {0, 0, 16, 16}, {0, 0, 16, 16}};

	// type 104: head frames 0 and 1, body frames 2 to 4
	public static final byte[][] skipScripts = {
		{30, -12, -40, -12, 0, 31, -6, -44, -6, 0, 33, -8, -58, -8, 0},
		{30, -12, -40, -12, 0, 32, -6, -44, -6, 0, 33, -8, -58, -8, 0},
		{26, -24, 0, -24, 0, 27, -38, -8, 22, 0, 27, 22, -8, -38, 1},
		{26, -24, 0, -24, 0, 28, -38, -8, 22, 0, 28, 22, -8, -38, 1},
		{26, -24, 0, -24, 0, 29, -38, -8, 22, 0, 29, 22, -8, -38, 1}
	};
	public static final byte[] baseOffsets = {-28, -4};
	public static final byte[][] jitterScripts = {{-2, 2, -1, 1}, {1, -1, 2, -2}};
	// type 104 shots (image 54): 5 bytes per 45 degrees, shot frame, x, y, mirrored x, flip
	public static final byte[][] signRects = {{0, 0, 12, 12}, {0, 0, 8, 8}};
	public static final byte[][] slopeScripts = {
		{0, -6, 6, -6, 0, 0, -6, 6, -6, 0, 0, -6, 6, -6, 0, 0, -6, 6, -6, 0, 0, -6, 6, -6, 0, 0, -6, 6, -6, 0, 0, -6, 6, -6, 0, 0, -6, 6, -6, 0},
		{1, -4, 4, -4, 0, 1, -4, 4, -4, 0, 1, -4, 4, -4, 0, 1, -4, 4, -4, 0, 1, -4, 4, -4, 0, 1, -4, 4, -4, 0, 1, -4, 4, -4, 0, 1, -4, 4, -4, 0}
	};

	// type 105: one table per bombCount (images 48, 50, 52), then the entrance (image 53)
	public static final byte[][] gateRects = {{0, 0, 28, 33}, {0, 0, 28, 33}, {0, 0, 28, 33}, {0, 0, 28, 33}, {0, 0, 28, 33}, {0, 0, 28, 33}};
	public static final byte[][] waterRects = {{0, 0, 42, 32}, {0, 0, 42, 32}, {0, 0, 42, 32}, {0, 0, 42, 32}, {0, 0, 42, 32}, {0, 0, 42, 32}};
	public static final byte[][] shadowRects = {{0, 0, 48, 23}, {0, 0, 48, 23}, {0, 0, 48, 23}, {0, 0, 48, 23}};
	public static final byte[][] rockRects = {
		{0, 0, 48, 48}, {0, 0, 48, 48}, {0, 0, 48, 48}, {0, 0, 48, 48}, {0, 0, 48, 48}, {0, 0, 48, 48}, {0, 0, 48, 48},
		{0, 0, 48, 48}, {0, 0, 48, 48}, {0, 0, 48, 48}, {0, 0, 48, 48}, {0, 0, 48, 48}, {0, 0, 48, 48}, {0, 0, 48, 48},
		{0, 0, 48, 48}, {0, 0, 48, 48}, {0, 0, 48, 48}, {0, 0, 48, 48}, {0, 0, 48, 48}, {0, 0, 48, 48}
	};
	// type 105 shots (image 55): 5 bytes per 30 degrees, as slopeScripts
	public static final byte[][] ladderRects = {{0, 0, 10, 10}};
	public static final byte[] flagScripts = {
		0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0,
		0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0
	};

	/**
	 * Type 101: frames 0 to 3 are the centre (image 41), 4 to 6 the body (image 40).
	 */
	public static void drawBlock(int x, int y, int frame, int depth) {
		GameRenderer.queueSpriteShort(frame < 4 ? 41 : 40, x, y, spriteRects[frame], 36, (byte) 0, depth);
	}

	/**
	 * Type 102: the frame and its mirror image about x. frame and firing are not read.
	 */
	public static void drawFlipped(int x, int y, int frame, boolean firing, byte[] parts, int depth) {
		GameRenderer.drawPartsShort((byte) 44, x, y, parts, spriteRects, false, depth);
		GameRenderer.drawPartsShort((byte) 44, x, y, parts, spriteRects, true, depth);
	}

	/**
	 * Type 103: each part as a pair mirrored about x, with y the top of the frame. frame is not read.
	 */
	public static void drawPair(int x, int y, int frame, byte[] parts, int depth) {
		GameRenderer.drawMirrored((byte) 45, x - anchorData[0], y, anchorData[0] << 1, parts, spriteRects, false, depth);
	}

	/**
	 * Type 104: body then head, shaken by the offsets. The frame indexes are not read.
	 */
	public static void drawLabel(int x, int y, int depth, int offsetX, int offsetY, int bodyFrameIndex, byte[] bodyFrame, int headFrameIndex, byte[] headFrame) {
		GameRenderer.drawPartsShort((byte) 47, x + offsetX, y + offsetY, bodyFrame, spriteRects, false, depth);
		GameRenderer.drawPartsShort((byte) 47, x + offsetX, y + offsetY, headFrame, spriteRects, false, depth);
	}
}
