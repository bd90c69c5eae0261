// Stand-in for FML's ModConfig (host: NeoForge FML): a mod's config spec and the file it lives in.
package net.neoforged.fml.config;

import java.util.Locale;
import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String modId) {
    public String getFileName() { return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"; }

    public enum Type { COMMON, CLIENT, SERVER, STARTUP }
}
