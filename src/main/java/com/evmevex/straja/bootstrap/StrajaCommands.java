/*
 * Builds the Brigadier tree for /straja and turns each matched command into one call on a service
 * of the running runtime. register adds the player commands and the setup subtree. Every branch
 * except act goes through run: it needs a player source, checks that the runtime exists and, for
 * setup, the operator level, then wraps the player in a MinecraftPlayerGateway before calling the
 * Action. act skips run and hands its text to NpcRoles directly. Small helpers build the shared
 * remove and list branches and read arguments by name.
 */
package com.evmevex.straja.bootstrap;

import com.evmevex.straja.adapter.in.StrajaText;
import com.evmevex.straja.adapter.in.npc.NpcRoles;
import com.evmevex.straja.adapter.out.minecraft.MinecraftPlayerGateway;
import com.evmevex.straja.application.port.out.PlayerGateway;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/**
 * The {@code /straja} command tree: {@code act}, {@code dispatch accept} and {@code denunt} for
 * every player, and {@code setup …} for operators (permission level 2). Each command runs as the
 * player who typed it and hands one call to a service of the running {@link StrajaRuntime}.
 */
public final class StrajaCommands {

    /** Permission level of the {@code setup} commands. */
    private static final int OPERATOR_LEVEL = 2;

    /**
     * The class has only static members, and no instances are made.
     */
    private StrajaCommands() {
    }

    /** What one command does, given the runtime and the player who typed it. */
    @FunctionalInterface
    private interface Action {
        /**
         * ctx is the Brigadier context, so an action reads its own arguments through word and num,
         * by the names its branch declared.
         */
        void run(StrajaRuntime runtime, PlayerGateway player, CommandContext<CommandSourceStack> ctx);
    }

