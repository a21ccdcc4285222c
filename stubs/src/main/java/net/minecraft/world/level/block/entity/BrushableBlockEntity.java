// Stand-in for the game's suspicious sand/gravel block entity: it keeps its loot table and seed.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Nothing is saved or loaded in this stub, unlike the game, which writes the loot table and seed
 * to the tag.
 */
public class BrushableBlockEntity extends BlockEntity {
    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    public BrushableBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }
}
