// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The game's own registries; the vanilla entries register themselves when their holder class loads. */
public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new DefaultedMappedRegistry<>("minecraft:air", Registries.ITEM);
    public static final DefaultedRegistry<Block> BLOCK = new DefaultedMappedRegistry<>("minecraft:air", Registries.BLOCK);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = new MappedRegistry<>(Registries.MENU);
    /** Registries by their key's location. */
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(net.minecraft.resources.ResourceLocation.withDefaultNamespace("root")));

    static {
        Registry.register(REGISTRY, Registries.ITEM.location(), ITEM);
        Registry.register(REGISTRY, Registries.BLOCK.location(), BLOCK);
        Registry.register(REGISTRY, Registries.ENTITY_TYPE.location(), ENTITY_TYPE);
        Registry.register(REGISTRY, Registries.MENU.location(), MENU);
        // Loading these classes during initialisation fills the registries; in the game,
        // Bootstrap.bootStrap registers the entries and then freezes the registries, which this
        // stub never does.
        bootstrap("net.minecraft.world.item.Items");
        bootstrap("net.minecraft.world.level.block.Blocks");
        bootstrap("net.minecraft.world.entity.EntityType");
    }

    private BuiltInRegistries() {}

    private static void bootstrap(String holder) {
        try {
            Class.forName(holder, true, BuiltInRegistries.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
