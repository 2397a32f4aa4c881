// Stand-in of Minecraft 1.21.1's AbstractTickableSoundInstance: a sound that the sound manager ticks.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Unlike the game's class, leaves resolve, getSound, getVolume and getPitch to subclasses, where
 * the game's AbstractSoundInstance implements them.
 */
public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected Sound sound;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected boolean looping;
    protected boolean relative;
    protected SoundInstance.Attenuation attenuation;
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.location = event.getLocation();
        this.source = source;
        this.random = random;
    }

    public abstract void tick();

    @Override
    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public boolean canStartSilent() {
        return false;
    }

    public boolean isStopped() {
        return stopped;
    }

    protected final void stop() {
        stopped = true;
    }
}
