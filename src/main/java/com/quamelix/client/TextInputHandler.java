/*
 * While a balloon screen with text editing is active, captures typed characters, appends printable
 * ones to ControllerIdHolder.textEditBuf, and cancels each event so the screen's own widgets do
 * not also insert them. A high surrogate waits in pendingHigh until its low surrogate arrives, and
 * then the pair is appended as one string. init registers the listener.
 */
package com.quamelix.client;

import com.quamelix.ControllerIdHolder;
import com.quamelix.DebugLog;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * 文本输入处理器——客户端全局监听字符输入，捕获 UTF-16 高/低代理对并组装为完整字符。
 *
 * <p>BMP 之外的 Unicode 字符（如 emoji）会以高代理、低代理两次字符事件到达。
 * 本类拦截 {@link ScreenEvent.CharacterTyped.Pre}，将高代理暂存到 {@link #pendingHigh}，
 * 待低代理到达后合并为 String 追加到 {@link ControllerIdHolder#textEditBuf}，
 * 并取消原始事件。</p>
 *
 * <p>通过静态方法 {@link #init()} 注册全局事件监听器。</p>
 */
@OnlyIn(Dist.CLIENT)
public final class TextInputHandler {

    private TextInputHandler() {}

    /** 等待低代理到达的高代理字符。'\0' 表示无待处理高代理。 */
    private static char pendingHigh = '\0';

    /**
     * Counts appended characters for debugging; it never resets, so only the first 20 of the
     * session are logged.
     */
    private static int charCounter = 0;

    /** 注册全局 CharacterTyped 事件监听器。 */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(TextInputHandler::onCharTyped);
    }

    @SubscribeEvent
    private static void onCharTyped(ScreenEvent.CharacterTyped.Pre event) {
        if (!ControllerIdHolder.isBalloonScreenActive()) return;
        if (!ControllerIdHolder.textEditActive) return;

        char codeUnit = event.getCodePoint();

        // 忽略控制字符（<0x20）和 DEL（0x7F）。
        if (codeUnit < 0x20 || codeUnit == 0x7F) return;

        if (Character.isHighSurrogate(codeUnit)) {
            // 暂存高代理，等待低代理到达。
            pendingHigh = codeUnit;
            // Canceled with nothing appended; a second high surrogate would overwrite this one.
            event.setCanceled(true);
            return;
        }

        // A low surrogate with no pending high falls through and is appended alone.
        if (Character.isLowSurrogate(codeUnit) && pendingHigh != 0) {
            // 完整 surrogate pair → 合并为 String 追加。
            String s = new String(new char[]{pendingHigh, codeUnit});
            pendingHigh = 0;
            ControllerIdHolder.textEditBuf += s;
            event.setCanceled(true);
            logChar(s);
            return;
        }

        // BMP 单字符 → 直接追加。
        pendingHigh = 0;
        ControllerIdHolder.textEditBuf += codeUnit;
        event.setCanceled(true);
        logChar(String.valueOf(codeUnit));
    }

    private static void logChar(String s) {
        charCounter++;
        if (charCounter <= 20) {
            DebugLog.log("CHAR in cps=%d str=%s", charCounter, s);
        }
    }
}
