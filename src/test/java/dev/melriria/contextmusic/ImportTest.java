/*
 * Checks what loading the mod builds from the music folders: the generated pack under
 * config/contextmusic with its sounds.json and pack.mcmeta, the cache of MP3 files converted to
 * OGG, and how the pack is offered to the game. OGG files are copied byte for byte and MP3 files
 * are converted. A text file and an unreadable MP3 get no sound event. A cached conversion is
 * reused until its MP3 is newer.
 */
package dev.melriria.contextmusic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.melriria.contextmusic.client.ContextMusicClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportTest {
    private static boolean isOgg(Path file) throws Exception {
        // OGG streams begin with the capture pattern OggS, which tells a real conversion from the
        // plain text written into the cache below.
        return new String(Files.readAllBytes(file)).startsWith("OggS");
    }

    @Test
    void packHoldsTheOggAndConvertedMp3FilesAlone(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        Path ogg = game.audio("day", "01 Intro.ogg", 1);
        game.audio("night", "Moon Song.mp3", 1);
        Files.writeString(game.music("night").resolve("notes.txt"), "not music");
        Files.writeString(game.music("night").resolve("broken.mp3"), "not an mp3");
        game.load("");

        Path pack = dir.resolve("config/contextmusic/generated_pack");
        Path sounds = pack.resolve("assets/contextmusic/sounds");
        // "01 Intro.ogg" is stored as track_01_intro.ogg, "Moon Song.mp3" becomes moon_song.ogg,
        // and the cache keeps the MP3's full name with .ogg appended.
        assertArrayEquals(Files.readAllBytes(ogg), Files.readAllBytes(sounds.resolve("day/track_01_intro.ogg")));
        assertTrue(isOgg(sounds.resolve("night/moon_song.ogg")));
        assertTrue(isOgg(dir.resolve("config/contextmusic/cache/night/Moon Song.mp3.ogg")));
        JsonObject json = JsonParser.parseString(Files.readString(pack.resolve("assets/contextmusic/sounds.json")))
                .getAsJsonObject();
        // Only the two audio files get events, keyed as category.name. Each event's sound names
        // category/name in the contextmusic namespace.
        assertEquals(Set.of("day.track_01_intro", "night.moon_song"), json.keySet());
        assertEquals("contextmusic:night/moon_song", json.getAsJsonObject("night.moon_song").getAsJsonArray("sounds")
                .get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(Files.readString(pack.resolve("pack.mcmeta")).contains("\"pack_format\":34"));
    }

    @Test
    void cachedConversionIsReusedUntilTheMp3IsNewer(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        Path mp3 = game.audio("night", "moon.mp3", 1);
        game.load("");
        Path cache = dir.resolve("config/contextmusic/cache/night/moon.mp3.ogg");
        Path imported = dir.resolve("config/contextmusic/generated_pack/assets/contextmusic/sounds/night/moon.ogg");

        // Text in the cache shows it is reused: the reload copies it unchanged while the MP3 is
        // older. Setting the MP3 a minute ahead makes the reload convert again.
        Files.writeString(cache, "cached");
        game.run("/contextmusic reload");
        assertEquals("cached", Files.readString(imported));

        Files.setLastModifiedTime(mp3, FileTime.fromMillis(System.currentTimeMillis() + 60_000));
        game.run("/contextmusic reload");
        assertTrue(isOgg(imported));
    }

    @Test
    void musicPackIsAddedToClientResourcesOnlyRequiredAndOnTop(@TempDir Path dir) throws Exception {
        new TestGame(dir).load("");

        List<RepositorySource> serverSources = new ArrayList<>();
        // A server data event must get no source, while the client's pack sources find exactly one
        // pack, contextmusic_music, which is required and placed on top.
        ContextMusicClient.onAddPackFinders(new AddPackFindersEvent(PackType.SERVER_DATA, serverSources));
        assertEquals(List.of(), serverSources);
        List<Pack> packs = new ArrayList<>();
        Minecraft.getInstance().packSources.forEach(source -> source.loadPacks(packs::add));
        assertEquals(1, packs.size());
        Pack pack = packs.getFirst();
        assertEquals("contextmusic_music", pack.location().id());
        assertEquals(PackType.CLIENT_RESOURCES, pack.packType());
        assertTrue(pack.selectionConfig().required());
        assertEquals(Pack.Position.TOP, pack.selectionConfig().defaultPosition());
    }
}
