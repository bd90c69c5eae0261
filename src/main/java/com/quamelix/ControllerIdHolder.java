/*
 * Process-wide static state for the balloon controller: an ID counter, a custom title, a screen
 * flag, a console position, schedule groups, per-console maps of schedules, texts and expiry
 * values, a text-edit flag and buffer, and local flight and gyro settings. Every field is static,
 * so all callers share one copy. The per-console maps are ConcurrentHashMaps keyed by immutable
 * positions; the other fields are plain statics. The map and schedule-list getters return the live
 * objects, so changes made through them alter the shared state directly.
 */
package com.quamelix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;

/**
 * Holds the controller ID counter.
 */
public class ControllerIdHolder {
    /**
     * Starts at 1, so the first getNextId call returns 1 and peekId returns 0 before any ID is
     * issued.
     */
    private static int nextId = 1;
    private static String customTitle = null;
    private static boolean balloonScreenActive = false;
    private static BlockPos consolePos = null;
    private static boolean localConfigEnabled = false;
    /**
     * These defaults are repeated in clearLocalConfig, so a change here must be made there too.
     */
    private static double localForwardSpeed = 10.0;
    private static double localBackwardSpeed = 10.0;
    private static double localAscendSpeed = 5.0;
    private static double localDescendSpeed = 5.0;
    private static double localTurnLeftSpeed = 30.0;
    private static double localTurnRightSpeed = 30.0;
    private static double localLiftPower = 100.0;
    private static double localGyroOmega = 3.0;
    private static double localGyroDamping = 0.6;
    private static double localGyroAuthority = 5000.0;
    private static double localGyroStrength = 10.0;
    private static double localGyroYawDamping = 0.8;
    private static boolean localGyroEnabled = true;
    private static ListTag scheduleGroups = new ListTag();

    /** Set the nextId counter. */
    public static void setNextId(int id) {
        // Sets the value the next getNextId returns; setNextId(5) makes getNextId return 5 and
        // leave 6. Nothing checks against IDs already issued.
        nextId = id;
    }

    /** Get a new unique controller ID and increment the counter. */
    public static int getNextId() {
        // Post-increment returns the current value and then advances it, so consecutive calls
        // yield 1, 2, 3.
        return nextId++;
    }

    /** Set the custom title. */
    public static void setCustomTitle(String title) {
        customTitle = title;
    }

    /** Get the current custom title. */
    public static String getCustomTitle() {
        return customTitle;
    }

    /** Get the last issued ID without incrementing. */
    public static int peekId() {
        // Derived as nextId minus one, so after setNextId(5) this returns 4 even if 4 was never
        // issued.
        return nextId - 1;
    }

    /** Mark balloon screen as active. */
    public static void setBalloonScreenActive(boolean active) {
        balloonScreenActive = active;
    }

    /** Check if balloon screen is active. */
    public static boolean isBalloonScreenActive() {
        return balloonScreenActive;
    }

    /** Set the console position. */
    public static void setConsolePos(BlockPos pos) {
        consolePos = pos;
    }

    /** Get the console position. */
    public static BlockPos getConsolePos() {
        return consolePos;
    }

    /** Set schedule groups (null stores an empty list). */
    public static void setScheduleGroups(ListTag groups) {
        // Replacing null with a fresh list keeps getScheduleGroups from ever returning null, since
        // the initializer is non-null too.
        scheduleGroups = groups != null ? groups : new ListTag();
    }

    /** Get schedule groups. */
    public static ListTag getScheduleGroups() {
        // Returns the stored list itself, not a copy.
        return scheduleGroups;
    }

    // Schedule groups per console position.
    private static final Map<BlockPos, ListTag> consoleSchedules = new ConcurrentHashMap<>();

    /** Update one console's schedule groups (null removes it). */
    public static void setConsoleSchedule(BlockPos pos, ListTag groups) {
        // A null position is silently ignored. Keys use pos.immutable() so a mutable BlockPos
        // changed later cannot alter a stored key. Null groups become a removal because
        // ConcurrentHashMap rejects null values.
        if (pos == null) return;
        if (groups == null) consoleSchedules.remove(pos.immutable());
        else consoleSchedules.put(pos.immutable(), groups);
    }

    /** Every known console's schedule groups. */
    public static Map<BlockPos, ListTag> getConsoleSchedules() {
        // The live map is returned; callers can read or modify entries directly.
        return consoleSchedules;
    }

    // Active console texts per console position.
    private static final Map<BlockPos, List<String>> activeConsoleTexts =
            new ConcurrentHashMap<>();

    /** Store a copy of the texts; null or empty removes the entry. */
    public static void setActiveConsoleTexts(BlockPos pos, List<String> texts) {
        if (pos == null) return;
        // Empty lists count as removal, so the map never holds an empty entry. The texts are
        // copied into a new ArrayList so later changes to the caller's list do not reach the
        // stored one.
        if (texts == null || texts.isEmpty()) activeConsoleTexts.remove(pos.immutable());
        else activeConsoleTexts.put(pos.immutable(), new ArrayList<>(texts));
    }

    /**
     * Returns the live map; its stored lists are mutable ArrayLists.
     */
    public static Map<BlockPos, List<String>> getActiveConsoleTexts() {
        return activeConsoleTexts;
    }

