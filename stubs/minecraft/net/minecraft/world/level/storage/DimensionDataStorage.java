// Stand-in for Minecraft's DimensionDataStorage (host: Minecraft): a level's saved data by name, with the
// tags last saved in place of the world's data files.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, SavedData.Factory<?>> factories = new HashMap<>();
    private final Map<String, CompoundTag> files = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        factories.putIfAbsent(name, factory);
        return (T) cache.computeIfAbsent(name, n -> factory.constructor().get());
    }

    /** Host: writes each dirty data to its tag, then loads every data from its last saved tag into a new instance. */
    public List<CompoundTag> saveAndReload(HolderLookup.Provider registries) {
        List<CompoundTag> saved = new ArrayList<>();
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            CompoundTag tag = e.getValue().save(new CompoundTag(), registries);
            files.put(e.getKey(), tag);
            saved.add(tag);
        }
        for (String name : List.copyOf(cache.keySet())) {
            SavedData.Factory<?> factory = factories.get(name);
            cache.put(name, files.containsKey(name) ? factory.deserializer().apply(files.get(name).copy(), registries) : factory.constructor().get());
        }
        return saved;
    }
}
