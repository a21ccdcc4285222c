/*
 * Checks the den portal: borders built by frame light on a server tick, fill their interior with
 * portal blocks that link back to the core, and clear again when a portal, frame or core block
 * breaks. Each test starts its own Host, builds one or more 5 by 6 borders and inspects the cells
 * listed by interior, so both helpers must share one corner convention, the lowest west or north
 * corner. The tests also cover the reason an unlit frame records, what a core placed back keeps,
 * lures that shorten reactivation, and the /denreactivate command.
 */
package net.talnolio.cobblemonnestsdens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.talnolio.cobblemonnestsdens.common.block.DenPortalBlock;
import net.talnolio.cobblemonnestsdens.common.block.entity.DenPortalBlockEntity;
import net.talnolio.cobblemonnestsdens.common.block.entity.DenPortalCoreBlockEntity;
import net.talnolio.cobblemonnestsdens.common.config.NestsDensConfig;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.den.DenForm;
import net.talnolio.cobblemonnestsdens.common.den.DenHabitat;
import net.talnolio.cobblemonnestsdens.common.portal.DenPortalShape;
import org.junit.jupiter.api.Test;

class DenPortalTest {
    // In front of the player (who stands at 0.5 -60 0.5), within reach of /denreactivate's look.
    private static final BlockPos NEAR = new BlockPos(-2, -60, 5);

    @Test
    void framesOnBothAxesLightWithTheCoresFormAndLinkedPortals() {
        Host host = Host.start();
        ServerLevel level = host.overworld();
        DenPortalCoreBlockEntity coreX = frame(level, NEAR, Direction.Axis.X);
        // This Z-axis border runs south from z 2 to z 6 at x -8, well west of the X border at x -2
        // to 2, so the two share no block.
        BlockPos cornerZ = new BlockPos(-8, -60, 2);
        DenPortalCoreBlockEntity coreZ = frame(level, cornerZ, Direction.Axis.Z);
        // The water goes in before the tick, so lighting must carry it over as WATERLOGGED on this
        // one portal cell and on no other.
        BlockPos wet = interior(cornerZ, Direction.Axis.Z).getFirst();
        level.setBlock(wet, Blocks.WATER.defaultBlockState(), 3);

        // One tick lights both frames; nothing else in this test triggers lighting.
        host.tick();

        for (DenPortalCoreBlockEntity core : List.of(coreX, coreZ)) {
            // Each core's axis is recovered from which of the two frames it was built in.
            Direction.Axis axis = core == coreX ? Direction.Axis.X : Direction.Axis.Z;
            assertTrue(core.isActive());
            for (BlockPos pos : interior(core == coreX ? NEAR : cornerZ, axis)) {
                BlockState state = level.getBlockState(pos);
                assertTrue(state.is(NestsDensBlocks.DEN_PORTAL), pos + " " + state);
                assertEquals(core.getForm(), state.getValue(DenPortalBlock.FORM));
                assertEquals(axis, state.getValue(BlockStateProperties.HORIZONTAL_AXIS));
                // Only the cell that held water may be waterlogged; every other interior cell must
                // report false.
                assertEquals(pos.equals(wet), state.getValue(DenPortalBlock.WATERLOGGED));
                DenPortalBlockEntity portal = (DenPortalBlockEntity) level.getBlockEntity(pos);
                // The portal block entity must hand back the very core instance, not an equal
                // copy.
                assertSame(core, portal.getCore());
                assertEquals(core.getForm(), portal.getForm());
            }
        }

        // Breaking one portal block takes the rest of that portal with it; the frame and core stay.
        host.breakBlock(host.player(), interior(NEAR, Direction.Axis.X).get(5));
        interior(NEAR, Direction.Axis.X).forEach(pos -> assertTrue(level.getBlockState(pos).isAir(), pos.toShortString()));
        assertTrue(level.getBlockState(NEAR).is(NestsDensBlocks.DEN_PORTAL_FRAME));
        // The core block entity survives as the same object at its place in the top row.
        assertSame(coreX, level.getBlockEntity(NEAR.east(2).above(5)));
        // The Z-axis portal beside it is a separate portal and keeps its blocks.
        assertTrue(level.getBlockState(interior(cornerZ, Direction.Axis.Z).get(5)).is(NestsDensBlocks.DEN_PORTAL));
    }

