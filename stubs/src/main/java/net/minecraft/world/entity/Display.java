// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.entity;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A display entity: shows an item or a text where it stands. */
public abstract class Display extends Entity {
    private String billboard = "fixed";

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    public String getBillboard() { return billboard; }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("billboard")) billboard = tag.getString("billboard");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putString("billboard", billboard);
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
            if (tag.contains("item")) item = ItemStack.parseOptional(RegistryAccess.BUILT_IN, tag.getCompound("item"));
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            if (!item.isEmpty()) tag.put("item", item.save(RegistryAccess.BUILT_IN));
        }
    }

    public static class TextDisplay extends Display {
        private Component text = Component.empty();
        private String alignment = "center";

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public Component getText() { return text; }

        public String getAlignment() { return alignment; }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            super.readAdditionalSaveData(tag);
            if (tag.contains("text")) text = Component.Serializer.fromJson(tag.getString("text"), RegistryAccess.BUILT_IN);
            if (tag.contains("alignment")) alignment = tag.getString("alignment");
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            super.addAdditionalSaveData(tag);
            tag.putString("text", Component.Serializer.toJson(text, RegistryAccess.BUILT_IN));
            tag.putString("alignment", alignment);
        }
    }
}
