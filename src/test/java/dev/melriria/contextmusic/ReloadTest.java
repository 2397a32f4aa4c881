/*
 * Deletes the file of the playing day.a and reloads. It expects day.b to start within 60 ticks and
 * the output not to contain "OGG fehlt".
 */
package dev.melriria.contextmusic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReloadTest {
    @Test
    void reloadAfterThePlayingFileWasRemovedPlaysAnotherTrack(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        Path a = game.audio("day", "a.ogg", 30);
        game.audio("day", "b.ogg", 30);
        game.load(TestGame.FAST);
        game.playUntil("contextmusic:day.a");

        Files.delete(a);
        String output = game.run("/contextmusic reload", "tick 60");
        assertEquals("contextmusic:day.b", TestGame.lastPlayed(output), output);
        assertFalse(output.contains("OGG fehlt"), output);
    }
}
