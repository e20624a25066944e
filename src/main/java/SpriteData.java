/**
 * Sprite data of the player, the bosses and their shots, then of the monsters, pickups, effects,
 * HUD and menus, and the player's extra drawings: regions are {x, y, width, height} in their
 * image, frames hold 5 bytes per part (part, x, y, mirrored x, flip).
 */
public final class SpriteData {

	// player, mode 0 (image 68; rows 15 to 19 are the trail in image 75)
	public static final short[][] playerRects = {
		{0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32},
		{0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32},
		{0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}
	};
	// mode 0 shots (image 69)
	public static final byte[][] shotRects = {
		{0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16},
		{0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16},
		{0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}
	};
	// intro frames of both modes (image 70)
	public static final byte[][] introRects = {{0, 0, 28, 32}};
	// mode 0 charged beam widths
	public static final short[][] beamRects = {{0, 0, 8, 40}, {0, 0, 16, 40}, {0, 0, 24, 40}, {0, 0, 20, 40}};
	// player, mode 1 (image 77; rows 16 to 20 are the trail)
	public static final byte[][] altPlayerRects = {
		{0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32},
		{0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32},
		{0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}
	};
	// mode 1 shots (image 81)
	public static final byte[][] altShotRects = {
		{0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16},
		{0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16},
		{0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16},
		{0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}, {0, 0, 8, 16}
	};
	// mode 1 jump (images 82 and 83); jumpOffsets holds the overlay offsets, 5 bytes per frame
	public static final short[][] jumpRects = {
		{0, 0, 32, 32}, {0, 0, 32, 32}, {0, 0, 32, 32}, {0, 0, 32, 32}, {0, 0, 32, 32}, {0, 0, 32, 32},
		{0, 0, 32, 32}, {0, 0, 32, 32}, {0, 0, 32, 32}, {0, 0, 32, 32}, {0, 0, 32, 32}
	};
	/**
	 * There are 11 frames of 5 bytes each, one per row of jumpRects. Frame n starts at byte 5 * n
	 * and its first byte is n, so frame 3 starts at byte 15 with the value 3.
	 */
	public static final byte[] jumpOffsets = {
		0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 2, 0, 0, 0, 0, 3, 0, 0, 0, 0, 4, 0, 0, 0, 0, 5, 0, 0, 0, 0,
		6, 0, 0, 0, 0, 7, 0, 0, 0, 0, 8, 0, 0, 0, 0, 9, 0, 0, 0, 0, 10, 0, 0, 0, 0
	};
	public static final byte[][] jumpOverlayRects = {{0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}, {0, 0, 28, 32}};
	// particles (image 84) and mode 1 ring shots (image 86)
	public static final byte[][] particleRects = {{0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}};
	public static final short[][] ringRects = {{0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}};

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
	/**
	 * There are 17 width, height pairs, one per frame of frameScripts. Frame n reads bytes 2 * n
	 * and 2 * n + 1, so frame 16 reads bytes 32 and 33.
	 */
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
	/**
	 * Two rows of four offsets, each summing to zero. If a row's steps are added up in turn, the
	 * shake ends where it began.
	 */
	public static final byte[][] jitterScripts = {{-2, 2, -1, 1}, {1, -1, 2, -2}};
	// type 104 shots (image 54): 5 bytes per 45 degrees, shot frame, x, y, mirrored x, flip
	public static final byte[][] signRects = {{0, 0, 12, 12}, {0, 0, 8, 8}};
	/**
	 * Each row holds 8 entries of 5 bytes, one per 45 degrees, for 40 bytes. The x offset is minus
	 * half the shot's width in signRects: -6 for the 12-pixel frame 0, -4 for the 8-pixel frame 1.
	 */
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
	/**
	 * There are 12 entries of 5 bytes, one per 30 degrees, for 60 bytes. The -5 offsets are half
	 * the 10-pixel width of the single ladderRects row.
	 */
	public static final byte[] flagScripts = {
		0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0,
		0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0, 0, -5, 5, -5, 0
	};

	/**
	 * Type 101: frames 0 to 3 are the centre (image 41), 4 to 6 the body (image 40).
	 */
	public static void drawBlock(int x, int y, int frame, int depth) {
		// Frames 0 to 3 take image 41 and 4 to 6 take image 40. Both use the same spriteRects row
		// numbering, so the frame is passed unchanged.
		GameRenderer.queueSpriteShort(frame < 4 ? 41 : 40, x, y, spriteRects[frame], 36, (byte) 0, depth);
	}

