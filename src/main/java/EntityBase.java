/**
 * Base state for game objects. The engine reference and rng are static, so every entity
 * shares one value of each.
 */
public abstract class EntityBase {
    protected static GameEngine game;
    protected static int rng;
    protected int[] positions;
    protected int cellX;
    protected int cellY;
    protected int cellWidth;
    protected int cellHeight;
    public boolean active;
    public int speed;
    public int direction;
    public int frame;
    /**
     * Two byte pairs indexed by row. Rows and columns must stay in range for whoever reads this
     * table.
     */
    protected static final byte[][] ANIMATION_TABLE = {{7, 7}, {16, 10}};
    protected int nextState;
    protected int state;
    protected int depth;
    protected int frameCount;
    protected int posX;
    protected int posY;
    protected int spriteX;
    protected int spriteY;
    protected boolean flipX;
    protected int frameNo;
    protected int animTick;
    protected int stepIndex;
    protected byte[] spriteData;
    protected byte[] xShifts;
    protected byte[] yShifts;
}
