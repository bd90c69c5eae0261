/*
 * Registers the mod's blocks, items and console block entity type through three deferred
 * registers, then connects them, the common config and the network payloads to the mod bus when
 * the mod is constructed. The holders are static fields that resolve only after registration, so
 * every supplier calls get() inside a lambda rather than at class load. On the client side alone
 * the constructor also adds key mappings, initialises the HUD and text input helpers, installs the
 * mod-list config screen and listens to client ticks. The settings overview opens from that tick
 * listener whenever a world is loaded, no screen is open and the config key combination is held.
 */
package com.quamelix;

import com.quamelix.block.ControlConsoleBlock;
import com.quamelix.block.ControlConsoleBlockEntity;
import com.quamelix.block.InflatedWoolBlock;
import com.quamelix.client.CreateConfigScreen;
import com.quamelix.client.CreateKeyMappings;
import com.quamelix.client.ScheduleHud;
import com.quamelix.client.SettingsOverviewScreen;
import com.quamelix.client.TextInputHandler;
import com.quamelix.item.ColoredInflatedWoolBlockItem;
import com.quamelix.network.ActionsUpdatePacket;
import com.quamelix.network.LocalConfigUpdatePacket;
import com.quamelix.network.OpenScheduleScreenPacket;
import com.quamelix.network.SpeedConfigSyncPacket;
import com.quamelix.network.TextSyncPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** 模组入口：注册方块、物品、方块实体、配置、网络包和客户端功能。 */
@Mod(CreateBalloon.MOD_ID)
public class CreateBalloon {
    public static final String MOD_ID = "create_balloon";

    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, MOD_ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, MOD_ID);

    /**
     * Each registration id here resolves as create_balloon:control_console. The item and block
     * entity suppliers below call CONTROL_CONSOLE.get() lazily, because the holder is bound only
     * when the block registry event has run.
     */
    public static final DeferredHolder<Block, ControlConsoleBlock> CONTROL_CONSOLE =
            BLOCKS.register("control_console", () -> new ControlConsoleBlock(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Item, BlockItem> CONTROL_CONSOLE_ITEM =
            ITEMS.register("control_console", () -> new BlockItem(CONTROL_CONSOLE.get(), new Item.Properties()));
    /**
     * Passing null to build means no data-fixer type is attached to this block entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControlConsoleBlockEntity>> CONTROL_CONSOLE_BE =
            BLOCK_ENTITIES.register("control_console", () -> BlockEntityType.Builder.of(ControlConsoleBlockEntity::new, CONTROL_CONSOLE.get()).build(null));

    /**
     * No plain BlockItem is registered for this block; only the per-colour items from the static
     * block below place it.
     */
    public static final DeferredHolder<Block, InflatedWoolBlock> INFLATED_WOOL =
            BLOCKS.register("inflated_wool", () -> new InflatedWoolBlock(BlockBehaviour.Properties.of()));

    static {
        // 每种染料颜色一个物品，放置对应颜色的充气羊毛
        for (DyeColor color : DyeColor.values()) {
            // Produces ids such as inflated_wool_red for DyeColor.RED. The static initializer runs
            // when the class loads, so these entries exist before the constructor attaches ITEMS
            // to the bus.
            ITEMS.register("inflated_wool_" + color.getSerializedName(), () -> new ColoredInflatedWoolBlockItem(INFLATED_WOOL.get(), color));
        }
    }

    /**
     * FML supplies the mod bus and container. Attaching the three registers here is what makes the
     * static holders above bind at all.
     */
    public CreateBalloon(IEventBus modBus, ModContainer container) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        // The spec is written to the common config file; tests read it back as
        // create_balloon-common.toml.
        container.registerConfig(ModConfig.Type.COMMON, ModConfigs.SPEC);
        modBus.addListener(CreateBalloon::onRegisterPayloads);
        // The client-only setup is guarded by this check, so a dedicated server never runs it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(CreateKeyMappings::onRegisterKeys);
            ScheduleHud.init();
            TextInputHandler.init();
            // The mod list's config button builds a CreateConfigScreen with the mod list as its
            // parent.
            container.registerExtensionPoint(IConfigScreenFactory.class, (mod, parent) -> new CreateConfigScreen(parent));
            // Tick events are posted on the game bus, not the mod bus, so this listener goes on
            // NeoForge.EVENT_BUS.
            NeoForge.EVENT_BUS.addListener(CreateBalloon::onClientTick);
        }
    }

    /**
     * For example, id("control_console") gives create_balloon:control_console.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // "1" is the payload protocol version. A peer that registers a different version string is
        // refused by the network layer, so raise it whenever a packet layout changes.
        PayloadRegistrar r = event.registrar("1");
        OpenScheduleScreenPacket.register(r);
        LocalConfigUpdatePacket.register(r);
        ActionsUpdatePacket.register(r);
        SpeedConfigSyncPacket.register(r);
        TextSyncPacket.register(r);
    }

    /** 游戏中（无界面打开）按住配置组合键时打开设置总览。 */
    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The screen == null test stops the overview from being rebuilt every tick while it is
        // already open. The level check keeps it off the title screen.
        if (mc.level != null && mc.screen == null && CreateKeyMappings.configComboHeld()) {
            // A null parent means closing the overview returns straight to the game.
            mc.setScreen(new SettingsOverviewScreen(null));
        }
    }
}
