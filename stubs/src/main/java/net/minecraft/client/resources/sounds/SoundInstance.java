// Stand-in of Minecraft 1.21.1's SoundInstance: what the sound manager asks of a sound.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    /**
     * Only NONE here, unlike the game's enum, which also has LINEAR.
     */
    enum Attenuation {
        NONE
    }

    ResourceLocation getLocation();

    WeighedSoundEvents resolve(SoundManager soundManager);

    Sound getSound();

    CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping);

    float getVolume();

    float getPitch();

    boolean canStartSilent();

    boolean isAudible();
}
