package com.quamelix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/** Job 14: ascend, descend and the two config keys appear in the controls list under the mod's category. */
class KeyMappingsTest {
    @Test
    void fourMappingsWithTranslatedNamesAndDefaults() {
        List<String> listed = Game.host().keyMappings.stream().map((KeyMapping k) -> Component.translatable(k.getCategory()).getString()
                + " / " + Component.translatable(k.getName()).getString() + " = " + k.getKey().getValue()).toList();
        assertEquals(List.of("Balloon Controls / Ascend = 32", "Balloon Controls / Descend = 86",
                "Balloon Controls / Settings Overview Key 1 = 86", "Balloon Controls / Settings Overview Key 2 = 69"), listed);
    }
}
