/*
 * Defines a treat item that stacks to 64 and holds a fixed NestEggAppearance affinity, given at
 * construction and returned by its getter.
 */
package net.talnolio.cobblemonnestsdens.common.item;

import net.minecraft.world.item.Item;

public class NestTreatItem extends Item {
    private final NestEggAppearance affinity;

    public NestTreatItem(NestEggAppearance affinity, Properties properties) {
        super(properties.stacksTo(64));
        this.affinity = affinity;
    }

    public NestEggAppearance getAffinity() {
        return this.affinity;
    }
}
