/*
 * Adapts one player, held only by UUID, to the PlayerGateway port. Each method resolves the online
 * ServerPlayer again through player() and falls back when it is null, so a gateway stays usable
 * across a logout and a rejoin. Messages go out through send as system chat, and action links
 * become clickable chat text that runs the router command. Inventory, hand and head reads wrap
 * live Minecraft objects in MinecraftInventoryView and MinecraftItemView. Item creation and
 * teleport use the static helpers of MinecraftInventoryView and MinecraftServerGateway.
 */
package com.evmevex.straja.adapter.out.minecraft;

import com.evmevex.straja.adapter.in.StrajaText;
import com.evmevex.straja.application.port.out.InventoryView;
import com.evmevex.straja.application.port.out.ItemView;
import com.evmevex.straja.application.port.out.PlayerGateway;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * A player as the services see it, looked up on the server by UUID at every call. While the
 * player is offline, messages and item operations do nothing, the name comes from the profile
 * cache and the position is the origin of no dimension ("").
 */
public final class MinecraftPlayerGateway implements PlayerGateway {

    /** What a chat action link runs: the router's command with the link's action id. */
    static final String ACT_COMMAND = "/straja act ";

    private final MinecraftServer server;
    private final UUID uuid;

    public MinecraftPlayerGateway(MinecraftServer server, UUID uuid) {
        this.server = server;
        this.uuid = uuid;
    }

    /** The online player, or null. */
    private ServerPlayer player() {
        // Looks the player up on each call instead of keeping a reference, so a player who logged
        // out and back in is found again.
        return uuid == null ? null : server.getPlayerList().getPlayer(uuid);
    }

    @Override
    public UUID uuid() {
        return uuid;
    }

    @Override
    @SuppressWarnings("deprecation")
    public String name() {
        ServerPlayer p = player();
        if (p != null) {
            return p.getGameProfile().getName();
        }
        // An offline player's name comes from the profile cache. With no cache or no entry, the
        // UUID text is returned, which is "null" when the UUID is null.
        if (uuid != null && server.getProfileCache() != null) {
            var cached = server.getProfileCache().get(uuid);
            if (cached.isPresent()) {
                return cached.get().getName();
            }
        }
        return String.valueOf(uuid);
    }

    @Override
    public boolean isOp() {
        ServerPlayer p = player();
        // Operator status is read from the server's op list by profile, and only for an online
        // player.
        return p != null && server.getPlayerList().isOp(p.getGameProfile());
    }

    @Override
    public String dimension() {
        ServerPlayer p = player();
        // The dimension id, e.g. "minecraft:overworld", is the same text that
        // MinecraftServerGateway.level matches, so it can be passed back to teleport.
        return p == null ? "" : p.serverLevel().dimension().location().toString();
    }

    @Override
    public double x() {
        ServerPlayer p = player();
        return p == null ? 0 : p.getX();
    }

    @Override
    public double y() {
        ServerPlayer p = player();
        return p == null ? 0 : p.getY();
    }

    @Override
    public double z() {
        ServerPlayer p = player();
        return p == null ? 0 : p.getZ();
    }

    @Override
    public double health() {
        ServerPlayer p = player();
        // An offline player reads as health 0.
        return p == null ? 0 : p.getHealth();
    }

    @Override
    public void tell(String text) {
        send(Component.literal(text));
    }

    @Override
    public void tellKey(String key, Object... args) {
        // The key is resolved in the client's language, and args fill its placeholders.
        send(Component.translatable(key, args));
    }

    @Override
    public void refuse(String key, String remedyKey, Object... args) {
        // StrajaText.refusal builds the message from the reason key, the remedy key and args.
        send(StrajaText.refusal(key, remedyKey, args));
    }

    /** The translated prompt, then one green "[label]" per link that runs {@code /straja act <command>}. */
    @Override
    public void tellAction(String key, List<ActionLink> links, Object... args) {
        MutableComponent line = Component.translatable(key, args);
        for (ActionLink link : links) {
            // Example: a link with command "pay 5" and label "Pay" shows as a green [Pay];
            // clicking it runs "/straja act pay 5", and hovering shows that command.
            String command = ACT_COMMAND + link.command();
            line.append(Component.literal(" ")).append(Component.literal("[" + link.label() + "]")
                    .withStyle(ChatFormatting.GREEN)
                    .withStyle(s -> s.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(command)))));
        }
        send(line);
    }

    @Override
    public void actionbar(String text) {
        ServerPlayer p = player();
        if (p != null) {
            // true sends the text to the action bar above the hotbar instead of chat.
            p.displayClientMessage(Component.literal(text), true);
        }
    }

    @Override
    public InventoryView inventory() {
        ServerPlayer p = player();
        // A fresh view on each call wraps the live inventory, so changes made through it reach the
        // player at once; offline gives null.
        return p == null ? null : new MinecraftInventoryView(p.getInventory());
    }

    @Override
    public ItemView mainHand() {
        ServerPlayer p = player();
        // The view copies the stack's id, count and custom data at this moment; an empty hand
        // reads as "minecraft:air" with count 0.
        return p == null ? null : MinecraftItemView.of(p.getMainHandItem());
    }

    @Override
    public ItemView headItem() {
        ServerPlayer p = player();
        return p == null ? null : MinecraftItemView.of(p.getItemBySlot(EquipmentSlot.HEAD));
    }

    @Override
    public int selectedSlot() {
        ServerPlayer p = player();
        // The hotbar index of the held slot; offline reads as 0, the same as the first slot.
        return p == null ? 0 : p.getInventory().selected;
    }

    /** Adds the stack to the inventory; an unknown item gives nothing. */
    @Override
    public void giveStack(String itemId, int count, String snbt) {
        ServerPlayer p = player();
        if (p != null) {
            // stackOfItemSnbt takes only the custom data from snbt, not its item or count, and
            // whatever does not fit the inventory is not added.
            p.getInventory().add(MinecraftInventoryView.stackOfItemSnbt(itemId, count, snbt, p.level().registryAccess()));
        }
    }

    /** Moves the player, into the named level if it is another; an unknown dimension moves nothing. */
    @Override
    public void teleport(String dimension, double x, double y, double z) {
        ServerPlayer p = player();
        // The level is looked up even when the player is offline, but nothing moves unless both
        // are found. The player's current yaw and pitch are kept.
        ServerLevel level = MinecraftServerGateway.level(server, dimension);
        if (p != null && level != null) {
            p.teleportTo(level, x, y, z, p.getYRot(), p.getXRot());
        }
    }

    private void send(Component message) {
        ServerPlayer p = player();
        if (p != null) {
            // A message to an offline player is dropped.
            p.sendSystemMessage(message);
        }
    }
}
