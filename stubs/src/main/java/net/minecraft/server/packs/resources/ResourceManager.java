// Stand-in of Minecraft 1.21.1's ResourceManager: hands out no resources.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
