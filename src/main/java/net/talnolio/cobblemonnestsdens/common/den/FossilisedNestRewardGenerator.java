/*
 * Builds one random reward stack for a fossilised nest from a fixed weighted table of stones,
 * ores, gems and fossils. create keeps only the entries whose item is registered, sums their
 * weights, draws a number below that sum and walks the list until the running weight passes it.
 * The chosen entry's count is drawn from its inclusive min..max range. Fossil entries also get a
 * den bonus from DenEggRewardGenerator saved onto the stack, and a coloured rarity-prefixed name
 * for any form other than NORMAL.
 */
package net.talnolio.cobblemonnestsdens.common.den;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FossilisedNestRewardGenerator {
    /**
     * Each entry takes an id, a min count, a max count and a weight. If every item is registered
     * the weights sum to 163 (56 + 24 + 34 + 4 for the non-fossils and 15 × 3 = 45 for the
     * fossils), so some fossil comes up 45 times in 163 and a diamond 2 times in 163.
     */
    private static final List<Entry> ENTRIES = List.of(
            entry("minecraft:stone", 1, 4, 7),
            entry("minecraft:cobblestone", 1, 4, 7),
            entry("minecraft:deepslate", 1, 4, 7),
            entry("minecraft:cobbled_deepslate", 1, 4, 7),
            entry("minecraft:granite", 1, 4, 7),
            entry("minecraft:diorite", 1, 4, 7),
            entry("minecraft:andesite", 1, 4, 7),
            entry("minecraft:tuff", 1, 4, 7),
            entry("minecraft:calcite", 1, 3, 6),
            entry("minecraft:dripstone_block", 1, 3, 6),
            entry("minecraft:basalt", 1, 3, 6),
            entry("minecraft:blackstone", 1, 3, 6),
            entry("minecraft:raw_iron", 1, 2, 5),
            entry("minecraft:raw_copper", 1, 3, 5),
            entry("minecraft:raw_gold", 1, 2, 4),
            entry("minecraft:coal", 1, 3, 4),
            entry("minecraft:redstone", 1, 3, 4),
            entry("minecraft:lapis_lazuli", 1, 3, 4),
            entry("minecraft:quartz", 1, 2, 4),
            entry("minecraft:amethyst_shard", 1, 2, 4),
            entry("minecraft:diamond", 1, 1, 2),
            entry("minecraft:emerald", 1, 1, 2),
            fossilEntry("cobblemon:helix_fossil", 1, 1, 3),
            fossilEntry("cobblemon:dome_fossil", 1, 1, 3),
            fossilEntry("cobblemon:old_amber_fossil", 1, 1, 3),
            fossilEntry("cobblemon:root_fossil", 1, 1, 3),
            fossilEntry("cobblemon:claw_fossil", 1, 1, 3),
            fossilEntry("cobblemon:skull_fossil", 1, 1, 3),
            fossilEntry("cobblemon:armor_fossil", 1, 1, 3),
            fossilEntry("cobblemon:cover_fossil", 1, 1, 3),
            fossilEntry("cobblemon:plume_fossil", 1, 1, 3),
            fossilEntry("cobblemon:jaw_fossil", 1, 1, 3),
            fossilEntry("cobblemon:sail_fossil", 1, 1, 3),
            fossilEntry("cobblemon:fossilized_bird", 1, 1, 3),
            fossilEntry("cobblemon:fossilized_fish", 1, 1, 3),
            fossilEntry("cobblemon:fossilized_drake", 1, 1, 3),
            fossilEntry("cobblemon:fossilized_dino", 1, 1, 3)
    );

    private FossilisedNestRewardGenerator() {
    }

    public static ItemStack create(DenForm form, boolean enhanced, RandomSource random) {
        // Only entries whose item is actually registered take part in the weighted pick
        final List<Entry> availableEntries = new ArrayList<>();
        int totalWeight = 0;
        // The item is checked against both null and air, so an id with no registered item drops
        // out of the table and adds nothing to totalWeight.
        for (Entry entry : ENTRIES) {
            final var item = BuiltInRegistries.ITEM.get(entry.id());
            if (item != null && item != Items.AIR) {
                availableEntries.add(entry);
                totalWeight += entry.weight();
            }
        }

        if (availableEntries.isEmpty() || totalWeight <= 0) {
            return ItemStack.EMPTY;
        }

        // The draw lies in 0..totalWeight-1, and each entry subtracts its weight until the value
        // goes negative. For example, a draw of 10 leaves 3 after stone (weight 7) and -4 after
        // cobblestone, so cobblestone is chosen.
        int selectedWeight = random.nextInt(totalWeight);
        for (Entry entry : availableEntries) {
            selectedWeight -= entry.weight();
            if (selectedWeight < 0) {
                // The count is uniform over min..max inclusive. For 1..4, nextInt(4) gives 0..3,
                // so the count is 1..4. When min equals max, as for every fossil, no random number
                // is drawn and the count is exactly min.
                int count = entry.minCount();
                if (entry.maxCount() > entry.minCount()) {
                    count += random.nextInt(entry.maxCount() - entry.minCount() + 1);
                }

                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(entry.id()), count);
                // The flag is only true for entries made by fossilEntry. The name uses the form
                // carried by the saved bonus, not the form passed into create.
                if (entry.denReward()) {
                    var bonus = DenEggRewardGenerator.createBonus(form, enhanced, random);
                    bonus.saveToStack(stack);
                    applyFossilDisplayName(stack, bonus.form());
                }
                return stack;
            }
        }

        return ItemStack.EMPTY;
    }

    /**
     * ResourceLocation.parse throws on a malformed id, and since the table is built in a static
     * initialiser, such a failure would stop the class from loading.
     */
    private static Entry entry(String id, int minCount, int maxCount, int weight) {
        return new Entry(ResourceLocation.parse(id), minCount, maxCount, weight, false);
    }

    /**
     * Differs from entry only in setting denReward, which makes create attach a den bonus and a
     * rarity name.
     */
    private static Entry fossilEntry(String id, int minCount, int maxCount, int weight) {
        return new Entry(ResourceLocation.parse(id), minCount, maxCount, weight, true);
    }

    /**
     * The stack is freshly built, so getHoverName still gives the item's own name. The result is
     * the prefix followed by that name, both in the rarity colour, stored as the custom name.
     */
    private static void applyFossilDisplayName(ItemStack stack, DenForm form) {
        if (form == DenForm.NORMAL) {
            return;
        }

        Style rarityStyle = Style.EMPTY.withColor(getRarityColour(form));
        var rarityPrefix = Component.empty();
        switch (form) {
            case RARE -> rarityPrefix = Component.literal("Unusual ");
            case EPIC -> rarityPrefix = Component.literal("Extraordinary ");
            case LEGENDARY -> rarityPrefix = Component.literal("Transcendent ");
            case NORMAL -> rarityPrefix = Component.empty();
        }

        rarityPrefix.setStyle(rarityStyle);
        rarityPrefix.append(stack.getHoverName().copy().setStyle(rarityStyle));
        stack.set(DataComponents.CUSTOM_NAME, rarityPrefix);
    }

    /**
     * Returns a 0xRRGGBB text colour for each form.
     */
    private static int getRarityColour(DenForm form) {
        return switch (form) {
            case RARE -> 0x72F0A0;
            case EPIC -> 0xB978FF;
            case LEGENDARY -> 0xFFD76A;
            case NORMAL -> 0xCFCFCF;
        };
    }

    /**
     * minCount and maxCount are an inclusive range, and weight is the entry's share of the pick.
     */
    private record Entry(ResourceLocation id, int minCount, int maxCount, int weight, boolean denReward) {
    }
}
