/*
 * Keeps the per-category list of playable tracks built from audio files in the config folder, and
 * answers random, indexed and fallback lookups on it. reload drives the flow: ensureFolders
 * refreshes the paths and creates the folders, then scanCategory lists each category folder.
 * rebuildGeneratedPack then wipes and rewrites the generated resource pack, exporting each track
 * as OGG and writing sounds.json, and only tracks that exported end up in the published map. The
 * map and paths live in volatile static fields that reload replaces whole, so lookups read either
 * the old or the new snapshot; until the first reload every category is empty.
 */
package dev.melriria.contextmusic.music;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import dev.melriria.contextmusic.ContextMusicMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

public final class MusicLibrary {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String README = """
            Context Music — eigene Tracks
            =============================
            Lege OGG- oder MP3-Dateien in die Unterordner:

              music/combat/     — Kampf, feindliche Mobs in der Naehe
              music/cave/       — Untergrund ohne Himmelslicht
              music/night/      — Nacht (wenn nicht Hoehle/Kampf)
              music/day/        — Tag (wenn nicht Hoehle/Kampf)
              music/peaceful/   — Fallback / ruhige Stimmung

            MP3 wird beim Laden per FFmpeg nach OGG konvertiert (Cache in cache/).
            Kontext: Kampf > Hoehle > Nacht/Tag > Peaceful (nur eigener Ordner, sonst peaceful)
            Nach neuen Dateien: F3+T oder /contextmusic reload
            """;

    /**
     * Replaced whole by reload with an unmodifiable EnumMap of immutable lists and never changed
     * in place, so callers may keep the returned map or lists without copying.
     */
    private static volatile Map<MusicCategory, List<MusicTrack>> tracksByCategory = Map.of();
    /**
     * Set here so the getters work before ensureFolders runs, which recomputes all three paths
     * from the config directory.
     */
    private static volatile Path musicRoot = FMLPaths.CONFIGDIR.get().resolve("contextmusic").resolve("music");
    private static volatile Path generatedPackRoot = FMLPaths.CONFIGDIR.get().resolve("contextmusic").resolve("generated_pack");
    private static volatile Path cacheRoot = FMLPaths.CONFIGDIR.get().resolve("contextmusic").resolve("cache");

    private MusicLibrary() {
    }

    public static Path getMusicRoot() {
        return musicRoot;
    }

    public static Path getGeneratedPackRoot() {
        return generatedPackRoot;
    }

    public static Map<MusicCategory, List<MusicTrack>> getTracksByCategory() {
        return tracksByCategory;
    }

    public static List<MusicTrack> getTracks(MusicCategory category) {
        return tracksByCategory.getOrDefault(category, List.of());
    }

    public static Optional<MusicTrack> pickRandom(MusicCategory category) {
        List<MusicTrack> tracks = getTracks(category);
        if (tracks.isEmpty()) {
            return Optional.empty();
        }
        // Math.random() lies in [0,1), so the product floors to 0..size-1; with 3 tracks, 0.7
        // gives index 2.
        return Optional.of(tracks.get((int) (Math.random() * tracks.size())));
    }

    public static Optional<MusicTrack> pickRandomExcept(MusicCategory category, MusicTrack exclude) {
        List<MusicTrack> tracks = getTracks(category);
        if (tracks.isEmpty()) {
            return Optional.empty();
        }
        // A single track is returned even if it is the excluded one, since nothing else can play.
        if (tracks.size() == 1) {
            return Optional.of(tracks.getFirst());
        }
        MusicTrack picked = tracks.get((int) (Math.random() * tracks.size()));
        int attempts = 0;
        // Retries at most eight times, so the excluded track can still come back; equality is
        // record equality over category, id and source file.
        while (picked.equals(exclude) && attempts < 8) {
            picked = tracks.get((int) (Math.random() * tracks.size()));
            attempts++;
        }
        return Optional.of(picked);
    }

