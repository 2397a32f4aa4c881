/*
 * With day tracks a, b and c, and b playing, prev must start a, and a second prev must wrap around
 * to c.
 */
package dev.melriria.contextmusic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreviousTrackTest {
    @Test
    void prevGoesBackAndWrapsToTheLastTrack(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        for (String name : new String[] {"a", "b", "c"}) {
            game.audio("day", name + ".ogg", 30);
        }
        game.load(TestGame.FAST);
        // playUntil skips with next until b is the sound started last.
        game.playUntil("contextmusic:day.b");

        assertEquals("contextmusic:day.a", TestGame.lastPlayed(game.run("/contextmusic prev", "tick 1")));
        assertEquals("contextmusic:day.c", TestGame.lastPlayed(game.run("/contextmusic prev", "tick 1")));
    }
}
