/*
 * Common bootstrap holding the mod id, a shared log4j logger and the development flag. Calling
 * init checks the environment for a development launch, loads the common config, logs one startup
 * line and then marks itself done. The three log helpers add a mod tag, a level tag and a
 * caller-supplied key to each message so log lines can be filtered by key.
 */
package net.talnolio.cobblemonnestsdens;

import net.talnolio.cobblemonnestsdens.common.config.NestsDensConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class NestsAndDens {

    public static final String MODID = "cobblemonnestsdens";
    public static final Logger LOGGER = LogManager.getLogger(MODID);
    /**
     * Public and mutable; only checkDevEnv sets it here, and only ever to true.
     */
    public static boolean isDev = false;
    private static boolean initialised;

    private NestsAndDens() {
    }

    public static void init() {
        // Later calls return at once. The flag is set last, so a call that throws partway leaves
        // it false and the next call runs the whole sequence again.
        if (initialised) {
            return;
        }

        checkDevEnv();
        NestsDensConfig.load();
        LOGGER.info("[{}] Initialising common bootstrap. Dev environment: {}", MODID, isDev);
        initialised = true;
    }

    public static void logDebug(String key, String message) {
        LOGGER.debug("[CobblemonNestsDens] [Debug] [" + key + "] " + message);
    }

    public static void logInfo(String key, String message) {
        LOGGER.info("[CobblemonNestsDens] [Info] [" + key + "] " + message);
    }

    public static void logWarn(String key, String message) {
        LOGGER.warn("[CobblemonNestsDens] [Warn] [" + key + "] " + message);
    }

    /**
     * Reads the "target" environment variable. Any value containing "dev" marks a development
     * launch; a missing variable leaves the flag unchanged.
     */
    private static void checkDevEnv() {
        var env = System.getenv();
        var launchTarget = env.get("target");
        if (launchTarget != null && launchTarget.contains("dev")) {
            isDev = true;
        }
    }
}
