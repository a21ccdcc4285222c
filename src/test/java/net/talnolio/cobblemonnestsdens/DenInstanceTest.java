/*
 * Checks den instances: rooms in the den dimension that a lit portal at CORE opens, with
 * DenInstanceSavedData keeping each room's record and each visitor's return point. litPortal
 * builds and lights the portal, and walkIn steps a player into it. leave finds the player's room
 * through their return record and stands them in that room's return portal. The tests check that a
 * room closes and is cleared once its last player is gone, whether they leave, break the portal,
 * disconnect or fall into the den void. They also check that records survive a restart or reopen,
 * and how instance slots are handed out under a world border.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.talnolio.cobblemonnestsdens.common.block.DenNestBlock;
import net.talnolio.cobblemonnestsdens.common.block.entity.DenPortalCoreBlockEntity;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.den.DenForm;
import net.talnolio.cobblemonnestsdens.common.den.DenHabitat;
import net.talnolio.cobblemonnestsdens.common.den.DenSize;
import net.talnolio.cobblemonnestsdens.common.dimension.NestsDensDimensions;
import net.talnolio.cobblemonnestsdens.common.portal.DenInstanceManager;
import net.talnolio.cobblemonnestsdens.common.portal.DenInstanceSavedData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DenInstanceTest {
    /**
     * Top middle of the frame that litPortal builds in the plane z 5, spanning x 0 to 4.
     */
    private static final BlockPos CORE = new BlockPos(2, -55, 5);
    private static final BlockPos RETURN_POINT = new BlockPos(2, -58, 5); // above the feet that walked in

    @Test
    void enterThenLeaveClosesTheEntranceAndClearsTheRoom() {
        Host host = Host.start();
        ServerPlayer player = host.player();
        DenPortalCoreBlockEntity core = litPortal(host);
        walkIn(host, player);
        // The core keeps the id of the room it opened, and that id looks up the room's record and
        // origin.
        int id = core.getInstanceId();
        BlockPos origin = data(host).getInstance(id).origin();
        assertSame(den(host), player.level());
        // The room's nest sits one block above its origin.
        assertTrue(den(host).getBlockState(origin.above()).getBlock() instanceof DenNestBlock);
        // Beside the return portal, facing the room's centre: yaw atan2(1, -2) - 90°.
        assertEquals(origin.offset(2, 1, -1), player.blockPosition());
        // The yaw atan2(1, -2) is 153.435°, and 153.435 − 90 = 63.435.
        assertEquals(63.435F, player.getYRot(), 0.01F);

        // Leaving as the only player closes the entrance with a cooldown, removes the room's
        // blocks and entities, and deletes the record.
        leave(host, player);
        assertSame(host.overworld(), player.level());
        assertEquals(RETURN_POINT, player.blockPosition());
        assertFalse(core.isActive());
        assertTrue(core.getTicksUntilActivation() > 0);
        assertTrue(den(host).getBlockState(origin.above()).isAir());
        assertTrue(den(host).getAllEntities().isEmpty());
        assertNull(data(host).getInstance(id));
        assertFalse(core.hasActiveInstance());
    }

    @Test
    void breakingTheReturnPortalSendsThePlayerBackAndClearsTheRoom() {
        Host host = Host.start();
        ServerPlayer player = host.player();
        DenPortalCoreBlockEntity core = litPortal(host);
        walkIn(host, player);
        int id = core.getInstanceId();
        BlockPos origin = data(host).getInstance(id).origin();

        // This is the same return portal block that leave walks into; breaking it has the same
        // effect as walking through it.
        host.breakBlock(player, origin.offset(2, 1, 0));
        assertSame(host.overworld(), player.level());
        assertEquals(RETURN_POINT, player.blockPosition());
        assertTrue(den(host).getBlockState(origin.above()).isAir());
        assertNull(data(host).getInstance(id));
    }

    @Test
    void aSecondPlayerKeepsTheRoomAndADisconnectInsideLeaves() {
        Host host = Host.start();
        ServerPlayer first = host.player();
        ServerPlayer second = host.join("Second");
        DenPortalCoreBlockEntity core = litPortal(host);
        walkIn(host, first);
        walkIn(host, second);
        int id = core.getInstanceId();
        BlockPos nest = data(host).getInstance(id).origin().above();

        // The first player leaving closes the entrance, but the room stays because the second
        // player is still inside.
        leave(host, first);
        assertFalse(core.isActive());
        assertTrue(core.hasActiveInstance());
        assertTrue(den(host).getBlockState(nest).getBlock() instanceof DenNestBlock);

        // A disconnect followed by one tick ends the room, even though the disconnected player is
        // still in it.
        host.disconnect(second);
        host.tick();
        assertFalse(core.hasActiveInstance());
        assertTrue(den(host).getBlockState(nest).isAir());
        // Back where the room was: sent to the world spawn.
        host.rejoin(second);
        host.tick();
        assertSame(host.overworld(), second.level());
        assertEquals(host.overworld().getSharedSpawnPos(), second.blockPosition());
    }

    /** A restart is a new process; a reopen is a single-player world opened again in the same process. */
    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void recordsSurviveARestartOrAReopenAndAPlayerInsideIsSentBack(boolean sameProcess) {
        Host host = Host.start();
        DenPortalCoreBlockEntity core = litPortal(host);
        walkIn(host, host.player());
        int id = core.getInstanceId();

        if (sameProcess) {
            host.reopen();
        } else {
            host.restart();
        }
        ServerPlayer player = host.player();
        // The player's return point was saved before the restart or reopen, and the first tick
        // afterwards uses it to send them back.
        assertEquals(RETURN_POINT, data(host).getPlayerReturn(player.getUUID()).pos());
        host.tick();
        assertSame(host.overworld(), player.level());
        assertEquals(RETURN_POINT, player.blockPosition());
        assertNull(data(host).getInstance(id));
        // The core is fetched again because the restart or reopen loaded the world anew; its
        // cooldown shows the entrance was closed.
        core = (DenPortalCoreBlockEntity) host.overworld().getBlockEntity(CORE);
        assertFalse(core.hasActiveInstance());
        assertTrue(core.getTicksUntilActivation() > 0);
    }

    @Test
    void theDenVoidReturnsThePlayerUnhurtTheOverworldVoidHurts() {
        Host host = Host.start();
        ServerPlayer player = host.player();
        litPortal(host);
        walkIn(host, player);
        // Drops the player below the den's floor at y -70; one tick later they are back at
        // RETURN_POINT with full health.
        player.teleportTo(den(host), 0.5D, -70.0D, 0.5D, 0.0F, 0.0F);
        host.tick();
        assertSame(host.overworld(), player.level());
        assertEquals(RETURN_POINT, player.blockPosition());
        assertEquals(20.0F, player.getHealth());

        // The same kind of fall below the overworld costs health.
        player.teleportTo(host.overworld(), 0.5D, -130.0D, 0.5D, 0.0F, 0.0F);
        host.tick();
        assertTrue(player.getHealth() < 20.0F);
    }

    @Test
    void slotsReuseFreedIdsAndStayInsideTheWorldBorder() {
        Host host = Host.start();
        // 128 blocks inside a border at ±400: only the centre and the first ring (±256) fit.
        den(host).getWorldBorder().setSize(800.0D);
        // Ten requests yield ids 0 to 8 and then null (recorded as -1), one slot at the centre and
        // eight on the first ring; the bound 272 is the ring's 256 plus 16.
        List<Integer> ids = new ArrayList<>();
        for (int index = 0; index < 10; index++) {
            DenInstanceSavedData.InstanceRecord record = newInstance(host);
            ids.add(record == null ? -1 : record.id());
            assertTrue(record == null || Math.abs(record.origin().getX()) <= 272 && Math.abs(record.origin().getZ()) <= 272);
        }
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, -1), ids);
        // Freeing id 4 means the next request gets 4 back rather than 9.
        data(host).removeInstance(4);
        assertEquals(4, newInstance(host).id());
    }

    /** A 5 by 6 frame, the core in the middle of its top row, lit on the core's first tick. */
    private static DenPortalCoreBlockEntity litPortal(Host host) {
        // Places frame blocks only on the outer edge (x 0 or 4, y -60 or -55), leaving an opening
        // at x 1 to 3, y -59 to -56.
        for (int x = 0; x <= 4; x++) {
            for (int y = -60; y <= -55; y++) {
                if (x == 0 || x == 4 || y == -60 || y == -55) {
                    host.overworld().setBlockAndUpdate(new BlockPos(x, y, 5), NestsDensBlocks.DEN_PORTAL_FRAME.defaultBlockState());
                }
            }
        }
        // The core replaces the frame block already placed at the top middle, and one tick lights
        // it.
        host.overworld().setBlockAndUpdate(CORE, NestsDensBlocks.DEN_PORTAL_CORE.defaultBlockState());
        host.tick();
        return (DenPortalCoreBlockEntity) host.overworld().getBlockEntity(CORE);
    }

    private static void walkIn(Host host, ServerPlayer player) {
        // Lands at the centre of the opening's middle column on its lowest row; the tick handles
        // the portal entry.
        player.teleportTo(host.overworld(), 2.5D, -59.0D, 5.5D, 0.0F, 0.0F);
        host.tick();
    }

    /** Into the return portal two blocks east of the room's nest. */
    private static void leave(Host host, ServerPlayer player) {
        // Follows the player's return record to its instance id, then follows that id to the
        // room's origin.
        BlockPos portal = data(host).getInstance(data(host).getPlayerReturn(player.getUUID()).instanceId()).origin().offset(2, 1, 0);
        player.teleportTo(den(host), portal.getX() + 0.5D, portal.getY(), portal.getZ() + 0.5D, 0.0F, 0.0F);
        host.tick();
    }

    private static DenInstanceSavedData.InstanceRecord newInstance(Host host) {
        // Requests a NORMAL, MEDIUM, FOREST room with the default template; the result is null
        // when no slot is free.
        return data(host).getOrCreateInstance(den(host), DenForm.NORMAL, DenSize.MEDIUM, DenHabitat.FOREST, DenInstanceManager.DEFAULT_TEMPLATE, null);
    }

    private static DenInstanceSavedData data(Host host) {
        // Reads the saved data from the server, so it reflects the server that is current after a
        // restart or reopen.
        return DenInstanceSavedData.get(host.server());
    }

    private static ServerLevel den(Host host) {
        return host.server().getLevel(NestsDensDimensions.DEN_DIMENSION);
    }
}
