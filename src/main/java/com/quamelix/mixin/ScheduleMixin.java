/*
 * Mixin into Create's train schedule class that adds one instruction type and changes the type
 * options the schedule screen shows. After the class's static initializer runs, the
 * instruction-type list is copied by reflection, one extra entry keyed create_balloon:right_turn
 * is appended, and the copy is stored back into the field. When options are listed, a shared flag
 * in ControllerIdHolder picks the path: with the balloon screen active, the first six labels are
 * replaced; otherwise, entries whose translation key carries this mod's schedule prefix are
 * removed.
 */
package com.quamelix.mixin;

import com.quamelix.ControllerIdHolder;
import com.simibubi.create.content.trains.schedule.Schedule;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Schedule.class, remap = false)
public abstract class ScheduleMixin {
    /**
     * Runs at the end of Schedule's static initializer, so INSTRUCTION_TYPES already holds
     * Create's own entries when it is copied.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void createBalloon$registerRightTurn(CallbackInfo ci) {
        try {
            Field field = Schedule.class.getDeclaredField("INSTRUCTION_TYPES");
            field.setAccessible(true);
            Object rawList = field.get(null);
            List<Object> newTypes = new ArrayList<>();
            // size and get are looked up on the runtime class, so the copy works on whatever list
            // type the field holds, without casting it.
            Method sizeMethod = rawList.getClass().getMethod("size");
            Method getMethod = rawList.getClass().getMethod("get", int.class);
            int size = (Integer) sizeMethod.invoke(rawList);
            for (int i = 0; i < size; i++) {
                newTypes.add(getMethod.invoke(rawList, i));
            }
            if (!newTypes.isEmpty()) {
                // Reuse the last entry's supplier for the extra right-turn instruction type
                Object lastEntry = newTypes.get(newTypes.size() - 1);
                Class<?> pairClass = Class.forName("net.createmod.catnip.data.Pair");
                Method ofMethod = pairClass.getMethod("of", Object.class, Object.class);
                Method tryParseMethod = Class.forName("net.minecraft.resources.ResourceLocation")
                        .getMethod("tryParse", String.class);
                Object rightTurnRL = tryParseMethod.invoke(null, "create_balloon:right_turn");
                Method getSecondMethod = pairClass.getMethod("getSecond");
                Object supplier = getSecondMethod.invoke(lastEntry);
                Object newPair = ofMethod.invoke(null, rightTurnRL, supplier);
                newTypes.add(newPair);
            }
            // The field now points at a new ArrayList; when the original list was empty, it
            // becomes an empty copy with no right-turn entry added.
            field.set(null, newTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every return from getTypeOptions and replaces the result with a modified copy; the
     * copy is needed because the returned list may not be mutable.
     */
    @Inject(method = "getTypeOptions", at = @At("RETURN"), cancellable = true)
    private static <T> void createBalloon$filterAndReplaceLabels(List<?> types, CallbackInfoReturnable<List<? extends Component>> cir) {
        try {
            List<Component> result = new ArrayList<>(cir.getReturnValue());
            if (ControllerIdHolder.isBalloonScreenActive()) {
                String[] labels = {"前进", "后退", "上升", "下降", "左转", "右转"};
                // Only the first six indices get labels; a list of four takes four labels, and
                // entries past the sixth keep their text.
                for (int i = 0; i < result.size(); i++) {
                    if (i < labels.length) {
                        result.set(i, Component.literal(labels[i]));
                    }
                }
            } else {
                // Outside the balloon screen, this mod's own entries are removed, so ordinary
                // schedules never offer them.
                result.removeIf(createBalloon$isCustomType);
            }
            cir.setReturnValue(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches only components whose contents expose a getKey method with a key under
     * create_balloon.schedule.; literal text or any reflection error counts as not custom.
     */
    @Unique
    private static final Predicate<Object> createBalloon$isCustomType = c -> {
        try {
            Object contents = ((Component) c).getContents();
            Method getKey = contents.getClass().getMethod("getKey");
            Object key = getKey.invoke(contents);
            return key != null && key.toString().startsWith("create_balloon.schedule.");
        } catch (Exception ignored) {
            return false;
        }
    };
}
