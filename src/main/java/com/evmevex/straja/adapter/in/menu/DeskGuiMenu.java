package com.evmevex.straja.adapter.in.menu;

import com.evmevex.straja.bootstrap.StrajaMenus;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

/**
 * The single desk container. On the server it is backed by a {@link DeskMenuSession};
 * on the client it only holds the page it was given, with later pages arriving over
 * {@link DeskPayloads}.
 */
public class DeskGuiMenu extends AbstractContainerMenu {

    /** Server-side state. {@code null} on the client. */
    private final DeskMenuSession session;

    /** Id of the opened sheet; {@code null} on the client. */
    private final String sessionId;

    /** The page being shown. */
    private DeskWire.View view;

    /** Server: a freshly opened sheet, shown empty until the first page arrives. */
    DeskGuiMenu(int containerId, Inventory inventory, DeskMenuSession session, String sessionId) {
        super(StrajaMenus.DESK.get(), containerId);
        this.session = session;
        this.sessionId = sessionId;
        // Stays null until the first page is applied, so server-side callers of view() must handle
        // null.
        this.view = null;
    }

    /** Client: built from the page carried in the open packet. */
    private DeskGuiMenu(int containerId, Inventory inventory, DeskWire.View view) {
        super(StrajaMenus.DESK.get(), containerId);
        this.session = null;
        this.sessionId = null;
        this.view = view;
    }

    /**
     * Client-side factory; it reads the same DeskWire format that writeView writes, so the two
     * must stay in step.
     */
    public static DeskGuiMenu client(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        return new DeskGuiMenu(containerId, inventory, readView(data));
    }

    /** The server-side session, or {@code null} on the client. */
    DeskMenuSession session() {
        return this.session;
    }

    /** The open sheet's id, which click payloads must carry. */
    String sessionId() {
        return this.sessionId;
    }

    /** The session's page buttons, or an empty list on the client. */
    public List<String> describePageButtons() {
        return this.session == null ? List.of() : this.session.describeButtons();
    }

    /** The page this sheet currently shows. */
    public DeskWire.View view() {
        return this.view;
    }

    /** Replace the page being shown. */
    public void applyView(DeskWire.View next) {
        this.view = next;
    }

    /**
     * Feed a click that arrived by payload to the open sheet's dispatch. Ignored unless
     * <em>both</em> the session id and the sequence number match this sheet, so a click
     * meant for another sheet or an older page never fires.
     */
    void acceptClick(String payloadSessionId, int seq, int slot) {
        if (this.session == null || this.sessionId == null) {
            return; // client copies never dispatch
        }
        // seq is read live from the session, so a click sent before the page changed fails here
        // even when the session id matches.
        if (!this.sessionId.equals(payloadSessionId) || this.session.seq() != seq) {
            return;
        }
        this.session.onClick(slot);
    }

    /** Writes the page into the buffer, e.g. the open packet. */
    public static void writeView(FriendlyByteBuf buf, DeskWire.View view) {
        DeskWire.write(adaptFor(buf), view);
    }

    public static DeskWire.View readView(FriendlyByteBuf buf) {
        return DeskWire.read(adaptFor(buf));
    }

    /**
     * Lets DeskWire read and write without Minecraft buffer types; the page-push codec uses this
     * same adapter, so both paths share one format.
     */
    static DeskWire.Buf adaptFor(FriendlyByteBuf buf) {
        return new DeskWire.Buf() {
            @Override public void writeUtf(String value, int max) { buf.writeUtf(value, max); }
            @Override public void writeVarInt(int value) { buf.writeVarInt(value); }
            @Override public String readUtf(int max) { return buf.readUtf(max); }
            @Override public int readVarInt() { return buf.readVarInt(); }
        };
    }

    /** Shift-clicking the decorative fill gains the player nothing. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY reports that nothing moved, so shift-clicks transfer no items.
        return ItemStack.EMPTY;
    }

    /** Slot clicks are ignored here; clicks arrive by payload ({@link #acceptClick}). */
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // intentionally inert — see above
    }

    @Override
    public boolean stillValid(Player player) {
        // Client copies stay valid; the server copy lives as long as its session.
        return this.session == null || this.session.isAlive();
    }

    /** Closing the menu on the server ends its session. */
    @Override
    public void removed(Player player) {
        // Runs the base cleanup first, whether or not a session exists.
        super.removed(player);
        // The client copy has no session, and the side check keeps onRemoved on the server only.
        if (!player.level().isClientSide && this.session != null) {
            this.session.onRemoved();
        }
    }
}
