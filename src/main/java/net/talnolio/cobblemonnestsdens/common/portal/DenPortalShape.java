/*
 * Describes an upright portal frame 5 blocks wide and 6 tall by its bottom-left corner and
 * horizontal axis, with a core block in the middle of the top row and a 3-by-4 interior. The
 * static finders place a given block in a given slot of candidate outlines, then check those
 * outlines against the live world. A valid shape is filled by activate or activateReturnPortal.
 * After a frame or portal block changes, the invalidate methods re-check nearby outlines. A shape
 * whose frame no longer holds has its interior cleared, and players in a linked den are sent back.
 */
package net.talnolio.cobblemonnestsdens.common.portal;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.talnolio.cobblemonnestsdens.common.block.DenPortalBlock;
import net.talnolio.cobblemonnestsdens.common.block.entity.DenPortalBlockEntity;
import net.talnolio.cobblemonnestsdens.common.block.entity.DenPortalCoreBlockEntity;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.den.DenForm;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public record DenPortalShape(BlockPos bottomLeft, Direction.Axis axis) {
    /**
     * Message keys returned by diagnoseFailure, which returns an empty string instead when a valid
     * frame exists.
     */
    public static final String FAILURE_CORE_NOT_ON_FRAME = "overlay.cobblemonnestsdens.den_failure_core_not_on_frame";
    public static final String FAILURE_FRAME_INCOMPLETE = "overlay.cobblemonnestsdens.den_failure_frame_incomplete";
    public static final String FAILURE_INTERIOR_BLOCKED = "overlay.cobblemonnestsdens.den_failure_interior_blocked";
    /**
     * Outer size including the one-block border, which leaves 12 interior cells and 18 border
     * cells.
     */
    private static final int FRAME_WIDTH = 5;
    private static final int FRAME_HEIGHT = 6;

    /**
     * Only the candidate whose core slot lands on corePos passes isCoreSlot, so each axis really
     * tests one outline: a core at (10, 70, 4) on X gives bottomLeft (8, 65, 4). X is tried before
     * Z, and the first valid shape wins. An interior holding return portal blocks is rejected
     * here.
     */
    public static Optional<DenPortalShape> findAround(Level level, BlockPos corePos) {
        for (Direction.Axis axis : new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z}) {
            Direction positive = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
            for (int horizontalOffset = 0; horizontalOffset < FRAME_WIDTH; horizontalOffset++) {
                for (int verticalOffset = 0; verticalOffset < FRAME_HEIGHT; verticalOffset++) {
                    BlockPos bottomLeft = corePos.relative(positive.getOpposite(), horizontalOffset).below(verticalOffset);
                    DenPortalShape shape = new DenPortalShape(bottomLeft, axis);
                    if (shape.isCoreSlot(corePos) && shape.isValid(level, corePos)) {
                        return Optional.of(shape);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Puts changedFramePos on each of the 18 border cells of an outline in both axes, 36 outlines
     * in all. With both offsets 0 on X, a change at (10, 70, 4) becomes the bottom-left corner.
     * Frame and core blocks count alike in this pre-check, and invalidateIfBroken applies the
     * stricter test, core slot included.
     */
    public static void invalidatePortalsAround(Level level, BlockPos changedFramePos) {
        for (Direction.Axis axis : new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z}) {
            for (int horizontal = 0; horizontal < FRAME_WIDTH; horizontal++) {
                for (int vertical = 0; vertical < FRAME_HEIGHT; vertical++) {
                    boolean border = horizontal == 0 || horizontal == FRAME_WIDTH - 1 || vertical == 0 || vertical == FRAME_HEIGHT - 1;
                    if (!border) continue;
                    BlockPos bottomLeft = axis == Direction.Axis.X
                        ? changedFramePos.west(horizontal).below(vertical)
                        : changedFramePos.north(horizontal).below(vertical);
                    DenPortalShape shape = new DenPortalShape(bottomLeft, axis);
                    // Only an outline that was a whole frame before this change is checked, so a
                    // neighbouring portal that a shifted outline overlaps is left alone.
                    if (shape.framePositions().stream().allMatch(pos -> pos.equals(changedFramePos)
                        || level.getBlockState(pos).is(NestsDensBlocks.DEN_PORTAL_FRAME) || level.getBlockState(pos).is(NestsDensBlocks.DEN_PORTAL_CORE))) {
                        shape.invalidateIfBroken(level);
                    }
                }
            }
        }
    }

    /**
     * Reads the axis from the portal block, falling back to X, and tries each of the 12 outlines
     * that hold portalPos as an interior cell. A position without a portal block returns at once.
     */
    public static void invalidatePortalAt(Level level, BlockPos portalPos) {
        BlockState state = level.getBlockState(portalPos);
        if (!isPortalBlock(state)) return;

        Direction.Axis axis = state.hasProperty(BlockStateProperties.HORIZONTAL_AXIS)
            ? state.getValue(BlockStateProperties.HORIZONTAL_AXIS)
            : Direction.Axis.X;
        for (int horizontal = 1; horizontal <= FRAME_WIDTH - 2; horizontal++) {
            for (int vertical = 1; vertical <= FRAME_HEIGHT - 2; vertical++) {
                BlockPos bottomLeft = axis == Direction.Axis.X
                    ? portalPos.west(horizontal).below(vertical)
                    : portalPos.north(horizontal).below(vertical);
                DenPortalShape shape = new DenPortalShape(bottomLeft, axis);
                if (shape.containsInterior(portalPos)) {
                    shape.invalidateIfBroken(level);
                }
            }
        }
    }

    /**
     * An interior-blocked report from any candidate wins over an incomplete frame. Validation
     * scans column by column from the left, bottom to top, so an interior block is reported only
     * when every cell scanned before it is intact. A gap in the left column reads as an incomplete
     * frame.
     */
    public static String diagnoseFailure(Level level, BlockPos corePos) {
        boolean coreTouchesPotentialFrame = false;
        boolean sawInteriorBlocked = false;
        for (Direction.Axis axis : new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z}) {
            Direction positive = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
            for (int horizontalOffset = 0; horizontalOffset < FRAME_WIDTH; horizontalOffset++) {
                for (int verticalOffset = 0; verticalOffset < FRAME_HEIGHT; verticalOffset++) {
                    BlockPos bottomLeft = corePos.relative(positive.getOpposite(), horizontalOffset).below(verticalOffset);
                    DenPortalShape shape = new DenPortalShape(bottomLeft, axis);
                    if (!shape.isCoreSlot(corePos)) continue;

                    coreTouchesPotentialFrame = true;
                    String failure = shape.getValidationFailure(level, corePos);
                    if (failure == null) {
                        return "";
                    }
                    if (FAILURE_INTERIOR_BLOCKED.equals(failure)) {
                        sawInteriorBlocked = true;
                    }
                }
            }
        }
        if (!coreTouchesPotentialFrame) return FAILURE_CORE_NOT_ON_FRAME;
        return sawInteriorBlocked ? FAILURE_INTERIOR_BLOCKED : FAILURE_FRAME_INCOMPLETE;
    }

    /**
     * Overwrites all 12 interior cells without checking the frame. Each cell takes the shape's
     * axis and the core's form, and keeps any water it held. Each block entity is linked to the
     * core only after setBlock has created it, and a cell without one stays unconfigured.
     */
    public void activate(Level level, BlockPos corePos, DenPortalCoreBlockEntity core) {
        for (BlockPos pos : this.interiorPositions()) {
            BlockState state = NestsDensBlocks.DEN_PORTAL.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, this.axis)
                .setValue(DenPortalBlock.FORM, core.getForm())
                .setValue(DenPortalBlock.WATERLOGGED, level.getFluidState(pos).is(FluidTags.WATER));
            level.setBlock(pos, state, Block.UPDATE_ALL);
            if (level.getBlockEntity(pos) instanceof DenPortalBlockEntity portal) {
                portal.configureEntrance(corePos, core);
            }
        }
    }

    /**
     * Same fill as activate, but in the normal form, with each cell tied to the den instance id
     * that invalidateIfBroken reads back when ejecting players.
     */
    public void activateReturnPortal(Level level, int instanceId) {
        for (BlockPos pos : this.interiorPositions()) {
            BlockState state = NestsDensBlocks.DEN_RETURN_PORTAL.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, this.axis)
                .setValue(DenPortalBlock.FORM, DenForm.NORMAL)
                .setValue(DenPortalBlock.WATERLOGGED, level.getFluidState(pos).is(FluidTags.WATER));
            level.setBlock(pos, state, Block.UPDATE_ALL);
            if (level.getBlockEntity(pos) instanceof DenPortalBlockEntity portal) {
                portal.configureReturnPortal(instanceId);
            }
        }
    }

    /**
     * Only cells still holding an entrance or return portal are replaced, and other interior
     * blocks are left as they are.
     */
    public void clear(Level level) {
        for (BlockPos pos : this.interiorPositions()) {
            BlockState state = level.getBlockState(pos);
            if (isPortalBlock(state)) {
                // A waterlogged portal cell gives back its water.
                level.setBlock(pos, state.getValue(DenPortalBlock.WATERLOGGED) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Return portal cells are never allowed here, so only air, water or entrance portal interiors
     * pass.
     */
    private boolean isValid(Level level, BlockPos corePos) {
        return this.getValidationFailure(level, corePos, false) == null;
    }

    private String getValidationFailure(Level level, BlockPos corePos) {
        return this.getValidationFailure(level, corePos, false);
    }

    /**
     * Returns null when the outline is complete and the interior is open, or else the first
     * failure in scan order. The cell at corePos must hold the core block and every other border
     * cell a frame block, so a core elsewhere on the border fails.
     */
    private String getValidationFailure(Level level, BlockPos corePos, boolean allowReturnPortal) {
        for (int horizontal = 0; horizontal < FRAME_WIDTH; horizontal++) {
            for (int vertical = 0; vertical < FRAME_HEIGHT; vertical++) {
                BlockPos pos = this.offset(horizontal, vertical);
                boolean border = horizontal == 0 || horizontal == FRAME_WIDTH - 1 || vertical == 0 || vertical == FRAME_HEIGHT - 1;
                if (border) {
                    if (pos.equals(corePos)) {
                        if (!level.getBlockState(pos).is(NestsDensBlocks.DEN_PORTAL_CORE)) return FAILURE_FRAME_INCOMPLETE;
                    } else if (!level.getBlockState(pos).is(NestsDensBlocks.DEN_PORTAL_FRAME)) {
                        return FAILURE_FRAME_INCOMPLETE;
                    }
                } else if (!isValidInterior(level.getBlockState(pos), allowReturnPortal)) {
                    return FAILURE_INTERIOR_BLOCKED;
                }
            }
        }
        return null;
    }

    // The core occupies the middle of the top frame row.
    private boolean isCoreSlot(BlockPos pos) {
        int horizontal = this.axis == Direction.Axis.X
            ? pos.getX() - this.bottomLeft.getX()
            : pos.getZ() - this.bottomLeft.getZ();
        int vertical = pos.getY() - this.bottomLeft.getY();
        return horizontal == 2 && vertical == FRAME_HEIGHT - 1;
    }

    private BlockPos corePos() {
        return this.offset(2, FRAME_HEIGHT - 1);
    }

    /**
     * Offsets are measured along the axis from bottomLeft, and interior cells give horizontal 1 to
     * 3 and vertical 1 to 4.
     */
    private boolean containsInterior(BlockPos pos) {
        int horizontal = this.axis == Direction.Axis.X
            ? pos.getX() - this.bottomLeft.getX()
            : pos.getZ() - this.bottomLeft.getZ();
        int vertical = pos.getY() - this.bottomLeft.getY();
        return horizontal > 0 && horizontal < FRAME_WIDTH - 1 && vertical > 0 && vertical < FRAME_HEIGHT - 1;
    }

    private List<BlockPos> interiorPositions() {
        List<BlockPos> positions = new ArrayList<>(16);
        for (int horizontal = 1; horizontal <= FRAME_WIDTH - 2; horizontal++) {
            for (int vertical = 1; vertical <= FRAME_HEIGHT - 2; vertical++) {
                positions.add(this.offset(horizontal, vertical));
            }
        }
        return positions;
    }

    public List<BlockPos> framePositions() {
        List<BlockPos> positions = new ArrayList<>(18);
        for (int horizontal = 0; horizontal < FRAME_WIDTH; horizontal++) {
            for (int vertical = 0; vertical < FRAME_HEIGHT; vertical++) {
                if (horizontal == 0 || horizontal == FRAME_WIDTH - 1 || vertical == 0 || vertical == FRAME_HEIGHT - 1) {
                    positions.add(this.offset(horizontal, vertical));
                }
            }
        }
        return positions;
    }

    /**
     * Horizontal steps go east on X and south on Z, and vertical steps go up; the finders step
     * west or north and down to reach bottomLeft.
     */
    private BlockPos offset(int horizontal, int vertical) {
        return (this.axis == Direction.Axis.X ? this.bottomLeft.east(horizontal) : this.bottomLeft.south(horizontal)).above(vertical);
    }

    private static boolean isValidInterior(BlockState state) {
        return isValidInterior(state, false);
    }

    private static boolean isValidInterior(BlockState state, boolean allowReturnPortal) {
        // Water is tested through the fluid state, so a waterlogged block also counts as open.
        return state.isAir()
            || state.is(NestsDensBlocks.DEN_PORTAL)
            || allowReturnPortal && state.is(NestsDensBlocks.DEN_RETURN_PORTAL)
            || state.getFluidState().is(FluidTags.WATER);
    }

    private static boolean isPortalBlock(BlockState state) {
        return state.is(NestsDensBlocks.DEN_PORTAL) || state.is(NestsDensBlocks.DEN_RETURN_PORTAL);
    }

    // Clears the portal blocks if the frame is no longer intact; players inside a linked den are sent back.
    private void invalidateIfBroken(Level level) {
        // Stays -1 when no return portal block entity is found; only the first id is kept.
        int returnInstanceId = -1;
        boolean hasPortal = false;
        boolean hasReturnPortal = false;
        for (BlockPos pos : this.interiorPositions()) {
            BlockState state = level.getBlockState(pos);
            if (state.is(NestsDensBlocks.DEN_PORTAL)) {
                hasPortal = true;
                continue;
            }
            if (state.is(NestsDensBlocks.DEN_RETURN_PORTAL)) {
                hasPortal = true;
                hasReturnPortal = true;
                if (returnInstanceId < 0 && level.getBlockEntity(pos) instanceof DenPortalBlockEntity portal) {
                    returnInstanceId = portal.getInstanceId();
                }
            }
        }
        // Return portal cells count as open only when the interior already holds them, so a return
        // frame survives its own portal. The core slot must hold the core block.
        if (!hasPortal || this.getValidationFailure(level, this.corePos(), hasReturnPortal) == null) return;

        this.clear(level);
        // Ejection needs a server level and a known instance id, and without them only the blocks
        // are cleared.
        if (hasReturnPortal && returnInstanceId >= 0 && level instanceof ServerLevel serverLevel) {
            DenInstanceManager.ejectActivePlayers(serverLevel.getServer(), returnInstanceId);
        }
    }

}
