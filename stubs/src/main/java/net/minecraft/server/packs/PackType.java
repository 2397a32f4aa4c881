// Stand-in of Minecraft 1.21.1's PackType.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES,
    SERVER_DATA
}