    // Expiry value of the active console texts per console position.
    private static final Map<BlockPos, Long> activeConsoleTextsUntil =
            new ConcurrentHashMap<>();

    /**
     * A boxed Long lets null mean removal, since ConcurrentHashMap cannot store null.
     */
    public static void setActiveConsoleTextsUntil(BlockPos pos, Long until) {
        if (pos == null) return;
        if (until == null) activeConsoleTextsUntil.remove(pos.immutable());
        else activeConsoleTextsUntil.put(pos.immutable(), until);
    }

    /**
     * Returns the live map, not a copy.
     */
    public static Map<BlockPos, Long> getActiveConsoleTextsUntil() {
        return activeConsoleTextsUntil;
    }

    /**
     * Public mutable fields read and written directly, with no accessors. The buffer starts
     * non-null.
     */
    public static boolean textEditActive = false;
    public static String textEditBuf = "";

    /** Set all local config values. */
    public static void setLocalConfig(boolean enabled, double forwardSpeed, double backwardSpeed,
                                       double ascendSpeed, double descendSpeed,
                                       double turnLeftSpeed, double turnRightSpeed,
                                       double liftPower, double gyroOmega, double gyroDamping,
                                       double gyroAuthority, double gyroStrength, double gyroYawDamping,
                                       boolean gyroEnabled) {
        // Every parameter after the first is a double or boolean in a fixed order, so swapping two
        // arguments at a call site still compiles and silently stores values in the wrong fields.
        localConfigEnabled = enabled;
        localForwardSpeed = forwardSpeed;
        localBackwardSpeed = backwardSpeed;
        localAscendSpeed = ascendSpeed;
        localDescendSpeed = descendSpeed;
        localTurnLeftSpeed = turnLeftSpeed;
        localTurnRightSpeed = turnRightSpeed;
        localLiftPower = liftPower;
        localGyroOmega = gyroOmega;
        localGyroDamping = gyroDamping;
        localGyroAuthority = gyroAuthority;
        localGyroStrength = gyroStrength;
        localGyroYawDamping = gyroYawDamping;
        localGyroEnabled = gyroEnabled;
    }

    /** Whether local config is enabled. */
    public static boolean isLocalConfigEnabled() { return localConfigEnabled; }
    /**
     * Flips only the flag; the stored speed and gyro values keep whatever they held.
     */
    public static void setLocalConfigEnabled(boolean enabled) { localConfigEnabled = enabled; }

    /** Getters for local balloon config values. */
    public static double getLocalForwardSpeed() { return localForwardSpeed; }
    public static double getLocalBackwardSpeed() { return localBackwardSpeed; }
    public static double getLocalAscendSpeed() { return localAscendSpeed; }
    public static double getLocalDescendSpeed() { return localDescendSpeed; }
    public static double getLocalTurnLeftSpeed() { return localTurnLeftSpeed; }
    public static double getLocalTurnRightSpeed() { return localTurnRightSpeed; }
    public static double getLocalLiftPower() { return localLiftPower; }
    public static double getLocalGyroOmega() { return localGyroOmega; }
    public static double getLocalGyroDamping() { return localGyroDamping; }
    public static double getLocalGyroAuthority() { return localGyroAuthority; }
    public static double getLocalGyroStrength() { return localGyroStrength; }
    public static double getLocalGyroYawDamping() { return localGyroYawDamping; }
    public static boolean isLocalGyroEnabled() { return localGyroEnabled; }

    /** Setters for local balloon config values. */
    public static void setLocalForwardSpeed(double v) { localForwardSpeed = v; }
    public static void setLocalBackwardSpeed(double v) { localBackwardSpeed = v; }
    public static void setLocalAscendSpeed(double v) { localAscendSpeed = v; }
    public static void setLocalDescendSpeed(double v) { localDescendSpeed = v; }
    public static void setLocalTurnLeftSpeed(double v) { localTurnLeftSpeed = v; }
    public static void setLocalTurnRightSpeed(double v) { localTurnRightSpeed = v; }
    public static void setLocalLiftPower(double v) { localLiftPower = v; }
    public static void setLocalGyroOmega(double v) { localGyroOmega = v; }
    public static void setLocalGyroDamping(double v) { localGyroDamping = v; }
    public static void setLocalGyroAuthority(double v) { localGyroAuthority = v; }
    public static void setLocalGyroStrength(double v) { localGyroStrength = v; }
    public static void setLocalGyroYawDamping(double v) { localGyroYawDamping = v; }
    public static void setLocalGyroEnabled(boolean v) { localGyroEnabled = v; }

    /** Reset local config to defaults. */
    public static void clearLocalConfig() {
        // Restores the same values as the field initializers, including turning local config off
        // and gyro on.
        localConfigEnabled = false;
        localForwardSpeed = 10.0; localBackwardSpeed = 10.0;
        localAscendSpeed = 5.0; localDescendSpeed = 5.0;
        localTurnLeftSpeed = 30.0; localTurnRightSpeed = 30.0;
        localLiftPower = 100.0;
        localGyroOmega = 3.0; localGyroDamping = 0.6; localGyroAuthority = 5000.0; localGyroStrength = 10.0; localGyroYawDamping = 0.8; localGyroEnabled = true;
    }
}
