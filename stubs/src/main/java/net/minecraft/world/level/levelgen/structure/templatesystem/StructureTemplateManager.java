// Stand-in for the game's structure template manager: the templates that have been added to it (none ship).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    /**
     * An unknown id gives empty; the game first tries loading it from resources.
     */
    public Optional<StructureTemplate> get(ResourceLocation id) {
        return Optional.ofNullable(templates.get(id));
    }

    public void add(ResourceLocation id, StructureTemplate template) {
        templates.put(id, template);
    }
}