    @Test
    void anIncompleteFrameOrABlockedInteriorKeepsItsReasonAndBreakingAFrameBlockClearsThePortal() {
        Host host = Host.start();
        ServerLevel level = host.overworld();
        BlockPos cornerA = new BlockPos(20, -60, 0);
        DenPortalCoreBlockEntity incomplete = frame(level, cornerA, Direction.Axis.X);
        // Removing the block two above the corner leaves a gap in the west post, so the frame is
        // incomplete.
        level.setBlock(cornerA.above(2), Blocks.AIR.defaultBlockState(), 3);
        // This Z border spans z 10 to 14 at x 20 to 24 on the east-west axis only at x 20, clear
        // of the first border at z 0.
        BlockPos cornerB = new BlockPos(20, -60, 10);
        DenPortalCoreBlockEntity blocked = frame(level, cornerB, Direction.Axis.Z);
        // One stone block inside an otherwise whole frame is enough to block lighting.
        level.setBlock(interior(cornerB, Direction.Axis.Z).get(5), Blocks.STONE.defaultBlockState(), 3);
        host.tick();
        assertFalse(incomplete.isActive());
        // A failed tick records its reason on the core, and the reason can be read back until the
        // next attempt.
        assertEquals(DenPortalShape.FAILURE_FRAME_INCOMPLETE, incomplete.getLastActivationFailure());
        assertFalse(blocked.isActive());
        assertEquals(DenPortalShape.FAILURE_INTERIOR_BLOCKED, blocked.getLastActivationFailure());

        // Mending the frame lights it on the next tick; taking a frame block out again clears the portal,
        // and not the portal of the frame beside it.
        level.setBlock(cornerA.above(2), NestsDensBlocks.DEN_PORTAL_FRAME.defaultBlockState(), 3);
        // A second X border built directly east, spanning x 25 to 29, lies beside the first
        // without sharing any block.
        frame(level, cornerA.east(5), Direction.Axis.X);
        host.tick();
        assertTrue(incomplete.isActive());
        // A successful lighting clears the stored reason to the empty string.
        assertEquals("", incomplete.getLastActivationFailure());
        // This block is on the east post of the first border (along offset 4), right next to the
        // west post of the second border, so only the first portal may clear.
        host.breakBlock(host.player(), cornerA.east(4).above(3));
        interior(cornerA, Direction.Axis.X).forEach(pos -> assertTrue(level.getBlockState(pos).isAir(), pos.toShortString()));
        interior(cornerA.east(5), Direction.Axis.X).forEach(pos -> assertTrue(level.getBlockState(pos).is(NestsDensBlocks.DEN_PORTAL), pos.toShortString()));
    }

    @Test
    void aBrokenCorePutBackKeepsItsStateButDropsItsInstance() {
        Host host = Host.start();
        ServerLevel level = host.overworld();
        frame(level, NEAR, Direction.Axis.X);
        // The core position follows from frame: two blocks along and five up from the corner.
        BlockPos corePos = NEAR.east(2).above(5);
        // The command acts on the block the player looks at, so the look must come first.
        host.look(host.player(), corePos);
        host.command("/denreactivate epic desert");
        ((DenPortalCoreBlockEntity) level.getBlockEntity(corePos)).setInstanceId(7);

        host.breakBlock(host.player(), corePos);
        interior(NEAR, Direction.Axis.X).forEach(pos -> assertTrue(level.getBlockState(pos).isAir()));
        // A fresh core block placed where the old one stood gets a new block entity.
        level.setBlock(corePos, NestsDensBlocks.DEN_PORTAL_CORE.defaultBlockState(), 3);
        host.tick();

        DenPortalCoreBlockEntity core = (DenPortalCoreBlockEntity) level.getBlockEntity(corePos);
        assertEquals(DenForm.EPIC, core.getForm());
        assertEquals(DenHabitat.DESERT, core.getHabitat());
        assertFalse(core.hasActiveInstance());
        assertFalse(core.isActive());
        // The restored core waits for the configured delay, already one lower after the single
        // tick.
        assertEquals(NestsDensConfig.denReactivationDelayTicks() - 1, core.getTicksUntilActivation());
        // With the countdown running, the interior stays empty.
        assertTrue(level.getBlockState(interior(NEAR, Direction.Axis.X).getFirst()).isAir());
    }

