// Stand-in for the game's jigsaw placement: places one template of the start pool at the position (no connections are followed).
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;

public final class JigsawPlacement {
    private JigsawPlacement() {
    }

    public static boolean generateJigsaw(ServerLevel level, Holder<StructureTemplatePool> startPool, ResourceLocation startJigsawName, int maxDepth, BlockPos pos, boolean keepJigsaws) {
        List<ResourceLocation> templates = startPool.value().templates();
        if (templates.isEmpty()) {
            return false;
        }
        // startJigsawName, maxDepth and keepJigsaws are ignored, and no random rotation is chosen,
        // which the game does.
        ResourceLocation id = templates.get(level.random.nextInt(templates.size()));
        return level.getStructureManager().get(id)
                .map(template -> template.placeInWorld(level, pos, pos, new StructurePlaceSettings(), level.random, 3))
                .orElse(false);
    }
}
