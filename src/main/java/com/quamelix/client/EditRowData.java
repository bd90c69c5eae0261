/*
 * Holds five public mutable fields that the constructor sets in parameter order; it has no logic
 * of its own.
 */
package com.quamelix.client;

/** 配置编辑面板的通用行数据 */
public class EditRowData {
    public int mode;
    public int action;
    public int configIdx;
    public Object configVal;
    public String text;

    public EditRowData(int mode, int action, int configIdx, Object configVal, String text) {
        this.mode = mode; this.action = action; this.configIdx = configIdx;
        this.configVal = configVal; this.text = text;
    }
}
