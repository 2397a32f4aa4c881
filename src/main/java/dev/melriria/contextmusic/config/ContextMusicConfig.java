/*
 * Declares the client options in one ModConfigSpec builder, each with a default and, for numbers,
 * a clamped range. Static fields initialize in source order, so SPEC is built only after every
 * value above it has been registered. Any new option must be declared before SPEC to be part of
 * it.
 */
package dev.melriria.contextmusic.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ContextMusicConfig {
    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Default 0.7, clamped to 0.0–1.0.
     */
    public static final ModConfigSpec.DoubleValue MASTER_VOLUME = BUILDER
            .comment("Lautstärke der Mod-Musik (0.0 - 1.0). Zusaetzlich: Minecraft-Einstellung 'Musik' muss > 0 sein.")
            .defineInRange("masterVolume", 0.7, 0.0, 1.0);

    /**
     * Default 8 blocks, allowed 4–64.
     */
    public static final ModConfigSpec.IntValue COMBAT_RADIUS = BUILDER
            .comment("Radius in Blöcken für Kampf-Erkennung (feindliche Mobs mit Sichtlinie)")
            .defineInRange("combatRadius", 8, 4, 64);

    /**
     * Default 12 s, allowed 2–120.
     */
    public static final ModConfigSpec.IntValue COMBAT_COOLDOWN_SECONDS = BUILDER
            .comment("Sekunden nach Schaden, in denen Kampf-Musik weiterläuft")
            .defineInRange("combatCooldownSeconds", 12, 2, 120);

    /**
     * Zero is allowed, which means no fade time.
     */
    public static final ModConfigSpec.IntValue FADE_SECONDS = BUILDER
            .comment("Fade-Dauer beim Kontext- oder Track-Wechsel (Sekunden)")
            .defineInRange("fadeSeconds", 3, 0, 15);

    /**
     * Default 20 ticks, allowed 5–200.
     */
    public static final ModConfigSpec.IntValue CHECK_INTERVAL_TICKS = BUILDER
            .comment("Wie oft der Spiel-Kontext geprüft wird (Ticks)")
            .defineInRange("checkIntervalTicks", 20, 5, 200);

    public static final ModConfigSpec.BooleanValue REDUCE_VANILLA_MUSIC = BUILDER
            .comment("Vanilla-Hintergrundmusik komplett ersetzen (stoppt sie dauerhaft, solange Context Music laeuft)")
            .define("reduceVanillaMusic", true);

    /**
     * Declared without a comment, so none is written next to it in the file.
     */
    public static final ModConfigSpec.BooleanValue ENABLED = BUILDER.define("enabled", true);

    public static final ModConfigSpec.BooleanValue SHOW_HUD = BUILDER
            .comment("Kleinen Player unten links anzeigen")
            .define("showHud", true);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private ContextMusicConfig() {
    }
}
