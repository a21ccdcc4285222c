/*
 * Registers server chat commands with Brigadier: a fixed species lookup check, a nest egg
 * diagnostic that reports biome, treat bias and weighted candidates, operator-only den core
 * reactivation by form, optional habitat and crystal flag, and operator-only instant hatching of
 * nest eggs. The nest and den commands find their target with a ray of up to 10 blocks from the
 * player, then check the block entity's type before acting. The hatch and reactivation handlers
 * return 0 after sending a failure message, and a positive value on success, which Brigadier
 * reports as the command result.
 */
package net.talnolio.cobblemonnestsdens.common.command;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.talnolio.cobblemonnestsdens.common.block.entity.DenPortalCoreBlockEntity;
import net.talnolio.cobblemonnestsdens.common.block.entity.NestBlockEntity;
import net.talnolio.cobblemonnestsdens.common.den.DenForm;
import net.talnolio.cobblemonnestsdens.common.den.DenHabitat;
import net.talnolio.cobblemonnestsdens.common.item.NestEggItem;
import net.talnolio.cobblemonnestsdens.common.nest.NestEggCandidate;
import net.talnolio.cobblemonnestsdens.common.nest.NestEggResolver;
import net.talnolio.cobblemonnestsdens.common.nest.NestEggSelection;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class NestsAndDensCommandRegistry {
    /**
     * Builds each root literal and registers it on the dispatcher. The den and hatch roots require
     * permission level 2, while the two test roots have no requirement and can be run by any
     * source; nesttest still needs a player source.
     */
    public static void registerCommands(
        CommandDispatcher<CommandSourceStack> dispatcher,
        CommandBuildContext context,
        Commands.CommandSelection environment
    ) {
        dispatcher.register(
            Commands.literal("test").executes(ctx -> {
                // Looks up one fixed species id and echoes its translated name in a coloured
                // message. It always returns 0, even when the lookup succeeds.
                Species species = PokemonSpecies.getByIdentifier(ResourceLocation.tryParse("cobblemon:bidoof"));
                ctx.getSource().sendSystemMessage(Component.literal("Got species: ").withStyle(Style.EMPTY.withColor(0x03E3FC)).append(species.getTranslatedName()));
                return 0;
            })
        );

        dispatcher.register(
            Commands.literal("nesttest").executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                NestEggSelection selection;
                NestBlockEntity targetedNest = null;
                // The ray ignores fluids. Resolution uses the hit block's position and that nest's
                // treat affinity and chance only when the hit block holds a NestBlockEntity; in
                // every other case it falls back to the player's own position.
                HitResult hitResult = player.pick(10.0D, 0.0F, false);
                if (hitResult instanceof BlockHitResult blockHitResult) {
                    BlockEntity blockEntity = player.serverLevel().getBlockEntity(blockHitResult.getBlockPos());
                    if (blockEntity instanceof NestBlockEntity nestBlockEntity) {
                        targetedNest = nestBlockEntity;
                        selection = NestEggResolver.resolve(
                            player,
                            blockHitResult.getBlockPos(),
                            player.getRandom(),
                            nestBlockEntity.getTreatAffinity(),
                            nestBlockEntity.getTreatAffinityChance()
                        );
                    } else {
                        selection = NestEggResolver.resolveAtPlayerPosition(player);
                    }
                } else {
                    selection = NestEggResolver.resolveAtPlayerPosition(player);
                }
                ctx.getSource().sendSystemMessage(Component.literal("Biome: ").withStyle(Style.EMPTY.withColor(0x03E3FC)).append(Component.literal(selection.biomeId().toString())));
                if (targetedNest != null) {
                    MutableComponent treatMessage = Component.literal("Treat bias: ").withStyle(Style.EMPTY.withColor(0xFC93F8));
                    // Shows "none" when the nest has no affinity or no treats. Otherwise it shows
                    // the suffix, the count and the chance scaled to a whole percent; for example,
                    // 3 treats at chance 0.35 print " x3 (35%)".
                    if (targetedNest.getTreatAffinity() == null || targetedNest.getTreatCount() <= 0) {
                        treatMessage = treatMessage.append(Component.literal("none"));
                    } else {
                        treatMessage = treatMessage.append(Component.literal(targetedNest.getTreatAffinity().modelSuffix()))
                            .append(Component.literal(String.format(" x%d (%.0f%%)", targetedNest.getTreatCount(), targetedNest.getTreatAffinityChance() * 100.0F)));
                    }
                    ctx.getSource().sendSystemMessage(treatMessage);
                }

                // With no candidates, only the biome line and the treat line are sent before
                // returning.
                if (selection.candidates().isEmpty()) {
                    ctx.getSource().sendSystemMessage(Component.literal("No valid Cobblemon egg candidates found here.").withStyle(Style.EMPTY.withColor(0xFC5A03)));
                    return 0;
                }

                // Falls back to the first candidate when no random pick is present. This is valid
                // only because the empty check above has already returned.
                Species randomPick = selection.randomSpecies().orElse(selection.candidates().getFirst().species());
                ctx.getSource().sendSystemMessage(Component.literal("Random egg pick: ").withStyle(Style.EMPTY.withColor(0x8DFC03)).append(randomPick.getTranslatedName()));

                // Lists at most the first 15 candidates in the order the selection holds them.
                // Each weight is printed as stored, with two decimals and a percent sign, so a
                // weight of 12.5 prints as "(12.50%)".
                List<NestEggCandidate> topCandidates = selection.candidates().stream().limit(15L).toList();
                MutableComponent message = Component.literal("Top candidates: ").withStyle(Style.EMPTY.withColor(0xFCE303));
                for (int i = 0; i < topCandidates.size(); i++) {
                    NestEggCandidate entry = topCandidates.get(i);
                    if (i > 0) {
                        message.append(Component.literal(", "));
                    }
                    message.append(entry.species().getTranslatedName()).append(Component.literal(String.format(" (%.2f%%)", entry.weight())));
                }
                ctx.getSource().sendSystemMessage(message);
                return 0;
            })
        );

        // The four form subcommands are attached before the root is registered, because Brigadier
        // builds the tree from the builder at register time.
        LiteralArgumentBuilder<CommandSourceStack> denReactivate = Commands.literal("denreactivate")
            .requires(source -> source.hasPermission(2));
        addDenReactivateForm(denReactivate, "normal", DenForm.NORMAL);
        addDenReactivateForm(denReactivate, "rare", DenForm.RARE);
        addDenReactivateForm(denReactivate, "epic", DenForm.EPIC);
        addDenReactivateForm(denReactivate, "legendary", DenForm.LEGENDARY);
        dispatcher.register(denReactivate);

        // "hand" and "inventory" are the only executable children. The bare "nesthatch" literal
        // has no executes, so running it alone is a syntax error.
        dispatcher.register(
            Commands.literal("nesthatch")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("hand").executes(ctx -> hatchHeldEgg(ctx.getSource())))
                .then(Commands.literal("inventory").executes(ctx -> hatchInventoryEggs(ctx.getSource())))
        );
    }

    /**
     * Checks the item type before calling hatchNow, so hatchNow only ever sees NestEggItem stacks.
     * An egg that hatchNow refuses gets the same message as an empty or wrong hand, and success
     * returns 1.
     */
    private static int hatchHeldEgg(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof NestEggItem) || !NestEggItem.hatchNow(stack, player)) {
            source.sendFailure(Component.literal("Hold a valid nest egg in your main hand."));
            return 0;
        }
        source.sendSystemMessage(Component.literal("Hatched the nest egg in your hand.").withStyle(Style.EMPTY.withColor(0x8DFC03)));
        return 1;
    }

    /**
     * Tries every stack in the main inventory list, then in the offhand, and counts the calls to
     * hatchNow that return true. Armor slots are not visited. The count is the command result, so
     * three hatched eggs return 3.
     */
    private static int hatchInventoryEggs(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        int hatched = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof NestEggItem && NestEggItem.hatchNow(stack, player)) {
                hatched++;
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.getItem() instanceof NestEggItem && NestEggItem.hatchNow(stack, player)) {
                hatched++;
            }
        }
        if (hatched <= 0) {
            source.sendFailure(Component.literal("No valid nest eggs found in your inventory."));
            return 0;
        }
        // Chooses singular or plural from the count: 1 gives "Hatched 1 nest egg." and 3 gives
        // "Hatched 3 nest eggs."
        source.sendSystemMessage(Component.literal("Hatched " + hatched + " nest egg" + (hatched == 1 ? "." : "s.")).withStyle(Style.EMPTY.withColor(0x8DFC03)));
        return hatched;
    }

    // Adds "<form>", "<form> crystal", "<form> <habitat>" and "<form> <habitat> crystal" under the root node.
    private static void addDenReactivateForm(LiteralArgumentBuilder<CommandSourceStack> root, String name, DenForm form) {
        // The bare form literal passes a null habitat and false; its "crystal" child passes a null
        // habitat and true.
        LiteralArgumentBuilder<CommandSourceStack> formNode = Commands.literal(name)
                .executes(ctx -> reactivateLookedAtCore(ctx.getSource(), form, null, false))
                .then(Commands.literal("crystal").executes(ctx -> reactivateLookedAtCore(ctx.getSource(), form, null, true)));
        // Adds one literal per DenHabitat, named by its serialized name, each with its own
        // "crystal" child. With H habitats, each form therefore has 2 + 2H executable paths.
        for (DenHabitat habitat : DenHabitat.values()) {
            formNode.then(
                    Commands.literal(habitat.getSerializedName())
                            .executes(ctx -> reactivateLookedAtCore(ctx.getSource(), form, habitat, false))
                            .then(Commands.literal("crystal").executes(ctx -> reactivateLookedAtCore(ctx.getSource(), form, habitat, true)))
            );
        }
        root.then(formNode);
    }

    /**
     * Runs three guards in order: the player must hit a block, that block must hold a
     * DenPortalCoreBlockEntity, and the core must have no active instance. Only after all three
     * does it call forceReactivate with the chosen form, the habitat or null, and the crystal
     * flag.
     */
    private static int reactivateLookedAtCore(
        CommandSourceStack source,
            DenForm form,
            DenHabitat habitat,
            boolean forceEndangeredNest
    ) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        HitResult hitResult = player.pick(10.0D, 0.0F, false);
        if (!(hitResult instanceof BlockHitResult blockHitResult)) {
            source.sendFailure(Component.literal("Look at a den portal core to reactivate it."));
            return 0;
        }
        BlockPos corePos = blockHitResult.getBlockPos();
        BlockEntity blockEntity = player.serverLevel().getBlockEntity(corePos);
        if (!(blockEntity instanceof DenPortalCoreBlockEntity core)) {
            source.sendFailure(Component.literal("Look at a den portal core to reactivate it."));
            return 0;
        }
        // Refuses while the core is linked to an active instance, so forceReactivate is never
        // attempted in that state.
        if (core.hasActiveInstance()) {
            source.sendFailure(Component.literal("That core is still linked to an active den instance and cannot be reactivated yet."));
            return 0;
        }
        if (!core.forceReactivate(form, habitat, forceEndangeredNest)) {
            // A null or blank key gives a generic literal message. Any other value is treated as a
            // translation key and shown after "Den reactivation failed: ".
            String failureKey = core.getLastActivationFailure();
            Component failure = failureKey == null || failureKey.isBlank()
                ? Component.literal("That core could not be reactivated.")
                : Component.translatable(failureKey);
            source.sendFailure(Component.literal("Den reactivation failed: ").append(failure));
            return 0;
        }
        // Builds the success line from the short position, the form's serialized name, an optional
        // habitat clause that is empty when habitat is null, and a closing phrase that depends on
        // the crystal flag.
        source.sendSystemMessage(
            Component.literal("Reactivated den core at ")
                .withStyle(Style.EMPTY.withColor(0x8DFC03))
                .append(Component.literal(corePos.toShortString()))
                .append(Component.literal(" with "))
                .append(Component.literal(form.getSerializedName()))
                .append(Component.literal(" rarity"))
                .append(
                    habitat == null
                        ? Component.empty()
                        : Component.literal(" in " + habitat.getSerializedName() + " habitat")
                )
                .append(
                    forceEndangeredNest
                        ? Component.literal(" with forced crystal nest.")
                        : Component.literal(".")
                )
        );
        return 1;
    }
}
