/*
 * Checks when the lines printed by the `hud` script line appear and what they say.
 */
package dev.melriria.contextmusic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudTest {
    @Test
    void showsTheContextAndTrackUnlessHidden(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        game.load(TestGame.FAST);

        // At slider 0 nothing shows. At 1 with no tracks, the context and "No track" show. After a
        // peaceful file and a reload, day falls to peaceful, and the track's file name without its
        // extension shows.
        assertEquals(List.of(), TestGame.hud(game.run("music 0", "tick 2", "hud")));
        assertEquals(List.of("[hud] Context: Day", "[hud] No track"),
                TestGame.hud(game.run("music 1", "tick 2", "hud")));
        game.audio("peaceful", "Calm Evening.ogg", 30);
        assertEquals(List.of("[hud] Context: Day -> Peaceful", "[hud] Calm Evening"),
                TestGame.hud(game.run("/contextmusic reload", "tick 15", "hud")));
        // After hidegui, and with a menu open, the lines stay hidden.
        assertEquals(List.of(), TestGame.hud(game.run("hidegui", "tick 1", "hud")));
        assertEquals(List.of(), TestGame.hud(game.run("hidegui", "menu on", "tick 1", "hud")));
    }
}
