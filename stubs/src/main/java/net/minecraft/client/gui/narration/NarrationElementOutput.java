// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Where narration text goes. */
public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
