/*
 * Client startup step that loads the overlay position config.
 */
package net.talnolio.cobblemonnestsdens.client;

public class NestsAndDensClient {
    public static void init() {
        NestsDensClientConfig.load();
    }
}
