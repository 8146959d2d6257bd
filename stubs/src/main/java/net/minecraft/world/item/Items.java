// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** The vanilla items the project names (the stand-in holds no others). */
public final class Items {
    public static final Item AIR = register("air", 64);
    public static final Item PAPER = register("paper", 64);
    public static final Item BOOK = register("book", 64);
    public static final Item WRITABLE_BOOK = register("writable_book", 1);
    public static final Item PLAYER_HEAD = register("player_head", 64);
    public static final Item BARRIER = register("barrier", 64);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item ARROW = register("arrow", 64);
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", 64);
    public static final Item LIME_DYE = register("lime_dye", 64);
    public static final Item RED_DYE = register("red_dye", 64);
    public static final Item CLOCK = register("clock", 64);
    public static final Item SPYGLASS = register("spyglass", 1);
    public static final Item WHITE_BANNER = register("white_banner", 16);
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", 1);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", 1);
    public static final Item STONE = register("stone", 64);
    public static final Item COBBLESTONE = register("cobblestone", 64);
    public static final Item CAMPFIRE = register("campfire", 64);
    public static final Item BREAD = register("bread", 64);
    public static final Item COPPER_INGOT = register("copper_ingot", 64);

    private Items() {}

    /**
     * Each item here is a plain Item that carries only a stack limit, whereas in the game the iron
     * pickaxe is a PickaxeItem with durability, and stone and cobblestone are BlockItems that
     * place their blocks.
     */
    private static Item register(String path, int maxStack) {
        return Registry.register(BuiltInRegistries.ITEM, "minecraft:" + path, new Item(new Item.Properties().stacksTo(maxStack)));
    }
}
