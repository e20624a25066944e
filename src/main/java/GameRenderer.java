/*
 * Keeps a deferred drawing queue and the images it draws from, with small math and random helpers
 * used by the game code. Each queue method writes one item into slot writeIndex of the parallel
 * arrays and appends that slot number to drawQueue. Later, drawQueued paints one slot onto a
 * Graphics and shifts it by the map camera when MainCanvas.useCamera is set. Images in imageNames
 * are loaded by index on first use and cached, while loadMap decodes named images from a packed
 * .dat file into row 1 of mapImages, which ids 200 and up address. The trig, chance, sort,
 * shuffle, overlap and direction helpers read or change no queue state.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All state is static, so every caller shares one queue, one image cache and one set of map
 * images.
 */
public final class GameRenderer {

	// constants
	public static final byte[] frameSizes = { 20, 20, 24, 10, 7, 22 };

	// fields
	private static String[] imageNames = {	"UI_NUM_role", // 0
		"UI_P_B", // 1
		"UI_P_P", // 2
		"UI_P_U1", // 3
		"UI_Role", // 4
		"UI_Role_man", // 5
		"UI_Role_pretty", // 6
		"UI_Score", // 7
		"UI_Status", // 8
		"alert_boss", // 9
		"arrow", // 10
		"command", // 11
		"cp", // 12
		"en_002", // 13
		"en_003", // 14
		"en_004", // 15
		"en_005", // 16
		"en_006", // 17
		"en_008", // 18
		"en_009", // 19
		"en_010", // 20
		"en_010_eff", // 21
		"en_011", // 22
		"en_011_eff", // 23
		"en_011_shadow", // 24
		"en_012", // 25
		"en_012_eff", // 26
		"en_012_shadow", // 27
		"en_Shadow", // 28
		"en_b014_shadow", // 29
		"en_b02_shadow", // 30
		"en_b03_shadow", // 31
		"en_b05_shadow", // 32
		"en_b06_shadow", // 33
		"en_bullet_007", // 34
		"en_dead_eff001", // 35
		"en_eff_fire", // 36
		"en_shadow_007", // 37
		"ene_boss001", // 38
		"ene_boss001_Bt", // 39
		"ene_boss002", // 40
		"ene_boss002_center", // 41
		"ene_boss002_star001", // 42
		"ene_boss002_star002", // 43
		"ene_boss003", // 44
		"ene_boss004", // 45
		"ene_boss004_bt", // 46
		"ene_boss005", // 47
		"ene_boss006_p1", // 48
		"ene_boss006_p12", // 49
		"ene_boss006_p2", // 50
		"ene_boss006_p23", // 51
		"ene_boss006_p3", // 52
		"ene_boss006_show", // 53
		"ene_bullet_105", // 54
		"ene_bullet_106", // 55
		"ene_bullet_206", // 56
		"ene_bullet_all", // 57
		"enemy_bullet_002", // 58
		"floor_item001", // 59
		"gameLoading", // 60
		"gameLogo", // 61
		"gameLogo_002", // 62
		"gameLogo_Eff", // 63
		"gameLogo_Item", // 64
		"gameLogo_Man", // 65
		"gameLogo_Man2", // 66
		"gameLogo_Name", // 67
		"gameRole_001", // 68
		"gameRole_001_P2", // 69
		"gameRole_001_P3", // 70
		"gameRole_001_P4", // 71
		"gameRole_001_P5", // 72
		"gameRole_001_P5_01", // 73
		"gameRole_001_eff", // 74
		"gameRole_001_shadow", // 75
		"gameRole_001_tgg", // 76
		"gameRole_002", // 77
		"gameRole_002_Dead", // 78
		"gameRole_002_P1", // 79
		"gameRole_002_P12", // 80
		"gameRole_002_P2", // 81
		"gameRole_002_P3", // 82
		"gameRole_002_P31", // 83
		"gameRole_002_P3_eff", // 84
		"gameRole_002_P4", // 85
		"gameRole_002_P5", // 86
		"gameRole_002_eff", // 87
		"gameRole_002_tgg", // 88
		"gameRole_arrow", // 89
		"menu_bg", // 90
		"menu_help", // 91
		"menu_list_sel", // 92
		"menu_main_Txt", // 93
		"menu_pass_tag", // 94
		"menu_pass_txt", // 95
		"menu_role", // 96
		"menu_role_bg", // 97
		"menu_select", // 98
		"menu_setup", // 99
		"menu_sub_Txt", // 100
		"menu_title", // 101
		"monternet", // 102
		"num_menu_list", // 103
		"num_pass", // 104
		"num_pass_game", // 105
		"prop_HP", // 106
		"prop_PPP", // 107
		"prop_Role", // 108
		"prop_energy", // 109
		"prop_gs", // 110
		"prop_hitrole", // 111
		"prop_score", // 112
		"prop_u002", // 113
		"sp", // 114
		"story_001", // 115
		"story_002", // 116
		"story_003", // 117
		"story_004" // 118
	};

