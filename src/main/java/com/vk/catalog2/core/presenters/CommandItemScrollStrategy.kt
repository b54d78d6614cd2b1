/*
 * Matches a block for scroll-to-top when the block's tags include the tag carried by the wrapped
 * command.
 */
package com.vk.catalog2.core.presenters

import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogScrollToTopStrategy
import com.vk.catalog2.core.events.commands.CatalogScrollToTopCommand

class CommandItemScrollStrategy(private val command: CatalogScrollToTopCommand) : CatalogScrollToTopStrategy {
    override fun matchesCommand(block: UIBlock): Boolean {
        return block.tags().contains(command.tag())
    }
}
