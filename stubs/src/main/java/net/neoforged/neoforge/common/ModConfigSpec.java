// Stand-in for NeoForge 21.1, not the real code: written from this project's calls, not from the real source.
package net.neoforged.neoforge.common;

import net.neoforged.fml.config.IConfigSpec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A config's values with their defaults. The stand-in stores them as {@code dotted.path = value}
 * lines (strings in double quotes, lists as {@code ["a", "b"]}, {@code #} comments): valid TOML
 * for the kinds of values used. Values can be read only while the config is loaded; a missing or
 * invalid value loads as its default and the file is rewritten.
 */
public final class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public synchronized boolean isLoaded() { return loaded; }

    /** Loads the values from {@code file} (defaults where absent or invalid), writing it back when it had to be corrected. */
    public synchronized void standInLoad(Path file) {
        this.file = file;
        Map<String, String> raw = new LinkedHashMap<>();
        boolean rewrite = !Files.exists(file);
        if (!rewrite) {
            try {
                // Each line is read on its own as key = value, which is narrower than the TOML
                // parser the real class uses. A [table] header is skipped instead of prefixing the
                // keys below it. A value that spans several lines is cut at the first line. A
                // trailing # comment after a value stays in the value's text. In each of these
                // cases the value fails to parse and loads as its default.
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String t = line.trim();
                    if (t.isEmpty() || t.startsWith("#")) continue;
                    int eq = t.indexOf('=');
                    if (eq > 0) raw.put(t.substring(0, eq).trim(), t.substring(eq + 1).trim());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (ConfigValue<?> v : values) {
            String text = raw.get(v.dottedPath());
            Object parsed = text == null ? null : v.parse(text);
            if (parsed == null || !v.valid(parsed)) {
                rewrite = true;
                parsed = v.defaultValue;
            }
            v.current = parsed;
        }
        loaded = true;
        if (rewrite) save();
    }

    /** Unloads: values can no longer be read. */
    public synchronized void standInUnload() {
        loaded = false;
        for (ConfigValue<?> v : values) v.current = null;
    }

    /** Writes every value to the file it was loaded from. */
    public synchronized void save() {
        if (file == null) throw new IllegalStateException("Cannot save config value without assigned Config object present");
        StringBuilder out = new StringBuilder();
        for (ConfigValue<?> v : values) {
            for (String c : v.comment) out.append("# ").append(c).append('\n');
            out.append(v.dottedPath()).append(" = ").append(format(v.current)).append('\n');
        }
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String format(Object value) {
        if (value instanceof String s) return quote(s);
        if (value instanceof List<?> list) {
            List<String> parts = new ArrayList<>();
            for (Object o : list) parts.add(format(o));
            return "[" + String.join(", ", parts) + "]";
        }
        return String.valueOf(value);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String unquote(String s) {
        if (s.length() < 2 || !s.startsWith("\"") || !s.endsWith("\"")) return null;
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < s.length() - 1; i++) {
            char c = s.charAt(i);
            // A backslash keeps only the character after it, so \n reads as the letter n and \t as
            // the letter t, where TOML turns them into a newline and a tab.
            if (c == '\\' && i + 1 < s.length() - 1) c = s.charAt(++i);
            out.append(c);
        }
        return out.toString();
    }

    private static List<String> splitList(String s) {
        if (!s.startsWith("[") || !s.endsWith("]")) return null;
        List<String> parts = new ArrayList<>();
        String body = s.substring(1, s.length() - 1).trim();
        if (body.isEmpty()) return parts;
        StringBuilder cur = new StringBuilder();
        boolean inString = false;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '\\' && inString && i + 1 < body.length()) {
                cur.append(c).append(body.charAt(++i));
                continue;
            }
            if (c == '"') inString = !inString;
            if (c == ',' && !inString) {
                parts.add(cur.toString().trim());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        parts.add(cur.toString().trim());
        return parts;
    }

    /** Builds a spec: {@code push}/{@code pop} set the path, {@code comment} applies to the next value. */
    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private List<String> comment = List.of();

        public Builder comment(String... lines) {
            this.comment = List.of(lines);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = List.of();
            values.add(value);
            return value;
        }

        private List<String> pathOf(String name) {
            List<String> p = new ArrayList<>(path);
            p.addAll(Arrays.asList(name.split("\\.")));
            return p;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(pathOf(name), defaultValue));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(pathOf(name), defaultValue, v -> defaultValue.getClass().isInstance(v)));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ListValue<>(pathOf(name), defaultValue, elementValidator));
        }

        public ModConfigSpec build() { return new ModConfigSpec(new ArrayList<>(values)); }
    }

    /** One value: its path, default and (while loaded) current value. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        final T defaultValue;
        private final Predicate<Object> validator;
        List<String> comment = List.of();
        ModConfigSpec spec;
        Object current;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        String dottedPath() { return String.join(".", path); }

        /** The current value; throws before the config is loaded. */
        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            synchronized (spec) {
                if (!spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
                return (T) current;
            }
        }

        /** Sets the value in memory; {@link #save()} writes it. */
        public void set(T value) {
            synchronized (spec) {
                if (!spec.loaded) throw new IllegalStateException("Cannot set config value before config is loaded.");
                current = value;
            }
        }

        boolean valid(Object value) { return validator.test(value); }

        Object parse(String text) {
            if (defaultValue instanceof String) return unquote(text);
            if (defaultValue instanceof Boolean) return text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
            if (defaultValue instanceof Integer) {
                try {
                    return Integer.valueOf(text);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if (defaultValue instanceof Long) {
                try {
                    return Long.valueOf(text);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if (defaultValue instanceof Double) {
                try {
                    return Double.valueOf(text);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, v -> v instanceof Boolean);
        }
    }

    static final class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;

        ListValue(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            super(path, List.copyOf(defaultValue), v -> v instanceof List<?>);
            this.elementValidator = elementValidator;
        }

        @Override
        boolean valid(Object value) {
            if (!(value instanceof List<?> list)) return false;
            for (Object o : list) if (!elementValidator.test(o)) return false;
            return true;
        }

        /** Elements are strings in quotes or numbers. */
        @Override
        Object parse(String text) {
            List<String> parts = splitList(text);
            if (parts == null) return null;
            List<Object> out = new ArrayList<>();
            for (String p : parts) {
                String s = unquote(p);
                if (s != null) {
                    out.add(s);
                } else {
                    try {
                        out.add(p.contains(".") ? (Object) Double.valueOf(p) : (Object) Integer.valueOf(p));
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
            }
            return List.copyOf(out);
        }
    }
}
