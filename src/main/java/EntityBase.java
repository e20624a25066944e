/**
 * Base state for game objects. The engine reference and stateIndex are static, so every entity
 * shares one value of each.
 */
public abstract class EntityBase {
    protected static GameEngine game;
    protected static int stateIndex;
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
    protected int hitOffsetX;
    protected int hitX;
    protected int hitY;
    protected int hitWidth;
    protected int hitHeight;
    protected int animIndex;
    protected int animTimer;
    protected int health;
    protected boolean dead;
    protected int attackPower;
    protected int mana;
    protected int stepCount;
    protected byte[] spriteData;
    protected byte[] paletteData;
    protected byte[] maskData;
}
