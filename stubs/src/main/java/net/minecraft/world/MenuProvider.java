// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Builds a container menu and names it. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
