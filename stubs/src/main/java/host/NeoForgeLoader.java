// Stand-in for the NeoForge loader: finds the @Mod class of neoforge.mods.toml's mod, creates it with the mod bus, registers its subscribers and posts the registration, setup and client events; applies the biome modifier data.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class NeoForgeLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_ANNOTATION = "L" + Mod.class.getName().replace('.', '/') + ";";

    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final Path modFile;
    private final String modId;
    private final List<Object> gameBusListeners = new ArrayList<>();

    public NeoForgeLoader() {
        try {
            Path toml = Path.of(NeoForgeLoader.class.getClassLoader().getResource(MODS_TOML).toURI());
            this.modFile = toml.getParent().getParent();
            Matcher modIdLine = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(toml));
            if (!modIdLine.find()) {
                throw new IllegalStateException("No modId in " + toml);
            }
            this.modId = modIdLine.group(1);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        Language.getInstance().addNamespace(modId);
    }

    /**
     * Creates the mod class with the mod bus, registers its nested subscribers for the client side (the host is a
     * client with an integrated server) on the bus they name, then posts the registration event once per registry
     * (unless the registries already hold the mod's entries, as after a restart), the client setup (running its
     * queued work) and the client registration events.
     */
    public void load(boolean register) {
        Class<?> modClass = findModClass();
        try {
            // Only a constructor taking exactly one IEventBus is tried; NeoForge also injects
            // ModContainer and Dist parameters, in any combination.
            Object mod = modClass.getDeclaredConstructor(IEventBus.class).newInstance(modBus);
            gameBusListeners.add(mod);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create the mod class " + modClass, exception);
        }
        // Only classes nested in the mod class are checked and their modid is not compared,
        // whereas NeoForge registers every @EventBusSubscriber class in the mod file for that mod.
        for (Class<?> nested : modClass.getDeclaredClasses()) {
            EventBusSubscriber subscriber = nested.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(nested);
                if (subscriber.bus() != EventBusSubscriber.Bus.MOD) {
                    gameBusListeners.add(nested);
                }
            }
        }
        List<Registry<?>> registries = new ArrayList<>(BuiltInRegistries.all());
        registries.sort(Comparator.comparingInt(NeoForgeLoader::registrationRank).thenComparing(registry -> registry.key().location().toString()));
        if (register) {
            registries.forEach(registry -> modBus.post(new RegisterEvent(registry.key())));
        }
        modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
    }

    /**
     * The process ends: what the mod put on the game bus goes with it.
     */
    public void unload() {
        gameBusListeners.forEach(NeoForge.EVENT_BUS::unregister);
    }

    /**
     * Blocks first, then items (block items need their blocks), the rest by name, creative tabs last (they show items).
     */
    private static int registrationRank(Registry<?> registry) {
        return registry == BuiltInRegistries.BLOCK ? 0 : registry == BuiltInRegistries.ITEM ? 1 : registry == BuiltInRegistries.CREATIVE_MODE_TAB ? 3 : 2;
    }

    /**
     * As the loader scans the mod file (the class path root holding neoforge.mods.toml) for the class annotated
     * {@code @Mod(modId)}: only the class files naming the annotation are loaded and checked.
     */
    private Class<?> findModClass() {
        try (Stream<Path> files = Files.walk(modFile)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(MOD_ANNOTATION)) {
                    String name = modFile.relativize(file).toString().replace('\\', '/').replace('/', '.');
                    Class<?> candidate = Class.forName(name.substring(0, name.length() - 6), false, NeoForgeLoader.class.getClassLoader());
                    Mod mod = candidate.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(modId)) {
                        return candidate;
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class in " + modFile);
    }

    /**
     * The placed features that the neoforge:add_features biome modifiers in the data add to this biome ("biomes" a
     * #tag or a biome id; "features" one id or a list), in generation step order.
     */
    public static List<ResourceLocation> featuresFor(Holder<Biome> biome) {
        List<Map.Entry<GenerationStep.Decoration, ResourceLocation>> added = new ArrayList<>();
        DataPack.list("neoforge/biome_modifier").forEach((id, json) -> {
            JsonObject modifier = json.getAsJsonObject();
            // Every other modifier type throws here; NeoForge applies its other built-in modifier
            // types too.
            if (!modifier.get("type").getAsString().equals("neoforge:add_features")) {
                throw new IllegalStateException("Biome modifier " + id + " has a type the host does not apply: " + modifier.get("type"));
            }
            String biomes = modifier.get("biomes").getAsString();
            if (biomes.startsWith("#") ? biome.is(TagKey.create(Registries.BIOME, ResourceLocation.parse(biomes.substring(1))))
                    : ResourceLocation.parse(biomes).equals(BuiltInRegistries.BIOME.getKey(biome.value()))) {
                GenerationStep.Decoration step = GenerationStep.Decoration.valueOf(modifier.get("step").getAsString().toUpperCase(Locale.ROOT));
                JsonElement features = modifier.get("features");
                (features.isJsonArray() ? features.getAsJsonArray().asList() : List.of(features))
                        .forEach(feature -> added.add(Map.entry(step, ResourceLocation.parse(feature.getAsString()))));
            }
        });
        added.sort(Map.Entry.comparingByKey());
        return added.stream().map(Map.Entry::getValue).toList();
    }
}
