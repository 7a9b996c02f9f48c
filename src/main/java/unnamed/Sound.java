package unnamed;

/** The battle's sound effects, on the effects channel: 0 an enemy is gone, 1 an enemy has reached the base. */
public final class Sound {
    public static void play(int id) {
        Resources.playSound(id, 1);
    }
}
