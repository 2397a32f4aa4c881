// Stand-in of Minecraft 1.21.1's client: its sounds, packs, resource reloads and client-thread tasks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final List<RepositorySource> packSources = new ArrayList<>();
    public final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    public LocalPlayer player;
    public Level level;
    public Screen screen;
    public boolean pause;
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final Window window = new Window();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public Window getWindow() {
        return window;
    }

    public boolean isPaused() {
        return pause;
    }

    /** Runs the tasks handed to the client thread. */
    public void runAllTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }

    /**
     * Scans the packs, stops all sounds, then runs every reload listener; their game-executor work
     * runs with the client thread's tasks.
     */
    public CompletableFuture<Void> reloadResourcePacks() {
        // The packs are only found and printed here, whereas the game rescans its pack repository
        // and loads the selected packs' resources.
        for (RepositorySource source : packSources) {
            source.loadPacks(pack -> {
                if (pack != null) {
                    System.out.println("[pack] " + pack.location().id() + ": " + pack.description());
                }
            });
        }
        soundManager.stopAll();
        CompletableFuture<Void> allReached = new CompletableFuture<>();
        AtomicInteger waiting = new AtomicInteger(reloadListeners.size());
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> wait(T value) {
                if (waiting.decrementAndGet() == 0) {
                    allReached.complete(null);
                }
                return allReached.thenApply(ignored -> value);
            }
        };
        ResourceManager resources = new ResourceManager() {
        };
        ProfilerFiller profiler = new ProfilerFiller() {
        };
        return CompletableFuture.allOf(reloadListeners.stream()
                .map(listener -> listener.reload(barrier, resources, profiler, profiler, Util.backgroundExecutor(), tasks::add))
                .toArray(CompletableFuture[]::new));
    }
}
