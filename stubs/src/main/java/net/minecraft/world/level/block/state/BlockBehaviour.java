// Stand-in for the game's block behaviour: block properties and the hooks the mod's blocks override.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    public static class Properties {
        private float destroyTime;
        private float explosionResistance;
        private SoundType soundType = SoundType.STONE;
        private boolean canOcclude = true;
        private boolean hasCollision = true;
        private boolean noLootTable;
        private boolean replaceable;
        private boolean air;
        private ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        /**
         * In the game air() only marks the block as air, and the air block gets no collision and
         * replaceability through separate calls; here air() also turns on noCollission and
         * replaceable.
         */
        public Properties air() {
            this.air = true;
            return noCollission().replaceable();
        }

        public float destroyTime() {
            return destroyTime;
        }

        public SoundType soundType() {
            return soundType;
        }

        public boolean canOcclude() {
            return canOcclude;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean isReplaceable() {
            return replaceable;
        }

        public boolean isAir() {
            return air;
        }

        public boolean hasNoLootTable() {
            return noLootTable;
        }

        public int lightLevel(BlockState state) {
            return lightEmission.applyAsInt(state);
        }
    }
}
