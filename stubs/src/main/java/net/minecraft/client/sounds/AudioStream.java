// Stand-in of Minecraft 1.21.1's AudioStream: decoded PCM audio.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public interface AudioStream extends Closeable {
    AudioFormat getFormat();

    /** Up to size bytes of PCM; none once the audio has run out. */
    ByteBuffer read(int size) throws IOException;
}
