/*
 * Client-only entry that hooks the context music player into the game's lifecycle. When client
 * resource packs are discovered, it creates the music folders, rescans the library and adds a
 * built-in pack served from the library's generated folder, so track sounds load with the regular
 * resource reload. A reload listener notifies the player once reloaded resources are applied,
 * which ends the player's wait after a reload. Each client tick drives ContextMusicPlayer, damage
 * to the local player marks combat in its detector, and the /contextmusic commands go to the
 * client dispatcher.
 */
package dev.melriria.contextmusic.client;

import dev.melriria.contextmusic.ContextMusicMod;
import dev.melriria.contextmusic.music.MusicLibrary;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@Mod(value = ContextMusicMod.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = ContextMusicMod.MODID, value = Dist.CLIENT)
public class ContextMusicClient {

    public ContextMusicClient(IEventBus modEventBus) {
        modEventBus.addListener(ContextMusicClient::onAddPackFinders);
        modEventBus.addListener(ContextMusicClient::onClientSetup);
        modEventBus.addListener(ContextMusicClient::onRegisterReloadListeners);
    }

    public static void onClientSetup(FMLClientSetupEvent event) {
        // Ordner meist bereits in ContextMusicClient#onAddPackFinders angelegt
        event.enqueueWork(MusicLibrary::ensureFolders);
    }

    /** Resource-Pack noch vor dem ersten Reload mit OGGs registrieren */
    public static void onAddPackFinders(AddPackFindersEvent event) {
        // The event also fires for server data packs, and only client resources get the music
        // pack.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) {
            return;
        }
        // The folders exist and the library has been rescanned before the pack is read from
        // MusicLibrary.getGeneratedPackRoot().
        MusicLibrary.ensureFolders();
        MusicLibrary.reload();

        PackLocationInfo location = new PackLocationInfo(
                "contextmusic_music",
                Component.literal("Context Music"),
                PackSource.BUILT_IN,
                Optional.empty());
        PathPackResources.PathResourcesSupplier supplier = new PathPackResources.PathResourcesSupplier(
                MusicLibrary.getGeneratedPackRoot());
        // The selection config makes the pack required, so it cannot be disabled, and places it on
        // top by default so its sounds take precedence over lower packs, without fixing that
        // position.
        Pack pack = Pack.readMetaAndCreate(
                location,
                supplier,
                PackType.CLIENT_RESOURCES,
                new PackSelectionConfig(true, Pack.Position.TOP, false));
        // Each repository scan receives this one Pack instance, which is built once per event.
        event.addRepositorySource(packConsumer -> packConsumer.accept(pack));
    }

    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new PreparableReloadListener() {
            @Override
            public CompletableFuture<Void> reload(
                    PreparableReloadListener.PreparationBarrier barrier,
                    ResourceManager resourceManager,
                    ProfilerFiller preparationsProfiler,
                    ProfilerFiller reloadProfiler,
                    Executor backgroundExecutor,
                    Executor gameExecutor) {
                // Nothing is prepared: the listener passes no data through the barrier and, once
                // preparation is done, calls the player on the game executor, which clears its
                // waitingForSounds flag.
                return barrier.wait(null)
                        .thenRunAsync(
                                ContextMusicPlayer.getInstance()::onSoundResourcesApplied,
                                gameExecutor);
            }
        });
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Runtime exceptions from a tick are logged and swallowed so they do not escape into the
        // client tick loop, and the next tick runs normally.
        try {
            ContextMusicPlayer.getInstance().clientTick(Minecraft.getInstance());
        } catch (RuntimeException e) {
            ContextMusicMod.LOGGER.error("Context Music: Tick abgebrochen", e);
        }
    }

    @SubscribeEvent
    public static void onPlayerHurt(LivingIncomingDamageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // The damage event fires for every living entity, on the integrated server with its own
        // player object. Only the entity with the local player's UUID marks combat.
        if (mc.player != null && event.getEntity().getUUID().equals(mc.player.getUUID())) {
            // Combat is recorded in the player's shared detector, which clientTick reads through
            // detect on the next unpaused tick.
            ContextMusicPlayer.getInstance().getDetector().markCombat();
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterClientCommandsEvent event) {
        // Adds the /contextmusic tree from ContextMusicCommands to the client command dispatcher.
        ContextMusicCommands.register(event.getDispatcher());
    }
}
