package unnamed;

public final class Frame {
    public int getType() { return 0; }
    public int getX() { return 0; }
    public int getY() { return 0; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
}
