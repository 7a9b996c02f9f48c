package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Chance {
    public static int state = -1, side, selected = -1, stage, firstClear, difficulty;
    public static int getLoadStepCount() { return 0; }
    public static void loadStep(int step) { }
    public static void release() { }
    public static void start() { }
    public static int tick(int elapsed) { return 0; }
    public static void paint(Graphics g) { }
    public static void onKey(int key, int type) { }
    public static void updateSoftKeys() { }
    public static int getLevel(int unitType) { return 0; }
}
