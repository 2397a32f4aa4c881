/*
 * Checks the client config file: the defaults written for an empty file, and that masterVolume,
 * showHud and enabled change playback and the HUD.
 */
package dev.melriria.contextmusic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {
    @Test
    void configFileIsWrittenWithItsDefaults(@TempDir Path dir) throws Exception {
        new TestGame(dir).load("");

        String file = Files.readString(dir.resolve("config/contextmusic-client.toml"));
        // An empty config file is filled with every default as a "key = value" line.
        for (String line : List.of("masterVolume = 0.7", "combatRadius = 8", "combatCooldownSeconds = 12",
                "fadeSeconds = 3", "checkIntervalTicks = 20", "reduceVanillaMusic = true", "enabled = true",
                "showHud = true")) {
            assertTrue(file.contains(line), file);
        }
    }

    @Test
    void masterVolumeAndShowHudTakeEffect(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        game.audio("day", "a.ogg", 30);
        // With no fade and a check every 5 ticks, 8 ticks are enough for a to play at exactly the
        // 0.5 master volume, with no HUD lines.
        game.load("masterVolume = 0.5\nfadeSeconds = 0\ncheckIntervalTicks = 5\nshowHud = false\n");

        String output = game.run("tick 8", "sounds", "hud");
        assertEquals(0.5F, TestGame.volume(output, "contextmusic:day.a"), output);
        assertEquals(List.of(), TestGame.hud(output));
    }

    @Test
    void disabledPlaysNothing(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        game.audio("day", "a.ogg", 30);
        // With enabled off, nothing starts in 12 ticks, more than two FAST check intervals.
        game.load(TestGame.FAST + "enabled = false\n");

        assertNull(TestGame.lastPlayed(game.run("tick 12")));
    }
}
