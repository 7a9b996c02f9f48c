package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays sprites: animation i is sprites[i]. The time runs in ms, scaled by speed / normalSpeed (15-bit fixed
 * point, 1.0 by default); a looping animation wraps at its duration, another one stops on its last frame.
 */
public final class Animation {
    public static int normalSpeed = 1 << 15;

    private final Sprite[] sprites;
    private int animation;
    private boolean loop;
    private int time;
    private int speed = normalSpeed;
    private boolean reversed;

    public Animation(Sprite[] sprites, boolean loop) {
        this.sprites = sprites;
        this.loop = loop;
    }

    /** Draws the current frame with its anchor at (x, y). */
    public void draw(Graphics g, int x, int y) {
        // The renderer paints into the shared Graphics, so it is set before every draw.
        Resources.renderer().graphics = g;
        sprite().paintFrame(x, y, position());
    }

    /** Picks sprite animation; frame -1 starts at time 0, else at the start of that frame. */
    public void setAnimation(int animation, int frame, boolean loop) {
        this.animation = animation;
        this.loop = loop;
        time = 0;
        if (frame >= 0)
            setFrame(frame);
    }

    public void setFrame(int frame) {
        int start = sprite().getFrameStart(frame);
        // Inverse of position(): a frame's start in the sprite becomes start * normalSpeed / speed
        // of play time. It is rounded up so that position()'s truncation lands on the start, not 1
        // ms before it. At half speed (16384) a start of 100 gives 200. Speed 0 keeps the start,
        // as it cannot be divided by.
        time = speed == 0 ? start : (int) (((long) start * normalSpeed + speed - 1) / speed);
    }

    public void update(int elapsed) {
        time += elapsed;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public boolean isFinished() {
        // long for the same reason as in position(). At speed 0 a non-looping animation with a
        // duration above 0 never finishes.
        return !loop && (long) time * speed / normalSpeed >= getDuration();
    }

    public int getDuration() {
        return sprite().getTotalDuration();
    }

    public int getFrameIndex() {
        Sprite sprite = sprite();
        int t = position();
        int i = sprite.getFrameCount() - 1;
        // Walks back from the last frame to the first one that starts at or before t; frame 0 is
        // the fallback.
        while (i > 0 && sprite.getFrameStart(i) > t)
            i--;
        return i;
    }

    public int getFrameCount() {
        return sprite().getFrameCount();
    }

    public int getAnimation() {
        return animation;
    }

    public int getAnimationCount() {
        return sprites.length;
    }

    /** The sprite's nominal size and anchor (its header). */
    public int getWidth() {
        return sprite().getFrameWidth();
    }

    public int getHeight() {
        return sprite().getFrameHeight();
    }

    public int getAnchorX() {
        return sprite().getOriginX();
    }

    public int getAnchorY() {
        return sprite().getOriginY();
    }

    /** The size of the pieces of the current frame, or of frame i. */
    public int getFrameWidth() {
        return getFrameWidth(getFrameIndex());
    }

    public int getFrameHeight() {
        return getFrameHeight(getFrameIndex());
    }

    public int getFrameWidth(int frame) {
        return sprite().getFrame(frame).getWidth();
    }

    public int getFrameHeight(int frame) {
        return sprite().getFrame(frame).getHeight();
    }

    public int getBoundsHeight() {
        return sprite().getBoxHeight();
    }

    /** The typed rectangles of the current frame. */
    public Frame[] getFrames() {
        return sprite().getFrame(getFrameIndex()).getParts();
    }

    /** Rectangle i of the current frame, or null. */
    public Frame getPart(int index) {
        Frame[] parts = getFrames();
        return index < parts.length ? parts[index] : null;
    }

    /** The speed, normalSpeed being the normal one. */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /** Plays the animation from its end back to its start. */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public void release() {
        for (int i = sprites.length; --i >= 0;)
            sprites[i].releaseFrames();
    }

    private Sprite sprite() {
        return sprites[animation];
    }

    /** The time in the sprite: wrapped or held on the last frame, never negative (Sprite.paintFrame needs that). */
    private int position() {
        int duration = getDuration();
        // Scaled in long, as time * speed passes the int range from about 65536 ms at normal
        // speed.
        long t = Math.max(0, (long) time * speed / normalSpeed);
        // A looping animation needs a duration above 0, or the remainder divides by zero. A
        // non-looping one holds at duration - 1, the last millisecond of its last frame.
        t = loop ? t % duration : Math.min(t, duration - 1);
        // Reversed mirrors t: 0 plays the last millisecond, duration - 1 the first.
        return (int) (reversed ? duration - 1 - t : t);
    }
}
