// Stand-in for the Fabric loader: reads fabric.mod.json and calls the mod's main and client entry points.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.locale.Language;

/**
 * Builds each entry point named in fabric.mod.json with its no-argument constructor; unlike Fabric
 * Loader, only plain class-name entries work, not the object form with an adapter.
 */
public final class FabricLoader {
    private final JsonObject metadata;

    public FabricLoader() {
        this.metadata = DataPack.read("fabric.mod.json").getAsJsonObject();
        Language.getInstance().addNamespace(metadata.get("id").getAsString());
    }

    public void initialiseMain() {
        for (Object entry : create("main")) {
            ((ModInitializer) entry).onInitialize();
        }
    }

    public void initialiseClient() {
        for (Object entry : create("client")) {
            ((ClientModInitializer) entry).onInitializeClient();
        }
    }

    private List<Object> create(String entrypoint) {
        List<Object> created = new ArrayList<>();
        JsonObject entrypoints = metadata.getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has(entrypoint)) {
            return created;
        }
        for (JsonElement className : entrypoints.getAsJsonArray(entrypoint)) {
            try {
                created.add(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot create entry point " + className, exception);
            }
        }
        return created;
    }
}