	/**
	 * Type 102: the frame and its mirror image about x. frame and firing are not read.
	 */
	public static void drawFlipped(int x, int y, int frame, boolean firing, byte[] parts, int depth) {
		GameRenderer.drawPartsShort((byte) 44, x, y, parts, spriteRects, false, depth);
		// The same parts are queued a second time with mirroring on. The script only needs to
		// describe the left half.
		GameRenderer.drawPartsShort((byte) 44, x, y, parts, spriteRects, true, depth);
	}

	/**
	 * Type 103: each part as a pair mirrored about x, with y the top of the frame. frame is not read.
	 */
	public static void drawPair(int x, int y, int frame, byte[] parts, int depth) {
		// The pair spans anchorData[0] on each side of x. With 40, it starts at x - 40 and is 80
		// wide, the frame width in anchorData[2].
		GameRenderer.drawMirrored((byte) 45, x - anchorData[0], y, anchorData[0] << 1, parts, spriteRects, false, depth);
	}

	/**
	 * Type 104: body then head, shaken by the offsets. The frame indexes are not read.
	 */
	public static void drawLabel(int x, int y, int depth, int offsetX, int offsetY, int bodyFrameIndex, byte[] bodyFrame, int headFrameIndex, byte[] headFrame) {
		// Body and head get the same offsets so the shake moves them together. The head is queued
		// after the body at the same depth.
		GameRenderer.drawPartsShort((byte) 47, x + offsetX, y + offsetY, bodyFrame, spriteRects, false, depth);
		GameRenderer.drawPartsShort((byte) 47, x + offsetX, y + offsetY, headFrame, spriteRects, false, depth);
	}


