// Stand-in launcher of Minecraft 1.21.1 with NeoForge 21.1, not the game: loads the mod as NeoForge
// does, then runs the client from a script on standard input (see the README).
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class Main {
    private static IEventBus modBus;
    private static IEventBus gameBus;
    private static CommandDispatcher<CommandSourceStack> dispatcher;
    private static GuiGraphics lastFrame = new GuiGraphics();

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        int gameDirAt = Arrays.asList(args).indexOf("--gameDir");
        load(Path.of(gameDirAt >= 0 ? args[gameDirAt + 1] : "."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                run(line.trim());
            }
        }
        System.exit(0);
    }

    /** Loads the mod of neoforge.mods.toml as NeoForge 21.1 does, then joins a world. */
    public static Minecraft load(Path gameDir) throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        ClassLoader loader = Main.class.getClassLoader();
        URL modsToml = loader.getResource("META-INF/neoforge.mods.toml");
        String modId;
        try (Reader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            modId = new TomlParser().parse(reader).<List<Config>>get("mods").getFirst().get("modId");
        }
        URL language = loader.getResource("assets/" + modId + "/lang/en_us.json");
        if (language != null) {
            try (Reader reader = new InputStreamReader(language.openStream(), StandardCharsets.UTF_8)) {
                JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                        .forEach(entry -> Component.LANGUAGE.put(entry.getKey(), entry.getValue().getAsString()));
            }
        }

        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        gameBus = BusBuilder.builder().classChecker(type -> {
            if (IModBusEvent.class.isAssignableFrom(type)) {
                throw new IllegalArgumentException(type.getName() + " is a mod bus event and cannot be used on the game bus");
            }
        }).build();
        ModContainer container = new ModContainer(modId);
        List<Class<?>> classes = classesBelow(Path.of(modsToml.toURI()).getParent().getParent(), loader);
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                construct(type, Map.of(IEventBus.class, modBus, ModContainer.class, container, Dist.class, Dist.CLIENT));
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)
                    && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : gameBus).register(type);
            }
        }

        ModConfigSpec clientConfig = container.getConfig(ModConfig.Type.CLIENT);
        if (clientConfig != null) {
            clientConfig.load(FMLPaths.CONFIGDIR.get().resolve(modId + "-client.toml"));
        }
        Minecraft minecraft = new Minecraft();
        modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, minecraft.packSources));
        modBus.post(new RegisterClientReloadListenersEvent(minecraft.reloadListeners));
        CompletableFuture<Void> reload = minecraft.reloadResourcePacks();
        while (!reload.isDone()) {
            minecraft.runAllTasks();
            Thread.onSpinWait();
        }
        reload.join();
        modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
        minecraft.level = new Level();
        minecraft.player = new LocalPlayer(minecraft.level, new BlockPos(0, 64, 0));
        dispatcher = new CommandDispatcher<>();
        gameBus.post(new RegisterClientCommandsEvent(dispatcher));
        System.out.println("[loader] " + modId + " loaded");
        return minecraft;
    }

    private static List<Class<?>> classesBelow(Path root, ClassLoader loader) throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
        }
        return classes;
    }

    /** Calls the one public constructor with the mod bus, container or dist that it asks for. */
    private static void construct(Class<?> type, Map<Class<?>, Object> injectable) throws Exception {
        Constructor<?>[] constructors = type.getConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException(type.getName() + " needs exactly one public constructor");
        }
        Class<?>[] parameters = constructors[0].getParameterTypes();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = injectable.get(parameters[i]);
            if (args[i] == null) {
                throw new IllegalStateException(type.getName() + " asks for an unknown " + parameters[i]);
            }
        }
        try {
            constructors[0].newInstance(args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        }
    }

    /** Runs one line of the script. */
    public static void run(String line) throws InterruptedException {
        Minecraft minecraft = Minecraft.getInstance();
        String[] words = line.split("\\s+");
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tick" -> tick(minecraft, Integer.parseInt(arg));
            case "time" -> minecraft.level.dayTime = Long.parseLong(arg);
            case "dimension" -> minecraft.level.dimensionType = switch (arg) {
                case "the_nether" -> DimensionType.NETHER;
                case "the_end" -> DimensionType.END;
                default -> DimensionType.OVERWORLD;
            };
            case "y" -> minecraft.player.setPos(new BlockPos(0, Integer.parseInt(arg), 0));
            case "sky" -> minecraft.level.skyVisible = arg.equals("on");
            case "mob" -> {
                List<String> flags = List.of(words);
                BlockPos at = minecraft.player.blockPosition();
                BlockPos pos = new BlockPos(at.x() + Integer.parseInt(arg), at.y(), at.z());
                boolean seesPlayer = !flags.contains("hidden");
                minecraft.level.entities.add(flags.contains("passive")
                        ? new Mob(minecraft.level, pos, seesPlayer)
                        : new Monster(minecraft.level, pos, seesPlayer));
            }
            case "mobs" -> minecraft.level.entities.clear();
            case "hurt" -> {
                // The integrated server posts the event with its own player, which shares only the
                // UUID with the client's; a blow that the shield blocks leaves no hurt time.
                LivingEntity serverPlayer = new LivingEntity(minecraft.level, minecraft.player.blockPosition());
                serverPlayer.setUUID(minecraft.player.getUUID());
                gameBus.post(new LivingIncomingDamageEvent(serverPlayer));
                if (!arg.equals("blocked")) {
                    minecraft.player.hurt(2.0F);
                }
            }
            case "music" -> minecraft.options.setSoundSourceVolume(SoundSource.MUSIC, Float.parseFloat(arg));
            case "menu" -> {
                minecraft.pause = arg.equals("on");
                minecraft.screen = minecraft.pause ? new Screen() : null;
            }
            case "hidegui" -> minecraft.options.hideGui = !minecraft.options.hideGui;
            case "f3t" -> minecraft.reloadResourcePacks();
            case "vanilla" -> minecraft.getMusicManager().startPlaying();
            case "hud" -> lastFrame.texts.forEach(text -> System.out.println("[hud] " + text));
            case "sounds" -> minecraft.getSoundManager().getActiveSounds().forEach(sound -> System.out.printf(
                    Locale.ROOT, "[sound] %s volume %.3f%n", sound.getLocation(), sound.getVolume()));
            default -> command(line);
        }
    }

    private static void command(String line) {
        if (!line.startsWith("/")) {
            System.out.println("[client] unknown line: " + line);
            return;
        }
        try {
            dispatcher.execute(line.substring(1), new CommandSourceStack());
        } catch (IllegalArgumentException e) {
            System.out.println("[chat] " + e.getMessage());
        }
    }

    /** Runs client ticks at 20 a second, each with a HUD frame. */
    private static void tick(Minecraft minecraft, int count) throws InterruptedException {
        long next = System.nanoTime();
        for (int i = 0; i < count; i++) {
            next += TimeUnit.MILLISECONDS.toNanos(50);
            minecraft.runAllTasks();
            if (!minecraft.isPaused()) {
                minecraft.level.dayTime++;
                minecraft.player.tick();
            }
            minecraft.getSoundManager().tick(minecraft.isPaused());
            gameBus.post(new ClientTickEvent.Post());
            lastFrame = new GuiGraphics();
            gameBus.post(new RenderGuiEvent.Post(lastFrame));
            // Sleeps to the end of this tick's 50 ms slot, counted from the first tick, so a slow
            // tick shortens the next wait; a negative wait returns at once.
            TimeUnit.NANOSECONDS.sleep(next - System.nanoTime());
        }
    }

    private static final class Monster extends Mob implements Enemy {
        Monster(Level level, BlockPos pos, boolean seesPlayer) {
            super(level, pos, seesPlayer);
        }
    }
}
