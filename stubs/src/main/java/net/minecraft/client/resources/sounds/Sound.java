// Stand-in of Minecraft 1.21.1's Sound: one sound file of a sound event.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.ConstantFloat;

public record Sound(ResourceLocation location, ConstantFloat volume, ConstantFloat pitch, int weight,
        Type type, boolean stream, boolean preload, int attenuationDistance) {
    public enum Type {
        FILE
    }
}