    @Test
    void luresRefuseALowerRankAndTheCapBringReactivationForwardAndAreSpentOnActivation() {
        Host host = Host.start();
        ServerLevel level = host.overworld();
        frame(level, NEAR, Direction.Axis.X);
        BlockPos corePos = NEAR.east(2).above(5);
        // The frame lights once; breaking and replacing the core then leaves it counting down
        // toward reactivation, which is what lures act on.
        host.tick();
        host.breakBlock(host.player(), corePos);
        level.setBlock(corePos, NestsDensBlocks.DEN_PORTAL_CORE.defaultBlockState(), 3);
        DenPortalCoreBlockEntity core = (DenPortalCoreBlockEntity) level.getBlockEntity(corePos);
        int delay = NestsDensConfig.denReactivationDelayTicks();
        host.give(host.player(), "cobblemonnestsdens:epic_lure", 4);
        host.give(host.player(), "cobblemonnestsdens:rare_lure", 1);
        host.give(host.player(), "cobblemonnestsdens:legendary_lure", 1);
        // The list is read again after each use, so its last entry is the newest action bar
        // message.
        List<String> bar = host.player().actionBarMessages();

        host.hold(host.player(), "cobblemonnestsdens:epic_lure");
        assertEquals("item used", host.use(host.player(), corePos, Direction.UP));
        assertEquals("Epic lure applied (25% chance)", bar.getLast());
        // Each epic lure cuts a quarter of the delay by integer division; with a delay of 400, 400
        // - 100 leaves 300 ticks.
        assertEquals(delay - delay / 4, core.getTicksUntilActivation());
        host.use(host.player(), corePos, Direction.UP);
        host.use(host.player(), corePos, Direction.UP);
        assertEquals("Epic lure applied (75% chance)", bar.getLast());
        // Three lures make 75% and three quarters taken off; with a delay of 401 that is 401 - 300
        // = 101 ticks left.
        assertEquals(delay - 3 * (delay / 4), core.getTicksUntilActivation());
        assertEquals("nothing happened", host.use(host.player(), corePos, Direction.UP));
        assertEquals("Epic lure is already at its highest chance", bar.getLast());
        // Of the four epic lures given, three were spent and the refused fourth stays in hand.
        assertEquals(1, host.player().getMainHandItem().getCount());
        host.hold(host.player(), "cobblemonnestsdens:rare_lure");
        // A lure of lower rank than the one applied is refused outright.
        assertEquals("nothing happened", host.use(host.player(), corePos, Direction.UP));
        assertEquals("A Epic lure is already applied", bar.getLast());

        // A higher rank replaces the lure and starts its chance over; the last quarter makes the core ready.
        host.hold(host.player(), "cobblemonnestsdens:legendary_lure");
        host.use(host.player(), corePos, Direction.UP);
        assertEquals("Legendary lure applied (25% chance)", bar.getLast());
        // The legendary lure replaces the epic one, restarts the chance at 25% and brings the
        // countdown to zero.
        assertEquals(0, core.getTicksUntilActivation());
        assertEquals(DenForm.LEGENDARY, core.createPersistentSnapshot().lureForm());
        // The next tick activates the core and spends the lure, so both its form and its chance
        // reset.
        host.tick();
        assertTrue(core.isActive());
        assertNull(core.createPersistentSnapshot().lureForm());
        assertEquals(0, core.createPersistentSnapshot().lureChance());
        host.hold(host.player(), "cobblemonnestsdens:rare_lure");
        // An active core no longer accepts lures.
        assertEquals("nothing happened", host.use(host.player(), corePos, Direction.UP));
    }

