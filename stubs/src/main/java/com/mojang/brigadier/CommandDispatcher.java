// Stand-in for Brigadier, not the real code: written from this project's calls, not from the real source.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the command tree and runs command lines against it. Parsing walks the tree depth first:
 * at each node the next space-separated token is matched against literal children first, then
 * argument children; the deepest node that consumes the whole line and has a command runs.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        StringReader reader = new StringReader(input);
        CommandNode<S> target = parse(root, reader, source, args, true);
        if (target == null || target.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return target.getCommand().run(new CommandContext<>(source, input, args));
    }

    /** The node the rest of the line leads to from {@code node}, or null when nothing matches. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source,
                                 Map<String, Object> args, boolean first) {
        if (!reader.canRead()) {
            return node.getCommand() != null ? node : null;
        }
        int start = reader.getCursor();
        if (!first) {
            if (reader.peek() != ' ') return null;
            reader.skip();
        }
        int tokenStart = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode<S> literal) || !child.canUse(source)) continue;
            String rest = reader.getRemaining();
            String word = literal.getLiteral();
            if (rest.equals(word) || rest.startsWith(word + " ")) {
                reader.setCursor(tokenStart + word.length());
                CommandNode<S> found = parse(child, reader, source, args, false);
                if (found != null) return found;
                reader.setCursor(tokenStart);
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) continue;
            try {
                Object value = argument.getType().parse(reader);
                if (reader.getCursor() == tokenStart) {
                    continue; // an empty token is no argument
                }
                Map<String, Object> tried = new HashMap<>(args);
                tried.put(argument.getName(), value);
                CommandNode<S> found = parse(child, reader, source, tried, false);
                if (found != null) {
                    args.putAll(tried);
                    return found;
                }
            } catch (CommandSyntaxException ignored) {
                // this argument does not fit here; try the next child
            }
            reader.setCursor(tokenStart);
        }
        reader.setCursor(start);
        return null;
    }
}
