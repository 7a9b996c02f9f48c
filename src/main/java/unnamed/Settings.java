package unnamed;

/** Whether the recommend page draws the game pictures /r1..r5.png and the arrows /left.png, /right.png (they ship). */
public final class Settings {
    public static boolean imagesEnabled = true;
}
