package com.quamelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.trains.schedule.Schedule;
import host.Host;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/** Job 10: the right-turn type is added; type options show balloon labels only on a balloon screen, Create's editor stays shut there. */
class InstructionTypesTest {
    private static List<String> options() {
        return Schedule.getTypeOptions(Schedule.INSTRUCTION_TYPES).stream().map(Component::getString).toList();
    }

    @Test
    void balloonTypeAndLabelsOnlyOnBalloonScreens() {
        Host host = Game.host();
        assertTrue(Schedule.INSTRUCTION_TYPES.stream().anyMatch(p -> p.getFirst().toString().equals("create_balloon:right_turn")));

        host.openTrainSchedule();
        assertEquals(Schedule.INSTRUCTION_TYPES.size() - 1, options().size());
        assertTrue(host.click(120, 40, 0)); // Create's "add instruction" card opens its editor
        List<String> drawn = host.frame().strings;
        assertTrue(drawn.contains("create.schedule.destination"), drawn.toString());
        assertFalse(drawn.contains("Turn Right"));
        host.mc.setScreen(null);

        BlockPos pos = new BlockPos(210, 64, 0);
        host.useItemOn("create_balloon:control_console", pos);
        host.useBlock(pos);
        List<String> labels = options();
        assertEquals(List.of("前进", "后退", "上升", "下降", "左转", "右转"), labels);
        assertTrue(host.click(115, 40, 0)); // reaches Create's card handler: the mod's editor opens instead
        drawn = host.frame().strings;
        assertTrue(drawn.contains("Forward"), drawn.toString());
        assertFalse(drawn.contains("前进"));
        host.mc.setScreen(null);
    }
}
