// Stand-in of Minecraft 1.21.1's WeighedSoundEvents: the sounds of one sound event.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;

public class WeighedSoundEvents {
    private final List<Sound> sounds = new ArrayList<>();

    /**
     * Ignores the location and subtitle, which the game's class keeps.
     */
    public WeighedSoundEvents(ResourceLocation location, @Nullable String subtitle) {
    }

    public void addSound(Sound sound) {
        sounds.add(sound);
    }

    public boolean isEmpty() {
        return sounds.isEmpty();
    }
}
