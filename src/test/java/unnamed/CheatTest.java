/*
 * Starts the MIDlet from a copy of the project's jad that has one more app property, and enters
 * the key code on the main menu. It then checks that '*' on the level list opens the locked second
 * level, and that '*' in battle ends it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** With property 16 set, 9277 on the main menu turns on the cheat mode: '*' unlocks a level and ends a battle. */
class CheatTest {
    @Test
    void theCheatCodeUnlocksTheSelectedLevelAndEndsTheBattle() throws Exception {
        Path jad = Files.createTempFile("cheat", ".jad");
        // The property line is appended to a temporary copy, so the project's jad file stays
        // unchanged.
        Files.writeString(jad, Files.readString(Path.of("src/main/jad/DCWars.jad")) + "Property-16: 1\n");
        Emulator.start(jad.toString(), () -> { });
        Emulator.waitFor("the main menu", 40, () -> Emulator.state() == 0);
        Emulator.press("9", "2", "7", "7");
        assertTrue(GameScreen.saveSuspended);
        Emulator.sleep(2000);
        Emulator.press("SELECT");
        Emulator.waitFor("the chapter select", 10, () -> Emulator.state() == 38);
        Emulator.press("SELECT");
        Emulator.waitFor("the level list", 10, () -> Emulator.state() == 40);
        Emulator.press("DOWN", "ASTERISK", "SELECT");
        Emulator.waitFor("the battle of level 2", 30, () -> Emulator.state() == 31 && LevelScreen.stage == 1);
        Emulator.waitFor("the battle to end", 30, () -> {
            // Each poll presses '*' once more, about every 290 ms counting the press pauses, until
            // the level is done.
            Emulator.press("ASTERISK");
            return GameField.isLevelDone();
        });
    }
}
