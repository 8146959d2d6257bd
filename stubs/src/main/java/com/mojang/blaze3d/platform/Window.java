// Stand-in for Mojang's authlib/logging/blaze3d, not the real code: written from this project's calls, not from the real source.
package com.mojang.blaze3d.platform;

/** The game window; the stand-in has a fixed GUI-scaled size. */
public final class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int getGuiScaledWidth() { return guiScaledWidth; }

    public int getGuiScaledHeight() { return guiScaledHeight; }
}
