// Stand-in for Create's Schedule (host: Create): a train schedule and the registered instruction types.
package com.simibubi.create.content.trains.schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.createmod.catnip.data.Pair;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Schedule {
    public static List<Pair<ResourceLocation, Supplier<? extends ScheduleInstruction>>> INSTRUCTION_TYPES = new ArrayList<>();

    static {
        // Each supplier gives a blank instruction, whereas Create registers a separate instruction
        // class for each type.
        for (String type : new String[]{"destination", "package_delivery", "package_retrieval", "rename", "throttle"}) {
            INSTRUCTION_TYPES.add(Pair.of(ResourceLocation.fromNamespaceAndPath("create", type), () -> new ScheduleInstruction() {}));
        }
    }

    public boolean cyclic = true;
    public int savedProgress;

    /** One label per type, translated from "namespace.schedule.path". */
    public static List<? extends Component> getTypeOptions(List<? extends Pair<ResourceLocation, ?>> list) {
        List<Component> out = new ArrayList<>();
        for (Pair<ResourceLocation, ?> p : list) out.add(Component.translatable(p.getFirst().getNamespace() + ".schedule." + p.getFirst().getPath()));
        return out;
    }
}
