/*
 * Drives playback with the FAST config and reads volumes from the `sounds` script line. It covers
 * fading in, crossfading on a category change, moving on when a track ends, stopping vanilla
 * music, idling while paused, fading out when no tracks remain, and following the music slider.
 * The last test ticks a FadingMusicSound by hand to check its volume steps.
 */
package dev.melriria.contextmusic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melriria.contextmusic.client.FadingMusicSound;
import dev.melriria.contextmusic.music.MusicLibrary;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaybackTest {
    private static final String DAY_A = "contextmusic:day.a";

    @Test
    void fadesInThenCrossfadesWhenTheCategoryChanges(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        game.audio("day", "a.ogg", 30);
        game.audio("night", "b.ogg", 30);
        game.load(TestGame.FAST);

        float early = TestGame.volume(game.run("tick 8", "sounds"), DAY_A);
        float later = TestGame.volume(game.run("tick 5", "sounds"), DAY_A);
        // Both readings must lie between 0 and the 0.7 default master volume, with the later one
        // higher, so the track is still rising.
        assertTrue(early > 0 && later > early && later < 0.7F, early + " " + later);
        // Once night time is set, night.b must start while day.a is below full volume, and day.a
        // must be stopped within 25 more ticks.
        String crossfade = game.run("tick 20", "time 14000", "tick 8", "sounds");
        assertEquals("contextmusic:night.b", TestGame.lastPlayed(crossfade));
        assertTrue(TestGame.volume(crossfade, DAY_A) < 0.7F, crossfade);
        assertTrue(game.run("tick 25").contains("[sound] stop " + DAY_A));
    }

    @Test
    void playsTheNextTrackWhenOneEnds(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        game.audio("day", "a.ogg", 1);
        game.audio("day", "b.ogg", 1);
        game.load(TestGame.FAST);

        String output = game.run("tick 40");
        int end = output.indexOf("[sound] end contextmusic:day.");
        // A play line must come after the end line of a one-second day track, so the next track
        // follows the one that ended.
        assertTrue(end >= 0 && output.indexOf("[sound] play", end) > end, output);
    }

    @Test
    void stopsVanillaMusicAndDoesNothingWhileTheGameIsPaused(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        game.audio("day", "a.ogg", 30);
        game.load(TestGame.FAST);

        assertTrue(game.run("vanilla", "tick 1").contains("[music] vanilla music stopped"));
        // While a menu pauses the game, the "day -> day" line must not be printed. Once the menu
        // closes, day.a starts.
        String paused = game.run("menu on", "tick 12");
        assertFalse(paused.contains("Context Music: day -> day"), paused);
        assertEquals(DAY_A, TestGame.lastPlayed(game.run("menu off", "tick 12")));
    }

    @Test
    void fadesOutWhenNoCategoryHasTracksLeft(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        Path a = game.audio("day", "a.ogg", 30);
        game.load(TestGame.FAST);
        game.run("tick 30");

        // With its only file deleted and the library reloaded, no category has tracks, so day.a
        // must fade below full volume and then stop.
        Files.delete(a);
        MusicLibrary.reload();
        String output = game.run("tick 6", "sounds", "tick 25");
        assertTrue(TestGame.volume(output, DAY_A) < 0.7F, output);
        assertTrue(output.contains("[sound] stop " + DAY_A), output);
    }

    @Test
    void musicSliderAtZeroStopsAndRaisedResumesTheTrackWithoutFadeIn(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        game.audio("day", "a.ogg", 30);
        game.audio("day", "b.ogg", 30);
        game.load(TestGame.FAST);
        String track = TestGame.lastPlayed(game.run("tick 8"));

        // Slider 0 stops the track. Raising it again must restart that same track at the full 0.7
        // at once, with no fade in.
        assertTrue(game.run("music 0", "tick 1").contains("[sound] stop " + track));
        String resumed = game.run("tick 5", "music 1", "tick 2", "sounds");
        assertEquals(track, TestGame.lastPlayed(resumed));
        assertEquals(0.7F, TestGame.volume(resumed, track), 0.001F);
    }

    @Test
    void fadingSoundRisesToItsPeakAndFadesOutRunningItsCallbackOnce() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("contextmusic", "day.a");
        FadingMusicSound sound = FadingMusicSound.fadeIn(
                SoundEvent.createVariableRangeEvent(id), Path.of("a.ogg"), id, 0.8F, 4);
        // Fading in to 0.8 over 4 ticks adds 0.2 per tick.
        for (float expected : new float[] {0.2F, 0.4F, 0.6F, 0.8F}) {
            sound.tick();
            assertEquals(expected, sound.getVolume(), 0.001F);
        }
        int[] calls = {0};
        // Fading out from 0.8 over 2 ticks drops 0.4 per tick. At 0 the sound is stopped, and the
        // callback has run once despite the extra ticks.
        sound.beginFadeOut(2, () -> calls[0]++);
        sound.tick();
        assertEquals(0.4F, sound.getVolume(), 0.001F);
        sound.tick();
        sound.tick();
        sound.tick();
        assertEquals(0.0F, sound.getVolume());
        assertTrue(sound.isStopped());
        assertEquals(1, calls[0]);
    }
}
