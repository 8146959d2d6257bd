// Stand-in for Minecraft 1.21.1, not the real code: written from this project's calls, not from the real source.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import net.minecraft.core.HolderLookup;

import java.util.List;

/** Chat text: literal or translatable contents, a style, and appended siblings. */
public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** Literal text, or null for translatable contents. */
    String literalText();

    /** Translation key, or null for literal contents. */
    String translationKey();

    /** Translation arguments (empty for literal contents). */
    Object[] translationArgs();

    /** Just this component's own contents, rendered, without siblings. */
    String contentsString();

    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(contentsString());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text == null ? "null" : text, null, null);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** JSON text form. */
    final class Serializer {
        private Serializer() {}

        public static String toJson(Component component, HolderLookup.Provider registries) {
            // The registries argument is unused. Only text or translation, colour, bold, italic,
            // underlined, click events and siblings are written, so strikethrough, font, insertion
            // and hover events are dropped.
            return tree(component).toString();
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return json == null ? null : fromTree(JsonParser.parseString(json));
        }

        private static JsonElement tree(Component c) {
            JsonObject o = new JsonObject();
            if (c.translationKey() != null) {
                o.addProperty("translate", c.translationKey());
                if (c.translationArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : c.translationArgs()) {
                        with.add(arg instanceof Component ac ? tree(ac) : new JsonPrimitive(String.valueOf(arg)));
                    }
                    o.add("with", with);
                }
            } else {
                o.addProperty("text", c.literalText());
            }
            Style s = c.getStyle();
            if (s.getColor() != null) o.addProperty("color", s.getColor().serialize());
            if (s.isBold()) o.addProperty("bold", true);
            if (s.isItalic()) o.addProperty("italic", true);
            if (s.isUnderlined()) o.addProperty("underlined", true);
            if (s.getClickEvent() != null) {
                JsonObject click = new JsonObject();
                click.addProperty("action", s.getClickEvent().getAction().name().toLowerCase());
                click.addProperty("value", s.getClickEvent().getValue());
                o.add("clickEvent", click);
            }
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : c.getSiblings()) extra.add(tree(sibling));
                o.add("extra", extra);
            }
            return o;
        }

        private static MutableComponent fromTree(JsonElement e) {
            if (e.isJsonPrimitive()) return literal(e.getAsString());
            // A JSON array becomes an empty literal holding every element as a sibling; the game
            // makes the first element the parent and appends the rest.
            if (e.isJsonArray()) {
                MutableComponent out = empty();
                for (JsonElement part : e.getAsJsonArray()) out.append(fromTree(part));
                return out;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent out;
            if (o.has("translate")) {
                Object[] args = new Object[0];
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement a = with.get(i);
                        args[i] = a.isJsonPrimitive() ? a.getAsString() : fromTree(a);
                    }
                }
                out = translatable(o.get("translate").getAsString(), args);
            } else {
                // An object without translate reads as literal text, which is empty when text is
                // absent; keybind, score, selector and nbt contents, which the game reads, are not
                // recognised here.
                out = literal(o.has("text") ? o.get("text").getAsString() : "");
            }
            Style s = Style.EMPTY;
            // Only the #RRGGBB form is read; the game also accepts named colours such as red.
            if (o.has("color")) s = s.withColor(Integer.parseInt(o.get("color").getAsString().substring(1), 16));
            if (o.has("bold")) s = s.withBold(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.withItalic(o.get("italic").getAsBoolean());
            if (o.has("underlined")) s = s.withUnderlined(o.get("underlined").getAsBoolean());
            if (o.has("clickEvent")) {
                JsonObject click = o.getAsJsonObject("clickEvent");
                s = s.withClickEvent(new ClickEvent(ClickEvent.Action.valueOf(click.get("action").getAsString().toUpperCase()),
                        click.get("value").getAsString()));
            }
            out.setStyle(s);
            if (o.has("extra")) {
                for (JsonElement part : o.getAsJsonArray("extra")) out.append(fromTree(part));
            }
            return out;
        }
    }
}
