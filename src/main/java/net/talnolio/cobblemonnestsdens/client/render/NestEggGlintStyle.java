/*
 * Three glint styles, none, epic and legendary, as bare constants.
 */
package net.talnolio.cobblemonnestsdens.client.render;

public enum NestEggGlintStyle {
    NONE,
    EPIC,
    LEGENDARY
}
