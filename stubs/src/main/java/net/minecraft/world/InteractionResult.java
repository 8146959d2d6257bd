// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world;

/** The outcome of a click on an entity, block or item. */
public enum InteractionResult {
    SUCCESS, CONSUME, PASS;

    public static InteractionResult sidedSuccess(boolean clientSide) { return clientSide ? SUCCESS : CONSUME; }
}
