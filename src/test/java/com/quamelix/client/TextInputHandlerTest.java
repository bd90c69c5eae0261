package com.quamelix.client;

import static com.quamelix.Game.tap;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quamelix.ControllerIdHolder;
import com.quamelix.Game;
import host.Host;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** Text typed into a card's text row: surrogates joined, control characters dropped, nothing taken when not editing. */
class TextInputHandlerTest {
    private static String typed(Host host, String text) {
        ControllerIdHolder.textEditBuf = "";
        host.type(text);
        return ControllerIdHolder.textEditBuf;
    }

    @Test
    void surrogatesAndControlCharactersInATextRow() {
        Host host = Game.host();
        BlockPos pos = new BlockPos(320, 64, 0);
        host.useItemOn("create_balloon:control_console", pos);
        host.useBlock(pos);
        tap(200, 40); // add a card
        tap(150, 80); // row mode: config
        tap(150, 80); // row mode: text
        tap(200, 80); // start editing the text
        assertTrue(ControllerIdHolder.textEditActive);

        assertEquals("\uD83E\uDD14", typed(host, "\uD83D\uD83E\uDD14")); // the second high surrogate replaces the first
        // A pending high surrogate is dropped before a plain character; a lone low one is kept as it is.
        assertEquals("x\uDE00", typed(host, "\uD83Dx\uDE00"));
        assertEquals("ok", typed(host, "o\n\t\u007F\u0001k"));

        typed(host, "kept");
        assertTrue(host.key(257)); // Enter: editing ends
        host.type("more");
        assertEquals("kept", ControllerIdHolder.textEditBuf); // not editing: nothing taken

        tap(200, 80);
        host.mc.setScreen(null); // closed while still editing
        host.openTrainSchedule();
        assertEquals("", typed(host, "zz")); // not a balloon screen
        host.mc.setScreen(null);
        ControllerIdHolder.textEditActive = false;
    }
}
