// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.network.chat;

/** Text that can be read out as a plain string. */
public interface FormattedText {
    String getString();
}
