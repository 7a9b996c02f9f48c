package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animation {
    public static int defaultDelay = 1 << 15;

    public Animation(Sprite[] sprites, boolean loop) { }

    public void draw(Graphics g, int x, int y) { }
    public void setAnimation(int animation, int frame, boolean loop) { }
    public void setFrame(int frame) { }
    public void update(int elapsed) { }
    public void setTime(int time) { }
    public int getTime() { return 0; }
    public boolean isFinished() { return true; }
    public int getDuration() { return 0; }
    public int getFrameIndex() { return 0; }
    public int getFrameCount() { return 0; }
    public int getAnimation() { return 0; }
    public int getAnimationCount() { return 0; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public int getAnchorX() { return 0; }
    public int getAnchorY() { return 0; }
    public int getFrameWidth() { return 0; }
    public int getFrameHeight() { return 0; }
    public int getFrameWidth(int frame) { return 0; }
    public int getFrameHeight(int frame) { return 0; }
    public int getBoundsHeight() { return 0; }
    public Frame[] getFrames() { return new Frame[0]; }
    public Frame getPart(int index) { return null; }
    public void setDelay(int delay) { }
    public void setReversed(boolean reversed) { }
    public int getTotalFrames() { return 0; }
    public int getLastFrame() { return 0; }
    public void release() { }
}
