// Stand-in for NeoForge's ModConfigSpec (host: NeoForge): typed config values with defaults and ranges,
// loaded from and saved to a "path = value" TOML file. Values outside their range load as the default.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Reads and writes a flat file of dotted keys, one per line. A [section] table header is skipped,
 * and a value nested under one is not matched, unlike NeoForge, which reads and writes nested TOML
 * tables. Values read before a file is bound return their defaults, where NeoForge throws until
 * the config is loaded. Popping more sections than were pushed throws IndexOutOfBoundsException,
 * not NeoForge's IllegalArgumentException.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /** Binds the spec to its file, as the host's config tracker does: reads it if present, then writes it. */
    public void setConfigFile(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try {
                for (String line : Files.readAllLines(file)) {
                    int eq = line.indexOf('=');
                    if (eq < 0 || line.startsWith("#")) continue;
                    String key = line.substring(0, eq).trim(), raw = line.substring(eq + 1).trim();
                    for (ConfigValue<?> v : values) if (v.path.equals(key)) v.load(raw.replace("\"", ""));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        save();
    }

    public void save() {
        if (file == null) return;
        StringBuilder sb = new StringBuilder();
        for (ConfigValue<?> v : values) {
            if (v.comment != null) sb.append("# ").append(v.comment).append('\n');
            Object o = v.get();
            sb.append(v.path).append(" = ").append(o instanceof Enum<?> ? "\"" + o + "\"" : o).append('\n');
        }
        try {
            Files.writeString(file, sb.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class ConfigValue<T> {
        final String path;
        final String comment;
        private final T defaultValue;
        private final Function<String, T> parser;
        private final Predicate<T> valid;
        private T value;

        ConfigValue(String path, String comment, T defaultValue, Function<String, T> parser, Predicate<T> valid) {
            this.path = path; this.comment = comment; this.defaultValue = defaultValue; this.parser = parser; this.valid = valid;
            this.value = defaultValue;
        }

        void load(String raw) {
            try {
                T v = parser.apply(raw);
                value = valid.test(v) ? v : defaultValue;
            } catch (RuntimeException e) {
                value = defaultValue;
            }
        }

        public T get() { return value; }
        public void set(T v) { value = v; }
        public T getDefault() { return defaultValue; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, String comment, int def, int min, int max) { super(path, comment, def, Integer::valueOf, v -> v >= min && v <= max); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, String comment, double def, double min, double max) { super(path, comment, def, Double::valueOf, v -> v >= min && v <= max); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, boolean def) {
            super(path, comment, def, s -> { if (!s.equals("true") && !s.equals("false")) throw new IllegalArgumentException(s); return Boolean.valueOf(s); }, v -> true);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String path, String comment, T def) { super(path, comment, def, s -> Enum.valueOf(def.getDeclaringClass(), s), v -> true); }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) { this.comment = comment; return this; }
        public Builder push(String name) { section.add(name); return this; }
        public Builder pop() { section.remove(section.size() - 1); return this; }

        private <V extends ConfigValue<?>> V add(java.util.function.BiFunction<String, String, V> make, String name) {
            List<String> p = new ArrayList<>(section);
            p.add(name);
            V v = make.apply(String.join(".", p), comment);
            comment = null;
            values.add(v);
            return v;
        }

        public IntValue defineInRange(String name, int def, int min, int max) { return add((p, c) -> new IntValue(p, c, def, min, max), name); }
        public DoubleValue defineInRange(String name, double def, double min, double max) { return add((p, c) -> new DoubleValue(p, c, def, min, max), name); }
        public BooleanValue define(String name, boolean def) { return add((p, c) -> new BooleanValue(p, c, def), name); }
        public <T extends Enum<T>> EnumValue<T> defineEnum(String name, T def) { return add((p, c) -> new EnumValue<>(p, c, def), name); }

        public ModConfigSpec build() { return new ModConfigSpec(Collections.unmodifiableList(values)); }
    }
}
