package com.evmevex.straja.example;

import com.evmevex.straja.StrajaMod;
import com.evmevex.straja.adapter.in.menu.DeskGuiMenu;
import com.evmevex.straja.adapter.in.menu.DeskLayout;
import com.evmevex.straja.adapter.in.menu.DeskWire;
import com.evmevex.straja.adapter.in.npc.StrajaNpcEntity;
import com.evmevex.straja.bootstrap.StrajaEntities;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.StandIn;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * A console host that does the game's part on the stand-in: it loads {@link StrajaMod} as
 * NeoForge would, starts a server over a world folder, then runs one command per input line and
 * prints what the players receive. Commands: see {@link #USAGE}.
 */
public final class ExampleHost {

    /** The console commands, as the help line shows them. */
    public static final String USAGE = "join <name> [op], npc <role> <name> [x y z], talk <player> <npc>,"
            + " page <player>, click <player> <slot>,"
            + " cmd <player> <command line>, kill <killer> <victim>, dig|place|use <player> x y z,"
            + " move <player> x y z, tick [n], quit";

    private final MinecraftServer server;
    private final Map<UUID, Integer> printed = new HashMap<>();

    private ExampleHost(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Loads the mod (its constructor, then the mod-bus registration events) and starts a server
     * over {@code worldDir}: configs load, then the server-started event is posted.
     */
    public static ExampleHost start(Path worldDir) {
        StandIn.resetAll();
        IEventBus modBus = BusBuilder.builder().build();
        new StrajaMod(modBus, new ModContainer(StrajaMod.MOD_ID));
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityAttributeCreationEvent());
        MinecraftServer server = new MinecraftServer(worldDir);
        server.initServer();
        ServerLifecycleHooks.handleServerStarted(server);
        return new ExampleHost(server);
    }

    public MinecraftServer server() {
        return server;
    }

    /** A player joins at the world spawn (0.5, 64, 0.5); {@code op} makes them an operator first. */
    public ServerPlayer join(String name, boolean op) {
        GameProfile profile = new GameProfile(ServerPlayer.offlineUuid(name), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        player.moveTo(0.5, 64.0, 0.5, 0.0f, 0.0f);
        if (op) {
            server.getPlayerList().op(profile);
        }
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** The online player called {@code name}. */
    public ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return p;
    }

    /** Runs {@code n} server ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer(() -> true);
        }
    }

    /** Stops the server (the stopping event, then every player leaves). */
    public void stop() {
        server.stopServer();
    }

    /** The screen open on the player's client, or null. */
    public Screen screen(ServerPlayer player) {
        return Minecraft.standInClientOf(player).screen;
    }

    /** The player's screen drawn as text lines (top to bottom), or an empty list when none is open. */
    public List<String> render(ServerPlayer player) {
        Minecraft mc = Minecraft.standInClientOf(player);
        List<String> lines = new ArrayList<>();
        mc.standInRun(() -> {
            if (mc.screen == null) {
                return;
            }
            GuiGraphics g = new GuiGraphics();
            mc.screen.render(g, -1, -1, 0.0f);
            TreeMap<Integer, List<GuiGraphics.Drawn>> rows = new TreeMap<>();
            for (GuiGraphics.Drawn d : g.drawn()) {
                rows.computeIfAbsent(d.y(), y -> new ArrayList<>()).add(d);
            }
            for (List<GuiGraphics.Drawn> row : rows.values()) {
                row.sort(Comparator.comparingInt(GuiGraphics.Drawn::x));
                StringBuilder line = new StringBuilder();
                for (GuiGraphics.Drawn d : row) {
                    if (line.length() > 0) {
                        line.append("  ");
                    }
                    line.append(d.text());
                }
                lines.add(ChatFormatting.stripFormatting(line.toString()));
            }
        });
        return lines;
    }

    /**
     * The desk tiles the player's client shows, as {@code slot|name}, or empty when no desk is open.
     */
    public List<String> deskTiles(ServerPlayer player) {
        List<String> out = new ArrayList<>();
        if (screen(player) instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> s
                && s.getMenu() instanceof DeskGuiMenu menu && menu.view() != null) {
            for (DeskWire.Tile t : menu.view().tiles()) {
                out.add(t.slot() + "|" + ChatFormatting.stripFormatting(t.name()));
            }
        }
        return out;
    }

    /**
     * Clicks the desk tile in {@code slot} the way the player would: a left click at the centre of
     * the widget the desk screen made for that tile, through the screen's click path. The screen
     * adds its widgets in this order: rows for slots 0-7 and footer rows for 45 and up (49 and 51
     * excepted) in tile order, then Yes (21), No (23) and the header (49). False when the slot has
     * no clickable widget.
     */
    public boolean clickDesk(ServerPlayer player, int slot) {
        Screen screen = screen(player);
        if (!(screen instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> s)
                || !(s.getMenu() instanceof DeskGuiMenu menu) || menu.view() == null) {
            return false;
        }
        List<DeskWire.Tile> order = new ArrayList<>();
        List<DeskWire.Tile> footer = new ArrayList<>();
        DeskWire.Tile yes = null;
        DeskWire.Tile no = null;
        DeskWire.Tile header = null;
        for (DeskWire.Tile t : menu.view().tiles()) {
            int at = t.slot();
            if (at == DeskLayout.INFO_SLOT) {
                header = t;
            } else if (at == DeskLayout.YES_SLOT) {
                yes = t;
            } else if (at == DeskLayout.NO_SLOT) {
                no = t;
            } else if (at >= 0 && at < DeskLayout.CONTENT_SLOTS) {
                order.add(t);
            } else if (at >= 45 && at != DeskLayout.DETAIL_SLOT) {
                footer.add(t);
            }
        }
        order.addAll(footer);
        if (yes != null) {
            order.add(yes);
        }
        if (no != null) {
            order.add(no);
        }
        if (header != null) {
            order.add(header);
        }
        List<? extends GuiEventListener> widgets = screen.children();
        for (int i = 0; i < order.size() && i < widgets.size(); i++) {
            if (order.get(i).slot() == slot && widgets.get(i) instanceof AbstractWidget w) {
                double x = w.getX() + w.getWidth() / 2.0;
                double y = w.getY() + w.getHeight() / 2.0;
                boolean[] taken = {false};
                Minecraft mc = Minecraft.standInClientOf(player);
                mc.standInRun(() -> taken[0] = mc.screen.mouseClicked(x, y, 0));
                return taken[0];
            }
        }
        return false;
    }

    /** Messages players received since the last call, as {@code [name] text}. */
    public List<String> drainMessages() {
        List<String> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            List<String> all = p.receivedMessages();
            int from = printed.getOrDefault(p.getUUID(), 0);
            for (int i = from; i < all.size(); i++) {
                out.add("[" + p.getScoreboardName() + "] " + ChatFormatting.stripFormatting(all.get(i)));
            }
            printed.put(p.getUUID(), all.size());
        }
        return out;
    }

    /** The player types {@code line} in chat as a command (the leading slash is optional). */
    public void command(ServerPlayer player, String line) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** {@code killer} strikes {@code victim} down (a player attack for all the victim's health). */
    public void kill(ServerPlayer killer, ServerPlayer victim) {
        victim.hurt(victim.level().damageSources().playerAttack(killer), victim.getMaxHealth() * 100);
    }

    /**
     * The player left-clicks the block at {@code pos} and, unless a listener stops it, breaks it.
     * True when the block was broken.
     */
    public boolean dig(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos)).isCanceled()
                || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos), player))
                .isCanceled()) {
            return false;
        }
        return level.destroyBlock(pos, false);
    }

    /** The player places cobblestone at {@code pos}; a cancelled placement puts the old block back. */
    public boolean place(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState old = level.getBlockState(pos);
        level.setBlockAndUpdate(pos, Blocks.COBBLESTONE.defaultBlockState());
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos,
                Blocks.COBBLESTONE.defaultBlockState(), level.getBlockState(pos.below()), player)).isCanceled()) {
            level.setBlockAndUpdate(pos, old);
            return false;
        }
        return true;
    }

    /** The player right-clicks the block at {@code pos}; true when a listener took the click. */
    public boolean use(ServerPlayer player, BlockPos pos) {
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos))
                .isCanceled();
    }

    /** Spawns a Straja NPC with {@code role} called {@code name} in the overworld, its post where it stands. */
    public StrajaNpcEntity spawnNpc(String role, String name, double x, double y, double z) {
        StrajaNpcEntity npc = StrajaEntities.NPC.get().create(server.overworld());
        npc.setRoleId(role);
        npc.setCustomName(Component.literal(name));
        npc.moveTo(x, y, z, 0.0f, 0.0f);
        npc.setPost(x, y, z);
        server.overworld().addFreshEntity(npc);
        return npc;
    }

    /** The live Straja NPC called {@code name}. */
    public StrajaNpcEntity npc(String name) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity e : level.getAllEntities()) {
                if (e instanceof StrajaNpcEntity npc && npc.hasCustomName() && npc.getCustomName().getString().equals(name)) {
                    return npc;
                }
            }
        }
        throw new IllegalArgumentException("no npc " + name);
    }

    /**
     * The player right-clicks the NPC as the game does it: the entity-interact event first, then,
     * unless a listener took the click, the entity's own interaction.
     */
    public InteractionResult talk(ServerPlayer player, StrajaNpcEntity npc) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, npc));
        return event.isCanceled() ? event.getCancellationResult() : npc.interact(player, InteractionHand.MAIN_HAND);
    }

    private static void pause() {
        try {
            Thread.sleep(160);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Moves the player within their level. */
    public void move(ServerPlayer player, double x, double y, double z) {
        player.teleportTo(player.serverLevel(), x, y, z, player.getYRot(), player.getXRot());
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
    }

    /** Runs one console command; false when the host should end. */
    public boolean execute(String line, PrintStream out) {
        String[] words = line.trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) {
            return true;
        }
        switch (words[0]) {
            case "join" -> {
                ServerPlayer p = join(words[1], words.length > 2 && words[2].equals("op"));
                out.println(p.getScoreboardName() + " joined" + (p.hasPermissions(4) ? " (op)" : ""));
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "page" -> {
                ServerPlayer p = player(words[1]);
                List<String> lines = render(p);
                out.println(lines.isEmpty() ? "(no screen open)" : String.join("\n", lines));
                for (String tile : deskTiles(p)) {
                    out.println("  slot " + tile);
                }
            }
            case "click" -> {
                pause(); // at a player's pace: the desk ignores clicks within 150 ms of a redraw
                if (!clickDesk(player(words[1]), Integer.parseInt(words[2]))) {
                    out.println("nothing to click in slot " + words[2]);
                }
            }
            case "npc" -> {
                StrajaNpcEntity npc = words.length > 5
                        ? spawnNpc(words[1], words[2], Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                                Double.parseDouble(words[5]))
                        : spawnNpc(words[1], words[2], 2.5, 64.0, 0.5);
                out.println("npc " + words[2] + " (" + npc.getRoleId() + ") at " + npc.getX() + " " + npc.getY() + " "
                        + npc.getZ());
            }
            case "talk" -> talk(player(words[1]), npc(words[2]));
            case "cmd" -> command(player(words[1]), line.trim().split("\\s+", 3)[2]);
            case "kill" -> {
                kill(player(words[1]), player(words[2]));
                out.println(words[2] + (player(words[2]).isDeadOrDying() ? " died" : " survived"));
            }
            case "dig" -> out.println(dig(player(words[1]), pos(words)) ? "block broken" : "the swing was taken");
            case "place" -> out.println(place(player(words[1]), pos(words)) ? "cobblestone placed" : "placement undone");
            case "use" -> out.println(use(player(words[1]), pos(words)) ? "the click was taken" : "nothing happened");
            case "move" -> move(player(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]));
            case "quit" -> {
                stop();
                out.println("server stopped");
                return false;
            }
            default -> out.println("unknown command: " + words[0] + " (" + USAGE + ")");
        }
        return true;
    }

    public static void main(String[] args) throws IOException {
        // An optional world folder keeps the saved data across runs; without one, a new temporary folder.
        Path world = args.length > 0 ? Files.createDirectories(Path.of(args[0])) : Files.createTempDirectory("straja-world");
        ExampleHost host = start(world);
        PrintStream out = System.out;
        out.println("world: " + world);
        out.println("server started; commands: " + USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean running = true;
        String line;
        while (running && (line = in.readLine()) != null) {
            try {
                running = host.execute(line, out);
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
            host.drainMessages().forEach(out::println);
        }
        if (running) {
            host.stop();
        }
    }
}