    @Test
    void denReactivateRefusesWhatIsNotAnIdleCoreAndRelightsTheLookedAtCore() {
        Host host = Host.start();
        ServerLevel level = host.overworld();
        DenPortalCoreBlockEntity core = frame(level, NEAR, Direction.Axis.X);
        List<String> chat = host.player().chatMessages();
        // This is the frame block west of the core, so the command must refuse it and return 0.
        host.look(host.player(), NEAR.east(1).above(5));
        assertEquals(0, host.command("/denreactivate legendary"));
        assertEquals("[failure] Look at a den portal core to reactivate it.", chat.getLast());

        BlockPos corePos = NEAR.east(2).above(5);
        host.look(host.player(), corePos);
        // A linked instance id makes the command refuse even a real core.
        core.setInstanceId(3);
        assertEquals(0, host.command("/denreactivate legendary"));
        assertEquals("[failure] That core is still linked to an active den instance and cannot be reactivated yet.", chat.getLast());
        assertFalse(core.isActive());
        // Releasing the instance and opening a gap in the west post moves the refusal to the frame
        // check, whose reason is passed into the chat message.
        core.releaseInstance();
        level.setBlock(NEAR.above(1), Blocks.AIR.defaultBlockState(), 3);
        assertEquals(0, host.command("/denreactivate legendary"));
        assertEquals("[failure] Den reactivation failed: frame incomplete", chat.getLast());

        level.setBlock(NEAR.above(1), NestsDensBlocks.DEN_PORTAL_FRAME.defaultBlockState(), 3);
        host.tick();
        // The optional habitat and "crystal" arguments are accepted; success returns 1 and forces
        // the endangered nest.
        assertEquals(1, host.command("/denreactivate legendary desert crystal"));
        assertEquals("Reactivated den core at " + corePos.toShortString() + " with legendary rarity in desert habitat with forced crystal nest.", chat.getLast());
        assertEquals(DenForm.LEGENDARY, core.getForm());
        assertEquals(DenHabitat.DESERT, core.getHabitat());
        assertTrue(core.shouldForceEndangeredNest());
        // Reactivation rewrites the FORM of every portal cell to the new rarity.
        interior(NEAR, Direction.Axis.X).forEach(pos -> assertEquals(DenForm.LEGENDARY, level.getBlockState(pos).getValue(DenPortalBlock.FORM)));
    }

    /** Builds the 5 by 6 border from the lowest west/north corner, with the core at the middle of the top row. */
    private static DenPortalCoreBlockEntity frame(ServerLevel level, BlockPos corner, Direction.Axis axis) {
        // h steps along the frame's axis (0 to 4) and v steps up (0 to 5).
        Direction along = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        for (int h = 0; h < 5; h++) {
            for (int v = 0; v < 6; v++) {
                // Only edge positions are placed: 30 cells minus the 3 by 4 interior leaves 18
                // blocks, one of them the core at h 2, v 5.
                if (h == 0 || h == 4 || v == 0 || v == 5) {
                    BlockState state = (h == 2 && v == 5 ? NestsDensBlocks.DEN_PORTAL_CORE : NestsDensBlocks.DEN_PORTAL_FRAME).defaultBlockState();
                    // Flag 3 updates neighbours and sends the change to clients, as a normal
                    // placement would.
                    level.setBlock(corner.relative(along, h).above(v), state, 3);
                }
            }
        }
        // The block entity that placing the core created is returned for the test to inspect.
        return (DenPortalCoreBlockEntity) level.getBlockEntity(corner.relative(along, 2).above(5));
    }

    /**
     * Lists the twelve interior cells, along offsets 1 to 3 and heights 1 to 4 from the corner,
     * matching the open middle that frame leaves.
     */
    private static List<BlockPos> interior(BlockPos corner, Direction.Axis axis) {
        Direction along = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        List<BlockPos> cells = new ArrayList<>();
        BlockPos.betweenClosed(corner.relative(along, 1).above(1), corner.relative(along, 3).above(4)).forEach(cells::add);
        return cells;
    }
}
