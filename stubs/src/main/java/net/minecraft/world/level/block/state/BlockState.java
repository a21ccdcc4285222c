// Stand-in for the game's block state: a block with values for its properties.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        return property.getValueClass().cast(value);
    }

    /**
     * Unlike the game, this does not check that the value is one the property allows, and it
     * builds a new state each time rather than returning a shared one, so states must be compared
     * with equals, not ==.
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    public boolean isAir() {
        return block.properties().isAir();
    }

    public boolean canBeReplaced() {
        return block.properties().isReplaceable();
    }

    public boolean hasBlockEntity() {
        return block instanceof net.minecraft.world.level.block.EntityBlock;
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    /**
     * The game tests the block's collision shape on the given face; this stub ignores level,
     * position and face and decides from the properties alone, so a non-replaceable, non-air block
     * that collides and occludes counts as sturdy on every side.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return block.properties().hasCollision() && block.properties().canOcclude() && !canBeReplaced() && !isAir();
    }

    public void onRemove(net.minecraft.world.level.Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        block.onRemove(this, level, pos, newState, movedByPiston);
    }

    public void onPlace(net.minecraft.world.level.Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        block.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hitResult) {
        return block.useItemOn(stack, this, level, hitResult.getBlockPos(), player, hand, hitResult);
    }

    public net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hitResult) {
        return block.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public void entityInside(net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
        block.entityInside(this, level, pos, entity);
    }

    public int getLightEmission() {
        return block.properties().lightLevel(this);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(block), values);
    }

    @Override
    public String toString() {
        return "Block{" + block.getId() + "}" + (values.isEmpty() ? "" : values.toString());
    }
}
