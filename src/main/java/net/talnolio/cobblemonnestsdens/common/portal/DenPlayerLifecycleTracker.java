package net.talnolio.cobblemonnestsdens.common.portal;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.talnolio.cobblemonnestsdens.common.dimension.NestsDensDimensions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class DenPlayerLifecycleTracker {

    private static final Set<UUID> KNOWN_PLAYERS = new HashSet<>();
    private static final Map<UUID, Boolean> WAS_IN_DEN = new HashMap<>();
    // The server the sets belong to; a world opened again in the same game process starts them over.
    private static WeakReference<MinecraftServer> trackedServer = new WeakReference<>(null);

    private DenPlayerLifecycleTracker() {
    }

    public static void tick(MinecraftServer server) {
        if (trackedServer.get() != server) {
            KNOWN_PLAYERS.clear();
            WAS_IN_DEN.clear();
            trackedServer = new WeakReference<>(server);
        }
        Set<UUID> onlinePlayers = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID playerId = player.getUUID();
            onlinePlayers.add(playerId);

            // The first sighting covers both joins and the first tick after the server starts,
            // since the sets are not saved and start over with each server.
            boolean firstSeen = KNOWN_PLAYERS.add(playerId);
            if (firstSeen) {
                DenInstanceManager.handleJoin(player);
            }

            boolean isInDen = NestsDensDimensions.isDenDimension(player.level());
            boolean wasInDen = WAS_IN_DEN.getOrDefault(playerId, false);
            // Departure fires on the tick a player leaves a den dimension. It also fires on first
            // sight outside one, to settle state left from an earlier session.
            if (!isInDen && (firstSeen || wasInDen)) {
                DenInstanceManager.handleExternalDeparture(player);
            }

            WAS_IN_DEN.put(playerId, NestsDensDimensions.isDenDimension(player.level()));
        }

        Set<UUID> disconnected = new HashSet<>(KNOWN_PLAYERS);
        disconnected.removeAll(onlinePlayers);
        for (UUID playerId : disconnected) {
            // Only players last seen inside a den get offline handling. Their tracking state is
            // dropped, so a later reconnect counts as first seen again.
            if (WAS_IN_DEN.getOrDefault(playerId, false)) {
                DenInstanceManager.handleOfflinePlayer(server, playerId);
            }
            KNOWN_PLAYERS.remove(playerId);
            WAS_IN_DEN.remove(playerId);
        }
    }
}
