// Stand-in of Minecraft 1.21.1's ProfilerFiller: profiles nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
