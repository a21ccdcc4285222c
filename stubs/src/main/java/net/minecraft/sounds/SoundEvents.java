// Stand-in for the game's sound list: only the sound the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent BEEHIVE_ENTER = new SoundEvent(ResourceLocation.withDefaultNamespace("block.beehive.enter"));

    private SoundEvents() {
    }
}
