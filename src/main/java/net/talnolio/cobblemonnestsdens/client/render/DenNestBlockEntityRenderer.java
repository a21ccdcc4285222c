/*
 * Draws the eggs sitting in a den nest block entity. A legendary nest shows one large egg at the
 * block centre, and a fossilised nest shows none. Any other nest shows a scattered cluster: four
 * eggs for a medium footprint or seven for a large one. The first time a nest is drawn at a given
 * position and count, the cluster's positions, tilts and egg looks are generated and then reused
 * from a bounded least-recently-used cache. Eggs farther than a set spacing apart are preferred,
 * and if none are found, the most spread-out candidate wins. Each egg is drawn as two crossed flat
 * item renders so it is visible from every side.
 */
package net.talnolio.cobblemonnestsdens.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.talnolio.cobblemonnestsdens.common.block.DenNestBlock;
import net.talnolio.cobblemonnestsdens.common.block.entity.DenNestBlockEntity;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensItems;
import net.talnolio.cobblemonnestsdens.common.item.NestEggAppearance;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.block.state.BlockState;

public class DenNestBlockEntityRenderer implements BlockEntityRenderer<DenNestBlockEntity> {

    /**
     * Legendary looks are left out of random clusters, so they appear only on a legendary nest's
     * own egg stack.
     */
    private static final NestEggAppearance[] DEN_EGG_APPEARANCES = Arrays.stream(NestEggAppearance.values())
            .filter(appearance -> appearance != NestEggAppearance.LEGENDARY)
            .toArray(NestEggAppearance[]::new);
    /**
     * The fields are count, centre offset, height, scatter radius, minimum spacing and scale. A
     * medium cluster centres at 1.0 with radius 0.68, so its eggs fall between x and z of 0.32 and
     * 1.68.
     */
    private static final EggLayout MEDIUM_LAYOUT = new EggLayout(4, 1.0D, 0.38D, 0.68D, 0.48D, 0.48F);
    private static final EggLayout LARGE_LAYOUT = new EggLayout(7, 1.5D, 0.56D, 1.05D, 0.52D, 0.54F);
    /**
     * Caps memory use at 512 nest layouts. A layout that is evicted and later needed again is
     * generated with new random values.
     */
    private static final int MAX_CACHED_LAYOUTS = 512;
    private static final int MAX_POSITION_ATTEMPTS = 80;

