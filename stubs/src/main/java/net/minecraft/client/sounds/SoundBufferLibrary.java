// Stand-in of Minecraft 1.21.1's SoundBufferLibrary: holds no buffers, as only streamed sounds play here.
package net.minecraft.client.sounds;

public class SoundBufferLibrary {
}
