/*
 * Keeps a ring-buffer image of map tiles in step with a camera and copies it to a 240x320 screen.
 * createBuffer must run first; it sizes the buffer and flags a full redraw, which the next
 * drawView performs. Later calls compare the new tile range with the last one drawn and pass only
 * newly exposed columns and rows to drawTiles. drawTiles places each tile at its map pixel
 * position modulo the buffer size, and drawView then copies the visible window in one, two or four
 * clipped pieces.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolls the tile map through an off-screen buffer used as a ring buffer:
 * only tile columns and rows that come into view are drawn, and the buffer
 * is copied to the screen in up to four pieces where it wraps around.
 */
public final class TileScroller {
   /**
    * Created only by createBuffer; drawView dereferences it, so calling drawView first fails.
    */
   private static Image buffer;
   private static int bufferWidth;
   private static int bufferHeight;
   private static int tileWidth;
   private static int tileHeight;
   private static boolean needsFullRedraw;
   /**
    * Inclusive tile column and row range last drawn into the buffer; drawView compares the new
    * range against these to find what scrolled in.
    */
   private static int lastTileX;
   private static int lastTileY;
   private static int lastEndX;
   private static int lastEndY;
   
   static {
      tileWidth = MapScreen.tileWidth;
      tileHeight = MapScreen.tileHeight;
   }

   public static void createBuffer() {
      buffer = null;
      needsFullRedraw = true;
      tileWidth = 24;
      tileHeight = 24;
      // With 24-pixel tiles the width is 240 + 48 = 288 and the height 320 - 8 + 48 = 360, i.e. 12
      // by 15 tiles, exactly the inclusive range drawView draws.
      bufferWidth = 240 - 240 % tileWidth + (tileWidth << 1);
      bufferHeight = 320 - 320 % tileHeight + (tileHeight << 1);
      buffer = Image.createImage(bufferWidth, bufferHeight);
   }

   // Copies the buffer area at (srcX, srcY) of the given size to (destX, destY) on the screen.
   private static void drawBufferRegion(Graphics screen, int srcX, int srcY, int width, int height, int destX, int destY) {
      screen.setClip(destX, destY, width, height);
      // Anchor 20 is Graphics.TOP | LEFT; offsetting the whole image by destX - srcX puts buffer
      // pixel srcX at destX, and the clip hides everything else.
      screen.drawImage(buffer, destX - srcX, destY - srcY, 20);
      screen.setClip(0, 0, 240, 320);
   }

