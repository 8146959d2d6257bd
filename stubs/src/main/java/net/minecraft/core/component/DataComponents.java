// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.core.component;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ResolvableProfile;

import java.util.List;
import java.util.UUID;

/** The item components the project touches. */
public final class DataComponents {
    public static final DataComponentType<ResolvableProfile> PROFILE = new DataComponentType<>(
            "minecraft:profile",
            p -> {
                CompoundTag tag = new CompoundTag();
                p.name().ifPresent(n -> tag.putString("name", n));
                // The id goes in as a UUID string and profile properties are not written; the
                // game's profile codec stores the id as a four-int array.
                p.id().ifPresent(id -> tag.putString("id", id.toString()));
                return tag;
            },
            t -> {
                CompoundTag tag = (CompoundTag) t;
                String id = tag.getString("id");
                return new ResolvableProfile(new GameProfile(id.isEmpty() ? null : UUID.fromString(id), tag.getString("name")));
            });
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>(
            "minecraft:custom_data", d -> d.copyTag(), t -> CustomData.of((CompoundTag) t));
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>(
            "minecraft:custom_name",
            c -> StringTag.valueOf(Component.Serializer.toJson(c, RegistryAccess.BUILT_IN)),
            t -> Component.Serializer.fromJson(t.getAsString(), RegistryAccess.BUILT_IN));

    /** Every component type, for reading saved stacks. */
    public static final List<DataComponentType<?>> ALL = List.of(PROFILE, CUSTOM_DATA, CUSTOM_NAME);

    private DataComponents() {}
}
