// Stand-in for the game and its loader: loads the mod once per process, starts a server with its levels and one player, and ticks it.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonItems;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.MapCodec;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.talnolio.cobblemonnestsdens.NestsAndDens;
import net.talnolio.cobblemonnestsdens.common.portal.DenPlayerLifecycleTracker;

/**
 * Holds one simulated server with its levels, player and client view, and drives them tick by
 * tick; the mod is loaded once per process through the loader picked at the first start, and
 * restart runs its entry points again to act as a new process. Unlike the game, the overworld is a
 * flat world from y -64 up to 320 with plains everywhere, and every other dimension comes from the
 * dimension data files on the class path with the void biome.
 */
public final class Host {
    public static final ResourceLocation OVERWORLD_BIOME = ResourceLocation.withDefaultNamespace("plains");
    public static final ResourceLocation VOID_BIOME = ResourceLocation.withDefaultNamespace("the_void");
    private static Boolean neoForge;
    private static NeoForgeLoader neoForgeLoader;

    private final Map<String, CompoundTag> savedData = new HashMap<>();
    private final List<String> console = new ArrayList<>();
    private MinecraftServer server;
    private ServerPlayer player;
    private ClientView client;

    private Host() {
        this.server = createServer();
        this.player = join("Player");
        this.client = new ClientView(server, player, neoForge ? NeoForge.EVENT_BUS : null);
    }

    public static Host start() {
        return start(false);
    }

