// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.world.entity.EntityType;

import java.util.HashMap;
import java.util.Map;

/**
 * The attributes a living entity type is built with. Stand-in: it carries no values (the stand-in
 * entities have fixed health and speed), only the registration the game checks when it builds a
 * living entity.
 */
public final class AttributeSupplier {
    private static final Map<EntityType<?>, AttributeSupplier> BY_TYPE = new HashMap<>();

    private AttributeSupplier() {}

    /** Stand-in for the game's default-attribute table: records {@code supplier} for {@code type}. */
    public static void standInPut(EntityType<?> type, AttributeSupplier supplier) {
        BY_TYPE.put(type, supplier);
    }

    /** Whether {@code type} has attributes, as the game requires of every living entity type. */
    public static boolean standInHas(EntityType<?> type) {
        return BY_TYPE.containsKey(type);
    }

    public static final class Builder {
        public AttributeSupplier build() {
            return new AttributeSupplier();
        }
    }
}
