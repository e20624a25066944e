/*
 * Keeps the shared stage and camera state, loads one tile map per instance, and draws the HUD
 * relative to the camera. The constructor stores the engine in a static field that drawHud reads,
 * so an instance must exist before the HUD is drawn. loadMap reads a binary resource: column and
 * row counts, tile size, the tile bytes in column-major order, then named short properties. tileAt
 * turns a pixel position into an index in that tile array. resetView places the camera for the
 * current stage and tickScroll then moves it up one step per call.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class MapScreen {

    /**
     * stageCount is taken from this array's length in the static block, so adding or removing
     * an entry changes it too.
     */
    public static int[] stageOrder = new int[]{0, 1, 3, 2, 4, 5};
    /**
     * Final, but assigned in the static block from stageOrder's length, so it is 6 with the
     * current entries.
     */
    public static final int stageCount;
    public static int stage = 0;
    public static int dungeonLevel = 0;
    public static final String[] mapNames;
    public static final String[] mapLayerNames;
    public static final short[][] spawnTable;
    private static GameEngine game;
    public static final String[][] dialogues;
    public static int cameraX;
    public static int cameraY;
    /**
     * Seven entries, indexed directly by stage in resetView, so stage must stay within 0 to 6.
     */
    private static short[] mapWidths = new short[]{
        288, 288, 288, 288, 288, 288, 288
    };
    public static int mapWidth;
    public static int scrollLimit;
    /**
     * tickScroll uses index 1 as its per-call step.
     */
    public static final int[] scrollSteps = new int[]{
        4, 2
    };
    /**
     * Static, so every MapScreen shares one tile size and each loadMap call overwrites it for all
     * instances.
     */
    static byte tileWidth;
    static byte tileHeight;
    /**
     * Index 0 is the column count along x and index 1 the row count along y, each read as 0 to
     * 255.
     */
    private int[] mapSize = new int[2];
    private short[] propertyValues;
    String[] names;
    private byte[] tiles;

    static {
        stageCount = stageOrder.length;
        // mapNames and mapLayerNames are parallel arrays of seven entries; the same stage index
        // selects from both.
        mapNames = new String[]{
            "map001", "map002", "map003", "map004", "map004", "map003", "map001"
        };
        mapLayerNames = new String[]{
            "mapLayer_0", "mapLayer_1", "mapLayer_2", "mapLayer_3", "mapLayer_4", "mapLayer_5", "mapLayer_0"
        };
        spawnTable = new short[][]{
            new short[]{
                -1, -1000, 4
            }
        };
        // Eight slots; null entries in a row are empty slots. Several lines are built from
        // GameEngine.labels[1] or [2], so that array must be filled before this class is
        // initialised, or the static block throws.
        dialogues = new String[8][];
        dialogues[0] = (new String[]{
            GameEngine.labels[1] + ",\u5728\u4f60\u8e0f\u4e0a\u8fd9\u6761\u8def\u4e4b\u524d,\u8eab\u4e3a\u4f60\u5bfc\u5e08,\u6211\u60f3\u544a\u8bc9\u4f60\u4e00\u4e9b\u5b9e\u6218\u7684\u7ecf\u9a8c.", GameEngine.labels[2] + ",\u5728\u4f60\u8e0f\u4e0a\u8fd9\u6761\u8def\u4e4b\u524d,\u8eab\u4e3a\u4f60\u5bfc\u5e08,\u6211\u60f3\u544a\u8bc9\u4f60\u4e00\u4e9b\u5b9e\u6218\u7684\u7ecf\u9a8c.", "\u597d\u7684,\u51ef\u7433\u8001\u5e08.", null, null
        });
        dialogues[1] = new String[]{
            "\u9996\u5148,\u4f9d\u6b21\u6309\u4e0b2,4,6,8\u8fdb\u884c4\u4e2a\u65b9\u5411\u7684\u79fb\u52a8.", null, null, null, "\u8bf7\u4f9d\u6b21\u6309\u4e0b2,4,6,8", null
        };
        dialogues[2] = new String[]{
            "\u5f88\u597d,\u5728\u7a7a\u4e2d\u7075\u6d3b\u7684\u79fb\u52a8\u662f\u9b54\u6cd5\u5e08\u7684\u57fa\u672c.\u770b\u524d\u9762\u51fa\u73b0\u4e86\u602a\u7269,\u4f7f\u7528\u4f60\u6240\u5b66\u4f1a\u7684\u9b54\u6cd5\u53bb\u6d88\u706d\u5b83\u5427!", null, null, null, "\u8bf7\u6d88\u706d\u5c4f\u5e55\u4e0a\u602a\u7269,\u51fb\u6253\u6b64\u654c\u4eba\u540e\u4f1a\u6389\u843d\"\u706b\u529b\u63d0\u5347(\u5927)\"", null
        };
        dialogues[3] = new String[]{
            "\u4e0d\u9519,\u5c4f\u5e55\u4e0a\u51fa\u73b0\u7684\u4e3a\u9b54\u6cd5\u63d0\u5347\u9053\u5177,\u83b7\u5f97\u540e\u4f60\u7684\u666e\u901a\u653b\u51fb\u706b\u529b\u5c06\u4f1a\u5927\u5927\u63d0\u5347.\u5728\u4f60\u7684\u5192\u9669\u8fc7\u7a0b\u4e2d\u8fd8\u4f1a\u51fa\u73b0\u5404\u79cd\u5176\u4ed6\u9053\u5177,\u83b7\u5f97\u540e\u90fd\u5c06\u4f7f\u4f60\u7684\u5192\u9669\u8fc7\u7a0b\u66f4\u52a0\u7684\u987a\u5229.", null, null, null, null, null
        };
        dialogues[4] = new String[]{
            GameEngine.labels[1] + ",\u8fd9\u4e2a\u662f\u84c4\u529b\u69fd,\u6309\u4f4f5\u53f7\u952e\u4e0d\u653e\u53ef\u5b9e\u73b0\u84c4\u529b,\u5f53\u6b64\u6761\u6ee1\u7684\u65f6\u5019\u4f1a\u95ea\u95ea\u53d1\u5149\u65f6\uff0c\u677e\u5f005\u53f7\u952e\u5373\u53ef\u5b9e\u73b0\u5a01\u529b\u5f3a\u5927\u7684\u84c4\u529b\u653b\u51fb\u4e86.", GameEngine.labels[2] + ",\u8fd9\u4e2a\u662f\u84c4\u529b\u69fd,\u6309\u4f4f5\u53f7\u952e\u4e0d\u653e\u53ef\u5b9e\u73b0\u84c4\u529b,\u5f53\u6b64\u6761\u6ee1\u7684\u65f6\u5019\u4f1a\u95ea\u95ea\u53d1\u5149\u65f6\uff0c\u677e\u5f005\u53f7\u952e\u5373\u53ef\u5b9e\u73b0\u5a01\u529b\u5f3a\u5927\u7684\u84c4\u529b\u653b\u51fb\u4e86.", null, null, "\u8bf7\u6309\u4f4f5\u53f7\u952e\u4e0d\u653e,\u5f53\u84c4\u529b\u69fd\u6ee1\u7684\u60c5\u51b5\u4e0b\u677e\u5f00,\u91ca\u653e\u653b\u51fb", null
        };
        dialogues[5] = new String[]{
            "\u6f02\u4eae!\u4f46\u662f\u8981\u6ce8\u610f\u5728\u84c4\u529b\u8fc7\u7a0b\u4e2d\u662f\u4e0d\u53ef\u4f7f\u7528\u666e\u901a\u653b\u51fb\u7684.", null, null, null, null, null
        };
        dialogues[6] = new String[]{
            "\u6ce8\u610f\u8fd9\u91cc,\u8fd9\u4e2a\u662f\u80fd\u4f7f\u4f60\u53d8\u6210\u5f3a\u5927\u7684\u9b54\u4eba\u7684\u53d8\u8eab\u69fd,\u5f53\u6b64\u6761\u6ee1\u7684\u65f6\u5019\u4f1a\u95ea\u95ea\u53d1\u5149,\u6309\u4e0b#\u53f7\u952e\u5373\u53ef\u5b9e\u73b0\u4eba\u7269\u7684\u53d8\u8eab,\u53d8\u8eab\u540e\u80fd\u529b\u5c06\u4f1a\u5927\u5927\u5f3a\u5316.", null, null, null, "\u8bf7\u6309\u4e0b#\u53f7\u952e\u4f7f\u4eba\u7269\u53d8\u8eab", null
        };
        dialogues[7] = new String[]{
            "\u8001\u5e08,\u6211\u611f\u89c9\u5230\u4e00\u80a1\u529b\u91cf\u4ece\u8eab\u4f53\u5185\u90e8\u53d1\u6563\u5f00\u6765.", null, "\u5c31\u662f\u8fd9\u79cd\u611f\u89c9,\u90a3\u4e48\u5c31\u5230\u8fd9\u91cc\u4e86,\u4e0b\u9762\u5f97\u770b\u4f60\u81ea\u5df1\u7684\u4e86" + GameEngine.labels[1], "\u5c31\u662f\u8fd9\u79cd\u611f\u89c9,\u90a3\u4e48\u5c31\u5230\u8fd9\u91cc\u4e86,\u4e0b\u9762\u5f97\u770b\u4f60\u81ea\u5df1\u7684\u4e86" + GameEngine.labels[2], null, null
        };
    }

    public MapScreen(GameEngine engine) {
        // A later instance replaces the engine for all static methods here.
        game = engine;
    }

    /**
     * Moves the camera up by scrollSteps[1] (2) each call and stops at 0. It does nothing once the game
     * is over.
     */
    public static void tickScroll() {
        if (GameEngine.gameOver) {
            return;
        }
        // The subtraction happens before the clamp, so a cameraY of 1 becomes -1 and is then
        // raised to 0; from 4192 it reaches 0 after 2096 calls.
        cameraY = Math.max(cameraY -= scrollSteps[1], 0);
    }

    /**
     * Example: mapWidth 288 gives cameraX = (288 - 240) / 2 = 24 and cameraY = 4512 - 320 = 4192.
     * tickScroll then counts cameraY down toward 0.
     */
    public static void resetView() {
        // Indexed by stage itself, not through stageOrder.
        mapWidth = mapWidths[stage];
        // The same for every stage; 240 and 320 here match the offsets drawHud uses for the right
        // edge and the bottom of the view.
        scrollLimit = 4512;
        cameraX = (mapWidth - 240) / 2;
        cameraY = scrollLimit - 320;
    }

    public final void loadMap(String name) {
        // Cleared first so the previous map's tiles and values are not kept when reading fails
        // before they are reassigned.
        this.tiles = null;
        this.propertyValues = null;
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/" + name + ".dat"));

        try {
            // The counts are stored as unsigned bytes, so up to 255 columns and 255 rows.
            this.mapSize[0] = unsignedByte(stream.readByte());
            this.mapSize[1] = unsignedByte(stream.readByte());
            tileWidth = stream.readByte();
            tileHeight = stream.readByte();
            // readFully throws EOFException, an IOException, if the file holds fewer than columns
            // × rows tile bytes.
            this.tiles = new byte[this.mapSize[0] * this.mapSize[1]];
            stream.readFully(this.tiles);
            // Each property is a length byte, that many name bytes decoded with the platform
            // default charset, and a short value.
            short propertyCount = stream.readShort();
            this.names = new String[propertyCount];
            this.propertyValues = new short[propertyCount];

            for (int index = 0; index < propertyCount; ++index) {
                byte nameLength;
                byte[] nameBytes = new byte[nameLength = stream.readByte()];
                stream.readFully(nameBytes);
                this.names[index] = new String(nameBytes);
                this.propertyValues[index] = stream.readShort();
            }
        } catch (IOException e) {
            // Read errors are printed and not rethrown, so the caller gets whatever was read up to
            // that point.
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not reading succeeded.
            try { stream.close(); } catch (IOException e) { }
        }
    }

    /**
     * Tiles are stored column by column: index = column × rows + row. With 16 × 16 tiles and 10
     * rows, (40, 70) gives column 2, row 4, index 24. Positions failing the range checks return
     * -1.
     */
    public final byte tileAt(int x, int y) {
        int index;
        return (index = x / tileWidth * this.mapSize[1] + y / tileHeight) >= 0 && index < this.tiles.length && y < this.mapSize[1] * tileHeight && x <= this.mapSize[0] * tileWidth && x >= 0 ? this.tiles[index] : -1;
    }

    // The tile type is stored in bits 6 and 7.
    public static int extractTileType(int tile) {
        // The mask keeps the result in 0 to 3 even for negative bytes: -59 (0xC5) gives 3, and so
        // does the -1 that tileAt returns when out of range.
        return tile >> 6 & 3;
    }

    /**
     * Maps a signed byte onto 0 to 255; -1 becomes 255.
     */
    private static int unsignedByte(byte value) {
        int result;
        if ((result = value) < 0) {
            result = value + 256;
        }

        return result;
    }

    public static void drawHud() {
        // One bar per 20 points, capped at 6: 45 gives 2 bars, 130 gives 6.
        int chargeBars = Math.min(game.player.stats[6] / 20, 6);
        // tickCount / 2 % 2 alternates every two ticks; the blink frame is only used while
        // stats[6] is at its limit.
        int chargeBlink = GameEngine.tickCount / 2 % 2 == 0 && game.player.stats[6] == Game.LIMITS[6] ? 1 : 0;
        int scoreX = cameraX + 18;
        int topY = cameraY + 12;
        // The top-row counters are drawn only when GameEngine.inGame is false.
        if (!GameEngine.inGame) {
            GameRenderer.queueSprite(7, scoreX, topY, SpriteData.scoreLabelRects[SpriteData.scoreLabelRects.length - 1], 3, (byte) 0, 200);
            GameEngine.drawNumber((byte) 0, game.player.stats[4], scoreX + 72, topY, 10, 200, -1, -1);
            int topRightX = cameraX + 240;
            GameRenderer.queueSprite(113, topRightX - 30, topY, SpriteData.bombIconRects[0], 3, (byte) 0, 200);
            GameEngine.drawNumber((byte) 1, game.player.stats[1], topRightX - 2, topY, 10, 200, SpriteData.digitRowFrames.length - 1, 0);
        }

        int baseX = cameraX;
        int baseY = cameraY + 320;
        GameRenderer.queueImage(8, baseX, baseY, 36, (byte) 0, 200);

        // Two 35-pixel-wide copies of the same source region sit side by side at offsets 176 and
        // 211.
        for (int part = 0; part < 2; ++part) {
            GameRenderer.queueRegion(8, baseX + 176 + part * 35, baseY, 141, 0, 35, 18, 36, (byte) 0, 200);
        }

        int mode = game.player.mode;
        int level = game.player.level;
        // Three frames per mode, chosen by level.
        GameRenderer.queueSprite(4, baseX, baseY, SpriteData.ribbonFrames[mode * 3 + level], 36, (byte) 0, 200);
        // Each row is {frame width, frame height, x offset, y offset} for one mode, and the source
        // x is width × lane. Mode 0 with lane 1 takes an 18 × 19 frame from source x 18 and draws
        // it at baseX + 17, baseY - 2.
        byte[][] laneRegions = new byte[][]{{18, 19, 17, -2}, {21, 20, 11, 0}};
        int lane = game.player.lane;
        // An attacking player always shows lane 1.
        if (game.player.attacking) {
            lane = 1;
        }

        // Skipped when lane is -1 or level is 1; mode must be 0 or 1 to index laneRegions.
        if (lane != -1 && level != 1) {
            GameRenderer.queueRegion(mode == 0 ? 5 : 6, baseX + laneRegions[mode][2], baseY + laneRegions[mode][3], laneRegions[mode][0] * lane, 0, laneRegions[mode][0], laneRegions[mode][1], 36, (byte) 0, 200);
        }

        GameEngine.drawNumber((byte) 1, game.player.stats[3], baseX + 62, baseY - 8, 10, 200, SpriteData.digitRowFrames.length - 1, 0);
        int signX = baseX + 66;
        int signLevel = game.player.stats[0];
        if (game.player.level == 1) {
            signLevel = Game.LIMITS[0];
        }

        // Part 0 uses rect 0 and part 1 uses rect 1 + signLevel / 3; a signLevel of 7 picks rect
        // 3.
        for (int part = 0; part < 2; ++part) {
            GameRenderer.queueSprite(2, signX + part * 13 + 4, baseY - 15, SpriteData.levelSignRects[part == 1 ? 1 + signLevel / 3 : part], 17, (byte) 0, 200);
        }

        // signLevel % 3 + 1 marks are drawn, 9 pixels apart; 7 gives 2 marks.
        for (int mark = 0; mark < signLevel % 3 + 1; ++mark) {
            GameRenderer.queueSprite(2, signX + 6 + mark * 9, baseY - 2, SpriteData.levelSignRects[5], 36, (byte) 0, 200);
        }

        int rightX = cameraX + 240;
        GameRenderer.queueSprite(3, rightX, baseY, SpriteData.gaugeRects[0], 40, (byte) 0, 200);
        // At its limit the gauge switches frames on every tick, not every two ticks.
        int gaugeBlink = game.player.stats[5] == Game.LIMITS[5] && GameEngine.tickCount % 2 == 0 ? 1 : 0;
        byte[] gaugeFrame = SpriteData.gaugeRects[gaugeBlink + 1];
        byte gaugeHeight = gaugeFrame[3];
        // Height of the unfilled part of the gauge
        int emptyHeight = gaugeHeight - gaugeHeight * 100 * game.player.stats[5] / Game.LIMITS[5] / 100;
        // The source y is moved down by emptyHeight so only the filled bottom part is drawn. With
        // height 40 and stats[5] at 30 of 60: filled = 40 × 100 × 30 / 60 / 100 = 20, so
        // emptyHeight is 20.
        GameRenderer.queueRegion(3, rightX - 55, baseY - 14 + gaugeHeight / 2, gaugeFrame[0], gaugeFrame[1] + emptyHeight, gaugeFrame[2], gaugeHeight - emptyHeight, 33, (byte) 0, 200);
        // Width is 40 × stats[2] / LIMITS[2] in integer steps, so 40 pixels when full and 20 at
        // half.
        GameRenderer.queueRect((byte) 1, rightX - 43, baseY - 17, 4000 * game.player.stats[2] / Game.LIMITS[2] / 100, 3, true, 20, 16149254, 200);

        // Bars are 7 pixels apart and use rect 4, or rect 5 when blinking.
        for (int bar = 0; bar < chargeBars; ++bar) {
            GameRenderer.queueSprite(3, rightX - 43 + bar * 7, baseY - 10, SpriteData.gaugeRects[chargeBlink + 4], 20, (byte) 0, 200);
        }

        // The hint appears only while in game and transitioning.
        if (GameEngine.inGame && GameEngine.transitioning) {
            int hintX = rightX - 21;
            int hintY = baseY - 12;
            // In phase 6 the hint moves onto the gauge and stats[5] is set to its limit on every
            // frame this runs.
            if (GameEngine.phase == 6) {
                hintX = rightX - 55;
                hintY = baseY - 14 - gaugeHeight / 2;
                game.player.stats[5] = Game.LIMITS[5];
            }

            // Every two ticks the hint rises by 2 pixels and switches to the second 10-pixel-wide
            // frame.
            GameRenderer.queueRegion(10, hintX, hintY - 2 * (GameEngine.tickCount / 2 % 2), 10 * (GameEngine.tickCount / 2 % 2), 0, 10, 11, 33, (byte) 0, 200);
        }

    }
}
