// Stand-in of Minecraft 1.21.1's Window: a GUI-scaled 427 x 240 window.
package com.mojang.blaze3d.platform;

public class Window {
    public int getGuiScaledHeight() {
        return 240;
    }
}
