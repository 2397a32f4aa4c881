// Stand-in of Minecraft 1.21.1's Pack: a pack with its pack.mcmeta description.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

public record Pack(PackLocationInfo location, PackType packType, String description, PackSelectionConfig selectionConfig) {
    public enum Position {
        TOP,
        BOTTOM
    }

    /** Null when the pack has no pack.mcmeta. */
    public static Pack readMetaAndCreate(PackLocationInfo location, PathPackResources.PathResourcesSupplier resources,
            PackType packType, PackSelectionConfig selectionConfig) {
        Path meta = resources.openPrimary(location).getRootResource("pack.mcmeta");
        if (meta == null) {
            return null;
        }
        try {
            // Keeps the description as plain text, where the game reads it as a text component.
            String description = JsonParser.parseString(Files.readString(meta)).getAsJsonObject()
                    .getAsJsonObject("pack").get("description").getAsString();
            return new Pack(location, packType, description, selectionConfig);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
