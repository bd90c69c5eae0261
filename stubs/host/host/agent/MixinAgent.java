// Stand-in for the host's (NeoForge/FML) mixin loading: a -javaagent that boots the Mixin library
// with the mixin configs named in the mods' META-INF/neoforge.mods.toml and runs its transformer
// on every class the JVM defines, as the host does at class load.
package host.agent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    private static final Pattern CONFIG = Pattern.compile("^config\\s*=\\s*\"([^\"]+)\"");

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        for (String config : mixinConfigs()) Mixins.addConfiguration(config);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        IMixinTransformer transformer = ((AgentMixinService) MixinService.getService()).start();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
                if (loader == null || name == null || redefined != null || name.startsWith("org/spongepowered/")
                        || name.startsWith("org/objectweb/asm/") || name.startsWith("host/agent/")) return null;
                try {
                    String dotted = name.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // The JVM drops a transformer's exceptions: report and refuse the class instead.
                    System.err.println("[mixin agent] applying mixins to " + name + " failed; the class is refused");
                    t.printStackTrace();
                    return new byte[] {0}; // not a class file (an empty one would mean "unchanged")
                }
            }
        });
    }

    /** The {@code config} values of the {@code [[mixins]]} tables of every mod's neoforge.mods.toml. */
    static List<String> mixinConfigs() throws Exception {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                String table = "", line;
                while ((line = in.readLine()) != null) {
                    line = line.strip();
                    if (line.startsWith("[")) table = line;
                    Matcher m = CONFIG.matcher(line);
                    if (table.equals("[[mixins]]") && m.find()) configs.add(m.group(1));
                }
            }
        }
        return configs;
    }
}
