/*
 * Checks the play, next, pause and stop subcommands of /contextmusic with three day tracks. Each
 * must send its chat confirmation. Next must start a different sound than play did, a second pause
 * must start the paused sound again, and stop must stop it without starting another.
 */
package dev.melriria.contextmusic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    @Test
    void playNextPauseAndStopDoTheirWorkAndConfirm(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        for (String name : new String[] {"a", "b", "c"}) {
            game.audio("day", name + ".ogg", 30);
        }
        // No check of its own runs during the test, so only the commands start music.
        game.load("fadeSeconds = 1\ncheckIntervalTicks = 200\n");

        String play = game.run("/contextmusic play", "tick 1");
        assertTrue(play.contains("[chat] Context Music: playing"), play);
        // lastPlayed keeps the last `[sound] play` id in the output, so first is the sound that
        // play started.
        String first = TestGame.lastPlayed(play);
        String next = game.run("/contextmusic next", "tick 1");
        assertTrue(next.contains("[chat] Context Music: next track"), next);
        String second = TestGame.lastPlayed(next);
        assertNotEquals(first, second);

        String pause = game.run("/contextmusic pause", "tick 25");
        assertTrue(pause.contains("[chat] Context Music: paused or resumed"), pause);
        assertTrue(pause.contains("[sound] stop " + second), pause);
        // The second pause brings the same track back, so the sound it starts must equal second.
        assertEquals(second, TestGame.lastPlayed(game.run("/contextmusic pause", "tick 1")));

        String stop = game.run("/contextmusic stop", "tick 25");
        assertTrue(stop.contains("[chat] Context Music: stopped"), stop);
        assertTrue(stop.contains("[sound] stop " + second), stop);
        assertNull(TestGame.lastPlayed(stop));
    }
}