	/**
	 * Font.getFont(0, 0, 8) asks for the system face, plain style, small size.
	 */
	protected static final Font smallFont = Font.getFont(0, 0, 8);

	static {
		Font.getFont(0, 0, 0);
		Font.getFont(0, 0, 16);
	}

	public static short drawCount = 0;
	public static int[] drawQueue = new int[350];
	/**
	 * One slot per entry of imageNames, so index k caches the image named at position k; a null
	 * slot means not loaded yet.
	 */
	private static Image[] imageCache = new Image[119];
	private static Image[][] mapImages = new Image[20][]; // loaded map images, indexed by id / 200 and id % 200
	/**
	 * Sine for 0 to 90 whole degrees, scaled so 65536 stands for 1.0; the value at 30 degrees is
	 * 32767, about one half.
	 */
	private static final int[] sineTable = {
		0, 1143, 2287, 3429, 4571, 5711, 6850, 7986, 9120, 10252,
		11380, 12504, 13625, 14742, 15854, 16961, 18064, 19160, 20251, 21336,
		22414, 23486, 24550, 25606, 26655, 27696, 28729, 29752, 30767, 31772,
		32767, 33753, 34728, 35693, 36647, 37589, 38521, 39440, 40347, 41243,
		42125, 42995, 43852, 44695, 45525, 46340, 47142, 47929, 48702, 49460,
		50203, 50931, 51643, 52339, 53019, 53683, 54331, 54963, 55577, 56175,
		56755, 57319, 57864, 58393, 58903, 59395, 59870, 60326, 60763, 61183,
		61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103, 64331,
		64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446, 65496, 65526,
		65536
	};
	public static int[] waveCounters; // per-row counters of the pulse effect

	// draw queue arrays
	private static int[] anchors = new int[350]; 				// anchor for images and strings
	private static short[] spriteHeights = new short[350];		// height of image segment
	private static short[] spriteWidths = new short[350];		// width of image segement
	private static short[] spriteOffsetX = new short[350];		// x offset of image segment
	private static short[] spriteOffsetY = new short[350];		// y offset of image segment
	private static int[] colors = new int[350];				// color array
	/**
	 * Slots are reused ring-style: advanceDrawIndex wraps this back to 0 after slot 349.
	 */
	private static int writeIndex = 0;								// current array index being used
	private static short[] depths = new short[350];			// drawing order value
	private static short[] rectHeights = new short[350];		// height of quad
	/**
	 * Ids of 200 or more select mapImages[id / 200][id % 200] instead of the image cache.
	 */
	private static short[] spriteIds = new short[350];			// id selectors
	private static boolean[] filled = new boolean[350];				// should shape be filled?
	/**
	 * Round rects reuse this and arcStarts for their corner arc height and width.
	 */
	private static short[] arcAngles = new short[350];			// arc angle
	private static short[] arcStarts = new short[350];			// arc placement
	private static String[] texts = new String[350];				// string arrays
	private static byte[] flips = new byte[350];			// image flip mode
	private static byte[] types = new byte[350];			 	// the kind of shape at the index
	private static short[] rectWidths = new short[350];		// width of quad
	private static short[] xs = new short[350]; 				// x-coordinate
	private static short[] ys = new short[350]; 				// y-coordinate

	// draw types:
	/*
	 * 0 = round rect
	 * 1 = rect
	 * 2 = arc
	 * 3 = line
	 * 4 = string
	 * 5 = image / map segment
	 */
	
	// methods
	public static int sin(int deg) {
		// Adding ten full turns makes negative angles down to -3600 positive before the modulo, so
		// they map into 0 to 359.
		deg += 3600;
		int s, i = deg % 360;
		// Each quadrant folds back onto the 0 to 90 table. For example, sin(210) takes the third
		// branch and returns -sineTable[30], which is -32767.
		if (i <= 90) { s = sineTable[i]; }
		else if (i <= 180) { s = sineTable[180 - i]; }
		else if (i <= 270) { s = -sineTable[i - 180]; }
		else { s = -sineTable[360 - i]; }
		return s;
	}
	
