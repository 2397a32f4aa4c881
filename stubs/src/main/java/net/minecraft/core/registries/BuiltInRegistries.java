// Stand-in of Minecraft 1.21.1's BuiltInRegistries: the sound events registered by id.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();

    private BuiltInRegistries() {
    }

    public static final class Registry<T> {
        private final Map<ResourceLocation, T> entries = new ConcurrentHashMap<>();

        /**
         * Always empty here, since nothing fills entries, unlike the game's registry of registered
         * sound events.
         */
        public Optional<T> getOptional(ResourceLocation id) {
            return Optional.ofNullable(entries.get(id));
        }
    }
}
