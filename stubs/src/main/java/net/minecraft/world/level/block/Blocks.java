// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** The vanilla blocks the stand-in world knows. */
public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block DIRT = register("dirt");
    public static final Block GRASS_BLOCK = register("grass_block");
    public static final Block COBBLESTONE = register("cobblestone");
    public static final Block BEDROCK = register("bedrock");

    private Blocks() {}

    private static Block register(String path) {
        return Registry.register(BuiltInRegistries.BLOCK, "minecraft:" + path, new Block());
    }
}
