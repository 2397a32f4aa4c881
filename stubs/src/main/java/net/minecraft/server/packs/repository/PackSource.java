// Stand-in of Minecraft 1.21.1's PackSource.
package net.minecraft.server.packs.repository;

public enum PackSource {
    BUILT_IN
}
