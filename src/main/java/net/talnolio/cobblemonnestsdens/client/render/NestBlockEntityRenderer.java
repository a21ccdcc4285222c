/*
 * Draws what sits inside a regular nest block entity: an egg, a treat or both. An egg is drawn as
 * two crossed item renders near the block centre. A treat is laid flat at a fixed height, using
 * the ground display transform at about a third of full size. When both stacks are empty, nothing
 * is drawn.
 */
package net.talnolio.cobblemonnestsdens.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.talnolio.cobblemonnestsdens.common.block.entity.NestBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class NestBlockEntityRenderer implements BlockEntityRenderer<NestBlockEntity> {

    public NestBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(NestBlockEntity nest, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        ItemStack treatStack = nest.getRenderTreatStack();
        ItemStack eggStack = nest.getRenderEggStack();
        if (eggStack.isEmpty() && treatStack.isEmpty()) {
            return;
        }

        if (!eggStack.isEmpty()) {
            // The 0 and 90 degree planes form a cross, so the flat egg item looks solid from any
            // side.
            renderEggPlane(nest, eggStack, poseStack, buffer, packedLight, packedOverlay, 0.0F);
            renderEggPlane(nest, eggStack, poseStack, buffer, packedLight, packedOverlay, 90.0F);
        }

        if (!treatStack.isEmpty()) {
            poseStack.pushPose();
            // Turning the item 90 degrees about X lays it flat, so it rests slightly below the
            // egg's base height.
            poseStack.translate(0.5D, 0.365D, 0.5D);
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            poseStack.scale(0.35F, 0.35F, 0.35F);
            Minecraft.getInstance().getItemRenderer().renderStatic(
                    treatStack,
                    ItemDisplayContext.GROUND,
                    packedLight,
                    packedOverlay,
                    poseStack,
                    buffer,
                    nest.getLevel(),
                    0
            );
            poseStack.popPose();
        }
    }

    private void renderEggPlane(NestBlockEntity nest, ItemStack eggStack, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay, float yRotation) {
        poseStack.pushPose();
        // Each plane pushes and pops its own pose, so the second plane starts again from the block
        // origin instead of adding to the first plane's rotation.
        poseStack.translate(0.5D, 0.4375D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(yRotation));
        poseStack.scale(0.6F, 0.6F, 0.6F);
        Minecraft.getInstance().getItemRenderer().renderStatic(
                eggStack,
                ItemDisplayContext.FIXED,
                packedLight,
                packedOverlay,
                poseStack,
                buffer,
                nest.getLevel(),
                0
        );
        poseStack.popPose();
    }
}
