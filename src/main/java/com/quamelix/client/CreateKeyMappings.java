/*
 * Declares four client key bindings in one category and registers them through the
 * RegisterKeyMappingsEvent handler. configComboHeld tests the two config keys as a combination
 * whose meaning depends on which of them are bound.
 */
package com.quamelix.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * 气球控制器按键映射。
 *
 * <ul>
 *   <li><b>上升</b> — 默认空格</li>
 *   <li><b>下降</b> — 默认 V</li>
 *   <li><b>配置</b>(双键) — 绑定 1+2 一起按，默认 V+E，可绑单键</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public final class CreateKeyMappings {

    public static final String CATEGORY = "key.categories.create_balloon";

    /**
     * These are only the defaults; each mapping is registered, so players can rebind it in the
     * controls screen.
     */
    public static final KeyMapping ASCEND = new KeyMapping(
            "key.create_balloon.ascend", InputConstants.Type.KEYSYM,
            InputConstants.KEY_SPACE, CATEGORY);

    public static final KeyMapping DESCEND = new KeyMapping(
            "key.create_balloon.descend", InputConstants.Type.KEYSYM,
            InputConstants.KEY_V, CATEGORY);

    public static final KeyMapping CONFIG_1 = new KeyMapping(
            "key.create_balloon.config1", InputConstants.Type.KEYSYM,
            InputConstants.KEY_V, CATEGORY);

    public static final KeyMapping CONFIG_2 = new KeyMapping(
            "key.create_balloon.config2", InputConstants.Type.KEYSYM,
            InputConstants.KEY_E, CATEGORY);

    private CreateKeyMappings() {}

    public static void onRegisterKeys(RegisterKeyMappingsEvent e) {
        e.register(ASCEND);
        e.register(DESCEND);
        e.register(CONFIG_1);
        e.register(CONFIG_2);
    }

    /** 判断某个 KeyMapping 是否被绑定到非 UNKNOWN 按键 */
    private static boolean isBound(KeyMapping k) {
        // A binding cleared in the controls screen uses the UNKNOWN key, so comparing key values
        // tells bound from unbound.
        return k.getKey().getValue() != InputConstants.UNKNOWN.getValue();
    }

    /**
     * 判断配置组合键是否被激活。
     * <ul>
     *   <li>两键都绑定 → 都按下才返回 true</li>
     *   <li>只绑定一个 → 该键按下即返回 true</li>
     *   <li>都不绑定 → 永远 false</li>
     * </ul>
     */
    public static boolean configComboHeld() {
        boolean k1 = CONFIG_1.isDown();
        boolean k2 = CONFIG_2.isDown();
        boolean has1 = isBound(CONFIG_1);
        boolean has2 = isBound(CONFIG_2);

        // With the default bindings V and E, both keys must be held. Clearing one binding turns
        // the combination into the single remaining key.
        if (has1 && has2) return k1 && k2;
        if (has1)         return k1;
        if (has2)         return k2;
        return false;
    }
}
