/*
 * Checks the tile map object held in GameEngine.background and the TileScroller that draws it. The
 * first test loads "map001" and checks that tileAt gives -1 just outside x 0 to 287 and y 0 to
 * 4511. The second test swaps in a 12 by 188 pattern of 24-pixel tiles and scrolls the view up the
 * map while bouncing sideways. It checks sampled pixels against the pattern so that every way the
 * buffer wraps is drawn right.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The tile map: its bounds, and the ring buffer that scrolls it. */
public class MapTest {

    static byte tileAt(Emulator e, Object map, int x, int y) {
        return ((Byte) e.call(map, "tileAt", new Object[] { new Integer(x), new Integer(y) })).byteValue();
    }

    @Test
    public void tilesOutsideTheMapAreEmpty() {
        Emulator e = new Emulator().boot();
        Object map = e.get("GameEngine", "background");
        e.call(map, "loadMap", new Object[] { "map001" });
        assertTrue(tileAt(e, map, 0, 0) != -1);
        assertTrue(tileAt(e, map, 287, 4511) != -1);
        assertEquals(-1, tileAt(e, map, -1, 0));
        assertEquals(-1, tileAt(e, map, 288, 0));
        assertEquals(-1, tileAt(e, map, 0, 4512));
        assertEquals(-1, tileAt(e, map, 287, 4512));
    }

    /** Empty cells (-1) are drawn black; tile 0 is a white image here. */
    static boolean empty(int col, int row) {
        // Cell (1, 1) gives 3 and is empty, while cell (0, 1) gives 2 and is filled. Every run of
        // three neighbours holds both kinds, so a view drawn a tile off fails the check.
        return (col + 2 * row) % 3 == 0;
    }

    @Test
    public void theScrolledViewShowsTheMapWhereverTheBufferWraps() {
        Emulator e = new Emulator().boot();
        Object map = e.get("GameEngine", "background");
        byte[] tiles = new byte[12 * 188];
        for (int col = 0; col < 12; col++) {
            for (int row = 0; row < 188; row++) {
                // Tiles are stored column by column, at col × 188 + row.
                tiles[col * 188 + row] = (byte) (empty(col, row) ? -1 : 0);
            }
        }
        e.set(map, "tiles", tiles);
        e.set(map, "mapSize", new int[] { 12, 188 });
        e.set("MapScreen", "tileWidth", new Byte((byte) 24));
        e.set("MapScreen", "tileHeight", new Byte((byte) 24));
        ((Image[][]) e.get("GameRenderer", "mapImages"))[1] = new Image[] { Image.createImage(24, 24) };
        e.call("TileScroller", "createBuffer", new Object[0]);
        Image screen = Image.createImage(240, 320);
        int[] rgb = new int[240 * 320];
        // Scrolls up the map and sideways across the view's range, as play does, through every
        // way the buffer can wrap.
        int x = 0;
        int dx = 4;
        // 4192 + 320 = 4512 = 188 × 24, so the view starts at the map's bottom edge and scrolls up
        // 2 pixels a step.
        for (int y = 4192; y >= 3400; y -= 2) {
            e.call("TileScroller", "drawView", new Object[] { screen.getGraphics(), new Integer(x), new Integer(y) });
            // The full view is checked every 13th step, on every seventh pixel.
            if (y % 26 == 0) {
                screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
                for (int i = 0; i < rgb.length; i += 7) {
                    int sx = i % 240;
                    int sy = i / 240;
                    int expected = empty((x + sx) / 24, (y + sy) / 24) ? 0 : 0xffffff;
                    assertEquals("at " + x + "," + y + " pixel " + sx + "," + sy, expected, rgb[i] & 0xffffff);
                }
            }
            // The view's x bounces between 0 and 48, since 12 × 24 = 288 is 48 more than the
            // 240-pixel screen.
            if (x + dx < 0 || x + dx > 48) {
                dx = -dx;
            }
            x += dx;
        }
    }
}
