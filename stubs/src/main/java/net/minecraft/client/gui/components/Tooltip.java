// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Text shown while hovering a widget. */
public final class Tooltip {
    private Tooltip(Component message) {
    }

    public static Tooltip create(Component message) { return new Tooltip(message); }
}
