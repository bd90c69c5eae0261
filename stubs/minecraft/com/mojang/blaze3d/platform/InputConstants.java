// Stand-in for Minecraft's InputConstants (host: Minecraft): GLFW key codes and keys.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public final class InputConstants {
    private InputConstants() {}
    public static final int KEY_SPACE = 32;
    public static final int KEY_E = 69;
    public static final int KEY_V = 86;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(this, v)); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) { this.type = type; this.value = value; }

        public Type getType() { return type; }
        public int getValue() { return value; }
        /**
         * Prints the type and code, such as KEYSYM:69, whereas Minecraft's Key prints its name,
         * such as key.keyboard.e.
         */
        @Override public String toString() { return type + ":" + value; }
    }
}
