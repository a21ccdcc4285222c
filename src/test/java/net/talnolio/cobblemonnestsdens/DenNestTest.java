/*
 * Tests den nest block entities placed in the overworld at NEST, on the server side, through the
 * menu that Host's client opens, and through the client's copy of the block entity. nest() places
 * one of three footprints and configures it, and the tests then drive searching, waking and
 * defeating the guardian, and taking preview eggs. They check search limits, egg capacity by size,
 * the legendary and fossilised variants, and that the menu and the client copy carry the same
 * values as the server.
 */
package net.talnolio.cobblemonnestsdens;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import host.Host;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.talnolio.cobblemonnestsdens.common.block.*;
import net.talnolio.cobblemonnestsdens.common.block.entity.DenNestBlockEntity;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensItems;
import net.talnolio.cobblemonnestsdens.common.den.*;
import net.talnolio.cobblemonnestsdens.common.menu.DenNestMenu;
import org.junit.jupiter.api.Test;

class DenNestTest {
    /**
     * Position of the nest footprint that every test places.
     */
    private static final BlockPos NEST = new BlockPos(2, -60, 2);
    /**
     * JUnit creates a new instance per test by default, so each test starts its own Host along
     * with its player and overworld.
     */
    private final Host host = Host.start();
    private final ServerPlayer player = host.player();
    private final ServerLevel level = host.overworld();

    /** Type 0 den nest, 1 endangered, 2 fossilised; its own spot (plains) is its source. */
    private DenNestBlockEntity nest(int type, DenSize size, DenForm form) {
        switch (type) {
            case 0 -> DenNestBlock.placeFootprint(level, NEST, NestVariant.FOREST, size);
            case 1 -> DenNestBlock.placeEndangeredFootprint(level, NEST, NestVariant.FOREST, size);
            default -> DenNestBlock.placeFossilisedFootprint(level, NEST, NestVariant.FOREST, size);
        }
        DenNestBlockEntity nest = (DenNestBlockEntity) level.getBlockEntity(NEST);
        // Passes FOREST, the given form and size, and the corners of a 9 by 4 by 9 box around
        // NEST, from (-4, -1, -4) to (4, 2, 4).
        nest.configure(DenHabitat.FOREST, form, size, NEST.offset(-4, -1, -4), NEST.offset(4, 2, 4), level, NEST);
        return nest;
    }

    private DenNestMenu openMenu() {
        // Opens the menu as the host player and returns the client player's copy, so the values
        // checked are the ones that were synced.
        assertEquals("block used", host.use(player, NEST, Direction.UP));
        return (DenNestMenu) host.client().minecraft().player.containerMenu;
    }

    private static String species(ItemStack egg) {
        // Reads the egg's species from the "Species" string in its custom data.
        return egg.get(DataComponents.CUSTOM_DATA).copyTag().getString("Species");
    }

    @Test
    void theSearchedGuardianWakesAndOnceDefeatedLeavesAnEnhancedEggToTake() {
        DenNestBlockEntity nest = nest(0, DenSize.MEDIUM, DenForm.NORMAL);
        nest.initialiseGuardian(player);
        PokemonEntity guardian = (PokemonEntity) level.getAllEntities().stream().filter(PokemonEntity.class::isInstance).findFirst().orElseThrow();
        // A dormant guardian has no AI, is invulnerable, and stands on the block above the nest.
        assertTrue(guardian.isNoAi() && guardian.isInvulnerable() && NEST.above().equals(guardian.blockPosition()));

        DenNestMenu menu = openMenu();
        int threshold = menu.getWakeThreshold();
        // The wake threshold lies between 1 and 16, and 16 is the maximum number of searches.
        assertTrue(threshold >= 1 && threshold <= 16);
        // Each Search click uses one search, and the loop ends once the guardian leaves DORMANT,
        // which happens exactly at the threshold.
        while (menu.getGuardianStateOrdinal() == DenGuardianState.DORMANT.ordinal()) {
            assertTrue(host.client().click("Search"));
        }
        assertEquals(List.of(threshold, DenGuardianState.AWAKE.ordinal()), List.of(menu.getSearchesUsed(), menu.getGuardianStateOrdinal()));
        // Once the guardian is awake its AI is on, and both searching and taking an egg are
        // refused.
        assertFalse(guardian.isNoAi() || nest.search(player) || nest.takePreviewEgg(player));

        // A 100-point hit defeats the guardian; after one tick the menu shows it as DEFEATED and
        // the egg as enhanced.
        assertSame(guardian, host.attack(player, 100.0F));
        host.tick();
        assertTrue(menu.isEnhanced() && menu.getGuardianStateOrdinal() == DenGuardianState.DEFEATED.ordinal());
        // The preview is captured before Take so its species can be compared with the egg the
        // player receives.
        ItemStack preview = menu.getSlot(0).getItem();
        assertTrue(host.client().click("Take"));
        String taken = species(player.getInventory().items.getFirst());
        assertEquals(species(preview), taken);
        assertTrue(Set.of("cobblemon:bidoof", "cobblemon:pidgey", "cobblemon:pikachu", "cobblemon:psyduck").contains(taken));
        assertTrue(menu.isCompleted() && menu.getSlot(0).getItem().isEmpty());
    }

