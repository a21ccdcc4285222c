// Stand-in for playing the game: reads chat commands and host actions from standard input and prints what happened.
package host;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.talnolio.cobblemonnestsdens.common.entity.DenGuardianPokemon;

/**
 * Drives a Host from text lines: a line starting with a slash goes to the command dispatcher, any
 * other line to one host action, and then the chat, action-bar and server-console lines added
 * since the previous line are printed. Unlike the game, where a client's actions are checked by
 * the server, setblock, fill and tp change the level or the player directly, with no permission or
 * reach check, and place and use both hit the block's top face whatever way the player faces.
 */
public final class Console {
    private static final String HELP = "Actions: give <item> [n], hold <item|empty>, place <x y z>, use <x y z>, look <x y z>, break <x y z>, "
            + "setblock <x y z> <block[props]>, fill <x1 y1 z1 x2 y2 z2> <block>, tp <x y z> [dimension], walk <blocks>, attack [damage], "
            + "inv, party, entities, biome [<x z> <biome>], generate <chunkX chunkZ>, hud, render <x y z>, screen, click <button>, "
            + "disconnect, join, restart, reopen, tick [n], quit; /commands";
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
        boolean neoForge = List.of(args).contains("--neoforge");
        Console console = new Console(Host.start(neoForge), System.out);
        console.out.println("Host started with the mod loaded through " + (neoForge ? "NeoForge" : "Fabric") + ". " + HELP);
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
        ServerPlayer player = host.player();
        try {
            if (line.startsWith("/")) {
                host.command(line);
            } else if (!action(player, words)) {
                return false;
            }
        } catch (RuntimeException exception) {
            out.println("Error: " + exception.getMessage());
        }
        printNewMessages();
        return true;
    }

    private boolean action(ServerPlayer player, String[] words) {
        switch (words[0]) {
            case "quit" -> {
                return false;
            }
            case "tick" -> host.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "give" -> out.println("Given " + host.give(player, words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1));
            case "hold" -> {
                host.hold(player, words[1]);
                out.println("Holding " + player.getMainHandItem());
            }
            case "place", "use" -> out.println(host.use(player, pos(words, 1), Direction.UP) + "; at " + pos(words, 1).toShortString() + ": " + player.level().getBlockState(pos(words, 1)));
            case "look" -> {
                host.look(player, pos(words, 1));
                host.client().tick();
                out.println("Looking at " + pos(words, 1).toShortString());
            }
            case "break" -> host.breakBlock(player, pos(words, 1));
            case "setblock" -> player.level().setBlock(pos(words, 1), Host.parseState(words[4]), Block.UPDATE_ALL);
            case "fill" -> {
                BlockState state = Host.parseState(words[7]);
                for (BlockPos pos : BlockPos.betweenClosed(pos(words, 1), pos(words, 4))) {
                    player.level().setBlock(pos, state, Block.UPDATE_ALL);
                }
            }
            case "tp" -> {
                ServerLevel level = words.length > 4
                        ? host.server().getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(words[4])))
                        : player.serverLevel();
                if (level == null) {
                    out.println("No dimension " + words[4]);
                    break;
                }
                player.teleportTo(level, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), player.getYRot(), player.getXRot());
                out.println("At " + player.blockPosition().toShortString() + " in " + player.level().dimension().location());
            }
            case "walk" -> {
                host.walk(player, Integer.parseInt(words[1]));
                out.println("Walked to " + player.blockPosition().toShortString());
            }
            case "attack" -> {
                Entity target = host.attack(player, words.length > 1 ? Float.parseFloat(words[1]) : 4.0F);
                out.println(target == null ? "Nothing to attack" : "Attacked " + describe(target));
            }
            case "inv" -> inventory(player.getInventory());
            case "party" -> {
                var party = Cobblemon.INSTANCE.getStorage().getParty(player);
                for (int slot = 0; slot < party.size(); slot++) {
                    Pokemon pokemon = party.get(slot);
                    if (pokemon != null) {
                        out.println("party " + slot + ": " + describe(pokemon));
                    }
                }
            }
            case "entities" -> player.level().getAllEntities().forEach(entity -> out.println(describe(entity)));
            case "biome" -> {
                if (words.length > 3) {
                    // The x and z are block coordinates shifted right by 4 to a chunk, so the
                    // whole 16 by 16 chunk column changes rather than one spot; for example x 37
                    // gives chunk 2, blocks 32 to 47.
                    host.setBiome(player.serverLevel(), Integer.parseInt(words[1]) >> 4, Integer.parseInt(words[2]) >> 4, ResourceLocation.parse(words[3]));
                }
                BlockPos at = words.length > 2 ? new BlockPos(Integer.parseInt(words[1]), 0, Integer.parseInt(words[2])) : player.blockPosition();
                out.println("Biome at " + at.getX() + " " + at.getZ() + ": " + BuiltInRegistries.BIOME.getKey(player.level().getBiome(at).value()));
            }
            case "generate" -> out.println("Placed " + host.generate(player.serverLevel(), Integer.parseInt(words[1]), Integer.parseInt(words[2])));
            case "hud" -> host.client().hud().forEach(text -> out.println("[hud] " + text));
            case "render" -> host.client().render(pos(words, 1)).forEach(text -> out.println("[render] " + text));
            case "screen" -> host.client().screen().forEach(text -> out.println("[screen] " + text));
            case "click" -> out.println(host.client().click(words[1]) ? "Clicked " + words[1] : "No active button " + words[1]);
            case "disconnect" -> {
                host.disconnect(player);
                host.tick();
                out.println("Disconnected");
            }
            case "join" -> {
                host.rejoin(player);
                host.tick();
                out.println("Joined at " + player.blockPosition().toShortString() + " in " + player.level().dimension().location());
            }
            case "restart", "reopen" -> {
                if (words[0].equals("restart")) {
                    host.restart();
                } else {
                    host.reopen();
                }
                // Both paths build a new player object in Host, so the chat and action-bar counts
                // start again from zero, while consoleSeen is kept because Host keeps the same
                // console list across restart and reopen.
                chatSeen = 0;
                actionBarSeen = 0;
                out.println((words[0].equals("restart") ? "Restarted; " : "Reopened; ") + host.player().getGameProfile().getName() + " at " + host.player().blockPosition().toShortString() + " in " + host.player().level().dimension().location());
            }
            default -> out.println("Unknown action: " + words[0] + ". " + HELP);
        }
        return true;
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private void inventory(Inventory inventory) {
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, TooltipFlag.NORMAL);
                out.println("slot " + slot + (slot == inventory.selected ? " (held)" : "") + ": " + stack.getCount() + " x " + BuiltInRegistries.ITEM.getKey(stack.getItem())
                        + " \"" + lines.getFirst().getString() + "\"");
                lines.stream().skip(1).forEach(line -> out.println("    " + line.getString()));
            }
        }
    }

    private static String describe(Pokemon pokemon) {
        return pokemon.getSpecies().getTranslatedName().getString() + " level " + pokemon.getLevel() + (pokemon.getShiny() ? " shiny" : "")
                + " IVs " + pokemon.getIvs() + " EVs " + pokemon.getEvs();
    }

    private static String describe(Entity entity) {
        String text = entity + " id " + entity.getId();
        if (entity instanceof PokemonEntity pokemon) {
            text += " " + describe(pokemon.getPokemon()) + " health " + pokemon.getHealth();
        } else if (entity instanceof net.minecraft.world.entity.LivingEntity living) {
            text += " health " + living.getHealth();
        }
        if (entity instanceof DenGuardianPokemon guardian && guardian.cobblemonNestsDens$isDenGuardian()) {
            text += " guardian " + (guardian.cobblemonNestsDens$isDenGuardianAwake() ? "awake" : "asleep") + " home " + guardian.cobblemonNestsDens$getGuardianHome().toShortString();
        }
        if (entity instanceof Mob mob) {
            text += (mob.isNoAi() ? " no-AI" : "") + (mob.getTarget() != null ? " target " + mob.getTarget() : "");
        }
        return text;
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
