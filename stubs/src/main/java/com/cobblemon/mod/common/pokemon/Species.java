// Stand-in for the creature mod's species: id, primary type, labels, pre-evolution, implemented flag and default ability.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.evolution.PreEvolution;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class Species {
    private final ResourceLocation resourceIdentifier;
    private final ElementalType primaryType;
    private final Set<String> labels;
    private final PreEvolution preEvolution;
    private final boolean implemented;
    /**
     * This stub gives a species one ability name, while the mod's species holds a pool of possible
     * abilities.
     */
    private final String abilityName;

    /**
     * preEvolution is null for a first-stage species.
     */
    public Species(ResourceLocation id, String primaryType, Set<String> labels, ResourceLocation preEvolution, boolean implemented, String abilityName) {
        this.resourceIdentifier = id;
        this.primaryType = new ElementalType(primaryType);
        this.labels = Set.copyOf(labels);
        this.preEvolution = preEvolution == null ? null : new PreEvolution(preEvolution);
        this.implemented = implemented;
        this.abilityName = abilityName;
    }

    public String getName() {
        return resourceIdentifier.getPath();
    }

    public ResourceLocation getResourceIdentifier() {
        return resourceIdentifier;
    }

    public MutableComponent getTranslatedName() {
        return Component.translatable(resourceIdentifier.getNamespace() + ".species." + getName() + ".name");
    }

    public Set<String> getLabels() {
        return labels;
    }

    public PreEvolution getPreEvolution() {
        return preEvolution;
    }

    public boolean getImplemented() {
        return implemented;
    }

    public ElementalType getPrimaryType() {
        return primaryType;
    }

    public String getAbilityName() {
        return abilityName;
    }

    @Override
    public String toString() {
        return resourceIdentifier.toString();
    }
}
