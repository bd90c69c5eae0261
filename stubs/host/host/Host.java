// Stand-in for the host game (Minecraft with NeoForge and Create) in one process: constructs the mod as FML
// does, posts the registration events, loads its config, and opens a single-player world whose server and
// client sides share a loopback connection. Each method below is one thing a player or the game does.
package host;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.Create;
import com.simibubi.create.content.trains.schedule.ScheduleMenu;
import com.simibubi.create.content.trains.schedule.ScheduleScreen;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.lwjgl.glfw.GLFW;

public class Host {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};
    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container;
    public final Object mod;
    public final Minecraft mc = new Minecraft();
    public final ServerLevel serverLevel = new ServerLevel();
    public final ServerPlayer serverPlayer = new ServerPlayer(serverLevel, new Vec3(0.5, 64, 0.5), new GameProfile(UUID.randomUUID(), "Player"));
    public final ClientLevel clientLevel = new ClientLevel();
    public final LocalPlayer player = new LocalPlayer(clientLevel, new Vec3(0.5, 64, 0.5));
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final Path configDir;
    private double mouseX, mouseY;

    public Host(String modClass, Path gameDir) throws Exception {
        Create.init();
        Class<?> c = Class.forName(modClass);
        container = new ModContainer(c.getAnnotation(Mod.class).value(), modBus);
        mod = c.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        modBus.post(new RegisterEvent(BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        modBus.post(new RegisterEvent(BuiltInRegistries.MENU));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        configDir = Files.createDirectories(gameDir.resolve("config"));
        for (ModConfig cfg : container.getConfigs()) cfg.spec().setConfigFile(configDir.resolve(cfg.getFileName()));
        serverLevel.getServer().setSingleplayerProfile(serverPlayer.getGameProfile());
        mc.join(clientLevel, player, new ClientPacketListener(serverPlayer));
    }

    /** The player can only reach into the world with no screen open. */
    private BlockHitResult hit(BlockPos pos) {
        if (mc.screen != null) throw new IllegalStateException("A screen is open");
        return new BlockHitResult(pos.getCenter(), Direction.UP, pos, true);
    }

    /** The player uses an item (by registry id) on a position: a block item places its block there. */
    public InteractionResult useItemOn(String itemId, BlockPos pos) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(itemId));
        if (item == null) throw new IllegalArgumentException("No item " + itemId);
        return item.useOn(new UseOnContext(serverLevel, serverPlayer, InteractionHand.MAIN_HAND, new ItemStack(item), hit(pos)));
    }

    /** The player uses (right-clicks) the block at a position with an empty hand. */
    public InteractionResult useBlock(BlockPos pos) {
        return serverLevel.getBlockState(pos).useWithoutItem(serverLevel, serverPlayer, hit(pos));
    }

    /** The player opens Create's schedule screen for a train schedule item in hand. */
    public void openTrainSchedule() {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", "schedule")));
        ScheduleMenu menu = new ScheduleMenu(BuiltInRegistries.MENU.get(ResourceLocation.fromNamespaceAndPath("create", "schedule")), 0, player.getInventory(), stack);
        mc.setScreen(new ScheduleScreen(menu, player.getInventory(), stack.getHoverName()));
    }

    public void redstone(BlockPos pos, int strength) { serverLevel.setNeighborSignal(pos, strength); }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            serverLevel.tick();
            clientLevel.tick();
            if (mc.screen != null) mc.screen.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /** The mouse moves; the game draws a frame with it there before the next input event arrives. */
    private void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
        double scale = mc.getWindow().getGuiScale();
        mc.mouseHandler.setPosition(x * scale, y * scale);
        frame();
    }

    private Screen screen() {
        if (mc.screen == null) throw new IllegalStateException("No screen open");
        return mc.screen;
    }

    public boolean click(double x, double y, int button) {
        moveMouse(x, y);
        GLFW.setMouseButton(button, true);
        return screen().mouseClicked(x, y, button);
    }

    public boolean release(double x, double y, int button) {
        moveMouse(x, y);
        GLFW.setMouseButton(button, false);
        return mc.screen != null && mc.screen.mouseReleased(x, y, button);
    }

    public boolean drag(double x, double y, int button) {
        double dx = x - mouseX, dy = y - mouseY;
        moveMouse(x, y);
        return screen().mouseDragged(x, y, button, dx, dy);
    }

    public boolean wheel(double x, double y, double amount) {
        moveMouse(x, y);
        return screen().mouseScrolled(x, y, 0, amount);
    }

    public boolean key(int keyCode) { return screen().keyPressed(keyCode, 0, 0); }

    /** Types text one UTF-16 unit at a time, as the window's character callback delivers it. */
    public void type(String text) {
        for (char ch : text.toCharArray()) {
            Screen s = screen();
            ScreenEvent.CharacterTyped.Pre event = new ScreenEvent.CharacterTyped.Pre(s, ch, 0);
            if (!NeoForge.EVENT_BUS.post(event).isCanceled()) s.charTyped(ch, 0);
        }
    }

    public KeyMapping keyMapping(String name) {
        for (KeyMapping k : keyMappings) if (k.getName().equals(name)) return k;
        throw new IllegalArgumentException("No key mapping " + name);
    }

    /** Draws one frame: the in-game GUI (HUD), then the open screen over it. */
    public GuiGraphics frame() {
        GuiGraphics g = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        if (mc.screen != null) mc.screen.render(g, (int) mouseX, (int) mouseY, 0f);
        return g;
    }

    /** The mod list's config button: the mod's config screen, handed the mod list as its parent. */
    public void openModConfig() {
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class);
        if (factory == null) throw new IllegalStateException("No config screen");
        mc.setScreen(factory.createScreen(container, new ModListScreen()));
    }

    /** Saves every block entity and the world's saved data, and loads each back into a new instance. */
    public List<CompoundTag> saveAndReload() {
        List<CompoundTag> saved = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockEntity> e : List.copyOf(serverLevel.blockEntities().entrySet())) {
            CompoundTag tag = e.getValue().saveWithFullMetadata(REGISTRIES);
            saved.add(tag);
            serverLevel.setBlockEntity(BlockEntity.loadStatic(e.getKey(), serverLevel.getBlockState(e.getKey()), tag.copy(), REGISTRIES));
        }
        saved.addAll(serverLevel.getDataStorage().saveAndReload(REGISTRIES));
        return saved;
    }

    /** Stand-in for the mod list screen, the config screen's parent. */
    public static class ModListScreen extends Screen {
        public ModListScreen() { super(Component.literal("Mods")); }
    }
}
