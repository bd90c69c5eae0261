/*
 * Holds one console's saved state: its number, a local-config switch with its speed, lift and gyro
 * values, and the action cards as a list of lists. Each setter calls setChanged, so the chunk gets
 * saved. saveAdditional and loadAdditional write and read the same keys in the same order, so any
 * new field must be added to both and to openPacket, which hands the full state to the client when
 * the screen opens. lastSignal is kept only in memory and is compared and updated by
 * ControlConsoleBlock on neighbour changes.
 */
package com.quamelix.block;

import com.quamelix.CreateBalloon;
import com.quamelix.network.OpenScheduleScreenPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 控制台方块实体：保存控制台编号、本地配置和动作卡片，随世界存档。默认值与 ControllerIdHolder 一致。
 */
public class ControlConsoleBlockEntity extends BlockEntity {
    /**
     * This stays 0 until the block's placement hook sets it; the server counter starts at 1.
     */
    private int controllerId;
    /**
     * These defaults equal the ModConfigs defaults, for example forward 10, ascend 5, turn 30,
     * lift 100 and gyro authority 5000.
     */
    private boolean localConfigEnabled = false;
    private double localForwardSpeed = 10.0;
    private double localBackwardSpeed = 10.0;
    private double localAscendSpeed = 5.0;
    private double localDescendSpeed = 5.0;
    private double localTurnLeftSpeed = 30.0;
    private double localTurnRightSpeed = 30.0;
    private double localLiftPower = 100.0;
    private double localGyroOmega = 3.0;
    private double localGyroDamping = 0.6;
    private double localGyroAuthority = 5000.0;
    private double localGyroStrength = 10.0;
    private double localGyroYawDamping = 0.8;
    private boolean localGyroEnabled = true;
    /**
     * Each element is itself a list, one per card, which ActionEntry.fromGroups turns into
     * entries.
     */
    private ListTag scheduleGroups = new ListTag();
    /** 上一次收到的红石信号强度（不存档） */
    int lastSignal;

    public ControlConsoleBlockEntity(BlockPos pos, BlockState state) {
        // get() needs the block entity type already bound, so this can only run after
        // registration.
        super(CreateBalloon.CONTROL_CONSOLE_BE.get(), pos, state);
    }

    public int getControllerId() { return controllerId; }
    /**
     * Returns the stored list itself; openPacket also passes this same object.
     */
    public ListTag getScheduleGroups() { return scheduleGroups; }

    /**
     * setChanged only marks the chunk for saving; it sends nothing to clients.
     */
    public void setControllerId(int v) { controllerId = v; setChanged(); }
    /**
     * A null argument becomes an empty list, and loading also yields an empty list when the key is
     * missing, so readers need no null check.
     */
    public void setScheduleGroups(ListTag v) { scheduleGroups = v != null ? v : new ListTag(); setChanged(); }
    public void setLocalConfigEnabled(boolean v) { localConfigEnabled = v; setChanged(); }
    public void setLocalForwardSpeed(double v) { localForwardSpeed = v; setChanged(); }
    public void setLocalBackwardSpeed(double v) { localBackwardSpeed = v; setChanged(); }
    public void setLocalAscendSpeed(double v) { localAscendSpeed = v; setChanged(); }
    public void setLocalDescendSpeed(double v) { localDescendSpeed = v; setChanged(); }
    public void setLocalTurnLeftSpeed(double v) { localTurnLeftSpeed = v; setChanged(); }
    public void setLocalTurnRightSpeed(double v) { localTurnRightSpeed = v; setChanged(); }
    public void setLocalLiftPower(double v) { localLiftPower = v; setChanged(); }
    public void setLocalGyroOmega(double v) { localGyroOmega = v; setChanged(); }
    public void setLocalGyroDamping(double v) { localGyroDamping = v; setChanged(); }
    public void setLocalGyroAuthority(double v) { localGyroAuthority = v; setChanged(); }
    public void setLocalGyroStrength(double v) { localGyroStrength = v; setChanged(); }
    public void setLocalYawDamping(double v) { localGyroYawDamping = v; setChanged(); }
    public void setLocalGyroEnabled(boolean v) { localGyroEnabled = v; setChanged(); }

    /** 打开界面时发给玩家的数据包：本控制台的编号、本地配置和动作卡片。 */
    public OpenScheduleScreenPacket openPacket() {
        // The schedule list goes in as the field itself, while saveAdditional writes a copy.
        return new OpenScheduleScreenPacket(worldPosition, controllerId, localConfigEnabled,
                localForwardSpeed, localBackwardSpeed, localAscendSpeed, localDescendSpeed,
                localTurnLeftSpeed, localTurnRightSpeed, localLiftPower, localGyroOmega, localGyroDamping,
                localGyroAuthority, localGyroStrength, localGyroYawDamping, localGyroEnabled, scheduleGroups);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("controllerId", controllerId);
        tag.putBoolean("localConfigEnabled", localConfigEnabled);
        tag.putDouble("localForwardSpeed", localForwardSpeed);
        tag.putDouble("localBackwardSpeed", localBackwardSpeed);
        tag.putDouble("localAscendSpeed", localAscendSpeed);
        tag.putDouble("localDescendSpeed", localDescendSpeed);
        tag.putDouble("localTurnLeftSpeed", localTurnLeftSpeed);
        tag.putDouble("localTurnRightSpeed", localTurnRightSpeed);
        tag.putDouble("localLiftPower", localLiftPower);
        tag.putDouble("localGyroOmega", localGyroOmega);
        tag.putDouble("localGyroDamping", localGyroDamping);
        tag.putDouble("localGyroAuthority", localGyroAuthority);
        tag.putDouble("localGyroStrength", localGyroStrength);
        tag.putDouble("localGyroYawDamping", localGyroYawDamping);
        tag.putBoolean("localGyroEnabled", localGyroEnabled);
        // Writing a copy keeps the saved tag separate from the live list, so later edits do not
        // alter a tag already handed to the saver.
        tag.put("scheduleGroups", scheduleGroups.copy());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0, false or 0.0, not as the field default; a save without
        // localGyroOmega loads 0.0 rather than 3.0.
        controllerId = tag.getInt("controllerId");
        localConfigEnabled = tag.getBoolean("localConfigEnabled");
        localForwardSpeed = tag.getDouble("localForwardSpeed");
        localBackwardSpeed = tag.getDouble("localBackwardSpeed");
        localAscendSpeed = tag.getDouble("localAscendSpeed");
        localDescendSpeed = tag.getDouble("localDescendSpeed");
        localTurnLeftSpeed = tag.getDouble("localTurnLeftSpeed");
        localTurnRightSpeed = tag.getDouble("localTurnRightSpeed");
        localLiftPower = tag.getDouble("localLiftPower");
        localGyroOmega = tag.getDouble("localGyroOmega");
        localGyroDamping = tag.getDouble("localGyroDamping");
        localGyroAuthority = tag.getDouble("localGyroAuthority");
        localGyroStrength = tag.getDouble("localGyroStrength");
        localGyroYawDamping = tag.getDouble("localGyroYawDamping");
        localGyroEnabled = tag.getBoolean("localGyroEnabled");
        // getList returns an empty list if the stored tag is not a list of lists. The copy
        // detaches the field from the incoming tag.
        scheduleGroups = tag.getList("scheduleGroups", Tag.TAG_LIST).copy();
    }
}
