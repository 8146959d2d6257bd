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
    public static final Block GRAVEL = register("gravel");
    public static final Block SAND = register("sand");
    public static final Block BEDROCK = register("bedrock");
    public static final Block STONE_BRICKS = register("stone_bricks");
    public static final Block IRON_BARS = register("iron_bars");
    public static final Block OAK_PLANKS = register("oak_planks");
    public static final Block CHEST = register("chest");
    public static final Block LECTERN = register("lectern");
    public static final Block CAMPFIRE = register("campfire");
    public static final Block WHITE_BANNER = register("white_banner");
    public static final Block TORCH = register("torch");

    private Blocks() {}

    private static Block register(String path) {
        return Registry.register(BuiltInRegistries.BLOCK, "minecraft:" + path, new Block());
    }
}
