/*
 * Plays one OGG file from disk as a music-channel sound whose volume ramps linearly over game
 * ticks. fadeIn builds an instance that starts silent and climbs to maxVolume, and beginFadeOut
 * turns the same tick counters into a falling ramp that stops the sound and runs a callback.
 * getSound, resolve and getStream hand the engine the entry and decoder for this file directly
 * rather than looking them up. Fade progress changes only in tick, so getVolume reports whatever
 * the last tick computed.
 */
package dev.melriria.contextmusic.client;

import dev.melriria.contextmusic.ContextMusicMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.JOrbisAudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantFloat;

/**
 * Spielt eine OGG-Datei direkt vom Dateisystem ab, mit Ein- und Ausblenden.
 */
public final class FadingMusicSound extends AbstractTickableSoundInstance {
    /**
     * Peak volume. Both fades are computed as a fraction of this value, not of the current volume.
     */
    private final float maxVolume;
    private final Path oggFile;
    /**
     * Built once from the given location and returned by getSound and resolve, so the engine sees
     * the same entry each time.
     */
    private final Sound fileSound;

    private float volumeLinear;
    /**
     * Remaining and total tick counts for whichever fade is active; the total is the divisor when
     * the fade fraction is computed.
     */
    private int fadeTicksRemaining;
    private int fadeTicksTotal;
    private FadeMode fadeMode = FadeMode.STEADY;
    /**
     * Run once when a fade-out finishes, then cleared.
     */
    private Runnable onFadeOutComplete;

    private enum FadeMode {
        IN,
        OUT,
        STEADY
    }

    private FadingMusicSound(SoundEvent event,
            Path oggFile,
            ResourceLocation soundFileLocation,
            float maxVolume,
            int fadeInTicks) {
        super(event, SoundSource.MUSIC, RandomSource.create());
        this.oggFile = oggFile;
        this.fileSound = createFileSound(soundFileLocation);
        this.sound = this.fileSound;
        this.pitch = 1.0f;
        this.maxVolume = maxVolume;
        // Without a fade-in the sound starts at full volume and stays STEADY; otherwise it starts
        // at zero and tick raises it.
        this.volumeLinear = fadeInTicks <= 0 ? maxVolume : 0.0f;
        // A relative position with no attenuation keeps the listener's distance out of the volume.
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.looping = false;

        if (fadeInTicks > 0) {
            this.fadeMode = FadeMode.IN;
            this.fadeTicksRemaining = fadeInTicks;
            this.fadeTicksTotal = fadeInTicks;
        }
    }

    public static FadingMusicSound fadeIn(SoundEvent event,
            Path oggFile,
            ResourceLocation soundFileLocation,
            float maxVolume,
            int fadeInTicks) {
        return new FadingMusicSound(event, oggFile, soundFileLocation, maxVolume, fadeInTicks);
    }

    /**
     * A non-positive length stops at once and runs the callback synchronously. Otherwise any
     * running fade, including a fade-in, is replaced, and a callback from an earlier call is
     * dropped without running. The ramp restarts from maxVolume: with maxVolume 0.6 and 10 ticks,
     * the first tick gives 0.6 * 9/10 = 0.54.
     */
    public void beginFadeOut(int ticks, Runnable onComplete) {
        if (ticks <= 0) {
            this.stop();
            if (onComplete != null) {
                onComplete.run();
            }
            return;
        }

        this.fadeMode = FadeMode.OUT;
        this.fadeTicksRemaining = ticks;
        this.fadeTicksTotal = ticks;
        this.onFadeOutComplete = onComplete;
    }

    /**
     * Volume, pitch and weight are fixed at 1; the type is FILE and the entry is streamed rather
     * than preloaded.
     */
    private static Sound createFileSound(ResourceLocation soundFileLocation) {
        return new Sound(
                soundFileLocation,
                ConstantFloat.of(1.0f),
                ConstantFloat.of(1.0f),
                1,
                Sound.Type.FILE,
                true,
                false,
                16);
    }

    /**
     * A fade-in starts at volume 0, which isAudible reports as inaudible, so the sound must be
     * allowed to start silent.
     */
    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public Sound getSound() {
        return this.fileSound;
    }

    @Override
    @Nullable
    public WeighedSoundEvents resolve(SoundManager soundManager) {
        // A one-entry set holding fileSound, so the manager picks this file and never needs a
        // registered event for it.
        WeighedSoundEvents fallback = new WeighedSoundEvents(this.getLocation(), null);
        fallback.addSound(this.fileSound);
        return fallback;
    }

    @Override
    public CompletableFuture<AudioStream> getStream(
            SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        // The decoder is built on the background executor. If its constructor throws, the stream
        // is closed before rethrowing. IOExceptions are logged and wrapped, so the future
        // completes exceptionally; runtime failures pass through without a log entry.
        return CompletableFuture.supplyAsync(
                () -> {
                    try {
                        InputStream input = Files.newInputStream(this.oggFile);
                        try {
                            return new JOrbisAudioStream(input);
                        } catch (IOException | RuntimeException e) {
                            input.close();
                            throw e;
                        }
                    } catch (IOException e) {
                        ContextMusicMod.LOGGER.error(
                                "Context Music: OGG konnte nicht gelesen werden: {}", this.oggFile, e);
                        throw new RuntimeException(e);
                    }
                },
                Util.backgroundExecutor());
    }

    /**
     * Fade-in with 4 ticks and maxVolume 0.8 gives 0.2, 0.4, 0.6 and 0.8; the fifth tick switches
     * to STEADY. Fade-out with 4 ticks gives 0.6, 0.4, 0.2 and 0.0; the fifth tick stops the sound
     * and runs the callback.
     */
    @Override
    public void tick() {
        if (this.fadeMode == FadeMode.IN) {
            if (this.fadeTicksRemaining > 0) {
                this.fadeTicksRemaining--;
                float progress = 1.0f - (float) this.fadeTicksRemaining / this.fadeTicksTotal;
                this.volumeLinear = this.maxVolume * progress;
            } else {
                this.volumeLinear = this.maxVolume;
                this.fadeMode = FadeMode.STEADY;
            }
            return;
        }

        if (this.fadeMode == FadeMode.OUT) {
            if (this.fadeTicksRemaining > 0) {
                this.fadeTicksRemaining--;
                float progress = (float) this.fadeTicksRemaining / this.fadeTicksTotal;
                this.volumeLinear = this.maxVolume * progress;
            } else {
                this.volumeLinear = 0.0f;
                this.stop();
                if (this.onFadeOutComplete != null) {
                    this.onFadeOutComplete.run();
                    // Cleared so that later ticks in OUT mode cannot run it again.
                    this.onFadeOutComplete = null;
                }
            }
        }
    }

    @Override
    public float getPitch() {
        return this.pitch;
    }

    @Override
    public float getVolume() {
        return this.volumeLinear;
    }

    @Override
    public boolean isAudible() {
        // Counts as audible only above a small threshold, and never once stopped.
        return this.volumeLinear > 0.001f && !this.isStopped();
    }
}
