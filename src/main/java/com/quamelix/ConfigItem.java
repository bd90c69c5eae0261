/*
 * Describes one configurable entry: label and config keys, a current value, fixed min, max and
 * default values, and a flag marking boolean entries.
 */
package com.quamelix;

public class ConfigItem {
    public final String labelKey;
    public final String configKey;
    /**
     * Only value is non-final, so it alone can change after construction.
     */
    public Object value;
    public final Object min;
    public final Object max;
    public final Object defaultVal;
    public final boolean isBoolean;
    public ConfigItem(String labelKey, String configKey, Object value, Object min, Object max, Object defaultVal, boolean isBoolean) {
        this.labelKey = labelKey; this.configKey = configKey; this.value = value;
        this.min = min; this.max = max; this.defaultVal = defaultVal; this.isBoolean = isBoolean;
    }
}
