// Stand-in for the creature mod's party slot position.
package com.cobblemon.mod.common.api.storage.party;

public record PartyPosition(int slot) {
}
