// Stand-in for playing the game: reads chat commands and host actions from standard input and prints what happened.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public final class Console {
    private final Host host;
    private final PrintStream out;
    private int chatSeen;
    private int actionBarSeen;
    private int consoleSeen;

    public Console(Host host, PrintStream out) {
        this.host = host;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console(Host.start(), System.out);
        console.out.println("Host started with the mod loaded through Fabric. Type /commands or: tick [n], quit");
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (!console.run(line.trim())) {
                break;
            }
        }
    }

    /**
     * Runs one line; false when the session should end.
     */
    public boolean run(String line) {
        if (line.isEmpty()) {
            return true;
        }
        String[] words = line.split("\\s+");
        try {
            if (line.startsWith("/")) {
                host.command(line);
            } else {
                switch (words[0]) {
                    case "quit" -> {
                        return false;
                    }
                    case "tick" -> host.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                    default -> out.println("Unknown action: " + words[0]);
                }
            }
        } catch (RuntimeException exception) {
            out.println("Error: " + exception);
        }
        printNewMessages();
        return true;
    }

    private void printNewMessages() {
        ServerPlayer player = host.player();
        chatSeen = print(player.chatMessages(), chatSeen, "[chat] ");
        actionBarSeen = print(player.actionBarMessages(), actionBarSeen, "[action bar] ");
        consoleSeen = print(host.console(), consoleSeen, "[server] ");
    }

    private int print(List<String> messages, int seen, String prefix) {
        for (int index = seen; index < messages.size(); index++) {
            out.println(prefix + messages.get(index));
        }
        return messages.size();
    }
}
