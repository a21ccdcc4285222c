/*
 * Creates and registers five block entity types under the "cobblemonnestsdens" namespace, and
 * keeps each one in a nullable static field that both Java and Kotlin can read. register() calls
 * one create method per type, which ties a block entity constructor to one or more blocks from
 * NestsDensBlocks. It then stores the type that the registry returns. The create methods read the
 * NestsDensBlocks fields when they are called.
 */
package net.talnolio.cobblemonnestsdens.common.core.registry

import net.talnolio.cobblemonnestsdens.common.block.entity.DenNestBlockEntity
import net.talnolio.cobblemonnestsdens.common.block.entity.DenPortalBlockEntity
import net.talnolio.cobblemonnestsdens.common.block.entity.DenPortalCoreBlockEntity
import net.talnolio.cobblemonnestsdens.common.block.entity.NestBlockEntity
import net.talnolio.cobblemonnestsdens.common.block.entity.NestStructureBlockEntity
import net.minecraft.core.Registry
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.BlockEntityType

object NestsDensBlockEntities {
    /**
     * Stays null until register() runs, and then holds the instance the registry returned.
     */
    @JvmField
    var NEST: BlockEntityType<NestBlockEntity>? = null
    @JvmField
    var NEST_STRUCTURE: BlockEntityType<NestStructureBlockEntity>? = null
    @JvmField
    var DEN_NEST: BlockEntityType<DenNestBlockEntity>? = null
    @JvmField
    var DEN_PORTAL: BlockEntityType<DenPortalBlockEntity>? = null
    @JvmField
    var DEN_PORTAL_CORE: BlockEntityType<DenPortalCoreBlockEntity>? = null

    @JvmStatic
    fun register() {
        // NEST is assigned first, so a non-null value means an earlier call already got past the
        // first registration, and a repeat call returns without registering the same ids again.
        if (NEST != null) {
            return
        }

        NEST = register("nest", createNest())
        NEST_STRUCTURE = register("nest_structure", createNestStructure())
        DEN_NEST = register("den_nest", createDenNest())
        DEN_PORTAL = register("den_portal", createDenPortal())
        DEN_PORTAL_CORE = register("den_portal_core", createDenPortalCore())
    }

    @JvmStatic
    fun createNest(): BlockEntityType<NestBlockEntity> {
        // build(null) supplies no data-fixer type.
        return BlockEntityType.Builder.of(::NestBlockEntity, NestsDensBlocks.NEST).build(null)
    }

    @JvmStatic
    fun createNestStructure(): BlockEntityType<NestStructureBlockEntity> {
        return BlockEntityType.Builder.of(::NestStructureBlockEntity, NestsDensBlocks.NEST_STRUCTURE).build(null)
    }

    @JvmStatic
    fun createDenNest(): BlockEntityType<DenNestBlockEntity> {
        // Three blocks share one type, so each of them carries a DenNestBlockEntity.
        return BlockEntityType.Builder.of(
            ::DenNestBlockEntity,
            NestsDensBlocks.DEN_NEST,
            NestsDensBlocks.ENDANGERED_NEST,
            NestsDensBlocks.FOSSILISED_NEST
        ).build(null)
    }

    @JvmStatic
    fun createDenPortal(): BlockEntityType<DenPortalBlockEntity> {
        // The entry and return portal blocks share one type and one entity class.
        return BlockEntityType.Builder.of(
            ::DenPortalBlockEntity,
            NestsDensBlocks.DEN_PORTAL,
            NestsDensBlocks.DEN_RETURN_PORTAL
        ).build(null)
    }

    @JvmStatic
    fun createDenPortalCore(): BlockEntityType<DenPortalCoreBlockEntity> {
        return BlockEntityType.Builder.of(
            ::DenPortalCoreBlockEntity,
            NestsDensBlocks.DEN_PORTAL_CORE
        ).build(null)
    }

    /**
     * The id is the namespace plus the name, so "den_portal" becomes
     * cobblemonnestsdens:den_portal. The type that was passed in is returned so the caller can
     * assign it in one step.
     */
    private fun <T : BlockEntity> register(name: String, type: BlockEntityType<T>): BlockEntityType<T> {
        return Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("cobblemonnestsdens", name),
            type
        )
    }

}
