// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.world.entity;

/** Hand and armour slots. */
public enum EquipmentSlot {
    MAINHAND(0), OFFHAND(1), HEAD(3);

    private final int index;

    EquipmentSlot(int index) {
        this.index = index;
    }

    public int getIndex() { return index; }
}
