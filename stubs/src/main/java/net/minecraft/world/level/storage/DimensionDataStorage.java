// Stand-in for the game's saved data storage: loads from the server's store on first use and writes back dirty data on save.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final MinecraftServer server;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(MinecraftServer server) {
        this.server = server;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag stored = server.savedDataStore().get(name);
            // factory.type() is unused here, whereas the game first runs the stored tag through
            // data fixers for that type.
            data = stored != null ? factory.deserializer().apply(stored.getCompound("data"), RegistryAccess.INSTANCE) : factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.put("data", data.save(new CompoundTag(), RegistryAccess.INSTANCE));
                server.savedDataStore().put(name, file);
                data.setDirty(false);
            }
        });
    }
}
