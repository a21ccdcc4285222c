package net.talnolio.cobblemonnestsdens.common.block;

import com.mojang.serialization.MapCodec;

import net.talnolio.cobblemonnestsdens.common.block.entity.DenNestBlockEntity;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.den.DenSize;
import net.talnolio.cobblemonnestsdens.common.menu.DenNestMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The nest inside a den. One class serves the den nest, the endangered nest and the fossilised
 * nest; the type decides which rewards its block entity hands out. A den nest is a single block:
 * FOOTPRINT only tells the renderer how far to spread the eggs around it.
 */
public class DenNestBlock extends BaseEntityBlock {
    /**
     * The variant is a block state property, so each variant can have its own model.
     */
    public static final EnumProperty<NestVariant> VARIANT = EnumProperty.create("variant", NestVariant.class);
    public static final EnumProperty<DenNestFootprint> FOOTPRINT = EnumProperty.create("footprint", DenNestFootprint.class);

    private final DenNestType nestType;
    private final MapCodec<DenNestBlock> codec;

    public DenNestBlock(Properties properties, boolean legendary) {
        // This constructor only gives NORMAL or LEGENDARY; a fossilised nest needs the DenNestType
        // constructor.
        this(properties, legendary ? DenNestType.LEGENDARY : DenNestType.NORMAL);
    }

    public DenNestBlock(Properties properties, DenNestType nestType) {
        super(properties);
        this.nestType = nestType;
        // The nest type is not a block property, so the codec keeps it.
        this.codec = simpleCodec(nestProperties -> new DenNestBlock(nestProperties, nestType));
        // FOREST and MEDIUM match the block entity's own defaults, so an unconfigured nest looks
        // like the den it would be configured as.
        registerDefaultState(stateDefinition.any()
                .setValue(VARIANT, NestVariant.FOREST)
                .setValue(FOOTPRINT, DenNestFootprint.MEDIUM));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return codec;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    public DenNestType getNestType() {
        return nestType;
    }

    /**
     * Places a single nest block at pos and replaces whatever was there. The den size only picks
     * the footprint state.
     */
    public static void placeFootprint(ServerLevel level, BlockPos pos, NestVariant variant, DenSize size) {
        place(level, pos, NestsDensBlocks.DEN_NEST, variant, size);
    }

    public static void placeEndangeredFootprint(ServerLevel level, BlockPos pos, NestVariant variant, DenSize size) {
        place(level, pos, NestsDensBlocks.ENDANGERED_NEST, variant, size);
    }

    public static void placeFossilisedFootprint(ServerLevel level, BlockPos pos, NestVariant variant, DenSize size) {
        place(level, pos, NestsDensBlocks.FOSSILISED_NEST, variant, size);
    }

    /**
     * The variant and footprint are set on the given block's default state, so the nest type comes
     * from the block that was passed in.
     */
    private static void place(ServerLevel level, BlockPos pos, Block block, NestVariant variant, DenSize size) {
        // Clients are notified too, so the client renderer sees the footprint at once.
        level.setBlock(pos, block.defaultBlockState()
                .setValue(VARIANT, variant)
                .setValue(FOOTPRINT, DenNestFootprint.of(size)), Block.UPDATE_ALL);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(VARIANT, FOOTPRINT);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DenNestBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client only reports success; the menu is opened by the server, which owns the den's
        // state.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // A fake or non-server player, or a block entity of another type, falls through to the
        // default behaviour.
        if (!(player instanceof ServerPlayer serverPlayer) || !(level.getBlockEntity(pos) instanceof DenNestBlockEntity denNest)) {
            return InteractionResult.PASS;
        }

        // The menu is opened for the player who used the nest: previews, searches and taken eggs
        // are kept per owner.
        Component title = state.getBlock().getName();
        serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, p) -> new DenNestMenu(id, inventory, denNest, p.getUUID()), title));
        return InteractionResult.CONSUME;
    }

    /**
     * This is not a block state property; it is fixed per registered block and read back by the
     * block entity.
     */
    public enum DenNestType {
        NORMAL,
        LEGENDARY,
        FOSSILISED
    }

    /**
     * One footprint per den size: the renderer spreads a MEDIUM nest's eggs over 2x2 blocks and a
     * LARGE nest's over 3x3.
     */
    public enum DenNestFootprint implements StringRepresentable {
        MEDIUM("medium"),
        LARGE("large");

        private final String serialisedName;

        DenNestFootprint(String serialisedName) {
            this.serialisedName = serialisedName;
        }

        /**
         * The switch has no default, so a new DenSize constant does not compile until it is mapped
         * here.
         */
        public static DenNestFootprint of(DenSize size) {
            return switch (size) {
                case MEDIUM -> MEDIUM;
                case LARGE -> LARGE;
            };
        }

        @Override
        public String getSerializedName() {
            return serialisedName;
        }
    }
}
