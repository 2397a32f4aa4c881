// Stand-in of Minecraft 1.21.1's PathPackResources: a pack in a folder.
package net.minecraft.server.packs;

import java.nio.file.Files;
import java.nio.file.Path;

public class PathPackResources {
    private final Path root;

    public PathPackResources(Path root) {
        this.root = root;
    }

    /** The file at the pack's root, or null when there is none. */
    public Path getRootResource(String name) {
        Path file = root.resolve(name);
        return Files.isRegularFile(file) ? file : null;
    }

    public static class PathResourcesSupplier {
        private final Path root;

        public PathResourcesSupplier(Path root) {
            this.root = root;
        }

        public PathPackResources openPrimary(PackLocationInfo location) {
            return new PathPackResources(root);
        }
    }
}
