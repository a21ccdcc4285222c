// Stand-in for the game's particle engine: providers by particle type (each with the type's sprite set), and the live particles, ticked until they die.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create(new TypeSprites(type)));
    }

    /**
     * A new level drops the particles of the old one.
     */
    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    /**
     * Null when no provider is registered for the options' type (or no level is loaded) or the provider makes none.
     */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        if (provider == null || level == null) {
            return null;
        }
        Particle particle = provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            // Joins the live list at once; the game queues a new particle until its next tick and
            // keeps at most 16384 per render type, evicting the oldest.
            particles.add(particle);
        }
        return particle;
    }

    public void tick() {
        for (Particle particle : List.copyOf(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    public List<Particle> particles() {
        return List.copyOf(particles);
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /**
     * The sprites named in assets/<namespace>/particles/<path>.json ("textures"), read when first asked for; without
     * that file, none, so asking for a sprite fails.
     */
    private static final class TypeSprites implements SpriteSet {
        private final ParticleType<?> type;
        private List<TextureAtlasSprite> sprites;

        private TypeSprites(ParticleType<?> type) {
            this.type = type;
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            List<TextureAtlasSprite> all = sprites();
            // The game takes age * (size - 1) / lifetime unclamped (4 sprites, lifetime 20, age 10
            // gives index 1 in both); the clamp and the index 0 for a lifetime of 0 or less are
            // this stub's own.
            int index = lifetime <= 0 ? 0 : age * (all.size() - 1) / lifetime;
            return all.get(Math.max(0, Math.min(all.size() - 1, index)));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            List<TextureAtlasSprite> all = sprites();
            return all.get(random.nextInt(all.size()));
        }

        private List<TextureAtlasSprite> sprites() {
            if (sprites == null) {
                ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
                if (id == null) {
                    throw new IllegalStateException("Particle type is not registered: " + type);
                }
                sprites = new ArrayList<>();
                String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
                try (InputStream stream = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
                    if (stream != null) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
                        for (JsonElement texture : json.getAsJsonArray("textures")) {
                            sprites.add(new TextureAtlasSprite(ResourceLocation.parse(texture.getAsString())));
                        }
                    }
                } catch (IOException exception) {
                    throw new IllegalStateException("Cannot read " + path, exception);
                }
            }
            return sprites;
        }
    }
}
