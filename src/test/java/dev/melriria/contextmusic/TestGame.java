package dev.melriria.contextmusic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.main.Main;
import ws.schild.jave.process.ffmpeg.DefaultFFMPEGLocator;

/** The mod in the stand-in client, loaded and driven through its launcher, with what it printed. */
final class TestGame {
    /** Short fades and checks keep the tests quick. */
    static final String FAST = "fadeSeconds = 1\ncheckIntervalTicks = 5\n";

    final Path dir;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    TestGame(Path dir) {
        this.dir = dir;
    }

    Path music(String category) {
        return dir.resolve("config/contextmusic/music").resolve(category);
    }

    /** A tone of the given seconds, made by JAVE's FFmpeg as OGG or MP3 after the file's extension. */
    Path audio(String category, String file, int seconds) throws Exception {
        Path target = Files.createDirectories(music(category)).resolve(file);
        Process ffmpeg = new ProcessBuilder(new DefaultFFMPEGLocator().getExecutablePath(), "-loglevel", "error",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-y", target.toString()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return target;
    }

    /** Loads the mod with this config file, then stops what an earlier test in this JVM left playing. */
    void load(String config) throws Exception {
        Files.writeString(Files.createDirectories(dir.resolve("config")).resolve("contextmusic-client.toml"), config);
        PrintStream capture = new PrintStream(output, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        Main.load(dir);
        run("/contextmusic stop");
    }

    /** Runs script lines and returns what they printed, logs included. */
    String run(String... lines) throws Exception {
        output.reset();
        for (String line : lines) {
            Main.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Lets the music start, then skips to the next track until this sound is the one started last. */
    void playUntil(String sound) throws Exception {
        String played = lastPlayed(run("tick 7"));
        for (int tries = 0; !sound.equals(played) && tries < 40; tries++) {
            played = lastPlayed(run("/contextmusic next", "tick 1"));
        }
        assertEquals(sound, played);
    }

    /** The sound that the output started last, or null. */
    static String lastPlayed(String output) {
        Matcher played = Pattern.compile("\\[sound] play (\\S+)").matcher(output);
        String last = null;
        while (played.find()) {
            last = played.group(1);
        }
        return last;
    }

    /** The volume that the output's last `sounds` line gives the sound. */
    static float volume(String output, String sound) {
        Matcher line = Pattern.compile("\\[sound] " + Pattern.quote(sound) + " volume (\\S+)").matcher(output);
        float volume = Float.NaN;
        while (line.find()) {
            volume = Float.parseFloat(line.group(1));
        }
        return volume;
    }

    static List<String> hud(String output) {
        return output.lines().filter(line -> line.startsWith("[hud]")).toList();
    }
}
