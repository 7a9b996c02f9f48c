package unnamed;

/**
 * One typed rectangle of a sprite frame, relative to the frame's anchor. Unit.applyFrames reads the types:
 * 0 body, 1 timer digits, 2/6/7 attack areas, 3 damage markers, 4 anchor point, 5 health box, 10 reach.
 */
public final class Frame {
    private final int type, x, y, width, height;

    Frame(int type, int x, int y, int width, int height) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getType() { return type; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
