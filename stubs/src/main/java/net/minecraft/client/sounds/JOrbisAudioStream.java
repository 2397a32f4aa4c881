// Stand-in of Minecraft 1.21.1's JOrbisAudioStream: decodes Ogg Vorbis with the vorbisspi decoder.
package net.minecraft.client.sounds;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class JOrbisAudioStream implements AudioStream {
    private final AudioInputStream pcm;

    public JOrbisAudioStream(InputStream input) throws IOException {
        try {
            // Needs a Java Sound provider for Ogg Vorbis, or this throws, unlike the game's class,
            // which decodes with JOrbis itself.
            AudioInputStream ogg = AudioSystem.getAudioInputStream(new BufferedInputStream(input));
            AudioFormat format = ogg.getFormat();
            pcm = AudioSystem.getAudioInputStream(
                    new AudioFormat(format.getSampleRate(), 16, format.getChannels(), true, false), ogg);
        } catch (UnsupportedAudioFileException e) {
            input.close();
            throw new IOException(e);
        }
    }

    @Override
    public AudioFormat getFormat() {
        return pcm.getFormat();
    }

    @Override
    public ByteBuffer read(int size) throws IOException {
        return ByteBuffer.wrap(pcm.readNBytes(size));
    }

    @Override
    public void close() throws IOException {
        pcm.close();
    }
}
