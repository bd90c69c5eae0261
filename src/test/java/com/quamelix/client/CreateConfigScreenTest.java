package com.quamelix.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamelix.Game;
import host.Host;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** Typed values in the config screen: clamped to the row's range, text that is no number dropped. */
class CreateConfigScreenTest {
    private static List<String> type(Host host, int... keys) {
        host.click(310, 46, 0); // the lift capacity value (0..10000)
        host.release(310, 46, 0);
        for (int i = 0; i < 10; i++) host.key(259);
        for (int k : keys) host.key(k);
        host.key(257);
        return host.frame().strings;
    }

    @Test
    void typedValuesAreClampedAndBadTextDropped() {
        Host host = Game.host();
        host.openModConfig();
        host.release(310, 46, 0); // the pointer rests on the row
        host.frame();
        assertTrue(type(host, 50, 48, 48, 48, 48).contains("10000.0")); // 20000
        assertTrue(type(host, 46).contains("10000.0")); // "."
        assertTrue(type(host, 53, 45).contains("0.0")); // "-5": the sign goes in front
        host.click(72, 96, 0); // gyro category
        host.release(72, 96, 0);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            host.click(310, 70, 0); // gyro strength 10.0: the buffer keeps a point under a comma locale
            host.key(53);
            host.key(257);
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(host.frame().strings.contains("10.1")); // 10.05
        host.mc.setScreen(null);
    }
}