	public static int cos(int deg) {
		// Cosine is the sine a quarter turn ahead, so the result has the same 65536 scale.
		return sin(deg + 90);
	}
	/**
	 * Returns true with roughly the given percent odds, clamped into 0 to 99, so a request of 100
	 * still fails about once in a hundred.
	 */
	public static boolean chance(int percentChance) {
		if (percentChance > 99) {
			percentChance = 99;
		}
		if (percentChance < 1) {
			// Any value below 1 becomes 0, so zero or negative odds never return true.
			percentChance = 0;
		}
		// Shifting right without sign makes the random value non-negative, so the remainder falls
		// in 0 to 99; for 30 percent, remainders 0 to 29 succeed.
		if ((GameEngine.random.nextInt() >>> 1) % 100 < percentChance) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sorts the rows in place into descending order of their second column, swapping whole row
	 * references so each row keeps its columns together.
	 */
	public static void sortShortRows(short[][] array, int index) {
		for (int i = 0; i < array.length; i++) {
			for (int j = array.length - 1; j > i; j--) {
				// After the inner pass for a given i, the row at i holds the largest second column
				// among rows i to the end.
				if (array[i][1] < array[j][1]) {
					short[] temp = array[i];
					array[i] = array[j];
					array[j] = temp;
				}
			}
		}
	}
		
	/**
	 * Copies the target row before sorting, because the sort moves row references and findRowIndex
	 * may no longer point at it afterwards.
	 */
	public static int findMatchingRow(int[][] allRows, int columnMatchIndex, int findRowIndex) {
    	int[] findRow = new int[allRows[0].length];
        System.arraycopy(allRows[findRowIndex], 0, findRow, 0, findRow.length);
        for (int i = 0; i < allRows.length; i++) {
        	for (int j = allRows.length - 1; j > i; j--) {
        		// Orders the rows in place by column 5, largest first, before the search.
        		if (allRows[i][5] < allRows[j][5]) {
        			int[] temp = allRows[i];
        			allRows[i] = allRows[j];
        			allRows[j] = temp;
        		}
        	}
        }
        // Returns the new position of the first row whose every column equals the saved copy, or
        // -1 if none does.
        for (int i = 0; i < allRows.length; i++)
        {
            int totalMatching = 0;
            for (int j = 0; j < allRows[i].length; j++)
            {
                if (allRows[i][j] == findRow[j])
                {
                    totalMatching++;
                }
            }

            if (totalMatching == findRow.length)
            {
                return i;
            }
        }

        return -1;
	}
	
	/**
	 * Draws a grid of 11 rows by 8 columns of black squares, 30 pixels apart, each growing from
	 * the centre of its cell. waveCounters must hold at least 11 entries.
	 */
	public static void pulseRings(int x, int y) {
        // Squares are drawn only until row 0's counter reaches 28, but the counters keep running
        // after that.
        if (waveCounters[0] < 28) {
            for (int i = 0; i < 11; i++) {
            	for (int j = 0; j < 8; j++) {
                    // The size is twice the row counter, capped at 30, and the offset is half of
                    // that, capped at 15, which keeps each square centred on (x + 15 + 30j, y + 15
                    // + 30i).
                    queueRect((byte) 1, (x + 15) + (j * 30) - (waveCounters[i] > 15 ? 15 : waveCounters[i]), (y + 15) + (i * 30) - (waveCounters[i] > 15 ? 15 : waveCounters[i]), waveCounters[i] << 1 > 30 ? 30 : waveCounters[i] << 1, waveCounters[i] << 1 > 30 ? 30 : waveCounters[i] << 1, true, 20, 0, 500);
            	}
            }
        }
        waveCounters[0]++;
        // Each row starts counting once the row above it has passed 1. Starting from zeros, the
        // third call leaves rows 0, 1 and 2 at 3, 2 and 1, so each row trails the one above by one
        // frame.
        for (int i = 0; i < waveCounters.length - 1; i++) {
        	if (waveCounters[i] > 1) { waveCounters[i + 1]++; }
        }
	} 
	/**
	 * frameParts holds five bytes per part: part index into parts, x offset, x offset used when
	 * flipped, y offset, and flip code. Each part is queued anchored bottom-left (36).
	 */
	public static void drawFrame(byte id, int x, int y,
	        byte[] frameParts, byte[][] parts, boolean flip, int depth) {
	    for (int i = 0; i < frameParts.length; i += 5) {
	        // When the whole frame is flipped, the alternate x offset is used and bit 0 of the
	        // part's flip code is toggled, turning plain into mirrored and back.
	        queueSprite(id, x + frameParts[i + (flip ? 3 : 1)], y + frameParts[i + 2],
	                parts[frameParts[i]], 36, (flip ? (byte) (frameParts[i + 4] ^ 1) : frameParts[i + 4]), depth);
	    }
	}
	/**
	 * Same layout and flip handling as drawFrame, but the part regions are short arrays.
	 */
	public static void drawPartsShort(byte id, int x, int y,
	        byte[] frameParts, short[][] parts, boolean flip, int depth) {
	    for (int i = 0; i < frameParts.length; i += 5) {
	        queueSpriteShort(id, x + frameParts[i + (flip ? 3 : 1)], y + frameParts[i + 2], parts[frameParts[i]],
	                36, (flip ? (byte) (frameParts[i + 4] ^ 1) : frameParts[i + 4]), depth);
	    }
	}
	// draws each part twice: once as given and once mirrored at x + spacing
	public static void drawMirrored(byte id, int x, int y,
	        int spacing, byte[] frameParts, short[][] parts, boolean flip, int depth) {
	    // The copy at j = 0 sits at x + partX, anchored bottom-left. The copy at j = 1 sits at x +
	    // spacing - partX, anchored bottom-right (40), with its flip bit toggled.
	    for (int i = 0; i < frameParts.length; i += 5) {
	        byte frameIndex = frameParts[i];
	        byte partX = frameParts[i + 1];
	        byte partY = frameParts[i + 2];
	        for (int j = 0; j < 2; j++) {
	            queueSpriteShort(45, x + spacing * j + (j == 0 ? 1 : -1) * partX, y + partY, parts[frameIndex], (j == 0 ? 36 : 40), (j == 0 ? frameParts[i + 4] : (byte) (frameParts[i + 4] ^ 1)), depth);
	        }
	    }
	} 
	/**
	 * Shuffles in place and returns the same array. Each element in the first half is swapped with
	 * the one a random distance ahead, wrapping around the end; an empty or one-element array is
	 * left unchanged.
	 */
	public static int[] shuffle(int[] arr) {
		int i = arr.length;
		for ( int k = 0; k < i / 2; k++ ) {
	        // The division and remainder keep the value between -999 and 999 before abs, so r
	        // falls in 0 to length - 1.
	        int r = Math.abs(GameEngine.random.nextInt() / 1000 % 1000) % i;
	        int t = arr[k];
	        arr[k] = arr[(k + r) % i];
	        arr[(k + r) % i] = t;
	    }
	    return arr;
	} 
	/**
	 * Returns true when the two boxes overlap or only touch at an edge. For example, x 0 and w 10
	 * against x2 10 passes the x test, because the comparisons are strict.
	 */
	public static boolean intersects(int x, int y, int w, int h, int x2, int y2, int w2, int h2) { 
		if ( x > x2 + w2 || x2 > x + w || y > y2 + h2 || y2 > y + h )
			return false;
		return true;
	} 
	/**
	 * Maps a velocity to one of eight directions numbered clockwise: 0 up (negative y), 2 right, 4
	 * down, 6 left, with odd numbers for the diagonals between them. A zero velocity returns -1.
	 */
	public static int directionOf(int xVel, int yVel) {
		int direction = -1;
		// First picks the diagonal quadrant from the signs. A zero component leaves -1 here, for
		// the axis checks below to replace.
		if ( xVel <= 0 ) {
			if ( xVel < 0 ) {
				if ( yVel <= 0 ) {
					if ( yVel < 0 )
						direction = 7;
				} else {
					direction = 5;
				}
			}
		} else if ( yVel <= 0 ) {
			if ( yVel < 0 )
				direction = 1;
		} else {
			direction = 3;
		}
		int absX = Math.abs(xVel);
		int absY = Math.abs(yVel);
		// An axis wins when half its magnitude, rounded down, exceeds the other, or the other is
		// zero. Velocity (6, 2) gives 3 > 2 and returns 2, while (5, 2) gives 2, not more than 2,
		// and stays diagonal 3.
		if ( absX > absY && (absX / 2 > absY || absY == 0) ) {
			direction = xVel <= 0 ? 6 : 2;
		} else {
			if ( absX < absY ) {
				if ( absY / 2 > absX || absX == 0 ) {
					direction = yVel <= 0 ? 0 : 4;
				}
			}
		}
		return direction;
	} 
	/**
	 * Always stores type 3 and anchor 20, whatever the type and anchor arguments say, and it skips
	 * the on-screen test.
	 */
	public static void queueLine(byte type, int x1, int y1, int x2, int y2, int anchor, int color, int depth) {
		types[writeIndex] = (byte) 3;
		xs[writeIndex] = (short) x1;
		ys[writeIndex] = (short) y1;
		// The end point is kept in the width and height slots, and drawQueued adds them to the
		// start point, so they act as offsets from (x1, y1).
		rectWidths[writeIndex] = (short) x2;
		rectHeights[writeIndex] = (short) y2;
		anchors[writeIndex] = 20;
		colors[writeIndex] = color;
		depths[writeIndex] = (short) depth;
		advanceDrawIndex();
	}
	/**
	 * The type argument is stored as given, so 1 queues a plain rect. Coordinates are cast to
	 * short, so values outside the short range wrap.
	 */
	public static void queueRect(byte type, int x, int y, int w, int h, boolean filled, int anchor, int color, int depth) { 
		// Off-screen boxes are dropped before a slot is taken, so they cost no queue space.
		if (isOnScreen(x, y, w, h)) {
			types[writeIndex] = type;
			xs[writeIndex] = (short) x;
			ys[writeIndex] = (short) y;
			rectWidths[writeIndex] = (short) w;
			rectHeights[writeIndex] = (short) h;
			// The anchor argument is not stored; every rect is queued top-left, so it is drawn at
			// x, y as given.
			anchors[writeIndex] = 20;
			colors[writeIndex] = color;
			GameRenderer.filled[writeIndex] = filled;
			depths[writeIndex] = (short) depth;
			advanceDrawIndex();
		}
	}
	/**
	 * Not culled. With type 0 the two extra values are corner arc sizes. With type 2, drawQueued
	 * draws an arc and reads them as start angle and arc angle.
	 */
	public static void queueRoundRect(byte type, int x, int y, int w, int h, int arcWidth, int arcHeight, boolean filled, int anchor, int color, int depth) {
		types[writeIndex] = type;
		xs[writeIndex] = (short) x;
		ys[writeIndex] = (short) y;
		rectWidths[writeIndex] = (short) w;
		rectHeights[writeIndex] = (short) h;
		arcStarts[writeIndex] = (short) arcWidth;
		arcAngles[writeIndex] = (short) arcHeight;
		GameRenderer.filled[writeIndex] = filled;
		anchors[writeIndex] = 20;
		colors[writeIndex] = color;
		depths[writeIndex] = (short) depth;
		advanceDrawIndex();
	}

	/**
	 * Always stored as type 4 with the given anchor, and never culled. The string is held only
	 * until drawQueued paints it.
	 */
	public static void queueText(byte type, String text, int x, int y, int anchor, int color, int depth) {
		texts[writeIndex] = text;
		types[writeIndex] = 4;
		xs[writeIndex] = (short) x;
		ys[writeIndex] = (short) y;
		anchors[writeIndex] = anchor;
		colors[writeIndex] = color;
		depths[writeIndex] = (short) depth;
		advanceDrawIndex();
	}

	/**
	 * region holds offset x, offset y, width and height within the source image. The visibility
	 * test uses the region size, not the full image.
	 */
	public static void queueSprite(int id, int x, int y, byte[] region, int anchor, byte flip, int depth) {
		if (isOnScreen(x, y, region[2], region[3])) {
			spriteIds[writeIndex] = (short) id;
			xs[writeIndex] = (short) x;
			ys[writeIndex] = (short) y;
			spriteOffsetX[writeIndex] = region[0];
			spriteOffsetY[writeIndex] = region[1];
			spriteWidths[writeIndex] = region[2];
			spriteHeights[writeIndex] = region[3];
			anchors[writeIndex] = anchor;
			flips[writeIndex] = flip;
			depths[writeIndex] = (short) depth;
			types[writeIndex] = 5;
			advanceDrawIndex();
		}
	}
	public static void queueImage(int id, int x, int y, int anchor, byte flip, int depth) {
		// getImage loads the image on first use, so even the visibility test can trigger a load
		// from resources.
		if (isOnScreen(x, y, getImage(id).getWidth(), getImage(id).getHeight())) {
			spriteIds[writeIndex] = (short) id;
			xs[writeIndex] = (short) x;
			ys[writeIndex] = (short) y;
			spriteOffsetX[writeIndex] = 0;
			spriteOffsetY[writeIndex] = 0;
			spriteWidths[writeIndex] = (short) getImage(id).getWidth();
			spriteHeights[writeIndex] = (short) getImage(id).getHeight();
			anchors[writeIndex] = anchor;
			flips[writeIndex] = flip;
			depths[writeIndex] = (short) depth;
			types[writeIndex] = 5;
			advanceDrawIndex();
		}
	} 
	/**
	 * Queues an arbitrary sub-rectangle of image or map image id, culled by its own size.
	 */
	public static void queueRegion(int id, int x, int y, int regionX, int regionY, int w, int h, int anchor, byte flip, int depth) {
		if (isOnScreen(x, y, w, h)) {
			spriteIds[writeIndex] = (short) id;
			xs[writeIndex] = (short) x;
			ys[writeIndex] = (short) y;
			spriteOffsetX[writeIndex] = (short) regionX;
			spriteOffsetY[writeIndex] = (short) regionY;
			spriteWidths[writeIndex] = (short) w;
			spriteHeights[writeIndex] = (short) h;
			anchors[writeIndex] = anchor;
			flips[writeIndex] = flip;
			depths[writeIndex] = (short) depth;
			types[writeIndex] = 5;
			advanceDrawIndex();
		}
	} 
	/**
	 * Same as queueSprite, for regions stored as shorts.
	 */
	public static void queueSpriteShort(int id, int x, int y, short[] region, int anchor, byte flip, int depth) {
		if (isOnScreen(x, y, region[2], region[3])) {
			spriteIds[writeIndex] = (short) id;
			xs[writeIndex] = (short) x;
			ys[writeIndex] = (short) y;
			spriteOffsetX[writeIndex] = region[0];
			spriteOffsetY[writeIndex] = region[1];
			spriteWidths[writeIndex] = region[2];
			spriteHeights[writeIndex] = region[3];
			anchors[writeIndex] = anchor;
			flips[writeIndex] = flip;
			depths[writeIndex] = (short) depth;
			types[writeIndex] = 5;
			advanceDrawIndex();
		}
	}

	// keys:
	// image
	// x
	// y
	// segX
	// segY
	// segWidth
	// segHeight
	// anchor
	// flipped
	public static void drawImageRegion(Graphics g, int id, int x, int y, int segX, int segY, int width, int height, int anchor, int flip) {
		// For example, id 203 selects mapImages[1][3], the fourth image that loadMap loaded.
		Image image = (id >= 200 ? mapImages[id / 200][id % 200] : getImage(id));
		Image image2 = image;
		// An x offset of -128 marks the whole image: the offsets become 0 and the size becomes the
		// image's own size.
		if (segX == -128) {
			segX = segY = 0;
			width = image2.getWidth();
			height = image2.getHeight();
		}

		int transform = 0;
		// Flip code 1 mirrors horizontally, 2 mirrors and rotates 180 degrees, which flips
		// vertically, and 3 rotates 180. Any other code draws the region unchanged.
		switch(flip) {
			case 1:
				transform = Sprite.TRANS_MIRROR;
			break;
			case 2:
				transform = Sprite.TRANS_MIRROR_ROT180;
			break;
			case 3:
				transform = Sprite.TRANS_ROT180;
			break;
			default:
			break;
		}
		// Clamps the region to the image. With a 50-pixel-wide image, segX 40 and width 20 become
		// width 10.
		if (segX + width >= image2.getWidth()) {
			width = image2.getWidth() - segX;
		}
		if (segY + height >= image2.getHeight()) {
			height = image2.getHeight() - segY;
		}
		// Empty regions and negative offsets are skipped rather than passed to drawRegion.
		if (width <= 0 || height <= 0 || segX < 0 || segY < 0) {
			return;
		}
		// drawRegion applies the anchor to the region after the transform, so a mirrored part
		// keeps the same anchor point.
		g.drawRegion(image2, segX, segY, width, height, transform, x, y, anchor);
	}

	/**
	 * Paints queue slot i. Callers pass slot numbers taken from drawQueue.
	 */
	public static void drawQueued(Graphics g, int i) { 
		int x = xs[i];
		int y = ys[i];
		// While MainCanvas.useCamera is set, queued coordinates are treated as world positions and
		// shifted by the camera.
		if ( MainCanvas.useCamera ) {
			x -= MapScreen.cameraX;
			y -= MapScreen.cameraY;
		}
		switch(types[i]) {

		case 0:
			// An anchor other than 20 means bottom anchoring, so the shape is lifted by its
			// height.
			if (anchors[i] != 20) {
				y -= rectHeights[i];
			}
			g.setColor(colors[i]);
			if (GameRenderer.filled[i]) {
				g.fillRoundRect(x, y, rectWidths[i], rectHeights[i], arcStarts[i], arcAngles[i]);
			} else {
				g.drawRoundRect(x, y, rectWidths[i], rectHeights[i], arcStarts[i], arcAngles[i]);
			}
			return;
		case 1:
			// Anchor 36 is bottom-left, so the rect is lifted by its height. Anchor 40 is
			// bottom-right, so it also moves left by its width.
			switch(anchors[i]) {
				case 36:
					y -= rectHeights[i];
				break;
				case 40:
					x -= rectWidths[i];
					y -= rectHeights[i];
				break;
			}
			g.setColor(colors[i]);
			if (GameRenderer.filled[i]) {
				g.fillRect(x, y, rectWidths[i], rectHeights[i]);
			} else {
				g.drawRect(x, y, rectWidths[i], rectHeights[i]);
			}
			return;
		case 2:
			if (anchors[i] != 20) {
				y -= rectHeights[i];
			}
			g.setColor(colors[i]);
			if (GameRenderer.filled[i]) {
				g.fillArc(x, y, rectWidths[i], rectHeights[i], arcStarts[i], arcAngles[i]);
			} else {
				g.drawArc(x, y, rectWidths[i], rectHeights[i], arcStarts[i], arcAngles[i]);
			}
			return;
		case 3:
			g.setColor(colors[i]);
			// The stored width and height are offsets from the start point, as queueLine set them.
			g.drawLine(x, y, x + rectWidths[i], y + rectHeights[i]);
			return;
		case 5:
			drawImageRegion(g, spriteIds[i], x, y, spriteOffsetX[i], spriteOffsetY[i], spriteWidths[i], spriteHeights[i], anchors[i], flips[i]);
			return;
		case 4: {
			String text = texts[i];
			int anchor = anchors[i];
			int color = colors[i];
			Graphics graphics1 = g;
			int y1 = y;
			// clip text to the visible area of the current screen
			switch(MainCanvas.currentScreen) {
				case 6:
					if ( y1 > 160 )
						graphics1.setClip(0, 0, 240, 270);
					else
						graphics1.setClip(0, 38, 240, 320);
				break;
				case 7:
					// On screen 7 the text is clipped only during phase step 2 in game, to the
					// span between the two panel offsets minus 2 pixels.
					if ( GameEngine.inGame && GameEngine.phaseStep == 2 )
						graphics1.setClip(GameEngine.panelOffset[0], 0, GameEngine.panelOffset[1] - GameEngine.panelOffset[0] - 2, 320);
				break;
			}
			graphics1.setFont(MainCanvas.textFont);
			graphics1.setColor(color);
			graphics1.drawString(text, x, y1, anchor);
			// Restores the full 240 by 320 clip so later slots are not cut by the text clip.
			graphics1.setClip(0, 0, 240, 320);
			// Clearing the string releases it; a reused slot never reads stale text, because
			// queueText sets it again.
			texts[i] = null;
			return;
		}
		default:
		}
	}
	/**
	 * Culling applies only on screen 7. With w 20, camera x 100 and x 85, the shifted x is -15,
	 * above -20, so the box counts as visible.
	 */
	private static boolean isOnScreen(int x, int y, int w, int h) {  
		if ( MainCanvas.currentScreen != 7 )
			return true;
		// A box counts as visible while any part of it can overlap the 240 by 320 view after the
		// camera shift.
		if ( x - MapScreen.cameraX > -w && x - MapScreen.cameraX < w + 240 && y - MapScreen.cameraY > -h && y - MapScreen.cameraY < h + 320 ) {
			return true;
		}
		return false;
	}

	/**
	 * Drops one cached image; the next getImage with this index loads it again.
	 */
	public static void releaseImage(int id) {
		imageCache[id] = null;
	}

	/**
	 * Replaces the whole cache, so every image is reloaded on its next use.
	 */
	public static void clearImageCache() {
		imageCache = null;
		imageCache = new Image[119];
	}
	
	/**
	 * Records the current slot in the draw order and moves writeIndex to the next slot.
	 */
	private static void advanceDrawIndex() {
		// drawCount is incremented before the bounds check fails, so once the order array is full
		// it keeps growing. The error is printed and writeIndex is not advanced, so the next item
		// overwrites the same slot.
		try { drawQueue[drawCount++] = writeIndex; } catch (Exception e) {
			e.printStackTrace();
			System.out.println("max draw error " + " " + drawCount);
			return;
		}
		if (++writeIndex == 350) {
			writeIndex = 0;
		}
	}

	/**
	 * Reads /images/<name>.png from the resources. It returns null when loading fails.
	 */
	private static Image loadImage(String imgName) {
		try {
			return Image.createImage("/images" + "/" + imgName + ".png");
		} catch (IOException ex) {
			System.out.println("imgName:" +imgName);
			ex.printStackTrace();
		}
		return null;
	}
	public static Image getImage(int imageIndex){
		Image img = imageCache[imageIndex];
		// A failed load stores null, so every later call tries the load again.
		if (img == null) {
			imageCache[imageIndex] = loadImage(imageNames[imageIndex]);
			img = imageCache[imageIndex];
		}
		return img;
	}

	/**
	 * The .dat file holds a marker, a count, length-prefixed UTF-8 names, a pair of unsigned
	 * 16-bit start and end offsets per entry, then the image bytes. Image k of the result goes to
	 * mapImages[1][k], for wantedNames[k].
	 */
	public static void loadMap(String[] wantedNames, int mapId, String fileName) {
	    String path = "/" + fileName + ".dat";
	    // Class.getResourceAsStream returns null for a missing resource, in which case the first
	    // read throws and the catch below returns.
	    DataInputStream stream = new DataInputStream((new String()).getClass().getResourceAsStream(path));
	    short entryCount = 0;
	    int index = 0;
	    String[] storedNames = null;
		try {
	        // The file must start with the marker 65, and its names must be read. Otherwise the
	        // method closes the file and returns before any map images change.
	        index = (char) readShort(stream);
	        if (index != 65) {
	            System.out.println("map file format error");
	            stream.close();
	            return;
	        }
	        entryCount = readShort(stream);
	        storedNames = new String[entryCount];
	        for (index = 0; index < storedNames.length; index++) {
	            // Each name is prefixed by one unsigned byte, so a name can be at most 255 bytes.
	            byte[] s = new byte[stream.read()];
	            stream.readFully(s);
	            storedNames[index] = new String(s, "UTF-8");
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        try { stream.close(); } catch (Exception e2) { }
	        return;
	    }
		// Row 1 is replaced only after the header has been read. If decoding fails later, the new
		// row keeps the images decoded so far and nulls elsewhere.
		mapImages[1] = null;
	    mapImages[1] = new Image[wantedNames.length];
	    int[] sortedEntries = new int[wantedNames.length];
	    int[] entryOfName = new int[wantedNames.length];
	    // A wanted name that matches no stored name keeps entry 0 and so gets entry 0's image. If
	    // a stored name repeats, its last match wins.
	    for (index = 0; index < wantedNames.length; index++) {
	        for (int j = 0; j < storedNames.length; j++) {
	            if (wantedNames[index].equals(storedNames[j])) {
	                entryOfName[index] = j;
	                sortedEntries[index] = j;
	            }
	        }
	    }
	    // sort entries ascending so the stream is read front to back
	    for (int j = 0; j < sortedEntries.length; j++) {
	        for (int k = j + 1; k < sortedEntries.length; k++) {
	            if (sortedEntries[j] > sortedEntries[k]) {
	                sortedEntries[j] = sortedEntries[j] ^ sortedEntries[k];
	                sortedEntries[k] = sortedEntries[j] ^ sortedEntries[k];
	                sortedEntries[j] = sortedEntries[j] ^ sortedEntries[k];
	            }
	        }
	    }
		try {
	        // Two values per entry, start then end. Offsets count from the first byte after this
	        // table.
	        int[] offsets = new int[entryCount << 1];
	        for (int j = 0; j < offsets.length; j++) {
	            int value = readShort(stream);
	            // readShort returns a signed short, so adding 65536 restores offsets from 32768 to
	            // 65535.
	            if (value < 0) {
	                value += 65536;
	            }
	            offsets[j] = value;
	        }
	        // Tracks how far past the table the stream has read, so each entry skips only the gap
	        // since the end of the previous one.
	        int position = 0;
	        for (int j = 0; j < sortedEntries.length; j++) {
	            // An entry wanted under several names is read once, for all of them.
	            if (j > 0 && sortedEntries[j] == sortedEntries[j - 1]) {
	                continue;
	            }
	            byte[] data = null;
	            // For example, an entry with start 100 and end 250 is 150 bytes long. With
	            // position 0, it skips 100 bytes, then position becomes 250.
	            int start = offsets[sortedEntries[j] << 1];
	            int length = offsets[(sortedEntries[j] << 1) + 1] - start;
	            int gap = start - position;
	            data = new byte[length];
	            stream.skip(gap);
	            stream.readFully(data, 0, length);
	            Image image = Image.createImage(data, 0, data.length);
	            // One decoded image is shared by every wanted name that maps to this entry.
	            for (int k = 0; k < entryOfName.length; k++) {
	                if (entryOfName[k] == sortedEntries[j]) {
	                	mapImages[1][k] = image;
	                }
	            }
	            position = length + start;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        try { stream.close(); } catch (Exception e) { }
	    }
	}
	/**
	 * Combines two bytes big-endian into a signed 16-bit value.
	 */
	private static short readShort(InputStream is) throws IOException
	{
        return (short)((is.read() << 8) | is.read());
	}
}
