/*
 * Asserts which category MusicContextDetector gives the client player after script lines change
 * the time, dimension, sky, height, nearby mobs and hits. It also checks which category
 * MusicLibrary picks when the detected one has no tracks. Within a test the lines' effects stay
 * for later calls, so "y 61" below still runs with the sky off.
 */
package dev.melriria.contextmusic;

import static dev.melriria.contextmusic.music.MusicCategory.CAVE;
import static dev.melriria.contextmusic.music.MusicCategory.COMBAT;
import static dev.melriria.contextmusic.music.MusicCategory.DAY;
import static dev.melriria.contextmusic.music.MusicCategory.NIGHT;
import static dev.melriria.contextmusic.music.MusicCategory.PEACEFUL;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.melriria.contextmusic.music.MusicCategory;
import dev.melriria.contextmusic.music.MusicContextDetector;
import dev.melriria.contextmusic.music.MusicLibrary;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContextTest {
    private final MusicContextDetector detector = new MusicContextDetector();

    /**
     * Runs the lines before detecting so the result sees their changes; with no lines it just
     * detects again.
     */
    private MusicCategory detect(TestGame game, String... lines) throws Exception {
        game.run(lines);
        return detector.detect(Minecraft.getInstance().player);
    }

    @Test
    void nightByTheTimeOfDayOrTheDimensionsFixedTime(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        game.load("");

        // The asserted boundaries are these: 12499 is day and 12500 night, 23499 is still night
        // and 23500 day again, and 36500, one full 24000-tick day after 12500, is night.
        assertEquals(DAY, detect(game, "time 12499"));
        assertEquals(NIGHT, detect(game, "time 12500"));
        assertEquals(NIGHT, detect(game, "time 23499"));
        assertEquals(DAY, detect(game, "time 23500"));
        assertEquals(NIGHT, detect(game, "time 36500"));
        // The nether counts as night even at time 1000, and the end counts as day even at 14000.
        assertEquals(NIGHT, detect(game, "dimension the_nether", "time 1000"));
        assertEquals(DAY, detect(game, "dimension the_end", "time 14000"));
    }

    @Test
    void caveWithNoSkyBelowSeaLevelLessTwoBeforeNight(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        game.load("");

        // Cave needs both the sky off and y at 60. At y 61 it falls back to night, as it also does
        // at y 10 once the sky is on, and cave wins over night.
        assertEquals(CAVE, detect(game, "time 14000", "sky off", "y 60"));
        assertEquals(NIGHT, detect(game, "y 61"));
        assertEquals(NIGHT, detect(game, "sky on", "y 10"));
    }

    @Test
    void combatWithAnEnemyInSightWithinTheRadius(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        game.load("combatRadius = 8\n");

        // None of these mobs makes combat: one at 8 marked hidden, a passive one at 3, and one at
        // 9, beyond the radius of 8. A plain mob at 8 then does, so the radius is inclusive.
        assertEquals(CAVE, detect(game, "sky off", "y 20", "mob 8 hidden", "mob 3 passive", "mob 9"));
        assertEquals(COMBAT, detect(game, "mob 8"));
    }

    @Test
    void combatLastsForTheCooldownAfterAHit(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        game.load("combatCooldownSeconds = 2\n");

        // A hit gives combat at once and still gives it 21 ticks later. After the thread sleeps
        // 1.2 s more, the 2-second cooldown has run out and plain day returns.
        assertEquals(COMBAT, detect(game, "hurt"));
        assertEquals(COMBAT, detect(game, "tick 21"));
        Thread.sleep(1200);
        assertEquals(DAY, detect(game));
    }

    @Test
    void playsTheDetectedCategoryElsePeacefulElseTheFirstWithTracks(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        game.audio("cave", "a.ogg", 1);
        game.audio("night", "b.ogg", 1);
        game.load("");

        // With tracks only in cave and night, night plays as detected. Day, with no tracks of its
        // own and none in peaceful, falls to cave. Once peaceful gets a track and the library
        // reloads, day resolves to peaceful.
        assertEquals(Optional.of(NIGHT), MusicLibrary.resolvePlayCategory(NIGHT));
        assertEquals(Optional.of(CAVE), MusicLibrary.resolvePlayCategory(DAY));
        game.audio("peaceful", "c.ogg", 1);
        MusicLibrary.reload();
        assertEquals(Optional.of(PEACEFUL), MusicLibrary.resolvePlayCategory(DAY));
    }
}
