package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Layer {
    public Layer(int index, int totalDuration) { }
    public void load(DataInputStream in, boolean compact) throws IOException { }
    public int getValue(int time, boolean interpolate) { return 0; }
    public int getCount() { return 0; }
}
