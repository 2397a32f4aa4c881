/*
 * Recognises .ogg and .mp3 file names regardless of case and exports a source file as OGG to a
 * target path. OGG sources are copied as they are. MP3 sources are converted through JAVE's FFmpeg
 * encoder into a cache directory, and a cached result is reused while it is at least as new as the
 * source.
 */
package dev.melriria.contextmusic.music;

import dev.melriria.contextmusic.ContextMusicMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.Locale;
import java.util.Set;

import ws.schild.jave.Encoder;
import ws.schild.jave.EncoderException;
import ws.schild.jave.MultimediaObject;
import ws.schild.jave.encode.AudioAttributes;
import ws.schild.jave.encode.EncodingAttributes;

public final class AudioFileSupport {
    /**
     * Neither suffix ends with the other, so the unordered iteration of Set.of cannot change any
     * result.
     */
    private static final Set<String> EXTENSIONS = Set.of(".ogg", ".mp3");
    /**
     * One encoder instance serves every conversion.
     */
    private static final Encoder ENCODER = new Encoder();

    private AudioFileSupport() {
    }

    /**
     * Case-insensitive: "Song.MP3" is accepted.
     */
    public static boolean isSupportedFileName(String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cuts by the matched suffix length from the original string, so case is kept: "Song.MP3"
     * becomes "Song". Names without a supported suffix are returned unchanged.
     */
    public static String stripExtension(String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return fileName.substring(0, fileName.length() - extension.length());
            }
        }
        return fileName;
    }

    /**
     * Both directories are created before any format check, so they exist even when an IOException
     * follows for an unsupported format.
     */
    public static void exportAsOgg(Path source, Path targetOgg, Path cacheDir)
            throws IOException, EncoderException {
        String lower = source.getFileName().toString().toLowerCase(Locale.ROOT);
        Files.createDirectories(targetOgg.getParent());
        Files.createDirectories(cacheDir);

        if (lower.endsWith(".ogg")) {
            Files.copy(source, targetOgg, StandardCopyOption.REPLACE_EXISTING);
            return;
        }

        if (!lower.endsWith(".mp3")) {
            throw new IOException("Unsupported audio format: " + source.getFileName());
        }

        // The cache entry is named after the source file, e.g. theme.mp3 becomes theme.mp3.ogg in
        // cacheDir.
        Path cacheFile = cacheDir.resolve(source.getFileName().toString() + ".ogg");
        FileTime sourceTime = Files.getLastModifiedTime(source);
        // The cached file is reused when its modification time is equal to or later than the
        // source's.
        if (Files.isRegularFile(cacheFile)
                && Files.getLastModifiedTime(cacheFile).compareTo(sourceTime) >= 0) {
            Files.copy(cacheFile, targetOgg, StandardCopyOption.REPLACE_EXISTING);
            return;
        }

        ContextMusicMod.LOGGER.info("Context Music: konvertiere MP3 -> OGG via FFmpeg ({})",
                source.getFileName());
        // Encodes into the cache first so later exports of the same file can skip FFmpeg. The
        // output takes the cache entry's name only once FFmpeg has finished, so a failed or
        // interrupted conversion leaves no entry newer than the source.
        Path partFile = cacheDir.resolve(cacheFile.getFileName() + ".part");
        convertMp3ToOgg(source, partFile);
        Files.move(partFile, cacheFile, StandardCopyOption.REPLACE_EXISTING);
        Files.copy(cacheFile, targetOgg, StandardCopyOption.REPLACE_EXISTING);
        ContextMusicMod.LOGGER.info("Context Music: konvertiert -> {}", cacheFile.getFileName());
    }

    /**
     * Fixed output: Vorbis at 128 kbit/s, two channels, 44.1 kHz.
     */
    private static void convertMp3ToOgg(Path mp3Source, Path targetOgg) throws EncoderException {
        AudioAttributes audio = new AudioAttributes();
        audio.setCodec("libvorbis");
        audio.setBitRate(128_000);
        audio.setChannels(2);
        audio.setSamplingRate(44_100);

        EncodingAttributes encoding = new EncodingAttributes();
        encoding.setOutputFormat("ogg");
        encoding.setAudioAttributes(audio);

        ENCODER.encode(new MultimediaObject(mp3Source.toFile()), targetOgg.toFile(), encoding);
    }
}