    public static Optional<MusicTrack> trackAt(MusicCategory category, int index) {
        List<MusicTrack> tracks = getTracks(category);
        if (tracks.isEmpty()) {
            return Optional.empty();
        }
        // floorMod wraps any int into range, negatives included: with 3 tracks, index 5 gives 2
        // and index -1 gives 2, so callers can step forward or back without bounds checks.
        int safeIndex = Math.floorMod(index, tracks.size());
        return Optional.of(tracks.get(safeIndex));
    }

    public static Optional<MusicCategory> resolvePlayCategory(MusicCategory detected) {
        if (!getTracks(detected).isEmpty()) {
            return Optional.of(detected);
        }
        // Fallback order is the detected category, then PEACEFUL, then the first non-empty
        // category in enum order; an empty CAVE with peaceful tracks plays PEACEFUL, and a fully
        // empty library yields empty.
        if (detected != MusicCategory.PEACEFUL && !getTracks(MusicCategory.PEACEFUL).isEmpty()) {
            return Optional.of(MusicCategory.PEACEFUL);
        }
        for (MusicCategory category : MusicCategory.values()) {
            if (!getTracks(category).isEmpty()) {
                return Optional.of(category);
            }
        }
        return Optional.empty();
    }

    public static void ensureFolders() {
        musicRoot = FMLPaths.CONFIGDIR.get().resolve("contextmusic").resolve("music");
        generatedPackRoot = FMLPaths.CONFIGDIR.get().resolve("contextmusic").resolve("generated_pack");
        cacheRoot = FMLPaths.CONFIGDIR.get().resolve("contextmusic").resolve("cache");
        try {
            Files.createDirectories(musicRoot);
            Files.createDirectories(cacheRoot);
            for (MusicCategory category : MusicCategory.values()) {
                Files.createDirectories(musicRoot.resolve(category.folderName()));
            }
            // The readme sits one level above music/ and is overwritten on each call; any failure
            // here is only logged, so reload goes on with whatever folders exist.
            Path readme = musicRoot.getParent().resolve("README.txt");
            Files.writeString(readme, README, StandardCharsets.UTF_8);
        } catch (IOException e) {
            ContextMusicMod.LOGGER.error("Failed to create music folders", e);
        }
    }

    public static void reload() {
        // Must run first, because it refreshes the path fields that the scan and the pack rebuild
        // resolve against.
        ensureFolders();
        EnumMap<MusicCategory, List<MusicTrack>> scanned = new EnumMap<>(MusicCategory.class);
        for (MusicCategory category : MusicCategory.values()) {
            scanned.put(category, scanCategory(category));
        }
        EnumMap<MusicCategory, List<MusicTrack>> imported = rebuildGeneratedPack(scanned);
        // One volatile write publishes the new snapshot, so readers never see a half-built map.
        tracksByCategory = Collections.unmodifiableMap(imported);

        int total = imported.values().stream().mapToInt(List::size).sum();
        ContextMusicMod.LOGGER.info("Context Music: {} Tracks geladen aus {}", total, musicRoot);
    }

    private static List<MusicTrack> scanCategory(MusicCategory category) {
        Path folder = musicRoot.resolve(category.folderName());
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        List<MusicTrack> tracks = new ArrayList<>();
        try (Stream<Path> files = Files.list(folder)) {
            // Sorting by path gives a stable order, so trackAt indices keep pointing at the same
            // track while the files are unchanged.
            files.filter(Files::isRegularFile)
                    .filter(path -> AudioFileSupport.isSupportedFileName(path.getFileName().toString()))
                    .sorted()
                    .forEach(path -> {
                        String trackId = MusicTrack.sanitizeTrackId(path.getFileName().toString());
                        tracks.add(new MusicTrack(category, trackId, path));
                    });
        } catch (IOException e) {
            ContextMusicMod.LOGGER.warn("Could not scan {}", folder, e);
        }
        // An IOException during listing keeps the tracks collected so far; the copy is immutable.
        return List.copyOf(tracks);
    }

