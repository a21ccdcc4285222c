/*
 * Registers three glint particle types, one for each non-normal DenForm, and maps a form to its
 * particle through forForm. The fields are null until register() runs, and a repeat call returns
 * early once RARE_GLINT is set.
 */
package net.talnolio.cobblemonnestsdens.common.core.registry;

import net.talnolio.cobblemonnestsdens.common.den.DenForm;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class NestsDensParticles {

    public static SimpleParticleType RARE_GLINT;
    public static SimpleParticleType EPIC_GLINT;
    public static SimpleParticleType LEGENDARY_GLINT;

    private NestsDensParticles() {
    }

    public static void register() {
        if (RARE_GLINT != null) {
            return;
        }

        // The false argument means these particles do not override the client's particle limit
        // setting.
        RARE_GLINT = register("rare_glint", new SimpleParticleType(false) {});
        EPIC_GLINT = register("epic_glint", new SimpleParticleType(false) {});
        LEGENDARY_GLINT = register("legendary_glint", new SimpleParticleType(false) {});
    }

    private static SimpleParticleType register(String name, SimpleParticleType particleType) {
        return Registry.register(
                BuiltInRegistries.PARTICLE_TYPE,
                ResourceLocation.fromNamespaceAndPath("cobblemonnestsdens", name),
                particleType
        );
    }

    public static SimpleParticleType forForm(DenForm form) {
        // The switch has no default yet compiles, so these four cases cover every DenForm
        // constant. NORMAL maps to null, so callers must handle null, and every case gives null if
        // register() has not yet run.
        return switch (form) {
            case NORMAL -> null;
            case RARE -> RARE_GLINT;
            case EPIC -> EPIC_GLINT;
            case LEGENDARY -> LEGENDARY_GLINT;
        };
    }
}
