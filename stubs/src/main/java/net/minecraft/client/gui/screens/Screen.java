// Stand-in of Minecraft 1.21.1's Screen: an open menu.
package net.minecraft.client.gui.screens;

public class Screen {
}
