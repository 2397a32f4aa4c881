/*
 * Defines the client command /contextmusic with the subcommands reload, stop, pause, next, prev
 * and play. Each one calls the shared ContextMusicPlayer with the current Minecraft instance
 * (reload also rescans MusicLibrary and reloads resource packs), then sends a translatable
 * confirmation and returns 1.
 */
package dev.melriria.contextmusic.client;

import com.mojang.brigadier.CommandDispatcher;

import dev.melriria.contextmusic.music.MusicLibrary;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public final class ContextMusicCommands {
    /**
     * Not instantiable, because the class only holds the static register method.
     */
    private ContextMusicCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("contextmusic")
                .then(Commands.literal("reload").executes(ctx -> {
                    // Order matters: rescan the library, then stop playback, forget the track and
                    // hold restarts, then reload packs so new sound events exist. Without
                    // onResourcesReloaded, a track could start before its sound is loaded, or a
                    // removed track could be replayed.
                    MusicLibrary.reload();
                    ContextMusicPlayer.getInstance().onResourcesReloaded();
                    // The resource reload runs asynchronously and is not awaited here. The player
                    // stays waiting until the reload listener calls onSoundResourcesApplied or its
                    // 40-tick countdown runs out.
                    Minecraft.getInstance().reloadResourcePacks();
                    // The false flag keeps the feedback from being broadcast beyond the sender.
                    ctx.getSource().sendSuccess(
                            () -> Component.translatable("commands.contextmusic.reload.done"),
                            false);
                    // Brigadier counts the returned 1 as one successful execution.
                    return 1;
                }))
                .then(Commands.literal("stop").executes(ctx -> {
                    // stop fades out and also forgets the track and category, so the next check
                    // picks a fresh track.
                    ContextMusicPlayer.getInstance().stop(Minecraft.getInstance());
                    ctx.getSource().sendSuccess(
                            () -> Component.translatable("commands.contextmusic.stop.done"),
                            false);
                    return 1;
                }))
                .then(Commands.literal("pause").executes(ctx -> {
                    // The same command pauses with a fade-out, or, when already paused, restarts
                    // the remembered track from its beginning.
                    ContextMusicPlayer.getInstance().togglePause(Minecraft.getInstance());
                    ctx.getSource().sendSuccess(
                            () -> Component.translatable("commands.contextmusic.pause.done"),
                            false);
                    return 1;
                }))
                .then(Commands.literal("next").executes(ctx -> {
                    // next picks a random track other than the current one in the active category,
                    // or behaves like play when no category is active.
                    ContextMusicPlayer.getInstance().nextTrack(Minecraft.getInstance());
                    ctx.getSource().sendSuccess(
                            () -> Component.translatable("commands.contextmusic.next.done"),
                            false);
                    return 1;
                }))
                .then(Commands.literal("prev").executes(ctx -> {
                    // previousTrack plays the track before the current one in the active category,
                    // wrapping from the first to the last.
                    ContextMusicPlayer.getInstance().previousTrack(Minecraft.getInstance());
                    ctx.getSource().sendSuccess(
                            () -> Component.translatable("commands.contextmusic.prev.done"),
                            false);
                    return 1;
                }))
                .then(Commands.literal("play").executes(ctx -> {
                    // play clears the pause and slider-mute flags and uses the detected category,
                    // falling back to PEACEFUL before any detection.
                    ContextMusicPlayer.getInstance().play(Minecraft.getInstance());
                    ctx.getSource().sendSuccess(
                            () -> Component.translatable("commands.contextmusic.play.done"),
                            false);
                    return 1;
                })));
    }
}