    // Access-ordered cache that drops the least recently used layouts.
    private final Map<Integer, EggRenderData[]> eggLayouts = new LinkedHashMap<Integer, EggRenderData[]>(MAX_CACHED_LAYOUTS, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, EggRenderData[]> eldest) {
            return size() > MAX_CACHED_LAYOUTS;
        }
    };

    public DenNestBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(DenNestBlockEntity denNest, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        BlockState state = denNest.getBlockState();
        // Block states without the footprint property draw nothing.
        if (!state.hasProperty(DenNestBlock.FOOTPRINT)) {
            return;
        }

        if (denNest.isLegendaryNest()) {
            ItemStack eggStack = denNest.getRenderEggStack();
            if (!eggStack.isEmpty()) {
                // The legendary egg sits at a fixed spot and is not cached: centred, at height
                // 1.2, with scale 0.62 and no rotation.
                EggRenderData egg = new EggRenderData(0.5D, 1.2D, 0.5D, 0.62F, 0.0F, 0.0F, eggStack);
                renderCrossedEgg(denNest, egg, poseStack, buffer, packedLight, packedOverlay);
            }
            return;
        }

        if (denNest.isFossilisedNest()) {
            return;
        }

        EggLayout layout = state.getValue(DenNestBlock.FOOTPRINT) == DenNestBlock.DenNestFootprint.LARGE
                ? LARGE_LAYOUT
                : MEDIUM_LAYOUT;
        // The key combines the block position hash with the egg count, so a change of footprint at
        // the same position gets its own layout.
        int layoutKey = 31 * denNest.getBlockPos().hashCode() + layout.count;
        // The lookup also refreshes the entry's access order, so nests drawn every frame stay in
        // the cache.
        EggRenderData[] eggs = eggLayouts.computeIfAbsent(layoutKey, ignored -> createEggs(layout, layoutKey));
        for (EggRenderData egg : eggs) {
            renderCrossedEgg(denNest, egg, poseStack, buffer, packedLight, packedOverlay);
        }
    }

    private void renderCrossedEgg(DenNestBlockEntity denNest, EggRenderData egg, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // The second plane is turned a further 90 degrees, forming a cross so the flat item render
        // reads as a solid egg.
        renderEggPlane(denNest, egg, poseStack, buffer, packedLight, packedOverlay, egg.yRotation);
        renderEggPlane(denNest, egg, poseStack, buffer, packedLight, packedOverlay, egg.yRotation + 90.0F);
    }

    private void renderEggPlane(DenNestBlockEntity denNest, EggRenderData egg, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay, float yRotation) {
        poseStack.pushPose();
        // Order matters: move to the egg's spot, turn about the vertical axis, tilt about Z, then
        // scale. Scaling first would shrink the offset as well.
        poseStack.translate(egg.x, egg.y, egg.z);
        poseStack.mulPose(Axis.YP.rotationDegrees(yRotation));
        poseStack.mulPose(Axis.ZP.rotationDegrees(egg.zRotation));
        poseStack.scale(egg.scale, egg.scale, egg.scale);
        Minecraft.getInstance().getItemRenderer().renderStatic(
                egg.stack,
                ItemDisplayContext.FIXED,
                packedLight,
                packedOverlay,
                poseStack,
                buffer,
                denNest.getLevel(),
                0
        );
        poseStack.popPose();
    }

    private static EggRenderData[] createEggs(EggLayout layout, int layoutKey) {
        // The seed mixes in the current time, so the same nest can get a different arrangement
        // after its layout is regenerated.
        RandomSource random = RandomSource.create(System.nanoTime() ^ layoutKey);
        EggRenderData[] eggs = new EggRenderData[layout.count];
        for (int index = 0; index < layout.count; index++) {
            // Only eggs already placed in this array are checked for spacing.
            EggPosition position = findSpacedPosition(random, layout, eggs, index);
            float yRotation = random.nextFloat() * 360.0F;
            // The tilt falls between -10 and +10 degrees.
            float zRotation = -10.0F + random.nextFloat() * 20.0F;
            eggs[index] = new EggRenderData(
                    position.x,
                    layout.y,
                    position.z,
                    layout.scale,
                    yRotation,
                    zRotation,
                    createEggStack(random)
            );
        }
        return eggs;
    }

    /**
     * Makes up to 80 tries and takes the first candidate at least minSpacing from every placed
     * egg. If none qualifies, it returns the candidate with the largest nearest-neighbour
     * distance. The first egg is always accepted on the first try, because no eggs are placed yet.
     */
    private static EggPosition findSpacedPosition(RandomSource random, EggLayout layout, EggRenderData[] eggs, int placedEggs) {
        EggPosition fallback = randomPosition(random, layout);
        double bestDistance = -1.0D;
        for (int attempt = 0; attempt < MAX_POSITION_ATTEMPTS; attempt++) {
            EggPosition candidate = randomPosition(random, layout);
            double nearestDistance = nearestDistance(candidate, eggs, placedEggs);
            if (nearestDistance >= layout.minSpacing) {
                return candidate;
            }
            if (nearestDistance > bestDistance) {
                bestDistance = nearestDistance;
                fallback = candidate;
            }
        }
        return fallback;
    }

    private static EggPosition randomPosition(RandomSource random, EggLayout layout) {
        double angle = random.nextDouble() * Math.PI * 2.0D;
        // Taking the square root of a uniform value spreads points evenly over the disc's area
        // rather than bunching them near the centre.
        double radius = Math.sqrt(random.nextDouble()) * layout.radius;
        return new EggPosition(
                layout.centre + Math.cos(angle) * radius,
                layout.centre + Math.sin(angle) * radius
        );
    }

    private static double nearestDistance(EggPosition candidate, EggRenderData[] eggs, int placedEggs) {
        // With no eggs placed, MAX_VALUE is returned, which passes any spacing check.
        double nearestDistance = Double.MAX_VALUE;
        for (int index = 0; index < placedEggs; index++) {
            double xDistance = candidate.x - eggs[index].x;
            double zDistance = candidate.z - eggs[index].z;
            nearestDistance = Math.min(nearestDistance, Math.sqrt(xDistance * xDistance + zDistance * zDistance));
        }
        return nearestDistance;
    }

    private static ItemStack createEggStack(RandomSource random) {
        // Picks an appearance uniformly and records it as custom model data, which the item model
        // presumably uses to choose the egg's look.
        NestEggAppearance appearance = DEN_EGG_APPEARANCES[random.nextInt(DEN_EGG_APPEARANCES.length)];
        ItemStack stack = new ItemStack(NestsDensItems.NEST_EGG);
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(appearance.modelData()));
        return stack;
    }

    private record EggLayout(int count, double centre, double y, double radius, double minSpacing, float scale) {
    }

    private record EggRenderData(double x, double y, double z, float scale, float yRotation, float zRotation, ItemStack stack) {
    }

    private record EggPosition(double x, double z) {
    }
}
