/*
 * Checks that a hit the shield blocks, sent through the damage event, still puts the player in
 * combat.
 */
package dev.melriria.contextmusic;

import static dev.melriria.contextmusic.music.MusicCategory.COMBAT;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.melriria.contextmusic.client.ContextMusicPlayer;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Apart from ContextTest, whose hits would leave this JVM's player in combat already. */
class DamageEventTest {
    @Test
    void aBlowTheShieldBlocksMarksCombatThroughTheDamageEvent(@TempDir Path dir) throws Exception {
        TestGame game = new TestGame(dir);
        game.load("");

        game.run("hurt blocked");
        // Reads the singleton ContextMusicPlayer's detector, not a fresh one, so the hit must
        // reach the state the mod itself uses.
        assertEquals(COMBAT, ContextMusicPlayer.getInstance().getDetector().detect(Minecraft.getInstance().player));
    }
}