    private static EnumMap<MusicCategory, List<MusicTrack>> rebuildGeneratedPack(
            EnumMap<MusicCategory, List<MusicTrack>> scanned
    ) {
        // Every category gets an entry up front, so lookups find a key even when a folder is
        // empty.
        EnumMap<MusicCategory, List<MusicTrack>> imported = new EnumMap<>(MusicCategory.class);
        for (MusicCategory category : MusicCategory.values()) {
            imported.put(category, new ArrayList<>());
        }
        try {
            Path assetsRoot = generatedPackRoot.resolve("assets").resolve("contextmusic");
            Path soundsRoot = assetsRoot.resolve("sounds");
            // The whole pack is deleted and rebuilt, so tracks whose source files were removed
            // vanish from it.
            if (Files.exists(generatedPackRoot)) {
                deleteRecursive(generatedPackRoot);
            }
            Files.createDirectories(soundsRoot);

            Files.writeString(generatedPackRoot.resolve("pack.mcmeta"), """
                    {"pack":{"pack_format":34,"description":"Context Music Tracks"}}""", StandardCharsets.UTF_8);

            for (List<MusicTrack> tracks : scanned.values()) {
                for (MusicTrack track : tracks) {
                    Path categoryDir = soundsRoot.resolve(track.category().folderName());
                    Path target = categoryDir.resolve(track.trackId() + ".ogg");
                    Path cacheDir = cacheRoot.resolve(track.category().folderName());
                    try {
                        // A track joins the result only after its OGG is written, so the map names
                        // no sound file absent from the pack; any exception skips just that track.
                        AudioFileSupport.exportAsOgg(track.sourceFile(), target, cacheDir);
                        imported.get(track.category()).add(track);
                    } catch (Exception e) {
                        ContextMusicMod.LOGGER.warn("Track uebersprungen ({}): {}", track.sourceFile().getFileName(), e.toString());
                        ContextMusicMod.LOGGER.debug("Track conversion stacktrace", e);
                    }
                }
            }

            // Freezes each list; if an IOException strikes earlier, the method still returns the
            // tracks exported up to then.
            for (MusicCategory category : MusicCategory.values()) {
                imported.put(category, List.copyOf(imported.get(category)));
            }

            Files.writeString(assetsRoot.resolve("sounds.json"), buildSoundsJson(imported), StandardCharsets.UTF_8);
        } catch (IOException e) {
            ContextMusicMod.LOGGER.error("Failed to build generated music pack", e);
        }
        return imported;
    }

    private static void deleteRecursive(Path root) throws IOException {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(root)) {
            // Reverse path order puts children before their parent directory, so each directory is
            // already empty when deleted; single delete failures are ignored.
            walk.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException ignored) {
                }
            });
        }
    }

    private static String buildSoundsJson(EnumMap<MusicCategory, List<MusicTrack>> loaded) {
        JsonObject root = new JsonObject();
        for (List<MusicTrack> tracks : loaded.values()) {
            for (MusicTrack track : tracks) {
                JsonObject entry = new JsonObject();
                JsonObject sound = new JsonObject();
                // The name is the file's id, contextmusic:<category>/<track>: without the namespace
                // it would point into minecraft's sounds/. The key on the next line uses the
                // "."-separated event id instead.
                sound.addProperty("name", track.soundFileId().toString());
                sound.addProperty("stream", true);
                entry.add("sounds", GSON.toJsonTree(List.of(sound)));
                // Example: a combat track with id boss is keyed combat.boss and plays
                // contextmusic:combat/boss, and stream makes the game stream the long file rather
                // than load it whole.
                root.add(track.soundEventId().getPath(), entry);
            }
        }
        return GSON.toJson(root);
    }
}
