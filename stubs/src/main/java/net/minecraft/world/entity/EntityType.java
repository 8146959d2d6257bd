// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import java.util.Optional;

/** An entity kind: its factory, category and size. */
public class EntityType<T extends Entity> {
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /**
     * Only these three types are registered in this stub, where the game registers every vanilla
     * entity type.
     */
    public static final EntityType<Player> PLAYER =
            register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6f, 1.8f));
    public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY =
            register("item_display", Builder.of(Display.ItemDisplay::new, MobCategory.MISC).sized(0.0f, 0.0f));
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY =
            register("text_display", Builder.of(Display.TextDisplay::new, MobCategory.MISC).sized(0.0f, 0.0f));

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String descriptionId) {
        // The category and description id are dropped here, while the game keeps them for
        // getCategory and getDescriptionId.
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String path, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, "minecraft:" + path, builder.build(path));
    }

    public static Optional<EntityType<?>> byString(String id) {
        return BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(id));
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /**
     * A new entity of this type in {@code level}, or null for types that are not built this way. A
     * living entity type without attributes fails, as in the game.
     */
    public T create(Level level) {
        // Unlike the game, feature flags are not checked here, so no type is refused in a level
        // where its feature is disabled.
        T entity = factory == null ? null : factory.create(this, level);
        if (entity instanceof LivingEntity && !AttributeSupplier.standInHas(this)) {
            throw new IllegalStateException("no attributes for entity type " + this);
        }
        return entity;
    }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    @Override public String toString() { return String.valueOf(getKey(this)); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f;
        private float height = 1.8f;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, width, height, "entity." + id);
        }
    }
}
