// Stand-in for the game and its loader: loads the mod once per process, starts a server with its levels and one player, and ticks it.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cobblemon.mod.common.CobblemonItems;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.FlatLevelSource;

public final class Host {
    public static final ResourceLocation OVERWORLD_BIOME = ResourceLocation.withDefaultNamespace("plains");
    public static final ResourceLocation VOID_BIOME = ResourceLocation.withDefaultNamespace("the_void");
    private static FabricLoader loader;

    private final Map<String, CompoundTag> savedData = new HashMap<>();
    private final List<String> console = new ArrayList<>();
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final ClientView client;

    private Host() {
        this.server = createServer();
        this.player = join("Player");
        this.client = new ClientView(server, player);
    }

    /**
     * Loads the game data and the mod the first time (the game process does this once), then starts a fresh server.
     */
    public static synchronized Host start() {
        if (loader == null) {
            Bootstrap.bootStrap();
            CobblemonItems.register();
            loadBiomes();
            loader = new FabricLoader();
            loader.initialiseMain();
            loader.initialiseClient();
        }
        return new Host();
    }

    private static void loadBiomes() {
        for (JsonElement name : DataPack.read("data/minecraft/biomes.json").getAsJsonArray()) {
            Registry.register(BuiltInRegistries.BIOME, ResourceLocation.withDefaultNamespace(name.getAsString()), new Biome());
        }
        DataPack.list("tags/worldgen/biome").forEach((tag, json) -> {
            List<String> entries = new ArrayList<>();
            json.getAsJsonObject().getAsJsonArray("values").forEach(entry -> entries.add(entry.getAsString()));
            BuiltInRegistries.BIOME.bindTag(tag, entries);
        });
    }

    private MinecraftServer createServer() {
        MinecraftServer created = new MinecraftServer(savedData);
        ServerLevel overworld = new ServerLevel(created, Level.OVERWORLD, new DimensionType(-64, 384), new FlatLevelSource(-61, -64), OVERWORLD_BIOME);
        overworld.setDefaultSpawnPos(new BlockPos(0, -60, 0));
        created.addLevel(overworld);
        Map<ResourceLocation, JsonElement> dimensionTypes = DataPack.list("dimension_type");
        DataPack.list("dimension").forEach((id, json) -> {
            JsonObject dimension = json.getAsJsonObject();
            JsonObject type = dimensionTypes.get(ResourceLocation.parse(dimension.get("type").getAsString())).getAsJsonObject();
            JsonObject generatorJson = dimension.getAsJsonObject("generator");
            MapCodec<? extends ChunkGenerator> codec = BuiltInRegistries.CHUNK_GENERATOR.get(ResourceLocation.parse(generatorJson.get("type").getAsString()));
            if (codec == null) {
                throw new IllegalStateException("Dimension " + id + " names an unregistered chunk generator " + generatorJson.get("type"));
            }
            created.addLevel(new ServerLevel(created, ResourceKey.create(Registries.DIMENSION, id),
                    new DimensionType(type.get("min_y").getAsInt(), type.get("height").getAsInt()), codec.decode(generatorJson), VOID_BIOME));
        });
        CommandRegistrationCallback.EVENT.invoker().register(created.getCommands().getDispatcher(), new CommandBuildContext() {
        }, Commands.CommandSelection.INTEGRATED);
        return created;
    }

    public ServerPlayer join(String name) {
        ServerLevel overworld = server.overworld();
        ServerPlayer joined = new ServerPlayer(server, overworld, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        BlockPos spawn = overworld.getSharedSpawnPos();
        joined.setPos(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D);
        overworld.addFreshEntity(joined);
        server.getPlayerList().add(joined);
        return joined;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    public ServerLevel overworld() {
        return server.overworld();
    }

    public ClientView client() {
        return client;
    }

    public List<String> console() {
        return console;
    }

    public CommandSourceStack source(ServerPlayer who) {
        return new CommandSourceStack(server, who, who.getPermissionLevel(), console);
    }

    public int command(String line) {
        return server.getCommands().performPrefixedCommand(source(player), line);
    }

    /**
     * One server tick: the game time, every level (block entities, entities, carried items), then the loader's end-of-tick hook.
     */
    public void tick() {
        server.setGameTime(server.getGameTime() + 1);
        for (ServerLevel level : server.getAllLevels()) {
            level.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        client.tick();
    }

    public void tick(int ticks) {
        for (int index = 0; index < ticks; index++) {
            tick();
        }
    }
}
