/*
 * Holds the settings of a den portal block and routes a player's use of it to DenInstanceManager.
 * An entrance portal copies its form, size, habitat, template and instance id from its core
 * through configureEntrance and remembers where the core is. A return portal keeps only an
 * instance id and sends use to exit. Whether it acts as a return portal comes from its block
 * state, not from saved data. The fields are written to and read back from NBT, with enum names
 * parsed leniently.
 */
package net.talnolio.cobblemonnestsdens.common.block.entity;

import net.talnolio.cobblemonnestsdens.common.block.DenPortalBlock;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlockEntities;
import net.talnolio.cobblemonnestsdens.common.core.registry.NestsDensBlocks;
import net.talnolio.cobblemonnestsdens.common.den.DenForm;
import net.talnolio.cobblemonnestsdens.common.den.DenHabitat;
import net.talnolio.cobblemonnestsdens.common.den.DenSize;
import net.talnolio.cobblemonnestsdens.common.portal.DenInstanceManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class DenPortalBlockEntity extends BlockEntity {
    private static final String FORM_TAG = "Form";
    private static final String SIZE_TAG = "Size";
    private static final String HABITAT_TAG = "Habitat";
    private static final String TEMPLATE_TAG = "Template";
    private static final String INSTANCE_ID_TAG = "InstanceId";
    private static final String CORE_POS_TAG = "CorePos";

    private DenForm form = DenForm.NORMAL;
    private DenSize size = DenSize.MEDIUM;
    private DenHabitat habitat = DenHabitat.FOREST;
    /**
     * Left unchanged on load when the saved data has no template entry.
     */
    private ResourceLocation templateId = DenInstanceManager.DEFAULT_TEMPLATE;
    private int instanceId = -1;
    /**
     * Null for return portals and for entrances not yet configured, in which case getCore returns
     * null.
     */
    private BlockPos corePos;

    public DenPortalBlockEntity(BlockPos pos, BlockState blockState) {
        super(NestsDensBlockEntities.DEN_PORTAL, pos, blockState);
    }

    public boolean use(ServerPlayer player) {
        // Return portals pass only the stored instance id to exit, while entrances pass this whole
        // block entity to enter.
        return isReturnPortal() ? DenInstanceManager.exit(player, instanceId) : DenInstanceManager.enter(player, this);
    }

    public boolean isReturnPortal() {
        return getBlockState().is(NestsDensBlocks.DEN_RETURN_PORTAL);
    }

    public DenForm getForm() {
        return form;
    }

    public DenSize getSize() {
        return size;
    }

    public DenHabitat getHabitat() {
        return habitat;
    }

    public ResourceLocation getTemplateId() {
        return templateId;
    }

    public int getInstanceId() {
        return instanceId;
    }

    public DenPortalCoreBlockEntity getCore() {
        if (level == null || corePos == null) {
            return null;
        }
        // Also null when the block at corePos is no longer a core block entity, for example after
        // the core was removed or replaced.
        return level.getBlockEntity(corePos) instanceof DenPortalCoreBlockEntity core ? core : null;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
        setChanged();
    }

    public void configureEntrance(BlockPos corePos, DenPortalCoreBlockEntity core) {
        this.corePos = corePos;
        this.form = core.getForm();
        this.size = core.getSize();
        this.habitat = core.getHabitat();
        this.templateId = core.getTemplateId();
        this.instanceId = core.getInstanceId();
        // Keeps the block state's FORM in step with the copied form; it does nothing while the
        // entity has no level.
        updateBlockForm(this.form);
        setChanged();
    }

    public void configureReturnPortal(int instanceId) {
        // Clearing the core position detaches the portal from any core, and the form is reset to
        // NORMAL whatever it was before.
        this.corePos = null;
        updateBlockForm(DenForm.NORMAL);
        this.instanceId = instanceId;
        setChanged();
    }

    private void updateBlockForm(DenForm form) {
        if (level == null) {
            return;
        }
        BlockState state = getBlockState();
        // Skips blocks without a FORM property and avoids a block update when the form already
        // matches; UPDATE_ALL notifies neighbours and sends the change to clients.
        if (state.hasProperty(DenPortalBlock.FORM) && state.getValue(DenPortalBlock.FORM) != form) {
            level.setBlock(worldPosition, state.setValue(DenPortalBlock.FORM, form), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registryLookup) {
        super.saveAdditional(tag, registryLookup);
        tag.putString(FORM_TAG, form.getSerializedName());
        tag.putString(SIZE_TAG, size.getSerializedName());
        tag.putString(HABITAT_TAG, habitat.getSerializedName());
        tag.putString(TEMPLATE_TAG, templateId.toString());
        tag.putInt(INSTANCE_ID_TAG, instanceId);
        // Omitted for return portals, so on load the empty Optional leaves corePos null.
        if (corePos != null) {
            tag.put(CORE_POS_TAG, NbtUtils.writeBlockPos(corePos));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registryLookup) {
        super.loadAdditional(tag, registryLookup);
        form = parseEnum(tag.getString(FORM_TAG), DenForm.NORMAL, DenForm.values());
        size = parseEnum(tag.getString(SIZE_TAG), DenSize.MEDIUM, DenSize.values());
        habitat = parseEnum(tag.getString(HABITAT_TAG), DenHabitat.FOREST, DenHabitat.values());
        if (tag.contains(TEMPLATE_TAG)) {
            templateId = ResourceLocation.parse(tag.getString(TEMPLATE_TAG));
        }
        instanceId = tag.getInt(INSTANCE_ID_TAG);
        corePos = NbtUtils.readBlockPos(tag, CORE_POS_TAG).orElse(null);
    }

    /**
     * Matches the constant's name first and then its serialised name, both ignoring case; for
     * DenForm, "normal" or "NORMAL" gives NORMAL, and text that matches nothing returns the
     * fallback.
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
