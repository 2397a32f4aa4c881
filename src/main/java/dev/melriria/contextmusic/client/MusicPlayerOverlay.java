/*
 * Draws a small panel in the bottom-left corner after the in-game HUD renders. It shows the
 * category the player currently detects and the name of the current track. It stays hidden when
 * the HUD option is off, the GUI is hidden, a screen is open, or no category has been detected.
 */
package dev.melriria.contextmusic.client;

import dev.melriria.contextmusic.ContextMusicMod;
import dev.melriria.contextmusic.config.ContextMusicConfig;
import dev.melriria.contextmusic.music.AudioFileSupport;
import dev.melriria.contextmusic.music.MusicCategory;
import dev.melriria.contextmusic.music.MusicTrack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = ContextMusicMod.MODID, value = Dist.CLIENT)
public final class MusicPlayerOverlay {
    /**
     * Colours are ARGB; the panel's alpha byte below full leaves it partly see-through.
     */
    private static final int COL_PANEL = 0xCC101820;
    private static final int COL_BORDER = 0xFF3CD0DA;
    private static final int COL_TEXT = 0xFFE8F4F6;
    private static final int COL_MUTED = 0xFF8AA0A8;

    private MusicPlayerOverlay() {
    }

    @SubscribeEvent
    public static void onRenderHud(RenderGuiEvent.Post event) {
        if (!ContextMusicConfig.SHOW_HUD.get()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // No panel while the GUI is hidden or any screen is open.
        if (minecraft.options.hideGui || minecraft.screen != null) {
            return;
        }

        ContextMusicPlayer player = ContextMusicPlayer.getInstance();
        MusicCategory detected = player.getDetectedCategory();
        MusicCategory active = player.getCurrentCategory();
        // With no detected category there is nothing to label, so no panel is drawn.
        if (detected == null) {
            return;
        }

        Font font = minecraft.font;
        GuiGraphics graphics = event.getGuiGraphics();

        String detectedLabel =
                Component.translatable("contextmusic.hud.detected",
                        Component.translatable("contextmusic.category." + detected.folderName()))
                        .getString();
        // When the playing category differs from the detected one, the label reads "detected ->
        // active".
        if (active != null && active != detected) {
            String activeLabel =
                    Component.translatable("contextmusic.category." + active.folderName()).getString();
            detectedLabel = detectedLabel + " -> " + activeLabel;
        }

        MusicTrack track = player.getCurrentTrack();
        // The file name without its .ogg or .mp3 suffix, or a translated placeholder when no track
        // is set.
        String title = track == null
                ? Component.translatable("contextmusic.hud.no_track").getString()
                : AudioFileSupport.stripExtension(track.sourceFile().getFileName().toString());

        // Widest line plus 14 px of padding, at least 110. A 150 px title and an 80 px label give
        // 164.
        int panelW = Math.max(font.width(title), font.width(detectedLabel)) + 14;
        panelW = Math.max(panelW, 110);
        int panelH = 30;
        int panelX = 8;
        // Anchored 8 px above the bottom edge of the scaled window and 8 px from the left.
        int panelY = minecraft.getWindow().getGuiScaledHeight() - panelH - 8;

        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, COL_PANEL);
        // One-pixel accent line along the top edge.
        graphics.fill(panelX, panelY, panelX + panelW, panelY + 1, COL_BORDER);

        graphics.drawString(font, detectedLabel, panelX + 6, panelY + 5, COL_MUTED, false);

        String displayTitle = title;
        if (font.width(displayTitle) > panelW - 12) {
            displayTitle = font.plainSubstrByWidth(displayTitle, panelW - 18) + "...";
        }
        graphics.drawString(font, displayTitle, panelX + 6, panelY + 17, COL_TEXT, false);
    }
}
