/*
 * Reports the fixed target platform name "neoforge" for any caller that asks for it.
 */
package architectury_inject_CobblemonNestsDens_common_10b2c29422204ab096ea0a3e1e8471f9_1cb7fdc4e4bc50363372ed60d95c385e3a99172535ec907e2915b9755a267324cobblemonnestsdenscommon133devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
