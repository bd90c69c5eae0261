/*
 * Feeds hand-made type id lists to Schedule.getTypeOptions and compares the labels it returns.
 * With no balloon screen open, ids in the create_balloon namespace vanish and the rest read as
 * namespace.schedule.path. Once a console's screen is open, the first six options take the balloon
 * labels whatever their ids. Later options keep the usual form.
 */
package com.quamelix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.simibubi.create.content.trains.schedule.Schedule;
import host.Host;
import java.util.ArrayList;
import java.util.List;
import net.createmod.catnip.data.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** The type filter: balloon labels replace only the first six options; elsewhere every create_balloon type is hidden. */
class TypeOptionsFilterTest {
    private static List<String> options(String... ids) {
        List<Pair<ResourceLocation, ?>> types = new ArrayList<>();
        // The paired value is null, so only the id can shape the label.
        for (String id : ids) types.add(Pair.of(ResourceLocation.tryParse(id), null));
        return Schedule.getTypeOptions(types).stream().map(Component::getString).toList();
    }

    @Test
    void labelsOnBalloonScreenFilterElsewhere() {
        Host host = Game.host();
        List<String> normal = options("create:destination", "create_balloon:right_turn", "create_balloon:hover", "other:right_turn");
        assertEquals(List.of("create.schedule.destination", "other.schedule.right_turn"), normal);

        BlockPos pos = new BlockPos(350, 64, 0);
        host.useItemOn("create_balloon:control_console", pos);
        host.useBlock(pos);
        // Seven ids with the mod's own in sixth place show that position, not namespace, picks the
        // six labels, while the seventh falls back to create.schedule.g.
        List<String> balloon = options("create:a", "create:b", "create:c", "create:d", "create:e", "create_balloon:right_turn", "create:g");
        assertEquals(List.of("前进", "后退", "上升", "下降", "左转", "右转", "create.schedule.g"), balloon);
        host.mc.setScreen(null);
    }
}
