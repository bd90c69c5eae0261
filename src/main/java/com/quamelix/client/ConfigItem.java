/*
 * Wraps a setting in a staged copy: snapshot loads the live value from getRaw, get and set work
 * only on the copy, and apply writes it back through setRaw.
 */
package com.quamelix.client;

public abstract class ConfigItem {
    public final String name, desc;
    public final double min, max, defaultVal;
    public boolean isBool;
    private double staged;

    public ConfigItem(String name, String desc, double min, double max, double defaultVal, boolean isBool) {
        this.name = name; this.desc = desc; this.min = min; this.max = max;
        this.defaultVal = defaultVal; this.isBool = isBool;
    }
    public abstract double getRaw();
    public abstract void setRaw(double val);
    public double get() { return staged; }
    /**
     * Clamps into [min, max]; with min 0 and max 10, set(15) stages 10.
     */
    public void set(double v) { staged = Math.max(min, Math.min(max, v)); }
    public void snapshot() { staged = getRaw(); }
    public void apply() { setRaw(staged); }
    public void resetToDefault() { staged = defaultVal; }
}
