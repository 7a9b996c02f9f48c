package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Background {
    public Background(boolean empty, Sprite owner) { }
    public void load(DataInputStream in, boolean compact, boolean deferred) throws IOException { }
    public void paint(int x, int y, int time) { }
    public void release() { }
}
