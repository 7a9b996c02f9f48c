/*
 * Checks the resource layer two ways: on the live screen while the MIDlet starts, and by calling
 * Animation, Resources and Loader directly. The title test carries @Order(1), so it runs before
 * the unordered tests, while the title is still showing. pixel() samples a screenshot as masked
 * RGB and returns -1 when there is no frame yet, so waits keep polling.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Texts, sprites, animations and records, through the running MIDlet and the classes it uses. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ResourcesTest {
    /**
     * Compared with alpha masked off, since getRGB returns ARGB.
     */
    private static final int GOLD = 0xE6BE46;

    @BeforeAll
    static void start() {
        Emulator.start();
    }

    @Test
    @Order(1) // while the title is on the screen, the first seconds after the start
    void theTitleAnimatesFromItsSmallestToItsLargestFrameThenTheLoadingBarFills() {
        Emulator.waitFor("the title's first frames at the centre", 20, () -> pixel(120, 160) == GOLD);
        // The title is centred at x 120, so a 200 px frame spans 20 to 219. It covers x 30 only
        // once the widest frame is drawn.
        Emulator.waitFor("the title's last frame, 200 px wide", 10, () -> pixel(30, 160) == GOLD);
        Emulator.waitFor("a filled segment of the loading bar", 10, () -> {
            java.awt.image.BufferedImage shot = Emulator.screenshot();
            // Scans the whole height of column 6; a null screenshot ends the loop and the wait
            // retries.
            for (int y = 0; shot != null && y < 320; y++)
                if ((shot.getRGB(6, y) & 0xFFFFFF) == 0xF09628)
                    return true;
            return false;
        });
    }

    @Test
    void anAnimationStepsThroughItsFramesStopsOnTheLastOrLoops() {
        Animation title = new Animation(Loader.load(0x20009), false);
        assertEquals(11, title.getFrameCount());
        assertEquals(3000, title.getDuration());
        // The first frame lasts 150 ms: 149 stays on frame 0, and one more reaches frame 1.
        title.update(149);
        assertEquals(0, title.getFrameIndex());
        title.update(1);
        assertEquals(1, title.getFrameIndex());
        // Running past the 3000 ms duration stops on the last frame, 10.
        title.update(5000);
        assertEquals(10, title.getFrameIndex());
        assertTrue(title.isFinished());
        title.setAnimation(0, -1, true);
        // Looping wraps 3310 to 310 ms, which is frame 2.
        title.setTime(3000 + 310);
        assertEquals(2, title.getFrameIndex());
        assertFalse(title.isFinished());
        title.setFrame(3);
        Image image = Image.createImage(240, 320);
        title.draw(image.getGraphics(), 120, 160);
        int[] pixel = new int[1];
        // The 88 px frame 3 centred at 120 starts at x 76, so x 78 lies 2 px inside its left edge.
        image.getRGB(pixel, 0, 1, 120 - 88 / 2 + 2, 160, 1, 1);
        assertEquals(GOLD, pixel[0] & 0xFFFFFF, "frame 3 is 88 px wide around the anchor");

        Animation coin = new Animation(Loader.load(0x4024b, false), false);
        assertEquals(20, coin.getPart(0).getWidth());
        // A part the animation lacks comes back as null.
        assertNull(coin.getPart(1));
    }

    @Test
    void aTextComesBackWithItsArgumentsInPlace() {
        assertEquals("zh", Resources.getString(1));
        assertEquals("拆除这个单位可以收回15金币，确定拆除吗？", Resources.format(Resources.getString(58), new String[] { "15" }));
        // An id outside the table yields an empty string rather than an error.
        assertEquals("", Resources.getString(-2));
    }

    @Test
    void aSoundPlaysOnlyWithTheEffectsOn() {
        Resources.setEffectsVolume(0);
        // The 3 passed here is the same value that getPlayingSound reads, and -1 there means
        // nothing is playing.
        Resources.playSound(14, 3);
        assertEquals(-1, Resources.getPlayingSound(3));
        Resources.setEffectsVolume(3);
        Resources.playSound(14, 3);
        assertEquals(14, Resources.getPlayingSound(3));
        Resources.setEffectsVolume(0);
        assertEquals(-1, Resources.getPlayingSound(3), "switching the effects off stops them");
    }

    @Test
    void aRecordIsWrittenReadOverwrittenAndDeleted() {
        Resources.writeRecord("test", new byte[] { 1, 2 }, 0);
        // A second write with 0 replaces the record, and writing null with 1 deletes it.
        Resources.writeRecord("test", new byte[] { 3 }, 0);
        assertArrayEquals(new byte[] { 3 }, Resources.readRecord("test"));
        Resources.writeRecord("test", null, 1);
        assertNull(Resources.readRecord("test"));
    }

    private static int pixel(int x, int y) {
        java.awt.image.BufferedImage shot = Emulator.screenshot();
        return shot == null ? -1 : shot.getRGB(x, y) & 0xFFFFFF;
    }
}
