package unnamed;

public final class Sound {
    public static void play(int id) { }
}
