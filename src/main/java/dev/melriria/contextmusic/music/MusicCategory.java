/*
 * Lists the music categories, each with the folder name used to look it up and a numeric priority.
 * Folder lookup ignores case, and byPriority returns the categories sorted so that the lowest
 * number, COMBAT, comes first.
 */
package dev.melriria.contextmusic.music;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;

public enum MusicCategory {
    COMBAT("combat", 0),
    CAVE("cave", 1),
    NIGHT("night", 2),
    DAY("day", 3),
    PEACEFUL("peaceful", 4);

    private final String folderName;
    private final int priority;

    MusicCategory(String folderName, int priority) {
        this.folderName = folderName;
        this.priority = priority;
    }

    public String folderName() {
        return folderName;
    }

    public int priority() {
        return priority;
    }

    /**
     * Matches after lowercasing, so "Night" finds NIGHT; an unknown name gives an empty Optional.
     */
    public static Optional<MusicCategory> fromFolderName(String name) {
        String normalized = name.toLowerCase(Locale.ROOT);
        return Arrays.stream(values())
                .filter(category -> category.folderName.equals(normalized))
                .findFirst();
    }

    /**
     * values() returns a fresh array, so sorting it leaves the enum's own order untouched.
     */
    public static MusicCategory[] byPriority() {
        MusicCategory[] values = values();
        Arrays.sort(values, Comparator.comparingInt(MusicCategory::priority));
        return values;
    }
}
