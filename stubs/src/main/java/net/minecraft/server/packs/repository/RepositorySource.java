// Stand-in of Minecraft 1.21.1's RepositorySource: hands its packs to each scan.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}
