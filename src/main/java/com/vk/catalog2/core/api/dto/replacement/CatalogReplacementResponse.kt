/*
 * Holds a parsed block-replacement answer: the replacements, the extended data their blocks refer
 * to, and the next-page token.
 */
package com.vk.catalog2.core.api.dto.replacement

import com.vk.catalog2.core.api.dto.CatalogExtendedData
import org.json.JSONObject

/**
 * New blocks for old ones: each [CatalogReplacement] names the block it replaces.
 */
class CatalogReplacementResponse(
    private val replacements: List<CatalogReplacement>,
    private val extendedData: CatalogExtendedData,
    private val nextFrom: String?
) {
    fun replacements() = replacements
    fun extendedData() = extendedData
    fun nextFrom() = nextFrom
}

/**
 * Several replacements may share one newBlocks list when the server names several source ids.
 */
class CatalogReplacement(private val targetBlockId: String, private val newBlocks: List<JSONObject>) {
    fun targetBlockId() = targetBlockId
    fun newBlocks() = newBlocks
}
