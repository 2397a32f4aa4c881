/*
 * Identifies one track by category and sanitized id, derives its sound event id, its sound file id
 * and its OGG path in the generated pack, and turns file names into ids.
 */
package dev.melriria.contextmusic.music;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public record MusicTrack(MusicCategory category, String trackId, Path sourceFile) {

    /**
     * Dot-separated, e.g. combat.boss, matching the key MusicLibrary writes into sounds.json.
     */
    public ResourceLocation soundEventId() {
        return ResourceLocation.fromNamespaceAndPath(
                "contextmusic",
                category.folderName() + "." + trackId
        );
    }

    public ResourceLocation soundFileId() {
        return ResourceLocation.fromNamespaceAndPath(
                "contextmusic",
                category.folderName() + "/" + trackId
        );
    }

    /**
     * Must match the target path MusicLibrary exports the OGG to.
     */
    public Path oggFile() {
        return MusicLibrary.getGeneratedPackRoot()
                .resolve("assets")
                .resolve("contextmusic")
                .resolve("sounds")
                .resolve(category.folderName())
                .resolve(trackId + ".ogg");
    }

    public static String sanitizeTrackId(String fileName) {
        String base = AudioFileSupport.stripExtension(fileName).toLowerCase(Locale.ROOT);
        // Example: "My Song!" becomes my_song_, and "01 Intro" becomes 01_intro and then
        // track_01_intro, since the id must start with a letter.
        base = base.replaceAll("[^a-z0-9_\\-]", "_");
        if (base.isEmpty()) {
            base = "track";
        }
        if (!Character.isLetter(base.charAt(0))) {
            base = "track_" + base;
        }
        return base;
    }
}
