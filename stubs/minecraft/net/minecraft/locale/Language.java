// Stand-in for Minecraft's Language (host: Minecraft): en_us translations of every mod on the class path,
// found through each mod's META-INF/neoforge.mods.toml as the host finds them.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /**
     * Loads only en_us files of namespaces named in mods.toml files, later ones overriding
     * earlier; Minecraft also loads its own strings and the selected language.
     */
    private Language() {
        ClassLoader cl = Language.class.getClassLoader();
        try {
            for (URL toml : Collections.list(cl.getResources("META-INF/neoforge.mods.toml"))) {
                String text;
                try (InputStream in = toml.openStream()) { text = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
                Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
                while (m.find()) {
                    InputStream lang = cl.getResourceAsStream("assets/" + m.group(1) + "/lang/en_us.json");
                    if (lang == null) continue;
                    try (InputStreamReader r = new InputStreamReader(lang, StandardCharsets.UTF_8)) {
                        table.putAll(new Gson().<Map<String, String>>fromJson(r, new TypeToken<Map<String, String>>() {}.getType()));
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }
}
