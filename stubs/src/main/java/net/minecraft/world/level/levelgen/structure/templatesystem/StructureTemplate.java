// Stand-in for the game's structure template: relative block states placed unrotated (no template files ship, see README).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    private final Vec3i size;
    private final Map<BlockPos, BlockState> blocks;

    public StructureTemplate(Vec3i size, Map<BlockPos, BlockState> blocks) {
        this.size = size;
        this.blocks = Map.copyOf(blocks);
    }

    public Vec3i getSize(Rotation rotation) {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90 ? new Vec3i(size.getZ(), size.getY(), size.getX()) : size;
    }

    public BoundingBox getBoundingBox(StructurePlaceSettings settings, BlockPos origin) {
        Vec3i rotated = getSize(settings.getRotation());
        // The box extends from origin only, whereas the game's box turns about the settings' pivot
        // and applies mirror.
        return BoundingBox.fromCorners(origin, origin.offset(rotated.getX() - 1, rotated.getY() - 1, rotated.getZ() - 1));
    }

    public boolean placeInWorld(WorldGenLevel level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        // Mirror, pivot and random go unused here, unlike in the game.
        blocks.forEach((relative, state) -> level.setBlock(origin.offset(relative.getX(), relative.getY(), relative.getZ()), state, flags));
        return !blocks.isEmpty();
    }
}