   public static void drawView(Graphics screen, int cameraX, int cameraY) {
      Graphics bufferGraphics = buffer.getGraphics();
      int startTileCol = cameraX / tileWidth;
      // The end is inclusive: 240 / 24 + 1 gives 12 columns, one more than fit, so a partly
      // scrolled view is still covered; rows likewise give 15.
      int endTileCol = startTileCol + 240 / tileWidth + 1;
      int startTileRow = cameraY / tileHeight;
      int endTileRow = startTileRow + 320 / tileHeight + 1;

      if (needsFullRedraw) {
         needsFullRedraw = false;
         drawTiles(bufferGraphics, startTileCol, startTileRow, endTileCol, endTileRow);
         lastTileX = startTileCol;
         lastTileY = startTileRow;
         lastEndX = endTileCol;
         lastEndY = endTileRow;
      }

      int redrawStartCol;
      int redrawEndCol;
      int redrawStartRow;
      int redrawEndRow;
      // Columns are handled before rows, and the row pass uses the already updated column range,
      // so a diagonal move's corner block is covered.
      if (lastTileX != startTileCol) {
         if (lastTileX < startTileCol) {
            // Scrolling right redraws only columns past the previous end; e.g. going from start 3
            // (end 14) to start 4 (end 15) draws just column 15.
            redrawStartCol = lastEndX + 1;
            redrawEndCol = endTileCol;
         } else {
            redrawStartCol = startTileCol;
            redrawEndCol = lastTileX - 1;
         }

         drawTiles(bufferGraphics, redrawStartCol, startTileRow, redrawEndCol, endTileRow);
         lastTileX = startTileCol;
         lastEndX = endTileCol;
      }

      if (lastTileY != startTileRow) {
         if (lastTileY < startTileRow) {
            redrawStartRow = lastEndY + 1;
            redrawEndRow = endTileRow;
         } else {
            redrawStartRow = startTileRow;
            redrawEndRow = lastTileY - 1;
         }

         drawTiles(bufferGraphics, startTileCol, redrawStartRow, endTileCol, redrawEndRow);
         lastTileY = startTileRow;
         lastEndY = endTileRow;
      }

      // View start and end inside the ring buffer; end <= start means the view wraps.
      int srcX = cameraX % bufferWidth;
      int srcY = cameraY % bufferHeight;
      int wrapX = (cameraX + 240) % bufferWidth;
      int wrapY = (cameraY + 320) % bufferHeight;
      // Example: cameraX 100 gives srcX 100 and wrapX 340 % 288 = 52, so the view wraps: buffer x
      // 100..287 fills screen x 0..187, and buffer x 0..51 fills screen x 188..239.
      if (wrapX > srcX) {
         if (wrapY > srcY) {
            drawBufferRegion(screen, srcX, srcY, 240, 320, 0, 0);
         } else {
            drawBufferRegion(screen, srcX, srcY, 240, 320 - wrapY, 0, 0);
            drawBufferRegion(screen, srcX, 0, 240, wrapY, 0, 320 - wrapY);
         }
      } else if (wrapY > srcY) {
         drawBufferRegion(screen, srcX, srcY, 240 - wrapX, 320, 0, 0);
         drawBufferRegion(screen, 0, srcY, wrapX, 320, 240 - wrapX, 0);
      } else {
         drawBufferRegion(screen, srcX, srcY, 240 - wrapX, 320 - wrapY, 0, 0);
         drawBufferRegion(screen, srcX, 0, 240 - wrapX, wrapY, 0, 320 - wrapY);
         drawBufferRegion(screen, 0, srcY, wrapX, 320 - wrapY, 240 - wrapX, 0);
         drawBufferRegion(screen, 0, 0, wrapX, wrapY, 240 - wrapX, 320 - wrapY);
      }

   }

   private static void drawTiles(Graphics bufferGraphics, int startCol, int startRow, int endCol, int endRow) {
      // A tile lands at its map pixel position modulo the buffer size, the same mapping drawView
      // uses for srcX and srcY, so stale cells are overwritten in place.
      int bufferY = startRow * tileHeight % bufferHeight;

      for(int row = startRow; row <= endRow; ++row) {
         int bufferX = startCol * tileWidth % bufferWidth;

         for(int col = startCol; col <= endCol; ++col) {
            // tileAt takes pixel coordinates, hence col * tileWidth; the low six bits pick the
            // tile image and extractTileType supplies the flags passed on to drawImageRegion.
            byte mapValue = GameEngine.background.tileAt(col * tileWidth, row * tileHeight);
            int tileIndex = mapValue & 63;
            int tileFlags = MapScreen.extractTileType(mapValue);
            // -1 marks an empty cell, filled with black
            if (mapValue != -1) {
               bufferGraphics.setClip(bufferX, bufferY, tileWidth, tileHeight);
               GameRenderer.drawImageRegion(bufferGraphics, tileIndex + 200, bufferX, bufferY, 0, 0, tileWidth, tileHeight, 20, tileFlags);
               bufferGraphics.setClip(MapScreen.cameraX, MapScreen.cameraY, 240, 320);
            } else {
               bufferGraphics.setClip(bufferX, bufferY, tileWidth, tileHeight);
               bufferGraphics.setColor(0);
               bufferGraphics.fillRect(bufferX, bufferY, tileWidth, tileHeight);
               bufferGraphics.setClip(MapScreen.cameraX, MapScreen.cameraY, 240, 320);
            }

            // Stepping and wrapping keeps bufferX within 0..bufferWidth-1 as columns cross the
            // buffer edge, without recomputing the modulus.
            if ((bufferX += tileWidth) >= bufferWidth) {
               bufferX -= bufferWidth;
            }
         }

         if ((bufferY += tileHeight) >= bufferHeight) {
            bufferY -= bufferHeight;
         }
      }


   }
}
