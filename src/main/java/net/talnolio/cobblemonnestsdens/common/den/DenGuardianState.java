/*
 * Three states a den guardian can be in, with no behaviour attached.
 */
package net.talnolio.cobblemonnestsdens.common.den;

public enum DenGuardianState {
	DORMANT,
	AWAKE,
	DEFEATED
}
