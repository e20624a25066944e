/**
 * Sprite data of the monsters, pickups, effects, HUD and menus, and the player's extra drawings:
 * regions are {x, y, width, height} in their image, frames hold 5 bytes per part (part, x, y,
 * mirrored x, flip).
 */
public final class SpriteData2 {

	// monster type 0 (frames 0 to 2) and type 4 (frames 0 to 2, plus 3 while hit), image 16
	public static final byte[][] blockFrames = {{0, 0, 32, 24}, {0, 0, 32, 24}, {0, 0, 32, 24}, {0, 0, 32, 24}, {0, 0, 32, 24}, {0, 0, 32, 24}};
	public static final byte[][] arrowFrames = {{0, 0, 0, 0, 0}, {1, 0, 0, 0, 0}, {2, 0, 0, 0, 0}};
	public static final byte[][] flagFrames = {{0, 0, 0, 0, 0}, {1, 0, 0, 0, 0}, {2, 0, 0, 0, 0}};
	// type 1, image 13: frames 0 to 9 aim, 10 idle
	public static final byte[][] rowX = {{0, 0, 20, 26}};
	public static final byte[][] cursorFrames = {
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}
	};
	// type 2, image 14: 40 frames with their sizes; part 0 flashes as part 5 or 10
	public static final byte[][] rowY = {
		{0, 0, 24, 28}, {0, 0, 24, 28}, {0, 0, 24, 28}, {0, 0, 24, 28}, {0, 0, 24, 28}, {0, 0, 24, 28},
		{0, 0, 24, 28}, {0, 0, 24, 28}, {0, 0, 24, 28}, {0, 0, 24, 28}, {0, 0, 24, 28}
	};
	public static final byte[][] stepFrames = {
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}
	};
	public static final byte[] titleCols = {
		24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28,
		24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28,
		24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28, 24, 28
	};
	// type 3, image 15: the fifth part of frame 4 is set to 5, 6 or 7 while it moves
	public static final byte[][] labelFrames = {{0, 0, 48, 44}, {0, 0, 48, 44}, {0, 0, 48, 44}, {0, 0, 48, 44}, {0, 0, 48, 44}, {0, 0, 48, 44}, {0, 0, 48, 44}, {0, 0, 48, 44}};
	public static final byte[][] counterFrames = {{0, 0, 0, 0, 0}, {1, 0, 0, 0, 0}, {2, 0, 0, 0, 0}, {3, 0, 0, 0, 0}, {4, 0, 0, 0, 0, 4, 0, 0, 0, 0, 4, 0, 0, 0, 0, 4, 0, 0, 0, 0, 5, 0, 0, 0, 0}};
	// type 5, image 17
	public static final byte[][] dialogFrames = {{0, 0, 36, 32}};
	public static final byte[][] bannerFrames = {
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}
	};
	public static final byte[] bannerCols = {36, 32, 36, 32, 36, 32, 36, 32, 36, 32, 36, 32, 36, 32, 36, 32, 36, 32, 36, 32, 36, 32, 36, 32};
	// type 8: frames 0 and 1 and the shadow in image 19, the hit frames 5 and 6 in image 18
	public static final byte[][] levelFrames = {{0, 0, 26, 24}, {0, 0, 26, 24}, {0, 0, 16, 8}};
	public static final byte[][] scoreFrames = {{0, 0, 26, 24}, {0, 0, 26, 24}, {0, 0, 26, 24}, {0, 0, 26, 24}, {0, 0, 26, 24}, {0, 0, 26, 24}, {0, 0, 26, 24}};
	// type 9, images 20 and 21
	public static final byte[][] buttonFrames = {{0, 0, 28, 30}};
	public static final byte[][] titleFrames = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
	// type 10, images 22 and 23
	public static final byte[][] cardFrames = {{0, 0, 14, 20}, {0, 0, 14, 20}, {0, 0, 14, 20}, {0, 0, 14, 20}};
	public static final byte[][] tileFrames = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
	// type 12, image 59
	public static final byte[][] pieceFrames = {{0, 0, 34, 44}};
	public static final byte[][] pieceParts = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
	// shadows of boss type 105, image 33
	public static final byte[][] bossShadows = {{0, 0, 60, 20}, {0, 0, 60, 20}};
	// monster shots, image 57
	public static final byte[][] digitFrames = {
		{0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8},
		{0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}
	};

	// boss type for each stage
	public static final byte[] laneIds = {100, 101, 102, 103, 104, 105};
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
	public static final byte[][] coinFrames = {{2, 0, 0, 0, 0}, {2, 0, 0, 0, 0}, {2, 0, 0, 0, 0}, {2, 0, 0, 0, 0}};
	public static final byte[][] bombRects = {{0, 0, 16, 18}};
	public static final byte[][] bombFrames = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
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
	public static final byte[][] digitRowFrames = {
		{0, 0, 8, 10}, {8, 0, 8, 10}, {16, 0, 8, 10}, {24, 0, 8, 10}, {32, 0, 8, 10}, {40, 0, 8, 10},
		{48, 0, 8, 10}, {56, 0, 8, 10}, {64, 0, 8, 10}, {72, 0, 8, 10}, {80, 0, 8, 10}
	};
	public static final byte[][] smallDigitRects = {
		{0, 0, 8, 10}, {8, 0, 8, 10}, {16, 0, 8, 10}, {24, 0, 8, 10}, {32, 0, 8, 10},
		{40, 0, 8, 10}, {48, 0, 8, 10}, {56, 0, 8, 10}, {64, 0, 8, 10}, {72, 0, 8, 10}
	};
	// image 4: portrait and ribbon of each mode (rows mode * 3 + level)
	public static final byte[][] portraitRects = {{0, 0, 24, 24}, {0, 0, 24, 24}, {0, 0, 24, 24}, {0, 0, 24, 24}, {0, 0, 24, 24}};
	public static final byte[][] ribbonFrames = {{0, 0, 48, 54}, {0, 0, 48, 54}, {0, 0, 48, 54}, {0, 0, 48, 54}, {0, 0, 48, 54}};
	public static final byte[][] readyFrames = {{0, 0, 96, 32}, {0, 0, 96, 32}};

	// HUD: score label (image 7), bomb icon (113), level sign and its marks (2), gauge frame, gauge
	// and charge bars (3)
	public static final byte[][] letterFrames = {{0, 0, 30, 10}};
	public static final byte[][] sliderFrames = {{0, 0, 16, 16}};
	public static final byte[][] signFrames = {{0, 0, 12, 14}, {0, 0, 12, 14}, {0, 0, 12, 14}, {0, 0, 12, 14}, {0, 0, 12, 14}, {0, 0, 8, 8}};
	public static final byte[][] capFrames = {{0, 0, 60, 20}, {0, 0, 8, 24}, {0, 0, 8, 24}, {0, 0, 8, 24}, {0, 0, 6, 5}, {0, 0, 6, 5}};

	// menus: score table (image 103), sound setting (99), menu arrows (92), loading (60), card select (96)
	public static final byte[][] headerFrames = {{0, 0, 12, 12}, {12, 0, 12, 12}, {24, 0, 12, 12}, {36, 0, 12, 12}, {48, 0, 12, 12}, {60, 0, 20, 12}};
	public static final byte[][] soundFrames = {{0, 0, 40, 16}, {0, 0, 40, 16}, {0, 0, 40, 16}, {0, 0, 40, 16}};
	public static final byte[][] explosionFrames = {{0, 0, 8, 12}, {0, 0, 8, 12}, {0, 0, 8, 12}, {0, 0, 8, 12}};
	public static final byte[][] loadingFrames = {{0, 0, 16, 12}, {0, 0, 8, 8}, {0, 0, 24, 24}, {0, 0, 24, 24}, {0, 0, 24, 24}};
	public static final byte[][] portraitFrames = {
		{0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16},
		{0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16}, {0, 0, 16, 16},
		{0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}, {0, 0, 8, 8}
	};

	// player: the value read back in its draw step, the mode-1 burst (parts in SpriteData.logoRects),
	// the special-attack particles (image 89), the mode-0 glow and beam start (parts in
	// SpriteData.cursorRects), the mode-0 beam flare and column (rows of SpriteData.frameRects)
	public static int frameIndex;
	public static final byte[][] iconFrames = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}};
	public static final byte[][] iconSheetFrames = {{0, 0, 10, 10}, {0, 0, 10, 10}, {0, 0, 10, 10}, {0, 0, 10, 10}, {0, 0, 10, 10}, {0, 0, 10, 10}};
	public static final byte[][] groupFrames = {
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}, {0, 0, 0, 0, 0}
	};
	public static final byte[] stepSequence = {0, 0, 1, 1, 0, 1, 2, 3};

	// mode 0 at level 1 (image 71)
	static void drawStateIcon(int x, int y, int frame, boolean flip, int depth) {
		GameRenderer.queueSpriteShort(71, x, y, SpriteData.cursorRects[frame], 36, (byte) (flip ? 1 : 0), depth);
	}

	// mode 0 jump (image 76)
	static void drawJumpFrame(int x, int y, int frame, int depth) {
		GameRenderer.queueSpriteShort(76, x, y, SpriteData.cursorRects[frame], 36, (byte) 0, depth);
	}

	// mode 0 full-charge glow and beam start (image 74)
	static void drawFrameGroup(int x, int y, int frame, int depth) {
		GameRenderer.drawPartsShort((byte) 74, x, y, groupFrames[frame], SpriteData.cursorRects, false, depth);
	}

	// mode 0 charged beam (image 72), 320 pixels up from its foot; the caller's point is in view
	// coordinates, so the view offset is added as for its hit box
	static void drawMarker(int x, int y, int frame, int depth) {
		x += MapScreen.cameraX;
		y += MapScreen.cameraY;
		short[] column = SpriteData.frameRects[stepSequence[frame + 4]];
		for (int top = 0; top < 320; top += column[3]) {
			GameRenderer.queueSpriteShort(72, x, y - top, column, 33, (byte) 0, depth);
		}
		GameRenderer.queueSpriteShort(72, x, y, SpriteData.frameRects[stepSequence[frame]], 33, (byte) 0, depth);
	}

	// mode 1 at level 1 (image 85); while hit it shows frame 1, whose offsets the caller then uses
	static void drawAltStateIcon(int x, int y, int frame, int depth, boolean active) {
		GameRenderer.queueSprite(85, x, y, SpriteData.menuRects[active ? 1 : frame], 36, (byte) 0, depth);
	}

	// mode 1 full-charge glow (image 87), a mirrored pair about the centre
	static void drawPair(int x, int y, int frame, int depth) {
		for (int side = 0; side < 2; ++side) {
			GameRenderer.queueSprite(87, x, y, SpriteData.menuRects[frame], side == 0 ? 10 : 6, (byte) side, depth);
		}
	}
}
