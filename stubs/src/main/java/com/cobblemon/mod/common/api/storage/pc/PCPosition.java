// Stand-in for the creature mod's PC position: a box and a slot in it.
package com.cobblemon.mod.common.api.storage.pc;

public record PCPosition(int box, int slot) {
}
