/*
 * Sends config, action and speed packets from the client over the loopback connection, or delivers
 * one as another player. It then reads the console block entity or the mod config to see whether
 * the server applied the packet. Each reach test puts the server player exactly at the limit and
 * then just past it. The finally blocks move the player back near the origin, so later tests in
 * the shared game are not out of reach.
 */
package com.quamelix.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;
import com.quamelix.Game;
import com.quamelix.ModConfigs;
import com.quamelix.block.ControlConsoleBlockEntity;
import com.quamelix.client.ActionEntry;
import host.Host;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** The server's checks on client packets: reach (8 blocks for local config, 64 for actions), finite values, and who may change the global config. */
class PacketChecksTest {
    /**
     * Every value except the forward speed and the yaw damping is fixed, so each call changes only
     * the two fields the tests read back.
     */
    private static void send(BlockPos pos, double forward, double yawDamping) {
        Minecraft.getInstance().getConnection().send(new LocalConfigUpdatePacket(pos, true, forward, 10, 5, 5, 30, 30, 100,
                3, 0.6, 5000, 10, yawDamping, true));
    }

    /**
     * Places a console with its item, as a player would, and returns the server's block entity so
     * the test sees what the server stored.
     */
    private static ControlConsoleBlockEntity console(Host host, BlockPos pos) {
        host.useItemOn("create_balloon:control_console", pos);
        return (ControlConsoleBlockEntity) host.serverLevel.getBlockEntity(pos);
    }

    @Test
    void localConfigRejectedBeyondEightBlocksAndForNonFiniteValues() {
        Host host = Game.host();
        BlockPos pos = new BlockPos(300, 64, 0);
        ControlConsoleBlockEntity cce = console(host, pos);
        try {
            // The block at x 300 has its centre at 300.5, so x 308.5 is 8.0 blocks away and 308.6
            // is 8.1, just outside reach.
            host.serverPlayer.setPos(new Vec3(308.5, 64.5, 0.5)); // exactly 8 blocks from the centre
            send(pos, 11, 2);
            assertEquals(11, cce.openPacket().localForwardSpeed());
            host.serverPlayer.setPos(new Vec3(308.6, 64.5, 0.5));
            send(pos, 12, 2);
            assertEquals(11, cce.openPacket().localForwardSpeed());
            host.serverPlayer.setPos(new Vec3(300.5, 64.5, 0.5));
            // Both packets come from within reach, so only the NaN speed and the infinite damping
            // can make the server ignore them. The values 11 and 2 stay.
            send(pos, Double.NaN, 2);
            send(pos, 13, Double.POSITIVE_INFINITY);
            assertEquals(11, cce.openPacket().localForwardSpeed());
            assertEquals(2, cce.openPacket().localGyroYawDamping());
        } finally {
            host.serverPlayer.setPos(new Vec3(0.5, 64, 0.5));
        }
    }

    @Test
    void actionsRejectedBeyondSixtyFourBlocks() {
        Host host = Game.host();
        BlockPos pos = new BlockPos(301, 64, 0);
        ControlConsoleBlockEntity cce = console(host, pos);
        ListTag one = ActionEntry.toGroups(List.of(List.of(new ActionEntry())));
        ListTag two = ActionEntry.toGroups(List.of(List.of(), List.of()));
        try {
            // From the centre at 301.5, x 365.5 is 64.0 blocks away and 365.6 is 64.1.
            host.serverPlayer.setPos(new Vec3(365.5, 64.5, 0.5)); // exactly 64 blocks from the centre
            Minecraft.getInstance().getConnection().send(new ActionsUpdatePacket(pos, one));
            assertEquals(1, cce.getScheduleGroups().size());
            host.serverPlayer.setPos(new Vec3(365.6, 64.5, 0.5));
            // Two empty groups would raise the group count to 2 if the server accepted them.
            Minecraft.getInstance().getConnection().send(new ActionsUpdatePacket(pos, two));
            assertEquals(1, cce.getScheduleGroups().size());
        } finally {
            host.serverPlayer.setPos(new Vec3(0.5, 64, 0.5));
        }
    }

    @Test
    void globalSpeedsChangedOnlyByTheWorldsOwner() {
        Host host = Game.host();
        // The guest is built on the same level but with its own random profile, which is not the
        // single-player profile set for the host player.
        ServerPlayer guest = new ServerPlayer(host.serverLevel, new Vec3(0.5, 64, 0.5), new GameProfile(UUID.randomUUID(), "Guest"));
        try {
            // Delivered as if the guest had sent it, so the ascend speed must stay at 5. The same
            // packet from the host player then sets it to 6.
            NetworkRegistry.deliver(new SpeedConfigSyncPacket(6, 5, 10, 10, 30, 30, 100), true, guest);
            assertEquals(5, ModConfigs.ASCEND_SPEED.get());
            Minecraft.getInstance().getConnection().send(new SpeedConfigSyncPacket(6, 5, 10, 10, 30, 30, 100));
            assertEquals(6, ModConfigs.ASCEND_SPEED.get());
        } finally {
            // Removes the guest from the level's players and restores ascend speed 5, saving the
            // spec so the config file matches.
            host.serverLevel.players().remove(guest);
            ModConfigs.ASCEND_SPEED.set(5);
            ModConfigs.SPEC.save();
        }
    }
}
