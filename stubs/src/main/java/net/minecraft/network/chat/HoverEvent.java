// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.network.chat;

/** What hovering a piece of chat shows. */
public class HoverEvent {
    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");

        private final String name;

        private Action(String name) {
            this.name = name;
        }

        @Override public String toString() { return name; }
    }

    public <T> HoverEvent(Action<T> action, T value) {
    }
}
