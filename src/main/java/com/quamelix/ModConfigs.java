/*
 * Builds the single common ModConfigSpec with one shared builder across four sections: lift,
 * movement, gyro and other. The first field of each section pops the previous section and pushes
 * its own, and SPEC pops the last one and builds. The static fields therefore initialise strictly
 * top to bottom. Moving a field across a push or pop changes its section key, for example
 * lift.liftForce, and a field declared after SPEC is never part of the spec. These defaults match
 * the field defaults in ControlConsoleBlockEntity.
 */
package com.quamelix;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 气球全局配置（common 配置文件）。默认值与 ControllerIdHolder、CreateConfigScreen 一致。
 */
public final class ModConfigs {
    private ModConfigs() {}

    /** 日志级别：0=关闭 1=简要 2=详细 3=诊断 */
    public enum LogLevel { OFF, BRIEF, DETAILED, DIAGNOSTIC }

    /**
     * This builder must exist before every define call below, so it is declared first.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // ── 升降 ──
    public static final ModConfigSpec.IntValue LIFT_FORCE = BUILDER.push("lift").defineInRange("liftForce", 100, 0, 10000);
    public static final ModConfigSpec.IntValue ASCEND_SPEED = BUILDER.defineInRange("ascendSpeed", 5, 0, 100);
    public static final ModConfigSpec.IntValue DESCEND_SPEED = BUILDER.defineInRange("descendSpeed", 5, 0, 100);

    // ── 移动 ──
    public static final ModConfigSpec.IntValue FORWARD_SPEED = BUILDER.pop().push("movement").defineInRange("forwardSpeed", 10, 0, 1000);
    public static final ModConfigSpec.IntValue BACKWARD_SPEED = BUILDER.defineInRange("backwardSpeed", 10, 0, 1000);
    public static final ModConfigSpec.IntValue TURN_LEFT_SPEED = BUILDER.defineInRange("turnLeftSpeed", 30, 0, 360);
    public static final ModConfigSpec.IntValue TURN_RIGHT_SPEED = BUILDER.defineInRange("turnRightSpeed", 30, 0, 360);

    // ── 陀螺仪 ──
    public static final ModConfigSpec.BooleanValue GYRO_ENABLED = BUILDER.pop().push("gyro").define("gyroEnabled", true);
    /**
     * Values read from the file outside a range are corrected by the spec to fit that range.
     */
    public static final ModConfigSpec.DoubleValue GYRO_STRENGTH = BUILDER.defineInRange("gyroStrength", 10.0, 0.0, 10010.0);
    public static final ModConfigSpec.DoubleValue GYRO_OMEGA = BUILDER.defineInRange("gyroOmega", 3.0, 0.1, 10.0);
    public static final ModConfigSpec.DoubleValue GYRO_DAMPING = BUILDER.defineInRange("gyroDamping", 0.6, 0.1, 2.0);
    public static final ModConfigSpec.DoubleValue GYRO_AUTHORITY = BUILDER.defineInRange("gyroAuthority", 5000.0, 10.0, 100000.0);
    public static final ModConfigSpec.DoubleValue GYRO_YAW_DAMPING = BUILDER.defineInRange("gyroYawDamping", 0.8, 0.0, 10000.0);

    // ── 其他 ──
    public static final ModConfigSpec.EnumValue<LogLevel> LOG_LEVEL = BUILDER.pop().push("other").defineEnum("logLevel", LogLevel.BRIEF);

    /**
     * This pop closes the "other" section; without it, build would run while a section is still
     * open.
     */
    public static final ModConfigSpec SPEC = BUILDER.pop().build();
}
