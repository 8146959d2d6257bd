// Stand-in for Brigadier, not the real code: written from this project's calls, not from the real source.
package com.mojang.brigadier.exceptions;

/** A command line that cannot be parsed or run. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
