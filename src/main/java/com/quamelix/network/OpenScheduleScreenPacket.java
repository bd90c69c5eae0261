/*
 * Server-to-client payload that opens Create's schedule screen as the editor for a control
 * console. It carries the console position, a controller id, the local movement and gyro settings,
 * and the console's schedule groups, encoded in the same style as the other console packets. On
 * the client, the handler stores all of this in the static ControllerIdHolder and turns on the
 * balloon-screen flag, which ScheduleMixin reads. It then builds Create's schedule menu and screen
 * by reflection around a default schedule item and shows the screen.
 */
package com.quamelix.network;

import com.quamelix.ControllerIdHolder;
import com.quamelix.CreateBalloon;
import com.quamelix.DebugLog;

import java.lang.reflect.Constructor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public record OpenScheduleScreenPacket(
        BlockPos pos,
        int controllerId,
        boolean localConfigEnabled,
        double localForwardSpeed,
        double localBackwardSpeed,
        double localAscendSpeed,
        double localDescendSpeed,
        double localTurnLeftSpeed,
        double localTurnRightSpeed,
        double localLiftPower,
        double localGyroOmega,
        double localGyroDamping,
        double localGyroAuthority,
        double localGyroStrength,
        double localGyroYawDamping,
        boolean localGyroEnabled,
        ListTag scheduleGroups
) implements CustomPacketPayload {

    /**
     * Used only to report a failure while opening the screen.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("CreateBalloon");

    public static final CustomPacketPayload.Type<OpenScheduleScreenPacket> TYPE =
            new CustomPacketPayload.Type<>(CreateBalloon.id("open_schedule_screen"));

    /**
     * This codec uses RegistryFriendlyByteBuf, whereas the other console packets use
     * FriendlyByteBuf; the group section is still written and read through ActionCodec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenScheduleScreenPacket> CODEC =
            new StreamCodec<>() {
                @Override
                public OpenScheduleScreenPacket decode(RegistryFriendlyByteBuf buf) {
                    return new OpenScheduleScreenPacket(
                            BlockPos.STREAM_CODEC.decode(buf),
                            buf.readInt(),
                            buf.readBoolean(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readBoolean(),
                            decodeGroups(buf)
                    );
                }

                // A thin wrapper, so the group format stays the one ActionsUpdatePacket uses.
                private static ListTag decodeGroups(RegistryFriendlyByteBuf buf) {
                    return ActionCodec.readGroups(buf);
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, OpenScheduleScreenPacket pkt) {
                    BlockPos.STREAM_CODEC.encode(buf, pkt.pos());
                    // The controller id is a fixed four-byte int written right after the position;
                    // decode reads it back at the same place.
                    buf.writeInt(pkt.controllerId());
                    buf.writeBoolean(pkt.localConfigEnabled());
                    buf.writeDouble(pkt.localForwardSpeed());
                    buf.writeDouble(pkt.localBackwardSpeed());
                    buf.writeDouble(pkt.localAscendSpeed());
                    buf.writeDouble(pkt.localDescendSpeed());
                    buf.writeDouble(pkt.localTurnLeftSpeed());
                    buf.writeDouble(pkt.localTurnRightSpeed());
                    buf.writeDouble(pkt.localLiftPower());
                    buf.writeDouble(pkt.localGyroOmega());
                    buf.writeDouble(pkt.localGyroDamping());
                    buf.writeDouble(pkt.localGyroAuthority());
                    buf.writeDouble(pkt.localGyroStrength());
                    buf.writeDouble(pkt.localGyroYawDamping());
                    buf.writeBoolean(pkt.localGyroEnabled());
                    ActionCodec.writeGroups(buf, pkt.scheduleGroups());
                }
            };

    /**
     * Builds a packet at BlockPos.ZERO with controller id 1, local config off, gyro on and no
     * groups; the literal doubles go to the speed, lift and gyro components in declaration order.
     */
    public OpenScheduleScreenPacket() {
        this(BlockPos.ZERO, 1, false, 10.0, 10.0, 5.0, 5.0, 30.0, 30.0, 100.0, 3.0, 0.6, 5000.0, 10.0, 0.8, true, new ListTag());
    }

    /**
     * Same defaults as the no-argument constructor, except that the caller chooses the controller
     * id.
     */
    public OpenScheduleScreenPacket(int controllerId) {
        this(BlockPos.ZERO, controllerId,
                false, 10.0, 10.0, 5.0, 5.0, 30.0, 30.0, 100.0, 3.0, 0.6, 5000.0, 10.0, 0.8, true, new ListTag());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(PayloadRegistrar r) {
        // Registered for the server-to-client direction only, since the handler needs the client's
        // Minecraft instance.
        r.playToClient(TYPE, CODEC, (payload, context) -> handle(payload, context));
    }

    private static void handle(OpenScheduleScreenPacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            try {
                Minecraft mc = Minecraft.getInstance();
                // Without a loaded level and player, nothing is stored and no screen opens, so
                // ControllerIdHolder keeps its previous state.
                if (mc == null || mc.level == null || mc.player == null) return;
                ControllerIdHolder.setConsolePos(pkt.pos);
                // Stores the id after this one; a packet with controllerId 3 leaves 4 as the next
                // id.
                ControllerIdHolder.setNextId(pkt.controllerId + 1);
                ControllerIdHolder.setScheduleGroups(pkt.scheduleGroups());
                DebugLog.log("OPEN pos=%s enabled=%b fwd=%.1f gyroStr=%.1f gyroEn=%b", pkt.pos == null ? "NULL" : pkt.pos.toShortString(), pkt.localConfigEnabled(), pkt.localForwardSpeed(), pkt.localGyroStrength(), pkt.localGyroEnabled());
                // Set before the screen is created; ScheduleMixin reads this flag to relabel type
                // options instead of removing this mod's entries.
                ControllerIdHolder.setBalloonScreenActive(true);
                ControllerIdHolder.setLocalConfig(
                        pkt.localConfigEnabled,
                        pkt.localForwardSpeed,
                        pkt.localBackwardSpeed,
                        pkt.localAscendSpeed,
                        pkt.localDescendSpeed,
                        pkt.localTurnLeftSpeed,
                        pkt.localTurnRightSpeed,
                        pkt.localLiftPower,
                        pkt.localGyroOmega,
                        pkt.localGyroDamping,
                        pkt.localGyroAuthority,
                        pkt.localGyroStrength,
                        pkt.localGyroYawDamping,
                        pkt.localGyroEnabled
                );
                // The item and the menu type are both looked up in the registries under the id
                // create:schedule.
                ResourceLocation scheduleItemRL = ResourceLocation.fromNamespaceAndPath("create", "schedule");
                Item scheduleItem = BuiltInRegistries.ITEM.get(scheduleItemRL);
                ItemStack schedule = scheduleItem.getDefaultInstance();
                ResourceLocation menuRL = ResourceLocation.fromNamespaceAndPath("create", "schedule");
                MenuType<?> menuType = BuiltInRegistries.MENU.get(menuRL);
                Inventory inv = mc.player.getInventory();
                // Create's schedule menu and screen are built reflectively
                Constructor<?> ctor = Class.forName("com.simibubi.create.content.trains.schedule.ScheduleMenu")
                        .getConstructor(MenuType.class, int.class, Inventory.class, ItemStack.class);
                // The menu is built with container id 0 around the player's inventory and a fresh
                // default schedule stack.
                Object menu = ctor.newInstance(menuType, 0, inv, schedule);
                Screen screen = (Screen) Class.forName("com.simibubi.create.content.trains.schedule.ScheduleScreen")
                        .getConstructor(
                                Class.forName("com.simibubi.create.content.trains.schedule.ScheduleMenu"),
                                Inventory.class,
                                Component.class
                        ).newInstance(menu, inv, Component.empty());
                // Replaces whatever screen is open.
                mc.setScreen(screen);
            } catch (Exception e) {
                LOGGER.error("Failed to open ScheduleScreen", e);
            }
        });
    }
}
