// Stand-in for the creature mod's Pokémon entity: a mob holding its Pokémon, with a synced pose, a battle flag and health from the Pokémon.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PokemonEntity extends Mob {
    public static final EntityDataSerializer<PoseType> POSE_TYPE_SERIALIZER = new EntityDataSerializer<>() {
    };
    private static final EntityDataAccessor<PoseType> POSE_TYPE = SynchedEntityData.defineId(PokemonEntity.class, POSE_TYPE_SERIALIZER);

    private final Pokemon pokemon;
    private boolean battling;
    private boolean enablePoseTypeRecalculation = true;

    public PokemonEntity(EntityType<? extends PokemonEntity> type, Level level) {
        this(type, level, new Pokemon());
    }

    public PokemonEntity(Level level, Pokemon pokemon) {
        this(CobblemonEntities.POKEMON, level, pokemon);
    }

    private PokemonEntity(EntityType<? extends PokemonEntity> type, Level level, Pokemon pokemon) {
        super(type, level);
        this.pokemon = pokemon;
        syncHealthFromPokemon();
    }

    public static EntityDataAccessor<PoseType> getPOSE_TYPE() {
        return POSE_TYPE;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public boolean isBattling() {
        return battling;
    }

    public void setBattling(boolean battling) {
        this.battling = battling;
    }

    public boolean getEnablePoseTypeRecalculation() {
        return enablePoseTypeRecalculation;
    }

    public void setEnablePoseTypeRecalculation(boolean enablePoseTypeRecalculation) {
        this.enablePoseTypeRecalculation = enablePoseTypeRecalculation;
    }

    public PoseType getPoseType() {
        return entityData.get(POSE_TYPE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(POSE_TYPE, PoseType.STAND);
    }

    /**
     * Damage taken by the entity is taken by its Pokémon too.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt) {
            pokemon.setCurrentHealth((int) Math.ceil(getHealth()));
        }
        return hurt;
    }

    /**
     * While recalculation is on, the pose follows movement: walking while navigating or moving, else standing.
     */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && enablePoseTypeRecalculation) {
            boolean moving = !getNavigation().isDone()
                    || getDeltaMovement().x * getDeltaMovement().x + getDeltaMovement().z * getDeltaMovement().z > 1.0E-4D;
            entityData.set(POSE_TYPE, moving && !battling ? PoseType.WALK : PoseType.STAND);
        }
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        // Only species, level, shininess and health are written here and read back in load, while
        // the mod saves the whole Pokémon, including IVs, EVs, ball and ability.
        if (pokemon.getSpecies() != null) {
            tag.putString("Species", pokemon.getSpecies().getResourceIdentifier().toString());
        }
        tag.putInt("Level", pokemon.getLevel());
        tag.putBoolean("Shiny", pokemon.getShiny());
        tag.putInt("Health", pokemon.getCurrentHealth());
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.contains("Species")) {
            pokemon.setSpecies(PokemonSpecies.getByIdentifier(ResourceLocation.tryParse(tag.getString("Species"))));
        }
        if (tag.contains("Level")) {
            pokemon.setLevel(tag.getInt("Level"));
        }
        pokemon.setShiny(tag.getBoolean("Shiny"));
        if (tag.contains("Health")) {
            pokemon.setCurrentHealth(tag.getInt("Health"));
        }
        syncHealthFromPokemon();
    }

    private void syncHealthFromPokemon() {
        setMaxHealth(pokemon.getMaxHealth());
        setHealth(pokemon.getCurrentHealth());
    }
}