    /**
     * Loads the game data and the mod through Fabric or NeoForge the first time (the game process does this once,
     * through one loader), then starts a fresh server.
     */
    public static synchronized Host start(boolean throughNeoForge) {
        // The neoForge field doubles as the loaded flag: null until the first start, after which a
        // start only builds a fresh server on the same registries, and asking for the other loader
        // throws.
        if (neoForge == null) {
            Bootstrap.bootStrap();
            CobblemonItems.register();
            loadBiomes();
            if (throughNeoForge) {
                neoForgeLoader = new NeoForgeLoader();
                neoForgeLoader.load(true);
            } else {
                FabricLoader loader = new FabricLoader();
                loader.initialiseMain();
                loader.initialiseClient();
            }
            neoForge = throughNeoForge;
        } else if (neoForge != throughNeoForge) {
            throw new IllegalStateException("The mod is already loaded through " + (neoForge ? "NeoForge" : "Fabric"));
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
        ServerLevel overworld = new ServerLevel(created, Level.OVERWORLD, new DimensionType(-64, 384, 384), new FlatLevelSource(-61, -64), OVERWORLD_BIOME);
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
                    new DimensionType(type.get("min_y").getAsInt(), type.get("height").getAsInt(), type.get("logical_height").getAsInt()), codec.decode(generatorJson), VOID_BIOME));
        });
        CommandBuildContext context = new CommandBuildContext() {
        };
        if (neoForge) {
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(created.getCommands().getDispatcher(), Commands.CommandSelection.INTEGRATED, context));
        } else {
            CommandRegistrationCallback.EVENT.invoker().register(created.getCommands().getDispatcher(), context, Commands.CommandSelection.INTEGRATED);
        }
        return created;
    }

    public ServerPlayer join(String name) {
        ServerLevel overworld = server.overworld();
        ServerPlayer joined = new ServerPlayer(server, overworld, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        BlockPos spawn = overworld.getSharedSpawnPos();
        // The player stands at the centre of the spawn block, with none of the random spread a
        // real server applies around the spawn point.
        joined.setPos(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D);
        overworld.addFreshEntity(joined);
        server.getPlayerList().add(joined);
        Cobblemon.INSTANCE.attachSpawner(joined);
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
        // Game time goes up by one each call; unlike a server, nothing paces ticks at 50 ms, so
        // tick(n) runs n ticks at once.
        server.setGameTime(server.getGameTime() + 1);
        for (ServerLevel level : server.getAllLevels()) {
            level.tick();
        }
        if (neoForge) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        } else {
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
        client.tick();
    }

    public ItemStack give(ServerPlayer who, String itemId, int count) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        if (item == Items.AIR) {
            throw new IllegalArgumentException("Unknown item " + itemId);
        }
        ItemStack stack = new ItemStack(item, count);
        // A copy goes into the inventory, so the returned stack keeps its full count even though
        // Inventory.add shrinks the stack it is given.
        who.getInventory().add(stack.copy());
        return stack;
    }

    /**
     * Selects the hotbar slot holding the item, moving it there from the main inventory when needed; "empty" selects an empty slot.
     */
    public void hold(ServerPlayer who, String itemId) {
        List<ItemStack> items = who.getInventory().items;
        Item wanted = itemId.equals("empty") ? Items.AIR : BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        int slot = -1;
        for (int index = 0; index < items.size() && slot < 0; index++) {
            if (items.get(index).isEmpty() ? wanted == Items.AIR : items.get(index).getItem() == wanted) {
                slot = index;
            }
        }
        if (slot < 0) {
            throw new IllegalArgumentException("Nothing to hold: " + itemId);
        }
        // A stack past the hotbar (slot 9 and up) is swapped into the selected slot rather than
        // selected; for example an item in slot 20 with slot 0 selected ends in slot 0 and the old
        // slot 0 stack moves to 20.
        if (slot >= 9) {
            ItemStack moved = items.get(slot);
            items.set(slot, items.get(who.getInventory().selected));
            items.set(who.getInventory().selected, moved);
        } else {
            who.getInventory().selected = slot;
        }
    }

    /**
     * Uses the held item on the block as the game's server does: the block's item hook, then its plain use, then the item's use.
     */
    public String use(ServerPlayer who, BlockPos pos, Direction face) {
        ServerLevel level = who.serverLevel();
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        ItemStack stack = who.getMainHandItem();
        BlockState state = level.getBlockState(pos);
        // Unlike the game's server, sneaking never skips the block hooks and item cooldowns are
        // not checked.
        ItemInteractionResult itemResult = state.useItemOn(stack, level, who, InteractionHand.MAIN_HAND, hit);
        if (itemResult.consumesAction()) {
            return "block used the item";
        }
        if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            InteractionResult blockResult = state.useWithoutItem(level, who, hit);
            if (blockResult.consumesAction()) {
                return "block used";
            }
        }
        if (!stack.isEmpty()) {
            InteractionResult result = stack.getItem().useOn(new UseOnContext(level, who, InteractionHand.MAIN_HAND, stack, hit));
            return result.consumesAction() ? "item used" : "nothing happened";
        }
        return "nothing happened";
    }

    /**
     * Turns the player's eyes to the centre of the block.
     */
    public void look(ServerPlayer who, BlockPos pos) {
        double dx = pos.getX() + 0.5D - who.getX();
        // The 1.62 is the standing player's eye height, so the pitch is taken from the eyes, not
        // the feet.
        double dy = pos.getY() + 0.5D - (who.getY() + 1.62D);
        double dz = pos.getZ() + 0.5D - who.getZ();
        who.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        who.setXRot((float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    /**
     * Walking: the walk statistic grows by 100 cm a block and the player moves that far in the direction faced.
     */
    public void walk(ServerPlayer who, int blocks) {
        // Unlike real movement, the player is set to the new position with no collision or ground
        // check, so it can pass through blocks; facing yaw 0 (+z) and walking 3 adds 3 to z.
        who.getStats().increment(Stats.CUSTOM, Stats.WALK_ONE_CM, blocks * 100);
        double yaw = Math.toRadians(who.getYRot());
        who.setPos(who.getX() - Math.sin(yaw) * blocks, who.getY(), who.getZ() + Math.cos(yaw) * blocks);
    }

    /**
     * A player hit on the nearest living non-player entity within 6 blocks.
     */
    public Entity attack(ServerPlayer who, float damage) {
        // Unlike a player's attack, neither the look direction, the attack cooldown nor the held
        // weapon matters: the nearest living non-player entity within 6 blocks (squared distance
        // 36) takes the given damage.
        Entity target = who.serverLevel().getAllEntities().stream()
                .filter(entity -> !(entity instanceof ServerPlayer) && entity.isAlive() && entity.distanceToSqr(who) <= 36.0D)
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(who))).orElse(null);
        if (target != null) {
            target.hurt(who.damageSources().playerAttack(who), damage);
        }
        return target;
    }

    public void breakBlock(ServerPlayer who, BlockPos pos) {
        ServerLevel level = who.serverLevel();
        BlockState state = level.getBlockState(pos);
        // Unlike the game's breaking, no tool or game mode is checked and no drops appear: only
        // playerWillDestroy runs before the block is set to air.
        state.getBlock().playerWillDestroy(level, pos, state, who);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Parses "namespace:block[property=value,...]".
     */
    public static BlockState parseState(String text) {
        int bracket = text.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(bracket < 0 ? text : text.substring(0, bracket)));
        BlockState state = block.defaultBlockState();
        if (bracket >= 0) {
            for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] parts = pair.split("=");
                state = withValue(state, block.getStateDefinition().getProperties().stream()
                        .filter(property -> property.getName().equals(parts[0])).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("No property " + parts[0])), parts[1]);
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        for (T candidate : property.getPossibleValues()) {
            String name = candidate instanceof net.minecraft.util.StringRepresentable representable ? representable.getSerializedName() : candidate.toString();
            if (name.equals(value)) {
                return state.setValue(property, candidate);
            }
        }
        throw new IllegalArgumentException("Bad value " + value + " for " + property);
    }

    public void setBiome(ServerLevel level, int chunkX, int chunkZ, ResourceLocation biome) {
        if (!BuiltInRegistries.BIOME.containsKey(biome)) {
            throw new IllegalArgumentException("Unknown biome " + biome);
        }
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                level.setBiome(chunkX * 16 + x, chunkZ * 16 + z, biome);
            }
        }
    }

    /**
     * Decorates a chunk: the features the loader's biome modifications (NeoForge: biome modifier data) add for the
     * biome at the chunk's corner, in step order, each with its own random seeded from the chunk and its place in the list.
     * Each runs where its placement modifiers put it: in_square moves it to a random x/z inside the chunk, biome keeps it
     * only if the biome there has that feature.
     */
    @SuppressWarnings("unchecked")
    public List<ResourceLocation> generate(ServerLevel level, int chunkX, int chunkZ) {
        // Unlike world generation, any placement modifier other than in_square and biome throws,
        // and each feature is placed with NoneFeatureConfiguration, not its configured feature's
        // settings.
        BlockPos origin = new BlockPos(chunkX * 16, level.getMinBuildHeight(), chunkZ * 16);
        List<ResourceLocation> placed = new ArrayList<>();
        List<ResourceLocation> additions = featuresFor(level.getBiome(origin));
        for (int index = 0; index < additions.size(); index++) {
            ResourceLocation placedId = additions.get(index);
            JsonObject placedJson = DataPack.list("worldgen/placed_feature").get(placedId).getAsJsonObject();
            JsonObject configured = DataPack.list("worldgen/configured_feature").get(ResourceLocation.parse(placedJson.get("feature").getAsString())).getAsJsonObject();
            Feature<FeatureConfiguration> feature = (Feature<FeatureConfiguration>) BuiltInRegistries.FEATURE.get(ResourceLocation.parse(configured.get("type").getAsString()));
            // For example, chunk (1, 2) at index 0 gives the seed 341873128712 + 265795975082 =
            // 607669103794.
            RandomSource random = RandomSource.create(((long) chunkX * 341873128712L + (long) chunkZ * 132897987541L) ^ index);
            BlockPos pos = origin;
            boolean kept = true;
            for (JsonElement modifier : placedJson.getAsJsonArray("placement")) {
                switch (modifier.getAsJsonObject().get("type").getAsString()) {
                    case "minecraft:in_square" -> pos = pos.offset(random.nextInt(16), 0, random.nextInt(16));
                    case "minecraft:biome" -> kept &= featuresFor(level.getBiome(pos)).contains(placedId);
                    default -> throw new IllegalStateException("Placed feature " + placedId + " has a placement modifier the host does not apply: " + modifier);
                }
            }
            if (kept && feature.place(new FeaturePlaceContext<>(level, level.getGenerator(), random, pos, NoneFeatureConfiguration.INSTANCE))) {
                placed.add(placedId);
            }
        }
        return placed;
    }

    /** The placed features the loader's biome modifications (NeoForge: biome modifier data) add to a biome, in step order. */
    private List<ResourceLocation> featuresFor(Holder<Biome> biome) {
        return neoForge ? NeoForgeLoader.featuresFor(biome)
                : BiomeModifications.featuresFor(biome).stream().map(addition -> addition.feature().location()).toList();
    }

    public void disconnect(ServerPlayer who) {
        server.getPlayerList().remove(who);
        who.serverLevel().removeEntity(who);
        Cobblemon.INSTANCE.detachSpawner(who);
    }

    public void rejoin(ServerPlayer who) {
        who.serverLevel().addFreshEntity(who);
        server.getPlayerList().add(who);
        Cobblemon.INSTANCE.attachSpawner(who);
    }

    /**
     * A restart of the server process: the world is saved and loaded into a new server (blocks, block entities, non-player
     * entities, saved data, the online players with their position, inventory and statistics) and the mod starts over
     * as in a new process.
     */
    public void restart() {
        restart(true);
    }

    /**
     * Single player: the world is closed and opened again in the same game process, so the mod's process memory and
     * the loaders' listeners stay.
     */
    public void reopen() {
        restart(false);
    }

    private void restart(boolean newProcess) {
        MinecraftServer saved = server;
        saved.getAllLevels().forEach(level -> level.getDataStorage().save());
        if (newProcess) {
            newProcess();
        }
        server = createServer();
        server.setGameTime(saved.getGameTime());
        for (ServerLevel level : saved.getAllLevels()) {
            ServerLevel loaded = server.getLevel(level.dimension());
            loaded.loadBlocksFrom(level);
            for (BlockEntity blockEntity : level.blockEntities()) {
                if (loaded.getBlockEntity(blockEntity.getBlockPos()) instanceof BlockEntity created) {
                    created.loadWithComponents(blockEntity.saveWithoutMetadata(RegistryAccess.INSTANCE), RegistryAccess.INSTANCE);
                }
            }
            for (Entity entity : level.getAllEntities()) {
                // Players are skipped here and rebuilt below by load, so the main player object is
                // created only once.
                Entity created = entity instanceof ServerPlayer ? null : entity.getType().create(loaded);
                if (created != null) {
                    created.load(entity.saveWithoutId(new CompoundTag()));
                    loaded.addFreshEntity(created);
                }
            }
        }
        ServerPlayer main = player;
        player = load(main);
        for (ServerPlayer online : saved.getPlayerList().getPlayers()) {
            ServerPlayer loaded = online == main ? player : load(online);
            loaded.serverLevel().addFreshEntity(loaded);
            server.getPlayerList().add(loaded);
            Cobblemon.INSTANCE.attachSpawner(loaded);
        }
        client = new ClientView(server, player, neoForge ? NeoForge.EVENT_BUS : null);
    }

    /**
     * The player's saved file read back into a new player object.
     */
    private ServerPlayer load(ServerPlayer saved) {
        // Only the position, rotation, inventory, selected slot and statistics carry over; health,
        // effects and the rest of a real player's saved file do not.
        ServerPlayer loaded = new ServerPlayer(server, server.getLevel(saved.level().dimension()), saved.getGameProfile());
        loaded.setPos(saved.getX(), saved.getY(), saved.getZ());
        loaded.setYRot(saved.getYRot());
        loaded.setXRot(saved.getXRot());
        for (int slot = 0; slot < saved.getInventory().getContainerSize(); slot++) {
            loaded.getInventory().setItem(slot, saved.getInventory().getItem(slot).copy());
        }
        loaded.getInventory().selected = saved.getInventory().selected;
        loaded.getStats().loadFrom(saved.getStats());
        return loaded;
    }

    /**
     * The mod's process memory starting over, as in a new process. The loader's own state (listeners, biome
     * modifications) is dropped and the entry points run again. Registries keep their entries: the mod's register()
     * methods return early on ids already there, standing for the identical re-registration of a new process.
     * NestsAndDens' initialised flag and DenPlayerLifecycleTracker's sets are the mod's static memory, reset here by
     * reflection, so init() reads the config file again and the tracker starts empty.
     */
    private static void newProcess() {
        ServerTickEvents.END_SERVER_TICK.clear();
        CommandRegistrationCallback.EVENT.clear();
        HudRenderCallback.EVENT.clear();
        BiomeModifications.reset();
        if (neoForge) {
            neoForgeLoader.unload();
        }
        try {
            Field initialised = NestsAndDens.class.getDeclaredField("initialised");
            initialised.setAccessible(true);
            initialised.setBoolean(null, false);
            for (String name : List.of("KNOWN_PLAYERS", "WAS_IN_DEN")) {
                Field field = DenPlayerLifecycleTracker.class.getDeclaredField(name);
                field.setAccessible(true);
                Object memory = field.get(null);
                if (memory instanceof Collection<?> collection) {
                    collection.clear();
                } else {
                    ((Map<?, ?>) memory).clear();
                }
            }
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
        if (neoForge) {
            neoForgeLoader = new NeoForgeLoader();
            neoForgeLoader.load(false);
        } else {
            FabricLoader loader = new FabricLoader();
            loader.initialiseMain();
            loader.initialiseClient();
        }
    }

    public void tick(int ticks) {
        for (int index = 0; index < ticks; index++) {
            tick();
        }
    }
}
