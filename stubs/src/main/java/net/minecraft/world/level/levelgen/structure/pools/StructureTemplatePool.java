// Stand-in for the game's jigsaw template pool: the ids of its templates.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record StructureTemplatePool(List<ResourceLocation> templates) {
}
