// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft;

/** A malformed resource location. */
public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
