/*
 * Common mod entry point that registers the client configuration spec under the mod id and
 * provides the logger shared by the client classes.
 */
package dev.melriria.contextmusic;

import com.mojang.logging.LogUtils;

import dev.melriria.contextmusic.config.ContextMusicConfig;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(ContextMusicMod.MODID)
public class ContextMusicMod {
    public static final String MODID = "contextmusic";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ContextMusicMod(IEventBus modEventBus, ModContainer modContainer) {
        // Registered as a client config, so the player reads these values on the client.
        modContainer.registerConfig(ModConfig.Type.CLIENT, ContextMusicConfig.SPEC);
    }
}
