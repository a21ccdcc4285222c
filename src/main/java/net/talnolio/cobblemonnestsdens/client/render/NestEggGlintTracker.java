/*
 * Works out, per thread, which glint style goes with an item stack: a caller passes the stack to
 * setTargetStack, which resolves the style at once, and later reads it back with getTargetStyle on
 * that same thread.
 */
package net.talnolio.cobblemonnestsdens.client.render;

import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class NestEggGlintTracker {
    private static final String RARITY_TAG = "Rarity";
    /**
     * Each thread starts at NONE and keeps the last style set on it until its next setTargetStack
     * call.
     */
    private static final ThreadLocal<NestEggGlintStyle> TARGET_STYLE = ThreadLocal.withInitial(() -> NestEggGlintStyle.NONE);

    private NestEggGlintTracker() {
    }

    public static void setTargetStack(ItemStack stack) {
        TARGET_STYLE.set(getStyle(stack));
    }

    public static NestEggGlintStyle getTargetStyle() {
        return TARGET_STYLE.get();
    }

    private static NestEggGlintStyle getStyle(ItemStack stack) {
        if (stack == null || stack.isEmpty() || stack.getItem() != NestsDensItems.NEST_EGG) {
            return NestEggGlintStyle.NONE;
        }

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return NestEggGlintStyle.NONE;
        }

        CompoundTag tag = customData.copyTag();
        if (!tag.contains(RARITY_TAG)) {
            return NestEggGlintStyle.NONE;
        }

        // The match ignores case, so "Epic" and "EPIC" both give EPIC, and any other rarity text
        // gives NONE.
        return switch (tag.getString(RARITY_TAG).toLowerCase()) {
            case "epic" -> NestEggGlintStyle.EPIC;
            case "legendary" -> NestEggGlintStyle.LEGENDARY;
            default -> NestEggGlintStyle.NONE;
        };
    }
}
