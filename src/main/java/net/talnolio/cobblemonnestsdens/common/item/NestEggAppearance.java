/*
 * Lists the egg looks for each elemental type plus LEGENDARY, each with a custom model data number
 * from 1 to 19 and a model suffix. fromPrimaryType maps a type by its lower-cased name. A null
 * type, or a name with no case, gives NORMAL, and LEGENDARY is never returned by it.
 */
package net.talnolio.cobblemonnestsdens.common.item;

import com.cobblemon.mod.common.api.types.ElementalType;

public enum NestEggAppearance {
    NORMAL(1, "normal"),
    FIRE(2, "fire"),
    WATER(3, "water"),
    ELECTRIC(4, "electric"),
    GRASS(5, "grass"),
    ICE(6, "ice"),
    FIGHTING(7, "fighting"),
    POISON(8, "poison"),
    GROUND(9, "ground"),
    FLYING(10, "flying"),
    PSYCHIC(11, "psychic"),
    BUG(12, "bug"),
    ROCK(13, "rock"),
    GHOST(14, "ghost"),
    DRAGON(15, "dragon"),
    DARK(16, "dark"),
    STEEL(17, "steel"),
    FAIRY(18, "fairy"),
    LEGENDARY(19, "legendary");

    private final int modelData;
    private final String modelSuffix;

    NestEggAppearance(int modelData, String modelSuffix) {
        this.modelData = modelData;
        this.modelSuffix = modelSuffix;
    }

    public int modelData() {
        return modelData;
    }

    public String modelSuffix() {
        return modelSuffix;
    }

    public static NestEggAppearance fromPrimaryType(ElementalType type) {
        if (type == null) {
            return NORMAL;
        }

        // Lower-casing lets a name such as "Fire" match "fire". The name "normal" has no case of
        // its own and reaches NORMAL through the default branch.
        return switch (type.getName().toLowerCase()) {
            case "fire" -> FIRE;
            case "water" -> WATER;
            case "electric" -> ELECTRIC;
            case "grass" -> GRASS;
            case "ice" -> ICE;
            case "fighting" -> FIGHTING;
            case "poison" -> POISON;
            case "ground" -> GROUND;
            case "flying" -> FLYING;
            case "psychic" -> PSYCHIC;
            case "bug" -> BUG;
            case "rock" -> ROCK;
            case "ghost" -> GHOST;
            case "dragon" -> DRAGON;
            case "dark" -> DARK;
            case "steel" -> STEEL;
            case "fairy" -> FAIRY;
            default -> NORMAL;
        };
    }
}
