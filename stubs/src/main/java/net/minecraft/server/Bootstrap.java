// Stand-in for the game's bootstrap: loads the stand-in blocks and items into their registries.
package net.minecraft.server;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (!done) {
            done = true;
            Blocks.AIR.getClass();
            Items.AIR.getClass();
        }
    }
}
