// Stand-in for the game's entity type: an id and a factory.
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    /**
     * No factory here, so create gives null, where the game's ITEM builds an ItemEntity.
     */
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("minecraft:item", null);
    public static final EntityType<Player> PLAYER = new EntityType<>("minecraft:player", null);

    private final String id;
    private final EntityFactory<T> factory;

    public EntityType(String id, EntityFactory<T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    @Override
    public String toString() {
        return id;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
