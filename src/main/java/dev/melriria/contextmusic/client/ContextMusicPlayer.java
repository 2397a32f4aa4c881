/*
 * Single shared player that decides which context music track plays and drives its fades.
 * clientTick runs every client tick: it checks the enabled setting, handles the music slider being
 * muted and unmuted, refreshes the detected category, suppresses vanilla music and waits out
 * resource reloads. Every CHECK_INTERVAL_TICKS it either switches category or restarts a stopped
 * track. Every start goes through crossfadeTo, which fades the previous FadingMusicSound out while
 * the new one fades in, and fadeOutAndStop and stopPlaybackOnly end playback with or without a
 * fade. A reload needs onResourcesReloaded or prepareForReload first, and onSoundResourcesApplied
 * once the new sounds are applied.
 */
package dev.melriria.contextmusic.client;

import dev.melriria.contextmusic.ContextMusicMod;
import dev.melriria.contextmusic.config.ContextMusicConfig;
import dev.melriria.contextmusic.music.MusicCategory;
import dev.melriria.contextmusic.music.MusicContextDetector;
import dev.melriria.contextmusic.music.MusicLibrary;
import dev.melriria.contextmusic.music.MusicTrack;

import java.nio.file.Files;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class ContextMusicPlayer {
    private static final ContextMusicPlayer INSTANCE = new ContextMusicPlayer();
    /**
     * Slider values at or below this count as muted, because the comparisons use <=, so exactly
     * 0.001 is muted too.
     */
    private static final float MUSIC_MUTE_THRESHOLD = 0.001F;

    private final MusicContextDetector detector = new MusicContextDetector();
    /**
     * Raw result of the detector's last run, which resolvePlayCategory maps to the category
     * actually played and kept in activeCategory.
     */
    private MusicCategory detectedCategory;
    private MusicCategory activeCategory;
    private MusicTrack currentTrack;
    /**
     * Instance started by the last successful crossfadeTo. It is cleared when playback is stopped
     * or faded, so an older instance still fading out is no longer tracked here.
     */
    private FadingMusicSound currentInstance;
    /**
     * Counts eligible ticks up to CHECK_INTERVAL_TICKS, and category decisions happen only when it
     * reaches that value.
     */
    private int tickCounter;
    /**
     * Countdown in ticks: while waitingForSounds it bounds the wait, and otherwise a stopped track
     * restarts only once it reaches 0. Failures set it to 40 or 20, and applied sounds set it to
     * 5.
     */
    private int soundRetryTicks;
    private boolean paused;
    private boolean waitingForSounds;
    /**
     * When true, a track that ends on its own is followed by another from the same category.
     */
    private boolean autoAdvance = true;
    /**
     * Set while crossfadeTo swaps instances and cleared in its finally block.
     */
    private boolean crossfading;
    /**
     * Slider value from the previous tick, and the starting value of 1.0 lets the first crossfade
     * use full fades.
     */
    private float lastMusicSlider = 1.0F;
    /**
     * True while playback is held because the music slider is muted, so the remembered track can
     * resume when the slider rises again.
     */
    private boolean mutedBySlider;
    /**
     * Ticks after an unmute during which interval checks and auto-advance are skipped and new
     * tracks start without a fade-in.
     */
    private int unmuteCooldownTicks;
    private ContextMusicPlayer() {
    }

    public static ContextMusicPlayer getInstance() {
        return INSTANCE;
    }

    public MusicContextDetector getDetector() {
        return detector;
    }

    public MusicTrack getCurrentTrack() {
        return currentTrack;
    }

    public MusicCategory getCurrentCategory() {
        return activeCategory;
    }

    public MusicCategory getDetectedCategory() {
        return detectedCategory;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Counts as playing only while the sound manager still has the instance active and the
     * instance reports itself audible.
     */
    public boolean isPlaying() {
        Minecraft mc = Minecraft.getInstance();
        return currentInstance != null
                && mc.getSoundManager() != null
                && mc.getSoundManager().isActive(currentInstance)
                && currentInstance.isAudible();
    }

    /**
     * Stops playback at once and starts waiting. clientTick counts the 40 ticks down and ends the
     * wait on its own about 41 eligible ticks later if onSoundResourcesApplied never arrives.
     */
    public void prepareForReload() {
        waitingForSounds = true;
        soundRetryTicks = 40;
        stopPlaybackOnly(Minecraft.getInstance());
    }

    /**
     * Ends the wait. The 5 ticks only delay the restart branch in clientTick, which needs
     * soundRetryTicks at 0, and do not delay a category switch.
     */
    public void onSoundResourcesApplied() {
        waitingForSounds = false;
        soundRetryTicks = 5;
        ContextMusicMod.LOGGER.debug("Context Music: Sound-Ressourcen neu geladen");
    }

    /**
     * Forgetting the category and track makes the next interval check treat the category as
     * changed and pick a fresh random track, so a removed file is not replayed.
     */
    public void onResourcesReloaded() {
        prepareForReload();
        activeCategory = null;
        currentTrack = null;
        crossfading = false;
        mutedBySlider = false;
        unmuteCooldownTicks = 0;
    }

    public void clientTick(Minecraft minecraft) {
        // When disabled in config, stop runs every tick, fading out any instance and resetting the
        // state.
        if (!ContextMusicConfig.ENABLED.get()) {
            stop(minecraft);
            return;
        }
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }

        // The mute handling comes before the game-pause check, so muting takes effect even while
        // the game is paused.
        float musicSlider = minecraft.options.getSoundSourceVolume(SoundSource.MUSIC);
        boolean sliderMuted = musicSlider <= MUSIC_MUTE_THRESHOLD;
        // Computed before handleSliderMute can set the flag, so it is true only on the first tick
        // the slider rises above the threshold after a mute.
        boolean justUnmuted = mutedBySlider && !sliderMuted;

        // While muted, playback is cut every tick without a fade and nothing else runs.
        if (sliderMuted) {
            handleSliderMute(minecraft);
            lastMusicSlider = musicSlider;
            return;
        }
        if (justUnmuted) {
            handleSliderUnmute(minecraft);
            lastMusicSlider = musicSlider;
            return;
        }
        lastMusicSlider = musicSlider;

        // The cooldown counts down before the pause check, so it also elapses while the game is
        // paused.
        if (unmuteCooldownTicks > 0) {
            unmuteCooldownTicks--;
        }

        if (minecraft.isPaused()) {
            return;
        }

        detectedCategory = detector.detect(minecraft.player);
        // Runs after detection because it depends on the fresh detectedCategory.
        suppressVanillaMusic(minecraft);

        // During a reload wait no playback decisions are made, and the countdown bounds how long
        // that lasts.
        if (waitingForSounds) {
            if (soundRetryTicks > 0) {
                soundRetryTicks--;
            } else {
                waitingForSounds = false;
            }
            return;
        }
        if (soundRetryTicks > 0) {
            soundRetryTicks--;
        }

        if (mutedBySlider || unmuteCooldownTicks > 0) {
            return;
        }

        // For example, with CHECK_INTERVAL_TICKS at 20 a decision happens on every 20th eligible
        // tick, while syncFinishedPlayback still notices track ends on the ticks between.
        tickCounter++;
        if (tickCounter < ContextMusicConfig.CHECK_INTERVAL_TICKS.get()) {
            syncFinishedPlayback(minecraft);
            return;
        }
        tickCounter = 0;

        // While paused, only the finished-track bookkeeping runs.
        if (paused || crossfading) {
            syncFinishedPlayback(minecraft);
            return;
        }

        Optional<MusicCategory> playCategory = MusicLibrary.resolvePlayCategory(detectedCategory);
        // With no playable category for the detected context, the current track fades out but its
        // category and track stay remembered.
        if (playCategory.isEmpty()) {
            fadeOutAndStop(minecraft);
            return;
        }

        MusicCategory target = playCategory.get();
        SoundManager soundManager = minecraft.getSoundManager();
        // Compared by identity, so a null activeCategory, as after a reload or stop, counts as
        // changed.
        boolean categoryChanged = activeCategory != target;

        if (categoryChanged) {
            pickTrack(target).ifPresentOrElse(
                    track -> crossfadeTo(minecraft, target, track),
                    () -> fadeOutAndStop(minecraft));
            return;
        }

        boolean playing = currentInstance != null && soundManager.isActive(currentInstance);
        // In the same category with nothing active, once the retry countdown reaches 0 the
        // remembered track starts again, and a new one is picked only if none is remembered.
        if (!playing && soundRetryTicks <= 0) {
            if (currentTrack != null && activeCategory != null) {
                crossfadeTo(minecraft, activeCategory, currentTrack);
            } else {
                pickTrack(target).ifPresentOrElse(
                        track -> crossfadeTo(minecraft, target, track),
                        () -> fadeOutAndStop(minecraft));
            }
        }
    }

    /**
     * Stops at once without a fade, and keeps activeCategory and currentTrack so the unmute can
     * resume them.
     */
    private void handleSliderMute(Minecraft minecraft) {
        mutedBySlider = true;
        unmuteCooldownTicks = 0;
        stopPlaybackOnly(minecraft);
        crossfading = false;
    }

    /**
     * When paused, only the flag is cleared, and music waits for togglePause or play.
     */
    private void handleSliderUnmute(Minecraft minecraft) {
        mutedBySlider = false;
        if (paused || minecraft.player == null) {
            return;
        }

        stopPlaybackOnly(minecraft);

        // Prefers the remembered category, and when there is none, as after a reload or stop, the
        // current context is detected and resolved instead.
        MusicCategory resumeCategory = activeCategory;
        if (resumeCategory == null) {
            detectedCategory = detector.detect(minecraft.player);
            resumeCategory = MusicLibrary.resolvePlayCategory(detectedCategory).orElse(null);
        }
        if (resumeCategory == null) {
            return;
        }

        MusicTrack resumeTrack = currentTrack;
        if (resumeTrack == null) {
            resumeTrack = MusicLibrary.pickRandom(resumeCategory).orElse(null);
        }
        // The cooldown is set to 40 before crossfadeTo so the track starts without a fade-in.
        // lastMusicSlider still holds the muted value from the previous tick, so any previous
        // instance is stopped outright.
        if (resumeTrack != null) {
            soundRetryTicks = 0;
            unmuteCooldownTicks = 40;
            crossfadeTo(minecraft, resumeCategory, resumeTrack);
        }
    }

    /**
     * Within the same category the current track is excluded so a switch never repeats it, and
     * otherwise any track may be chosen.
     */
    private Optional<MusicTrack> pickTrack(MusicCategory category) {
        if (currentTrack != null && category.equals(activeCategory)) {
            return MusicLibrary.pickRandomExcept(category, currentTrack);
        }
        return MusicLibrary.pickRandom(category);
    }

    /**
     * An instance the sound manager no longer has active means the track ended or was stopped.
     */
    private void syncFinishedPlayback(Minecraft minecraft) {
        if (currentInstance != null && !minecraft.getSoundManager().isActive(currentInstance)) {
            // If the track ended under mute, the instance is dropped without advancing, so the
            // unmute can resume the remembered track.
            if (mutedBySlider || minecraft.options.getSoundSourceVolume(SoundSource.MUSIC) <= MUSIC_MUTE_THRESHOLD) {
                currentInstance = null;
                crossfading = false;
                return;
            }
            boolean shouldAdvance = autoAdvance && activeCategory != null && currentTrack != null;
            currentInstance = null;
            crossfading = false;
            // Auto-advance waits out the unmute cooldown, and the next interval check then
            // restarts the remembered track instead.
            if (shouldAdvance && unmuteCooldownTicks <= 0) {
                nextTrack(minecraft, false);
            }
        }
    }

    /**
     * Unpausing starts a new instance of the remembered track from its beginning, or a picked
     * track when only the category is known. Pausing fades out and keeps both.
     */
    public void togglePause(Minecraft minecraft) {
        if (paused) {
            paused = false;
            if (activeCategory != null && currentTrack != null) {
                crossfadeTo(minecraft, activeCategory, currentTrack);
            } else if (activeCategory != null) {
                pickTrack(activeCategory).ifPresent(track -> crossfadeTo(minecraft, activeCategory, track));
            }
        } else {
            paused = true;
            fadeOutAndStop(minecraft);
        }
    }

    public void play(Minecraft minecraft) {
        paused = false;
        mutedBySlider = false;
        // Before any detection detectedCategory is null, so PEACEFUL is used, and an unresolvable
        // category leaves playback unchanged.
        Optional<MusicCategory> category = MusicLibrary.resolvePlayCategory(
                detectedCategory != null ? detectedCategory : MusicCategory.PEACEFUL);
        // pickTrack excludes the current track when the resolved category equals the active one,
        // so play in the same context switches tracks.
        category.ifPresent(cat -> pickTrack(cat).ifPresent(track -> crossfadeTo(minecraft, cat, track)));
    }

    public void nextTrack(Minecraft minecraft) {
        nextTrack(minecraft, true);
    }

    /**
     * Manual calls also clear the pause and slider-mute flags, while automatic calls from
     * syncFinishedPlayback leave them as they are.
     */
    private void nextTrack(Minecraft minecraft, boolean manual) {
        if (activeCategory == null) {
            play(minecraft);
            return;
        }
        if (manual) {
            autoAdvance = true;
            paused = false;
            mutedBySlider = false;
        }
        pickTrack(activeCategory).ifPresent(track -> crossfadeTo(minecraft, activeCategory, track));
    }

    public void previousTrack(Minecraft minecraft) {
        if (activeCategory == null || currentTrack == null) {
            nextTrack(minecraft, true);
            return;
        }
        autoAdvance = true;
        paused = false;
        mutedBySlider = false;
        // The previous track is chosen by position in the category's track list, so with the
        // current track at index 2, trackAt receives 1.
        int index = MusicLibrary.getTracks(activeCategory).indexOf(currentTrack);
        MusicLibrary.trackAt(activeCategory, index - 1).ifPresent(track -> crossfadeTo(minecraft, activeCategory, track));
    }

    /**
     * The checks run in order, and each early return leaves currentInstance untouched. A missing
     * OGG file retries after 40 ticks, a muted slider stops playback and records the category, the
     * track and the mute, and the same track already active just takes the new category.
     */
    private void crossfadeTo(Minecraft minecraft, MusicCategory category, MusicTrack track) {
        if (!Files.isRegularFile(track.oggFile())) {
            ContextMusicMod.LOGGER.warn("Context Music: OGG fehlt fuer {} — /contextmusic reload", track.soundEventId());
            soundRetryTicks = 40;
            return;
        }
        Optional<SoundEvent> soundEvent = resolveSoundEvent(track);
        if (soundEvent.isEmpty()) {
            ContextMusicMod.LOGGER.warn("Sound nicht verfuegbar: {} — warte auf Ressourcen-Reload", track.soundEventId());
            soundRetryTicks = 20;
            return;
        }
        if (minecraft.options.getSoundSourceVolume(SoundSource.MUSIC) <= MUSIC_MUTE_THRESHOLD) {
            activeCategory = category;
            currentTrack = track;
            mutedBySlider = true;
            stopPlaybackOnly(minecraft);
            return;
        }
        if (ContextMusicConfig.REDUCE_VANILLA_MUSIC.get()) {
            minecraft.getMusicManager().stopPlaying();
        }

        float volume = ContextMusicConfig.MASTER_VOLUME.get().floatValue();
        // Converts seconds to ticks at 20 ticks per second, so 3 seconds give a 60-tick fade.
        int fadeTicks = ContextMusicConfig.FADE_SECONDS.get() * 20;
        SoundManager soundManager = minecraft.getSoundManager();

        if (currentInstance != null && soundManager.isActive(currentInstance)
                && currentTrack != null && currentTrack.equals(track)) {
            activeCategory = category;
            return;
        }

        crossfading = true;
        try {
            FadingMusicSound previous = currentInstance;
            if (previous != null) {
                // The old instance fades out only when it is still active, fades are enabled and
                // the slider was not muted, and otherwise it is stopped at once.
                if (soundManager.isActive(previous) && fadeTicks > 0
                        && !mutedBySlider && lastMusicSlider > MUSIC_MUTE_THRESHOLD) {
                    previous.beginFadeOut(fadeTicks, () -> soundManager.stop(previous));
                } else {
                    soundManager.stop(previous);
                }
            }
            // Detached here so the fading instance finishes on its own and stops itself through
            // the callback.
            currentInstance = null;

            // For example, right after an unmute the cooldown is 40, so fadeIn is 0 and the track
            // starts at full volume, and otherwise it rises over fadeTicks.
            int fadeIn = (lastMusicSlider <= MUSIC_MUTE_THRESHOLD || unmuteCooldownTicks > 0) ? 0 : fadeTicks;
            FadingMusicSound next = FadingMusicSound.fadeIn(
                    soundEvent.get(),
                    track.oggFile(),
                    track.soundFileId(),
                    volume,
                    fadeIn);
            // Without a sound the new instance is not queued, the previous one has already been
            // released, and a retry follows after 40 ticks.
            if (next.getSound() == null) {
                ContextMusicMod.LOGGER.warn("Context Music: Sound ist null fuer {}", track.soundEventId());
                soundRetryTicks = 40;
                return;
            }
            // The state is updated only after the instance is queued, so a failed start keeps the
            // previous track and category remembered.
            currentInstance = next;
            soundManager.queueTickingSound(next);
            activeCategory = category;
            currentTrack = track;
            mutedBySlider = false;
            ContextMusicMod.LOGGER.info(
                    "Context Music: {} -> {} ({})",
                    detectedCategory != null ? detectedCategory.folderName() : "?",
                    category.folderName(),
                    track.soundEventId());
        } catch (RuntimeException e) {
            // A runtime failure drops the instance and retries after 40 ticks.
            ContextMusicMod.LOGGER.error("Context Music: Wiedergabe fehlgeschlagen fuer {}", track.soundEventId(), e);
            currentInstance = null;
            soundRetryTicks = 40;
        } finally {
            // Always cleared, including on the early return above.
            crossfading = false;
        }
    }

    /** Registrierten SoundEvent nutzen, sonst einen variablen SoundEvent fuer die ID erzeugen */
    private Optional<SoundEvent> resolveSoundEvent(MusicTrack track) {
        ResourceLocation id = track.soundEventId();
        // A sound event found in the registry is used as it is, and otherwise a variable-range
        // event is built from the ID so sounds defined only by the resource pack can still play.
        Optional<SoundEvent> registered = BuiltInRegistries.SOUND_EVENT.getOptional(id);
        if (registered.isPresent()) {
            return registered;
        }
        return Optional.of(SoundEvent.createVariableRangeEvent(id));
    }

    /**
     * Full stop that fades out and forgets the track, category, pause and mute state, unlike
     * fadeOutAndStop, which keeps them.
     */
    public void stop(Minecraft minecraft) {
        fadeOutAndStop(minecraft);
        currentTrack = null;
        activeCategory = null;
        paused = false;
        crossfading = false;
        mutedBySlider = false;
        unmuteCooldownTicks = 0;
    }

    private void fadeOutAndStop(Minecraft minecraft) {
        if (currentInstance == null) {
            return;
        }
        // The instance is detached at once, and the fade continues on its own until the callback
        // stops it.
        FadingMusicSound fading = currentInstance;
        int fadeTicks = ContextMusicConfig.FADE_SECONDS.get() * 20;
        if (fadeTicks > 0 && minecraft.getSoundManager().isActive(fading)) {
            fading.beginFadeOut(fadeTicks, () -> minecraft.getSoundManager().stop(fading));
        } else if (minecraft.getSoundManager() != null) {
            minecraft.getSoundManager().stop(fading);
        }
        currentInstance = null;
    }

    /**
     * Cuts playback without a fade and keeps the remembered track and category.
     */
    private void stopPlaybackOnly(Minecraft minecraft) {
        if (currentInstance != null && minecraft.getSoundManager() != null) {
            minecraft.getSoundManager().stop(currentInstance);
        }
        currentInstance = null;
    }

    /**
     * Stoppt Vanilla-Musik, solange Context Music spielt oder fuer die erkannte Kategorie Musik hat.
     * Ohne passende Kategorie bleibt Vanilla-Musik aktiv.
     */
    private void suppressVanillaMusic(Minecraft minecraft) {
        if (!ContextMusicConfig.REDUCE_VANILLA_MUSIC.get()) {
            return;
        }
        // While paused, vanilla music is allowed to play.
        if (paused) {
            return;
        }
        // activeCategory stays set after a fade-out, so vanilla music remains suppressed until
        // stop or a reload clears it.
        boolean contextActive = currentInstance != null
                || activeCategory != null
                || MusicLibrary.resolvePlayCategory(detectedCategory).isPresent();
        if (contextActive) {
            minecraft.getMusicManager().stopPlaying();
        }
    }

}
