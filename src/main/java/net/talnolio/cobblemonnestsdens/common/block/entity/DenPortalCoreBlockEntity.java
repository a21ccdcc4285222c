/*
 * Block entity behind a den portal core, holding the rolled form, size and habitat, the template,
 * the linked den instance id, an activation flag, a reactivation tick and lure state, and driving
 * the portal frame found around it through DenPortalShape. serverTick calls tryActivateNow once
 * the core is inactive, has no linked instance and game time has reached reactivateAt. Activation
 * rolls a form and size and then either lights the frame or stores a diagnosis text. closeEntrance
 * and prepareForBrokenCore clear the frame and schedule the next activation after the configured
 * delay. Each state change is marked dirty and pushed to clients through the update tag and
 * packet, and the whole state can be copied out and back through a CoreSnapshot.
 */
package net.talnolio.cobblemonnestsdens.common.block.entity;

import net.talnolio.cobblemonnestsdens.common.config.NestsDensConfig;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlockEntities;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensParticles;
import net.talnolio.cobblemonnestsdens.common.den.DenForm;
import net.talnolio.cobblemonnestsdens.common.den.DenHabitat;
import net.talnolio.cobblemonnestsdens.common.den.DenSize;
import net.talnolio.cobblemonnestsdens.common.portal.DenInstanceManager;
import net.talnolio.cobblemonnestsdens.common.portal.DenInstanceSavedData;
import net.talnolio.cobblemonnestsdens.common.portal.DenPortalShape;
import net.talnolio.cobblemonnestsdens.common.util.NestsDensTimeUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class DenPortalCoreBlockEntity extends BlockEntity {
    private static final String FORM_TAG = "Form";
    private static final String SIZE_TAG = "Size";
    private static final String HABITAT_TAG = "Habitat";
    private static final String TEMPLATE_TAG = "Template";
    private static final String INSTANCE_ID_TAG = "InstanceId";
    private static final String ACTIVE_TAG = "Active";
    private static final String REACTIVATE_AT_TAG = "ReactivateAt";
    private static final String LAST_FAILURE_TAG = "LastFailure";
    private static final String FORCE_ENDANGERED_NEST_TAG = "ForceEndangeredNest";
    private static final String LURE_FORM_TAG = "LureForm";
    private static final String LURE_CHANCE_TAG = "LureChance";
    /**
     * Each lure of the same form adds 25 percent, capped at 75: 0 to 25 to 50 to 75, and a fourth
     * lure is refused with the max message.
     */
    private static final int LURE_CHANCE_INCREMENT = 25;
    private static final int MAX_LURE_CHANCE = 75;

    private DenForm form = DenForm.NORMAL;
    private DenSize size = DenSize.MEDIUM;
    private DenHabitat habitat = DenHabitat.FOREST;
    private ResourceLocation templateId = DenInstanceManager.DEFAULT_TEMPLATE;
    /**
     * -1 means no den instance is linked, since hasActiveInstance tests for a value of zero or
     * more.
     */
    private int instanceId = -1;
    private boolean active;
    /**
     * Game tick, kept as an int, from which automatic activation may run. 0 allows activation at
     * once.
     */
    private int reactivateAt;
    /**
     * An empty string means no recorded failure, and it is then left out of the saved tag.
     */
    private String lastActivationFailure = "";
    private boolean forceEndangeredNest;
    /**
     * null when no lure is applied. A successful activation clears it together with lureChance.
     */
    private DenForm lureForm;
    private int lureChance;

    public DenPortalCoreBlockEntity(BlockPos pos, BlockState blockState) {
        super(NestsDensBlockEntities.DEN_PORTAL_CORE, pos, blockState);
    }

    /**
     * Activation waits for three things: the core is not active, no instance is linked, and the
     * reactivation tick has passed. An inactive core whose frame cannot be found is retried on
     * every tick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, DenPortalCoreBlockEntity blockEntity) {
        if (level.isClientSide()) {
            return;
        }

        blockEntity.tickLureParticles();

        if (!blockEntity.active && !blockEntity.hasActiveInstance() && level.getGameTime() >= blockEntity.reactivateAt) {
            blockEntity.tryActivateNow();
        }
    }

    public boolean tryActivateNow() {
        // Unlike forceReactivate, this respects both the active flag and the reactivation timer.
        // The linked-instance check is left to serverTick.
        if (this.level == null || this.level.isClientSide() || this.active || this.level.getGameTime() < this.reactivateAt) {
            return false;
        }

        // The current lure form and chance are passed into the form roll.
        DenForm rolledForm = DenForm.random(this.level.getRandom(), this.lureForm, this.lureChance);
        // 15 percent chance of LARGE, otherwise MEDIUM. A roll of 0.12 gives LARGE, and 0.15 gives
        // MEDIUM.
        DenSize rolledSize = this.level.getRandom().nextFloat() < 0.15F ? DenSize.LARGE : DenSize.MEDIUM;
        return activateShape(rolledForm, rolledSize);
    }

    /**
     * Keeps the current habitat and turns the endangered-nest flag off.
     */
    public boolean forceReactivate(DenForm form) {
        return this.forceReactivate(form, null, false);
    }

    public boolean forceReactivate(DenForm form, DenHabitat forcedHabitat, boolean forceEndangeredNest) {
        // Only a linked instance blocks a forced activation. An active flag or a pending timer is
        // overridden below.
        if (this.level == null || this.level.isClientSide() || this.hasActiveInstance()) {
            return false;
        }

        if (this.active) {
            // Clears the lit frame before re-rolling, so the old activation does not stay in the
            // world.
            DenPortalShape.findAround(this.level, this.worldPosition).ifPresent(shape -> shape.clear(this.level));
        }

        this.active = false;
        this.reactivateAt = 0;
        this.lastActivationFailure = "";
        this.forceEndangeredNest = forceEndangeredNest;
        // A null habitat keeps the one already stored.
        if (forcedHabitat != null) {
            this.habitat = forcedHabitat;
        }

        DenSize rolledSize = this.level.getRandom().nextFloat() < 0.15F ? DenSize.LARGE : DenSize.MEDIUM;
        return activateShape(form, rolledSize);
    }

    /**
     * On success it stores form and size, lights the frame, clears the failure text and the lure,
     * then saves and syncs. If no shape is found, only the diagnosis text changes, and active
     * stays false.
     */
    private boolean activateShape(DenForm activeForm, DenSize activeSize) {
        return DenPortalShape.findAround(this.level, this.worldPosition).map(shape -> {
            this.form = activeForm;
            this.size = activeSize;
            // Form and size are assigned before shape.activate, which is handed this block entity.
            shape.activate(this.level, this.worldPosition, this);
            this.active = true;
            this.lastActivationFailure = "";
            clearLure();
            this.setChanged();
            this.sendUpdates();
            return true;
        }).orElseGet(() -> {
            setLastActivationFailure(DenPortalShape.diagnoseFailure(this.level, this.worldPosition));
            return false;
        });
    }

    /**
     * The instance id is kept, so serverTick will not reactivate until releaseInstance has run and
     * the delay has passed.
     */
    public void closeEntrance() {
        if (this.level == null) {
            return;
        }

        DenPortalShape.findAround(this.level, this.worldPosition).ifPresent(shape -> shape.clear(this.level));
        this.active = false;
        // Next activation is the current game time plus the configured delay, stored as int ticks.
        this.reactivateAt = NestsDensTimeUtil.toIntTicks(this.level.getGameTime() + reactivationDelayTicks());
        this.lastActivationFailure = "";
        this.setChanged();
        this.sendUpdates();
    }

    /**
     * Like closeEntrance, but it also unlinks the instance, so reactivation depends only on the
     * delay.
     */
    public void prepareForBrokenCore() {
        if (this.level == null) {
            return;
        }

        DenPortalShape.findAround(this.level, this.worldPosition).ifPresent(shape -> shape.clear(this.level));
        this.active = false;
        this.instanceId = -1;
        this.reactivateAt = NestsDensTimeUtil.toIntTicks(this.level.getGameTime() + reactivationDelayTicks());
        this.lastActivationFailure = "";
        this.setChanged();
        this.sendUpdates();
    }

    public boolean applyLure(DenForm lureForm, ServerPlayer player) {
        // Lures only work while the portal is dark and no instance is linked.
        if (this.level == null || this.level.isClientSide() || this.active || this.hasActiveInstance()) {
            return false;
        }

        // A lure of lower rarity rank than the stored one is refused while that one still has
        // chance. Equal or higher rank is accepted.
        if (this.lureForm != null && this.lureChance > 0 && lureForm.rarityRank() < this.lureForm.rarityRank()) {
            player.displayClientMessage(Component.translatable(
                    "message.cobblemonnestsdens.lure.lower_rank",
                    formatFormName(this.lureForm)
            ), true);
            return false;
        }

        // Switching to another form resets the chance. A core at 50 for one form moves to 25 for
        // the new form.
        if (this.lureForm != lureForm) {
            this.lureForm = lureForm;
            this.lureChance = 0;
        }

        if (this.lureChance >= MAX_LURE_CHANCE) {
            player.displayClientMessage(Component.translatable(
                    "message.cobblemonnestsdens.lure.max",
                    formatFormName(lureForm)
            ), true);
            return false;
        }

        this.lureChance = Math.min(MAX_LURE_CHANCE, this.lureChance + LURE_CHANCE_INCREMENT);
        long currentTime = this.level.getGameTime();
        // Each lure shortens a pending wait by a quarter of the delay, but never below now. With a
        // delay of 2400, reactivateAt 10000 and now 9000, the result is 9400. With now 9500, max
        // gives 9500, so the next tick can activate.
        if (this.reactivateAt > currentTime) {
            this.reactivateAt = NestsDensTimeUtil.toIntTicks(Math.max(currentTime, (long) this.reactivateAt - lureReactivationReductionTicks()));
        }
        this.lastActivationFailure = "";
        this.setChanged();
        this.sendUpdates();
        // Applying a lure sends the full, non-periodic burst.
        spawnLureParticles(lureForm, false);
        player.displayClientMessage(Component.translatable(
                "message.cobblemonnestsdens.lure.applied",
                formatFormName(lureForm),
                this.lureChance
        ), true);
        return true;
    }

    /**
     * Only unlinks the instance. If the core is inactive and its timer has passed, serverTick can
     * then activate it.
     */
    public void releaseInstance() {
        this.instanceId = -1;
        this.setChanged();
        this.sendUpdates();
    }

    public DenForm getForm() {
        return this.form;
    }

    public DenSize getSize() {
        return this.size;
    }

    public DenHabitat getHabitat() {
        return this.habitat;
    }

    public boolean shouldForceEndangeredNest() {
        return this.forceEndangeredNest;
    }

    /**
     * Resets activation, instance and timer state for a freshly generated core. The lure fields
     * are left as they are.
     */
    public void configureForWorldgen(DenHabitat habitat, ResourceLocation templateId) {
        this.habitat = habitat;
        this.templateId = DenInstanceManager.DEFAULT_TEMPLATE;
        this.active = false;
        this.instanceId = -1;
        this.reactivateAt = 0;
        this.lastActivationFailure = "";
        this.forceEndangeredNest = false;
        this.setChanged();
        this.sendUpdates();
    }

    public ResourceLocation getTemplateId() {
        return this.templateId;
    }

    public int getInstanceId() {
        return this.instanceId;
    }

    /**
     * Copies every field into a CoreSnapshot for DenInstanceSavedData. restorePersistentSnapshot
     * is the reverse.
     */
    public DenInstanceSavedData.CoreSnapshot createPersistentSnapshot() {
        return new DenInstanceSavedData.CoreSnapshot(
                this.form,
                this.size,
                this.habitat,
                this.templateId,
                this.instanceId,
                this.active,
                this.reactivateAt,
                this.lastActivationFailure,
                this.forceEndangeredNest,
                this.lureForm,
                this.lureChance
        );
    }

    public void restorePersistentSnapshot(DenInstanceSavedData.CoreSnapshot snapshot) {
        this.form = snapshot.form();
        this.size = snapshot.size();
        this.habitat = snapshot.habitat();
        this.templateId = snapshot.templateId();
        this.instanceId = snapshot.instanceId();
        this.active = snapshot.active();
        this.reactivateAt = snapshot.reactivateAt();
        // A null failure text becomes empty, and the lure chance is clamped to 0..75 as on NBT
        // load.
        this.lastActivationFailure = snapshot.lastActivationFailure() == null ? "" : snapshot.lastActivationFailure();
        this.forceEndangeredNest = snapshot.forceEndangeredNest();
        this.lureForm = snapshot.lureForm();
        this.lureChance = Math.min(MAX_LURE_CHANCE, Math.max(0, snapshot.lureChance()));
        this.setChanged();
        this.sendUpdates();
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
        this.setChanged();
        this.sendUpdates();
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean hasActiveInstance() {
        return this.instanceId >= 0;
    }

    /**
     * Returns 0 when there is no level, the core is active, or an instance is linked. Otherwise it
     * returns the remaining ticks, never negative.
     */
    public int getTicksUntilActivation() {
        if (this.level == null || this.active || this.hasActiveInstance()) {
            return 0;
        }

        return NestsDensTimeUtil.toIntTicks(Math.max(0L, this.reactivateAt - this.level.getGameTime()));
    }

    public String getLastActivationFailure() {
        return this.lastActivationFailure;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registryLookup) {
        super.saveAdditional(tag, registryLookup);
        tag.putString(FORM_TAG, this.form.getSerializedName());
        tag.putString(SIZE_TAG, this.size.getSerializedName());
        tag.putString(HABITAT_TAG, this.habitat.getSerializedName());
        tag.putString(TEMPLATE_TAG, this.templateId.toString());
        tag.putInt(INSTANCE_ID_TAG, this.instanceId);
        tag.putBoolean(ACTIVE_TAG, this.active);
        tag.putInt(REACTIVATE_AT_TAG, this.reactivateAt);
        tag.putBoolean(FORCE_ENDANGERED_NEST_TAG, this.forceEndangeredNest);
        // The lure is written only with a form and a positive chance, so loading a tag without it
        // gives null and 0.
        if (this.lureForm != null && this.lureChance > 0) {
            tag.putString(LURE_FORM_TAG, this.lureForm.getSerializedName());
            tag.putInt(LURE_CHANCE_TAG, this.lureChance);
        }

        if (!this.lastActivationFailure.isEmpty()) {
            tag.putString(LAST_FAILURE_TAG, this.lastActivationFailure);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registryLookup) {
        super.loadAdditional(tag, registryLookup);
        // A missing key reads as an empty string, which matches no constant, so the defaults
        // apply.
        this.form = parseEnum(tag.getString(FORM_TAG), DenForm.NORMAL, DenForm.values());
        this.size = parseEnum(tag.getString(SIZE_TAG), DenSize.MEDIUM, DenSize.values());
        this.habitat = parseEnum(tag.getString(HABITAT_TAG), DenHabitat.FOREST, DenHabitat.values());
        // Without a Template entry, the current template id is kept.
        if (tag.contains(TEMPLATE_TAG)) {
            this.templateId = ResourceLocation.parse(tag.getString(TEMPLATE_TAG));
        }
        this.instanceId = tag.getInt(INSTANCE_ID_TAG);
        this.active = tag.getBoolean(ACTIVE_TAG);
        this.reactivateAt = tag.getInt(REACTIVATE_AT_TAG);
        this.forceEndangeredNest = tag.getBoolean(FORCE_ENDANGERED_NEST_TAG);
        // An unreadable lure form falls back to NORMAL, not null, as long as the key is present.
        this.lureForm = tag.contains(LURE_FORM_TAG) ? parseEnum(tag.getString(LURE_FORM_TAG), DenForm.NORMAL, DenForm.values()) : null;
        this.lureChance = tag.contains(LURE_CHANCE_TAG) ? Math.min(MAX_LURE_CHANCE, Math.max(0, tag.getInt(LURE_CHANCE_TAG))) : 0;
        // A missing failure entry reads back as an empty string, matching the rule that empty
        // means no failure.
        this.lastActivationFailure = tag.getString(LAST_FAILURE_TAG);
    }

    /**
     * The client update tag reuses the full save, so clients see the same fields as the disk copy.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        this.saveAdditional(tag, provider);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider provider) {
        // Client-side load of the tag built by getUpdateTag, so both sides parse the same way.
        this.loadAdditional(tag, provider);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries this entity's update tag, sent whenever sendUpdates triggers a block
        // update.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private void sendUpdates() {
        if (this.level != null) {
            BlockState state = this.getBlockState();
            // The same state is passed twice because only the block entity data changed.
            this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    private void setLastActivationFailure(String failureText) {
        // Skipping an unchanged text avoids marking the chunk dirty and resending data on every
        // tick while activation keeps failing.
        String normalized = failureText == null ? "" : failureText;
        if (this.lastActivationFailure.equals(normalized)) {
            return;
        }

        this.lastActivationFailure = normalized;
        this.setChanged();
        this.sendUpdates();
    }

    private void clearLure() {
        this.lureForm = null;
        this.lureChance = 0;
    }

    private void tickLureParticles() {
        // Periodic particles appear only for a dark core that has no instance and holds a lure
        // with chance above zero.
        if (this.active || this.hasActiveInstance() || this.lureForm == null || this.lureChance <= 0 || this.level == null) {
            return;
        }

        long interval = 40L;
        // The emission phase is offset by position, so cores do not emit together. If asLong mod
        // 40 is 15, particles appear when game time mod 40 equals 25.
        long offset = Math.floorMod(this.worldPosition.asLong(), interval);
        if ((this.level.getGameTime() + offset) % interval == 0L) {
            spawnLureParticles(this.lureForm, true);
        }
    }

    private void spawnLureParticles(DenForm lureForm, boolean periodic) {
        // Particles are sent from the server level only. On the client this returns at once.
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Forms without a particle type get no effect.
        SimpleParticleType particle = NestsDensParticles.forForm(lureForm);
        if (particle == null) {
            return;
        }

        // The core burst is centred on the block, a little above half its height.
        double coreX = this.worldPosition.getX() + 0.5D;
        double coreY = this.worldPosition.getY() + 0.65D;
        double coreZ = this.worldPosition.getZ() + 0.5D;
        serverLevel.sendParticles(
                particle,
                coreX,
                coreY,
                coreZ,
                periodic ? 6 : 24,
                periodic ? 0.28D : 0.45D,
                periodic ? 0.32D : 0.55D,
                periodic ? 0.28D : 0.45D,
                periodic ? 0.02D : 0.04D
        );

        // Frame blocks get a smaller burst each: 1 particle when periodic and 2 when a lure is
        // applied, against 6 and 24 at the core.
        DenPortalShape.findAround(this.level, this.worldPosition).ifPresent(shape -> {
            for (BlockPos framePos : shape.framePositions()) {
                serverLevel.sendParticles(
                        particle,
                        framePos.getX() + 0.5D,
                        framePos.getY() + 0.55D,
                        framePos.getZ() + 0.5D,
                        periodic ? 1 : 2,
                        periodic ? 0.14D : 0.22D,
                        periodic ? 0.18D : 0.28D,
                        periodic ? 0.14D : 0.22D,
                        periodic ? 0.012D : 0.025D
                );
            }
        });
    }

    private static int reactivationDelayTicks() {
        return NestsDensConfig.denReactivationDelayTicks();
    }

    private static int lureReactivationReductionTicks() {
        // Integer division: a delay of 2400 gives 600 ticks, and a delay under 4 gives 0.
        return reactivationDelayTicks() / 4;
    }

    private static String formatFormName(DenForm form) {
        String value = form.getSerializedName();
        // Upper-cases only the first character of the serialized name, so "abc" becomes "Abc".
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * The first constant whose enum name or serialized name matches, ignoring case, wins in
     * declaration order. Otherwise the fallback is returned, including for an empty string.
     */
    private static <T extends Enum<T>> T parseEnum(String value, T fallback, T[] values) {
        for (T candidate : values) {
            if (candidate.name().equalsIgnoreCase(value)) {
                return candidate;
            }

            if (candidate instanceof StringRepresentable representable && representable.getSerializedName().equalsIgnoreCase(value)) {
                return candidate;
            }
        }

        return fallback;
    }
}
