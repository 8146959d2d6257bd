// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.entity;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A display entity: shows an item or a text where it stands. */
public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static class ItemDisplay extends Display {
        private ItemStack item = ItemStack.EMPTY;

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public ItemStack getItemStack() { return item; }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            // Only the item is read here, while the game also loads the display context and the
            // shared display fields such as transformation and billboard.
            if (tag.contains("item")) item = ItemStack.parseOptional(RegistryAccess.BUILT_IN, tag.getCompound("item"));
        }
    }

    public static class TextDisplay extends Display {
        private Component text = Component.empty();

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public Component getText() { return text; }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            // Unlike the game, which catches and logs a malformed text, this parse is not guarded.
            if (tag.contains("text")) text = Component.Serializer.fromJson(tag.getString("text"), RegistryAccess.BUILT_IN);
        }
    }
}