    @Test
    void searchesStopAtTheMaximumAndOnceCompleted() {
        DenNestBlockEntity nest = nest(0, DenSize.MEDIUM, DenForm.NORMAL);
        // Sixteen searches succeed and the seventeenth is refused.
        for (int search = 0; search < 16; search++) {
            assertTrue(nest.search(player));
        }
        assertFalse(nest.search(player));
        // Placing the footprint again gives a fresh nest; one take completes this MEDIUM nest,
        // after which searches are refused and the preview is empty.
        nest = nest(0, DenSize.MEDIUM, DenForm.NORMAL);
        assertTrue(nest.takePreviewEgg(player));
        assertFalse(nest.search(player));
        assertTrue(nest.getPreviewEgg(player.getUUID()).isEmpty());
    }

    @Test
    void aLargeDenGivesTwoEggsDroppingOneWhenTheInventoryIsFull() {
        DenNestBlockEntity nest = nest(0, DenSize.LARGE, DenForm.NORMAL);
        assertTrue(nest.takePreviewEgg(player));
        assertFalse(nest.isCompleted(player.getUUID()));
        // Fills every main inventory slot with nest eggs, so the LARGE nest's second egg drops as
        // a single item entity; a third take is refused.
        player.getInventory().items.replaceAll(stack -> new ItemStack(NestsDensItems.NEST_EGG));
        assertTrue(nest.takePreviewEgg(player));
        assertEquals(1, level.getAllEntities().stream().filter(ItemEntity.class::isInstance).count());
        assertFalse(nest.takePreviewEgg(player));
    }

    @Test
    void endangeredNestsGiveALegendaryFormEggAndFossilisedNestsTheirPreview() {
        DenNestBlockEntity nest = nest(1, DenSize.MEDIUM, DenForm.NORMAL);
        // An endangered nest refuses searches but already has a preview marked legendary, and its
        // rendered egg has the same name.
        assertFalse(nest.search(player));
        ItemStack preview = nest.getPreviewEgg(player.getUUID());
        assertEquals("legendary", preview.get(DataComponents.CUSTOM_DATA).copyTag().getString("Rarity"));
        assertEquals(preview.getHoverName().getString(), nest.getRenderEggStack().getHoverName().getString());
        assertTrue(nest.takePreviewEgg(player));
        assertEquals(species(preview), species(player.getInventory().items.getFirst()));

        // A fossilised EPIC nest allows searches; its egg lands in slot 1 because slot 0 holds the
        // endangered egg, and it matches the preview's item and components exactly.
        nest = nest(2, DenSize.MEDIUM, DenForm.EPIC);
        assertTrue(nest.search(player));
        preview = nest.getPreviewEgg(player.getUUID());
        assertTrue(nest.takePreviewEgg(player));
        assertTrue(!preview.isEmpty() && ItemStack.isSameItemSameComponents(preview, player.getInventory().items.get(1)));
    }

    @Test
    void theMenuSyncsTheDensValues() {
        DenNestBlockEntity nest = nest(2, DenSize.LARGE, DenForm.RARE);
        nest.initialiseGuardian(player);
        DenNestMenu menu = openMenu();
        // On a fossilised nest the search button is labelled Excavate, so one click uses one
        // search.
        host.client().click("Excavate");
        // The four flags read 0, 0, 0, 1: not enhanced, not completed, not legendary, and
        // fossilised.
        assertEquals(List.of(1, 16, nest.getWakeThreshold(), nest.getGuardianStateOrdinal(), 2, DenForm.RARE.ordinal(), 0, 0, 0, 1),
                List.of(menu.getSearchesUsed(), menu.getMaxSearches(), menu.getWakeThreshold(), menu.getGuardianStateOrdinal(), menu.getEggCapacity(),
                        menu.getFormOrdinal(), menu.isEnhanced() ? 1 : 0, menu.isCompleted() ? 1 : 0, menu.isLegendaryNest() ? 1 : 0, menu.isFossilisedNest() ? 1 : 0));
    }

    @Test
    void theClientCopyFollowsTheUpdateTag() {
        DenNestBlockEntity nest = nest(1, DenSize.LARGE, DenForm.NORMAL);
        nest.initialiseGuardian(player);
        nest.takePreviewEgg(player);
        // A client tick brings in the block entity update, and the client copy is then read from
        // the client level.
        host.client().tick();
        DenNestBlockEntity client = (DenNestBlockEntity) host.client().minecraft().level.getBlockEntity(NEST);
        // On the client the endangered nest shows 0 searches and a LARGE capacity of 2.
        assertEquals(List.of(nest.getWakeThreshold(), 2, 0), List.of(client.getWakeThreshold(), client.getEggCapacity(), client.getMaxSearches()));
        assertEquals(nest.getRenderEggStack().getHoverName().getString(), client.getRenderEggStack().getHoverName().getString());
        // After one of two eggs the nest is not yet completed; the second take and another client
        // tick complete it on the client as well.
        assertFalse(client.isCompleted(player.getUUID()));
        nest.takePreviewEgg(player);
        host.client().tick();
        assertTrue(client.isCompleted(player.getUUID()));
    }
}
