package unnamed;

public final class Settings {
    public static boolean imagesEnabled;
}
