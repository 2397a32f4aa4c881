/*
 * Loads the mod with an empty config and checks that client setup made config/contextmusic with a
 * music folder for each of the five categories, a cache folder and README.txt.
 */
package dev.melriria.contextmusic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadingTest {
    @Test
    void loadsThroughTheLoaderAndClientSetupCreatesTheFolders(@TempDir Path dir) throws Exception {
        new TestGame(dir).load("");

        Path root = dir.resolve("config/contextmusic");
        for (String category : new String[] {"combat", "cave", "night", "day", "peaceful"}) {
            assertTrue(Files.isDirectory(root.resolve("music").resolve(category)), category);
        }
        assertTrue(Files.isDirectory(root.resolve("cache")));
        assertTrue(Files.isRegularFile(root.resolve("README.txt")));
    }
}
