// Stand-in of Minecraft 1.21.1's SoundManager: streams and decodes ticking sounds, with no speaker.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * Unlike the game's manager, plays no audio: it reads each stream a tick's worth at a time and
 * prints starts and stops.
 */
public class SoundManager {
    private final SoundBufferLibrary soundBuffers = new SoundBufferLibrary();
    private final List<AbstractTickableSoundInstance> queued = new ArrayList<>();
    private final Map<AbstractTickableSoundInstance, AudioStream> playing = new LinkedHashMap<>();

    /** Starts the sound on the next tick. */
    public void queueTickingSound(AbstractTickableSoundInstance sound) {
        queued.add(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.containsKey(sound);
    }

    public void stop(SoundInstance sound) {
        queued.remove(sound);
        leave(sound, "stop");
    }

    public void stopAll() {
        queued.clear();
        List.copyOf(playing.keySet()).forEach(this::stop);
    }

    public List<AbstractTickableSoundInstance> getActiveSounds() {
        return List.copyOf(playing.keySet());
    }

    /** Ticks each playing sound and reads one tick of its audio, then starts the queued ones. */
    public void tick(boolean paused) {
        if (paused) {
            return;
        }
        for (AbstractTickableSoundInstance sound : List.copyOf(playing.keySet())) {
            if (!sound.isStopped()) {
                sound.tick();
            }
            if (sound.isStopped()) {
                leave(sound, "stop");
            } else if (playing.containsKey(sound) && !readTick(playing.get(sound))) {
                leave(sound, "end");
            }
        }
        List<AbstractTickableSoundInstance> starting = List.copyOf(queued);
        queued.clear();
        starting.forEach(this::play);
    }

    private static boolean readTick(AudioStream stream) {
        AudioFormat format = stream.getFormat();
        try {
            // One tick's worth of bytes: for example, 44100 frames a second of 4-byte frames gives
            // 44100 * 4 / 20 = 8820.
            return stream.read((int) (format.getFrameRate() * format.getFrameSize() / 20)).hasRemaining();
        } catch (IOException e) {
            return false;
        }
    }

    private void play(AbstractTickableSoundInstance sound) {
        WeighedSoundEvents events = sound.resolve(this);
        if (events == null || events.isEmpty() || sound.getSound() == null || sound.isStopped()
                || sound.getVolume() <= 0.0F && !sound.canStartSilent()) {
            return;
        }
        try {
            playing.put(sound, sound.getStream(soundBuffers, sound.getSound(), false).join());
            System.out.println("[sound] play " + sound.getLocation());
        } catch (CompletionException e) {
            System.out.println("[sound] failed " + sound.getLocation() + ": " + e.getCause());
        }
    }

    private void leave(SoundInstance sound, String how) {
        AudioStream stream = playing.remove(sound);
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            System.out.println("[sound] " + how + " " + sound.getLocation());
        }
    }
}
