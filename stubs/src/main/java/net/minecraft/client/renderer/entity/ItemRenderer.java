// Stand-in for the game's item renderer: records each stack it is asked to draw with the pose's translation, rotation and scale.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ItemRenderer {
    private final List<String> drawn = new ArrayList<>();

    /**
     * Empty stacks draw nothing. The rotation is printed as the x, y and z angles in degrees of a Y, then X, then Z rotation
     * (the scale divided out first).
     */
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack, MultiBufferSource buffer, Level level, int seed) {
        if (stack.isEmpty()) {
            return;
        }
        Matrix4f matrix = poseStack.last().pose();
        Vector3f translation = matrix.getTranslation(new Vector3f());
        Vector3f scale = matrix.getScale(new Vector3f());
        Matrix3f rotation = matrix.get3x3(new Matrix3f()).scale(1.0F / scale.x, 1.0F / scale.y, 1.0F / scale.z);
        Vector3f angles = new Quaternionf().setFromNormalized(rotation).getEulerAnglesYXZ(new Vector3f());
        CustomModelData model = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        drawn.add(String.format(Locale.ROOT, "%s%s %s at (%.3f, %.3f, %.3f) rotation (%.1f, %.1f, %.1f) scale (%.3f, %.3f, %.3f)",
                stack, model != null ? " model " + model.value() : "", context,
                translation.x, translation.y, translation.z,
                degrees(angles.x), degrees(angles.y), degrees(angles.z),
                scale.x, scale.y, scale.z));
    }

    private static double degrees(float radians) {
        // Rounded first, so that a rounding error never prints as -0.0.
        return Math.round(Math.toDegrees(radians) * 10.0D) / 10.0D + 0.0D;
    }

    /**
     * What was drawn since the last call.
     */
    public List<String> takeDrawn() {
        List<String> taken = new ArrayList<>(drawn);
        drawn.clear();
        return taken;
    }
}
