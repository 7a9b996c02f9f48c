package unnamed;

public final class Renderer {
    public void setTint(int alpha, int red, int green, int blue) { }
    public void resetTint(int argb) { }
}
