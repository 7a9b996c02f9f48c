package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** One of the six keyframe tracks that follow a sprite's box: a value at each key time (Layer record, tools/mkres.py). */
public final class Layer {
    private final int totalDuration;
    private int[] times = new int[0];
    private int[] values = new int[0];

    /** index is the track's number (0..5); the times wrap at the sprite's totalDuration. */
    public Layer(int index, int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void load(DataInputStream in, boolean compact) throws IOException {
        int count = in.read();
        times = new int[count];
        values = new int[count];
        for (int i = 0; i < count; i++) {
            times[i] = in.readUnsignedShort();
            values[i] = compact ? in.readByte() : in.readShort();
        }
    }

    /** The value at time: that of the last key at or before it, or, with interpolate, the line to the next key. */
    public int getValue(int time, boolean interpolate) {
        if (times.length == 0)
            return 0;
        time %= totalDuration;
        int i = times.length - 1;
        while (i > 0 && times[i] > time)
            i--;
        if (!interpolate || i == times.length - 1 || time <= times[i])
            return values[i];
        return values[i] + (values[i + 1] - values[i]) * (time - times[i]) / (times[i + 1] - times[i]);
    }

    public int getCount() {
        return times.length;
    }
}
