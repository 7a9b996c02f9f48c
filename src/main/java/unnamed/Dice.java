package unnamed;

/** The upgrade level (0..4) that the player has bought for a unit type: GameScreen.upgrades. */
public final class Dice {
    /**
     * The level of unit type typeId; a tower's shot (or the bomber's bomb) has the level of the tower that
     * fires it.
     */
    public static int levelOf(int typeId) {
        if (typeId < 8)
            return GameScreen.upgrades[typeId];
        for (int t = 0; t < 8; t++) {
            for (int g = 0; g < 3; g++) {
                // Columns 8, 13 and 18 of a tower's base stats hold the types of its up to three
                // shots. The first tower that matches gives the level; no match gives 0.
                if (UnitData.baseStat(t, 8 + 5 * g) == typeId)
                    return GameScreen.upgrades[t];
            }
        }
        return 0;
    }
}
