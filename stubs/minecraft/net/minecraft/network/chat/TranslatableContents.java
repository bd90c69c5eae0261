// Stand-in for Minecraft's TranslatableContents (host: Minecraft): a language key and its arguments.
package net.minecraft.network.chat;

import java.util.IllegalFormatException;
import net.minecraft.locale.Language;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }

    @Override
    public String text() {
        String pattern = Language.getInstance().getOrDefault(key);
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            // String.format also applies %d and the like; Minecraft's parser takes only %s, %n$s
            // and %%.
            return String.format(pattern, plain);
        } catch (IllegalFormatException e) {
            return key;
        }
    }
}
