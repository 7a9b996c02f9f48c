/*
 * Plays level index 2 from the menus with no tower built and waits for the loss. The later tests
 * then stop using the emulator's pacing: each one reloads a level through load and steps
 * GameField.update by hand in 40 ms frames. The order annotations matter, because the first test
 * needs the live battle that start began, and the later ones reuse the static state it leaves
 * behind, such as the kills, the upgrades and the unit pool.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A level played with no tower until an enemy breaks through; then, with the battle stopped, the rules of
 * the battle on every level, run by hand.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleLossTest {
    @BeforeAll
    static void start() {
        Emulator.start();
        // playLevel returns once the battle has begun, and nothing is deployed after it, so the
        // enemies walk the lanes unopposed.
        BattleTest.playLevel(2);
    }

    @Test
    @Order(1)
    void anEnemyThroughABrokenLaneLosesTheLevelAndHalfTheCoins() {
        // Chance.state 1 marks the loss here, as 0 marks the win in BattleTest.
        Emulator.waitFor("the level lost", 90, () -> Chance.state == 1);
        assertTrue(GameField.isLevelLost());
        assertFalse(GameField.isLevelDone());
        assertFalse(GameField.running);
        assertTrue(GameField.kills > 0, "the first enemy in each lane dies as it breaks the base row");
        // The coins are halved with integer division. For example, startCoins[2] is 150 + 10 * 2 =
        // 170 and getReward(8, 0) is bonusValues[REWARD_CLASS[0]] = bonusValues[2] = 10, so two
        // kills give (170 + 20) / 2 = 95.
        assertEquals((UnitTypes.startCoins[2] + UnitTypes.getReward(8, 0) * GameField.kills) / 2, LevelScreen.coins);
        Emulator.waitFor("the result screen, which leaves the battle still", 10, () -> MainMenuScreen.instance.mode == 2);
    }

    /** Loads a level as the battle's loading does, with its waves held back. */
    private static void load(int level) {
        // The level index and the stage are both set to the level before the map loads.
        LevelMap.levelIndex = level;
        Unit.createPool();
        LevelScreen.stage = level;
        LevelMap.loadLevel(level);
    }

    /** Runs the battle for the given time, in frames of 40 ms. */
    private static void run(int ms) {
        // A time that is not a multiple of 40 is rounded up to whole frames: run(5000) makes 125
        // updates, and run(30) would make one.
        for (int t = 0; t < ms; t += 40)
            GameField.update(40);
    }

    @Test
    @Order(2)
    void everyLevelFillsTheScreenAndItsUnitsWavesAndIntroFitTheBattle() {
        for (int level = 0; level < 40; level++) {
            load(level);
            // The rows beyond the first four must cover the 320-pixel screen height at 36 pixels a
            // row, so rowCount must be at least 13: (13 - 4) * 36 = 324, while 12 rows give only
            // 288.
            assertTrue((LevelMap.rowCount - 4) * 36 >= 320, "level " + level);
            // The visible lanes run from offsetX to endX inclusive, hence the minus one: offsetX 2
            // with visibleWidth 3 gives endX 4.
            assertEquals(LevelMap.offsetX + LevelMap.visibleWidth - 1, LevelMap.endX);
            // At least one column stays outside the lanes on each side: offsetX is above 0 and
            // endX is below the last column, tileWidth - 1.
            assertTrue(LevelMap.offsetX > 0 && LevelMap.endX < LevelMap.tileWidth - 1, "scenery on both sides");
            int front = 0, sum = 0;
            for (int i = 0; i < 8; i++) {
                sum += Effects.counts[i];
                // counts[i] holds the enemies of type 8 + i. Indexes 5 and 7 are skipped, and so
                // is every type that isBackRow places behind, which leaves only types 8 and 9 to
                // count.
                if (Effects.counts[i] > 0 && i != 5 && i != 7 && !UnitTypes.isBackRow(8 + i))
                    front++;
            }
            assertTrue(front <= 2, "the intro has two front places a type");
            assertEquals(sum, Effects.enemyCount);
            // The boss levels, those ending in 4 or 9, add one target: level 4 with 12 enemies in
            // counts needs 13.
            assertEquals(sum + (UnitTypes.hasBoss(level) ? 1 : 0), GameField.targetCount);
            int boss = UnitData.bossTypeFor(level);
            // bossTypeFor must give one of the four types 16 to 19 on every level, boss or not.
            assertTrue(boss >= 16 && boss <= 19);
            int units = 0;
            for (int i = 0; i < 8; i++) {
                // unitSetIndex picks the level's row of unitSets. Level 12 maps to row 6, whose
                // types 3, 5, 0, 1, 4 and 7 all have a cost and a production time above zero.
                int type = UnitTypes.unitSets[UnitTypes.unitSetIndex[level]][i];
                if (type > -1) {
                    units++;
                    assertTrue(UnitTypes.getCost(type, 0) > 0 && UnitTypes.cooldowns[type] > 0);
                }
            }
            assertTrue(units > 0 && units <= 6, "the panel shows six units");
        }
    }

    @Test
    @Order(3)
    void towersAndTheirShotsHaveTheBoughtLevelAndEnemiesGainLevelsWithTheChapters() {
        load(25);
        // The bought level is read when the unit is obtained, so the tower keeps level 2 after
        // upgrades[3] goes back to 0.
        GameScreen.upgrades[3] = 2;
        Unit tower = Unit.obtain(3, 2, 48, 36 * 10);
        GameScreen.upgrades[3] = 0;
        assertEquals(2, tower.level);
        // Level 2 scales the tower's stats to 150 percent with integer division: stat 0 goes from
        // 120 to 180, and stat 7 from 12 to 18.
        assertEquals(120 * 150 / 100, tower.stats[0]);
        assertEquals(12 * 150 / 100, tower.stats[7]);
        GameScreen.upgrades[3] = 2;
        // Shot type 21 takes its level from the gun's upgrade slot, so it is 2 only while
        // upgrades[3] is 2.
        assertEquals(2, Dice.levelOf(21), "the gun's shot");
        GameScreen.upgrades[3] = 0;
        Unit enemy = Unit.obtain(8, 0, 48, 36 * 5);
        assertEquals(2, enemy.level, "levels 10 and 20 have passed");
        // The enemy's stat 0 is scaled to 160 percent at level 2, from 60 to 96.
        assertEquals(60 * 160 / 100, enemy.stats[0]);
    }

    @Test
    @Order(4)
    void theStrikeTowersShellAndTheBombersBombsDestroyTheEnemiesBelow() {
        load(2);
        Unit.obtain(7, 2, 96, 36 * 8);
        Unit.obtain(8, 0, 96, 36 * 6);
        // MAX_VALUE means that no target has been chosen before the first frame.
        assertEquals(Integer.MAX_VALUE, Strike.targetY);
        run(40);
        // After one frame the target is the enemy's top at 36 * 6 = 216, plus 15, which gives 231.
        assertEquals(36 * 6 + 15, Strike.targetY, "the middle of the enemy");
        run(5000);
        assertEquals(0, GameField.kills);
        // There is no kill after 126 frames (5040 ms), but there is one after 25 more (6040 ms),
        // which brackets when the shell lands.
        run(1000);
        assertEquals(1, GameField.kills, "the shell lands after the tower's reload");

        load(2);
        Unit.obtain(8, 0, 192, 36 * 6);
        // The bomber is made the player unit on the base row, rowCount - 4, lowered by the upper
        // 16 bits of its packed height entry for type 6.
        Unit.player = Unit.obtain(6, 2, 48 * 3, 36 * (LevelMap.rowCount - 4) + (Unit.height[0][6] >> 16));
        run(5000);
        assertEquals(1, GameField.kills);
        assertEquals(null, Unit.player, "the bomber has flown off the field");
    }

    @Test
    @Order(5)
    void aTowerDemolishedBetweenTwoFramesLeavesEveryOtherUnitDrawn() {
        load(12);
        for (int c = 1; c <= 5; c++) {
            Unit.obtain(8, 0, 48 * c, 36 * 5);
            // Each tower's pool index is written into the map cell at row 7, column c, which is 7
            // * tileWidth + c.
            LevelMap.setOccupant(Unit.obtain(3, 2, 48 * c, 36 * 7).poolIndex, 7 * LevelMap.tileWidth + c);
        }
        // One frame runs with all five cells filled, so the clearing below falls between two
        // frames.
        run(40);
        LevelMap.setOccupant(-1, 7 * LevelMap.tileWidth + 3);
        Image image = Image.createImage(240, 320);
        // The groups are painted into an off-screen 240x320 image rather than the emulator's
        // display, so the pixels can be read back.
        SpriteGroups.paint(image.getGraphics());
        int[] pixel = new int[1];
        for (int c = 1; c <= 5; c++) {
            // Each probe takes the middle of a 48-pixel lane after the view's x offset, and a
            // point inside the unit's row, shifted by the camera.
            image.getRGB(pixel, 0, 1, GameField.viewX + 48 * c + 24, 36 * 5 + 15 - Camera.y, 1, 1);
            assertEquals(0xC83C32, pixel[0] & 0xFFFFFF, "the enemy of lane " + c);
            image.getRGB(pixel, 0, 1, GameField.viewX + 48 * c + 24, 36 * 7 + 18 - Camera.y, 1, 1);
            assertEquals(c == 3 ? 0xFFFFFF : 0x466EDC, pixel[0] & 0xFFFFFF, "the tower of lane " + c);
        }
    }
}