	// monster type 0 (frames 0 to 2) and type 4 (frames 0 to 2, plus 3 while hit), image 16
	public static final byte[][] type0Rects = {{0, 0, 32, 24}, {0, 0, 32, 24}, {0, 0, 32, 24}, {0, 0, 32, 24}, {0, 0, 32, 24}, {0, 0, 32, 24}};
	public static final byte[][] type0Frames = {{0, 0, 0, 0, 0}, {1, 0, 0, 0, 0}, {2, 0, 0, 0, 0}};
	public static final byte[][] type4Frames = {{0, 0, 0, 0, 0}, {1, 0, 0, 0, 0}, {2, 0, 0, 0, 0}};
	// type 1, image 13: frames 0 to 9 aim, 10 idle
	public static final byte[][] type1Rects = {{0, 0, 20, 26}};
	/**
	 * All 11 frames place part 0, the only row of type1Rects.
	 */
	public static final byte[][] type1Frames = {
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}
	};
	// type 2, image 14: 40 frames with their sizes; part 0 flashes as part 5 or 10
	public static final byte[][] type2Rects = {
		{0, 0, 24, 28}, {0, 0, 24, 28}, {0, 0, 24, 28}, {0, 0, 24, 28}, {0, 0, 24, 28}, {0, 0, 24, 28},
		{0, 0, 24, 28}, {0, 0, 24, 28}, {0, 0, 24, 28}, {0, 0, 24, 28}, {0, 0, 24, 28}
	};
	/**
	 * There are 40 frames of one part each. type2Sizes holds one width, height pair for each.
	 */
	public static final byte[][] type2Frames = {
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}
	};
	/**
	 * There are 40 pairs, one per frame of type2Frames. Frame n reads bytes 2 * n and 2 * n + 1.
	 */
	public static final byte[] type2Sizes = {
		24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28,
		24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28,
		24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28
	};
	// type 3, image 15: the fifth part of frame 4 is set to 5, 6 or 7 while it moves
	public static final byte[][] type3Rects = {{0, 0, 48, 44}, {0, 0, 48, 44}, {0, 0, 48, 44}, {0, 0, 48, 44}, {0, 0, 48, 44}, {0, 0, 48, 44}, {0, 0, 48, 44}, {0, 0, 48, 44}};
	/**
	 * Frame 4 holds five parts, and its fifth part's row number is byte 20. type3Rects has rows up
	 * to 7 for the values written there. The outer array is final but its rows are not, so that
	 * write changes frame 4 for every reader.
	 */
	public static final byte[][] type3Frames = {{0, 0, 0, 0, 0}, {1, 0, 0, 0, 0}, {2, 0, 0, 0, 0}, {3, 0, 0, 0, 0}, {4, 0, 0, 0, 0, 4, 0, 0, 0, 0, 4, 0, 0, 0, 0, 4, 0, 0, 0, 0, 5, 0, 0, 0, 0}};
	// type 5, image 17
	public static final byte[][] type5Rects = {{0, 0, 36, 32}};
	public static final byte[][] type5Frames = {
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}
	};
	/**
	 * There are 12 width, height pairs, one per frame of type5Frames.
	 */
	public static final byte[] type5Sizes = {36, 32, 36, 32, 36, 32, 36, 32, 36, 32, 36, 32, 36, 32, 36, 32, 36, 32, 36, 32, 36, 32, 36, 32};
	// type 8: frames 0 and 1 and the shadow in image 19, the hit frames 5 and 6 in image 18
	public static final byte[][] type8Rects = {{0, 0, 26, 24}, {0, 0, 26, 24}, {0, 0, 16, 8}};
	/**
	 * There are seven rows, so hit frames 5 and 6 index existing rows.
	 */
	public static final byte[][] type8HitRects = {{0, 0, 26, 24}, {0, 0, 26, 24}, {0, 0, 26, 24}, {0, 0, 26, 24}, {0, 0, 26, 24}, {0, 0, 26, 24}, {0, 0, 26, 24}};
	// type 9, images 20 and 21
	public static final byte[][] type9Rects = {{0, 0, 28, 30}};
	public static final byte[][] type9Frames = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
	// type 10, images 22 and 23
	public static final byte[][] type10Rects = {{0, 0, 14, 20}, {0, 0, 14, 20}, {0, 0, 14, 20}, {0, 0, 14, 20}};
	public static final byte[][] type10Frames = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
	// type 12, image 59
	public static final byte[][] type12Rects = {{0, 0, 34, 44}};
	public static final byte[][] type12Frames = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
	// shadows of boss type 105, image 33
	public static final byte[][] bossShadows = {{0, 0, 60, 20}, {0, 0, 60, 20}};
	// monster shots, image 57
	public static final byte[][] monsterShotRects = {
		{0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8},
		{0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}
	};

	// boss type for each stage
	public static final byte[] bossTypes = {100, 101, 102, 103, 104, 105};
	// wrecks and sparks
	public static final short[][] flashParts = {{0, 0, 64, 64}};
	public static final byte[][] flashFrames = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
	public static final byte[][] explosionParts = {{0, 0, 32, 32}};
	public static final byte[][] explosionSmallFrames = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
	public static final byte[][] explosionLargeFrames = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
	public static final short[][] sparkParts = {{0, 0, 36, 36}};
	public static final byte[][] sparkFrames = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
	// pickups: coins 20 and 21 (part 2 is the glint), bomb 22, gems 23 and 24, power-ups 25 and
	// 26, medals 27 and 28, bonus 29, star 30
	public static final byte[][] coinRects = {{0, 0, 14, 14}, {0, 0, 18, 18}, {0, 0, 6, 6}};
	/**
	 * Each of the four frames places only part 2, the 6 by 6 glint.
	 */
	public static final byte[][] coinFrames = {{2, 0, 0, 0, 0}, {2, 0, 0, 0, 0}, {2, 0, 0, 0, 0}, {2, 0, 0, 0, 0}};
	public static final byte[][] bombRects = {{0, 0, 16, 18}};
	public static final byte[][] bombFrames = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
	/**
	 * Small and large take part 0 and part 1 of gemRects. medalRects follows the same pattern
	 * below.
	 */
	public static final byte[][] gemRects = {{0, 0, 13, 13}, {0, 0, 15, 15}};
	public static final byte[][] gemSmallFrames = {{0, 0, 0, 0, 0}};
	public static final byte[][] gemLargeFrames = {{1, 0, 0, 0, 0}};
	public static final byte[][] powerUpRects = {{0, 0, 12, 14}, {0, 0, 12, 14}, {0, 0, 12, 14}, {0, 0, 12, 14}, {0, 0, 12, 14}, {0, 0, 12, 14}};
	public static final byte[][] medalRects = {{0, 0, 25, 11}, {0, 0, 27, 13}};
	public static final byte[][] medalSmallFrames = {{0, 0, 0, 0, 0}};
	public static final byte[][] medalLargeFrames = {{1, 0, 0, 0, 0}};
	public static final byte[][] bonusRects = {{0, 0, 34, 12}};
	public static final byte[][] bonusFrames = {{0, 0, 0, 0, 0}};
	public static final byte[][] starRects = {{0, 0, 15, 15}};
	public static final byte[][] starFrames = {{0, 0, 0, 0, 0}};
	// result tally (image 95): the stage label, one per dungeon level, the total
	public static final byte[][] resultLabelRects = {{0, 0, 28, 14}, {0, 0, 28, 14}, {0, 0, 28, 14}, {0, 0, 28, 14}, {0, 0, 28, 14}, {0, 0, 28, 14}, {0, 0, 28, 14}, {0, 0, 28, 14}};
	// digits 0 to 9 and a last glyph drawn before the number
	public static final byte[][] digitRects = {
		{0, 0, 8, 10}, {8, 0, 8, 10}, {16, 0, 8, 10}, {24, 0, 8, 10}, {32, 0, 8, 10}, {40, 0, 8, 10},
		{48, 0, 8, 10}, {56, 0, 8, 10}, {64, 0, 8, 10}, {72, 0, 8, 10}, {80, 0, 8, 10}
	};
	/**
	 * Glyph n starts at x = 8 * n, so digit 7 is at 56 and the glyph before the number at 80.
	 * These are bytes, so an x past 127 would need a short table like playerRects.
	 */
	public static final byte[][] digitRowFrames = {
		{0, 0, 8, 10}, {8, 0, 8, 10}, {16, 0, 8, 10}, {24, 0, 8, 10}, {32, 0, 8, 10}, {40, 0, 8, 10},
		{48, 0, 8, 10}, {56, 0, 8, 10}, {64, 0, 8, 10}, {72, 0, 8, 10}, {80, 0, 8, 10}
	};
	/**
	 * Same spacing as digitRects, but only ten glyphs, with none drawn before the number.
	 */
	public static final byte[][] smallDigitRects = {
		{0, 0, 8, 10}, {8, 0, 8, 10}, {16, 0, 8, 10}, {24, 0, 8, 10}, {32, 0, 8, 10},
		{40, 0, 8, 10}, {48, 0, 8, 10}, {56, 0, 8, 10}, {64, 0, 8, 10}, {72, 0, 8, 10}
	};
	// image 4: portrait and ribbon of each mode (rows mode * 3 + level)
	public static final byte[][] portraitRects = {{0, 0, 24, 24}, {0, 0, 24, 24}, {0, 0, 24, 24}, {0, 0, 24, 24}, {0, 0, 24, 24}};
	/**
	 * Rows run mode * 3 + level over five rows, so mode 1 at level 1 is row 4, the last.
	 */
	public static final byte[][] ribbonFrames = {{0, 0, 48, 54}, {0, 0, 48, 54}, {0, 0, 48, 54}, {0, 0, 48, 54}, {0, 0, 48, 54}};
	public static final byte[][] bossAlertRects = {{0, 0, 96, 32}, {0, 0, 96, 32}};

	// HUD: score label (image 7), bomb icon (113), level sign and its marks (2), gauge frame, gauge
	// and charge bars (3)
	public static final byte[][] scoreLabelRects = {{0, 0, 30, 10}};
	public static final byte[][] bombIconRects = {{0, 0, 16, 16}};
	public static final byte[][] levelSignRects = {{0, 0, 12, 14}, {0, 0, 12, 14}, {0, 0, 12, 14}, {0, 0, 12, 14}, {0, 0, 12, 14}, {0, 0, 8, 8}};
	public static final byte[][] gaugeRects = {{0, 0, 60, 20}, {0, 0, 8, 24}, {0, 0, 8, 24}, {0, 0, 8, 24}, {0, 0, 6, 5}, {0, 0, 6, 5}};

	// menus: score table (image 103), sound setting (99), menu arrows (92), loading (60), card select (96)
	public static final byte[][] scoreTableRects = {{0, 0, 12, 12}, {12, 0, 12, 12}, {24, 0, 12, 12}, {36, 0, 12, 12}, {48, 0, 12, 12}, {60, 0, 20, 12}};
	public static final byte[][] soundRects = {{0, 0, 40, 16}, {0, 0, 40, 16}, {0, 0, 40, 16}, {0, 0, 40, 16}};
	public static final byte[][] menuArrowRects = {{0, 0, 8, 12}, {0, 0, 8, 12}, {0, 0, 8, 12}, {0, 0, 8, 12}};
	public static final byte[][] loadingRects = {{0, 0, 16, 12}, {0, 0, 8, 8}, {0, 0, 24, 24}, {0, 0, 24, 24}, {0, 0, 24, 24}};
	public static final byte[][] cardSelectRects = {
		{0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16},
		{0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16},
		{0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}
	};

	// player: the frame width read back in its draw step, the mode-1 burst (parts in ringRects),
	// the special-attack particles (image 89), the mode-0 glow and beam start (parts in
	// playerRects), the mode-0 beam flare and column (rows of beamRects)
	public static int frameWidth;
	public static final byte[][] burstFrames = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
	public static final byte[][] arrowRects = {{0, 0, 10, 10}, {0, 0, 10, 10}, {0, 0, 10, 10}, {0, 0, 10, 10}, {0, 0, 10, 10}, {0, 0, 10, 10}};
	public static final byte[][] glowFrames = {
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}
	};
	/**
	 * Entries 0 to 3 pick the flare and 4 to 6 the column for the same frame, so drawBeam's frame
	 * must stay in 0 to 3. Every value is a row of beamRects.
	 */
	public static final byte[] beamSequence = {0, 0, 1, 1, 0, 1, 2, 3};

	// mode 0 at level 1 (image 71)
	static void drawLevelOneFrame(int x, int y, int frame, boolean flip, int depth) {
		GameRenderer.queueSpriteShort(71, x, y, playerRects[frame], 36, (byte) (flip ? 1 : 0), depth);
	}

	// mode 0 jump (image 76)
	static void drawJumpFrame(int x, int y, int frame, int depth) {
		GameRenderer.queueSpriteShort(76, x, y, playerRects[frame], 36, (byte) 0, depth);
	}

	// mode 0 full-charge glow and beam start (image 74)
	static void drawGlow(int x, int y, int frame, int depth) {
		// glowFrames has 17 frames, so frame must be 0 to 16.
		GameRenderer.drawPartsShort((byte) 74, x, y, glowFrames[frame], playerRects, false, depth);
	}

	// mode 0 charged beam (image 72), 320 pixels up from its foot; the caller's point is in view
	// coordinates, so the view offset is added as for its hit box
	static void drawBeam(int x, int y, int frame, int depth) {
		x += MapScreen.cameraX;
		y += MapScreen.cameraY;
		// For frame 2 the column is row beamSequence[6] = 2, 24 wide, and the flare is row
		// beamSequence[2] = 1, 16 wide.
		short[] column = beamRects[beamSequence[frame + 4]];
		// Each copy sits one part height above the last. With 40-pixel rows that gives 8 copies,
		// the last starting 280 above the foot. The height must be positive or the loop never
		// ends.
		for (int top = 0; top < 320; top += column[3]) {
			GameRenderer.queueSpriteShort(72, x, y - top, column, 33, (byte) 0, depth);
		}
		// The flare is queued after the whole column, at the foot.
		GameRenderer.queueSpriteShort(72, x, y, beamRects[beamSequence[frame]], 33, (byte) 0, depth);
	}

	// mode 1 at level 1 (image 85); while hit it shows frame 1, whose offsets the caller then uses
	static void drawAltLevelOneFrame(int x, int y, int frame, int depth, boolean active) {
		// While active, frame is ignored and row 1 is drawn.
		GameRenderer.queueSprite(85, x, y, altPlayerRects[active ? 1 : frame], 36, (byte) 0, depth);
	}

	// mode 1 full-charge glow (image 87), a mirrored pair about the centre
	static void drawAltGlow(int x, int y, int frame, int depth) {
		for (int side = 0; side < 2; ++side) {
			// Side 0 is plain and side 1 has flip 1. The two differ only in that flip and the
			// placement value passed.
			GameRenderer.queueSprite(87, x, y, altPlayerRects[frame], side == 0 ? 10 : 6, (byte) side, depth);
		}
	}
}
