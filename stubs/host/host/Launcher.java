// Stand-in for the game launcher (host: Minecraft with NeoForge): starts the host with the mod, then reads
// one player command per line from standard input and prints what each did. See README.md for the commands.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws Exception {
        Host host = new Host(args.length > 0 ? args[0] : "com.quamelix.CreateBalloon", Path.of(System.getProperty("host.gameDir", "run")));
        System.out.println("ready: " + host.container.getModId());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                run(host, line);
            } catch (Exception e) {
                System.out.println("error: " + e);
                e.printStackTrace();
            }
        }
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static int button(String[] a, int i) { return a.length > i ? Integer.parseInt(a[i]) : 0; }

    private static void run(Host host, String line) throws Exception {
        String[] a = line.trim().split("\\s+");
        switch (a[0]) {
            case "place" -> {
                BlockPos p = pos(a, 2);
                System.out.println(host.useItemOn(a[1], p) + " " + host.serverLevel.getBlockState(p));
            }
            case "use" -> {
                System.out.println(host.useBlock(pos(a, 1)));
                screen(host);
            }
            case "schedule" -> { host.openTrainSchedule(); screen(host); }
            case "redstone" -> { host.redstone(pos(a, 1), Integer.parseInt(a[4])); System.out.println("ok"); }
            case "tick" -> {
                host.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                System.out.println("game time " + host.clientLevel.getGameTime());
                screen(host);
            }
            case "click" -> System.out.println(host.click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), button(a, 3)));
            case "release" -> System.out.println(host.release(Double.parseDouble(a[1]), Double.parseDouble(a[2]), button(a, 3)));
            case "drag" -> System.out.println(host.drag(Double.parseDouble(a[1]), Double.parseDouble(a[2]), button(a, 3)));
            case "wheel" -> System.out.println(host.wheel(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])));
            // A real key press also posts NeoForge's ScreenEvent.KeyPressed events around the
            // screen's keyPressed and updates bound key mappings; this command calls keyPressed
            // directly.
            case "key" -> { System.out.println(host.key(Integer.parseInt(a[1]))); screen(host); }
            case "hold", "unhold" -> {
                // In the game a key press goes through KeyMapping.set, which updates every mapping
                // bound to that key; hold and unhold set only the one mapping they name.
                host.keyMapping(a[1]).setDown(a[0].equals("hold"));
                System.out.println("ok");
            }
            case "type" -> { host.type(line.substring(line.indexOf("type") + 5)); System.out.println("ok"); }
            case "frame" -> frame(host.frame());
            case "screen" -> screen(host);
            case "modconfig" -> { host.openModConfig(); screen(host); }
            case "keys" -> {
                for (KeyMapping k : host.keyMappings) {
                    System.out.println(Component.translatable(k.getCategory()).getString() + " / " + Component.translatable(k.getName()).getString()
                            + " = " + k.getKey() + (k.isDown() ? " (held)" : ""));
                }
            }
            case "save" -> { for (CompoundTag t : host.saveAndReload()) System.out.println("saved and reloaded " + t); }
            case "config" -> {
                for (Path p : Files.list(host.configDir).sorted().toList()) System.out.print(p.getFileName() + ":\n" + Files.readString(p));
            }
            default -> System.out.println("unknown command " + a[0]);
        }
    }

    private static void screen(Host host) {
        var s = host.mc.screen;
        System.out.println("screen: " + (s == null ? "none (in game)" : s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\""));
    }

    private static void frame(GuiGraphics g) {
        for (String s : g.strings) System.out.println("  text: " + s);
        for (String s : g.tooltips) System.out.println("  tooltip: " + s);
        for (ItemStack s : g.items) System.out.println("  item: " + s);
    }
}
