package unnamed;

public final class Airdrop {
    public static int altitude = 36;
}