    /** Adds {@code /straja} to the server's dispatcher. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The player commands pass false to run, so any player may use them. dispatch accept and
        // denunt pass the typed word through as text, unlike setup commissioner, which looks the
        // player up.
        dispatcher.register(Commands.literal("straja")
                .then(Commands.literal("act")
                        .then(Commands.argument("action", StringArgumentType.greedyString()).executes(StrajaCommands::act)))
                .then(Commands.literal("dispatch")
                        .then(Commands.literal("accept")
                                .then(Commands.argument("callId", StringArgumentType.word())
                                        .executes(c -> run(c, false, (rt, p, x) ->
                                                rt.dispatch().accept(p, word(x, "callId")))))))
                .then(Commands.literal("denunt")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(c -> run(c, false, (rt, p, x) ->
                                        rt.corruption().denunt(p, word(x, "player"))))))
                .then(setup()));
    }

    /**
     * Every leaf here passes true to run, so anyone below level 2 is refused. The integer
     * arguments have no bounds, so a negative price or radius reaches the service as typed.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> setup() {
        // Each add branch ends either at radius, which gives an empty name, or at a greedy name
        // that takes the rest of the line, spaces included: 'zone add gate 10 North Gate' gives id
        // gate, radius 10 and name 'North Gate'. commissioner with no argument reports status.
        // With a name, online() gives null for a player who is not on, and that null is passed to
        // select.
        return Commands.literal("setup")
                .then(Commands.literal("commissioner")
                        .executes(c -> run(c, true, (rt, p, x) -> rt.commissioner().status(p)))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .executes(c -> run(c, true, (rt, p, x) ->
                                        rt.commissioner().select(p, online(x, word(x, "player")))))))
                .then(Commands.literal("bribepost")
                        .then(Commands.literal("add")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("price", IntegerArgumentType.integer())
                                                .then(Commands.argument("radius", IntegerArgumentType.integer())
                                                        .executes(c -> run(c, true, (rt, p, x) -> rt.escapes()
                                                                .postAdd(p, word(x, "id"), num(x, "price"), num(x, "radius"), "")))
                                                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                                                .executes(c -> run(c, true, (rt, p, x) -> rt.escapes()
                                                                        .postAdd(p, word(x, "id"), num(x, "price"),
                                                                                num(x, "radius"), word(x, "name")))))))))
                        .then(remove((rt, p, x) -> rt.escapes().postRemove(p, word(x, "id"))))
                        .then(list((rt, p, x) -> rt.escapes().postList(p))))
                .then(Commands.literal("jobpost")
                        .then(Commands.literal("add")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("jobId", StringArgumentType.word())
                                                .then(Commands.argument("radius", IntegerArgumentType.integer())
                                                        .executes(c -> run(c, true, (rt, p, x) -> rt.jobs()
                                                                .postAdd(p, word(x, "id"), word(x, "jobId"), num(x, "radius"), "")))
                                                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                                                .executes(c -> run(c, true, (rt, p, x) -> rt.jobs()
                                                                        .postAdd(p, word(x, "id"), word(x, "jobId"),
                                                                                num(x, "radius"), word(x, "name")))))))))
                        .then(remove((rt, p, x) -> rt.jobs().postRemove(p, word(x, "id"))))
                        .then(list((rt, p, x) -> rt.jobs().postList(p))))
                .then(Commands.literal("poster")
                        .then(Commands.literal("add")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .executes(c -> run(c, true, (rt, p, x) -> rt.posters().posterAdd(p, word(x, "id"))))))
                        .then(remove((rt, p, x) -> rt.posters().posterRemove(p, word(x, "id"))))
                        .then(list((rt, p, x) -> rt.posters().posterList(p))))
                .then(Commands.literal("zone")
                        .then(Commands.literal("add")
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .then(Commands.argument("radius", IntegerArgumentType.integer())
                                                .executes(c -> run(c, true, (rt, p, x) -> rt.transfers()
                                                        .zoneAdd(p, word(x, "id"), num(x, "radius"), "")))
                                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                                        .executes(c -> run(c, true, (rt, p, x) -> rt.transfers()
                                                                .zoneAdd(p, word(x, "id"), num(x, "radius"), word(x, "name"))))))))
                        .then(remove((rt, p, x) -> rt.transfers().zoneRemove(p, word(x, "id"))))
                        .then(list((rt, p, x) -> rt.transfers().zoneList(p))));
    }

    /**
     * The argument is named id, so the Action given must read it with word(x, "id"). The branch is
     * operator-only.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> remove(Action action) {
        return Commands.literal("remove")
                .then(Commands.argument("id", StringArgumentType.word()).executes(c -> run(c, true, action)));
    }

    /**
     * A bare list literal with no arguments, also operator-only.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> list(Action action) {
        return Commands.literal("list").executes(c -> run(c, true, action));
    }

    /**
     * {@code act <actionId> [values]}: the id is the first word of the rest of the line (ids hold
     * characters such as ':' that a Brigadier word does not take), the values are what follows.
     */
    private static int act(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // No runtime check and no operator check happen here, unlike the commands routed through
        // run. A non-player source makes getPlayerOrException throw.
        ServerPlayer player = c.getSource().getPlayerOrException();
        // Splits at the first run of whitespace into at most two parts: 'guard:greet 3 north'
        // gives id 'guard:greet' and values '3 north'. With no space, the values are null.
        String[] idAndValues = word(c, "action").strip().split("\\s+", 2);
        NpcRoles.performAction(idAndValues[0], idAndValues.length > 1 ? idAndValues[1] : null,
                player, player.serverLevel());
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Runs {@code action} as the player behind the source; an operator command typed by anyone
     * below {@value #OPERATOR_LEVEL} is refused.
     */
    private static int run(CommandContext<CommandSourceStack> c, boolean operatorOnly, Action action)
            throws CommandSyntaxException {
        // A console or other non-player source throws here, so no setup command can be run from
        // the console.
        ServerPlayer player = c.getSource().getPlayerOrException();
        StrajaRuntime runtime = StrajaRuntime.get();
        // This check comes before the permission check, so while no runtime exists everyone,
        // operator or not, gets the unavailable refusal and 0.
        if (runtime == null) {
            player.sendSystemMessage(StrajaText.refusal("straja.npc.unavailable", "straja.remedy.retry"));
            return 0;
        }
        // The gateway is built from the server and the UUID rather than holding the ServerPlayer.
        PlayerGateway gateway = new MinecraftPlayerGateway(player.getServer(), player.getUUID());
        // Returning 0 tells Brigadier the command did not succeed.
        if (operatorOnly && !c.getSource().hasPermission(OPERATOR_LEVEL)) {
            gateway.refuse("straja.command.op_only", "straja.remedy.ask_admin");
            return 0;
        }
        // The action's own outcome is not inspected, so reaching this point always returns
        // SINGLE_SUCCESS (1).
        action.run(runtime, gateway, c);
        return Command.SINGLE_SUCCESS;
    }

    /** The online player called {@code name}, or null. */
    private static PlayerGateway online(CommandContext<CommandSourceStack> c, String name) {
        // The lookup is by exact name among online players only, so an offline or misspelt name
        // gives null.
        ServerPlayer target = c.getSource().getServer().getPlayerList().getPlayerByName(name);
        return target == null ? null : new MinecraftPlayerGateway(target.getServer(), target.getUUID());
    }

    /**
     * getString reads both word and greedyString arguments.
     */
    private static String word(CommandContext<CommandSourceStack> c, String name) {
        return StringArgumentType.getString(c, name);
    }

    /**
     * Reads an integer argument declared on the matched branch.
     */
    private static int num(CommandContext<CommandSourceStack> c, String name) {
        return IntegerArgumentType.getInteger(c, name);
    }
}
