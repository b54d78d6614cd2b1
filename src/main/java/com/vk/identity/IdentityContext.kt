package com.vk.identity

import com.vk.dto.identity.IdentityCard

/**
 * What an app asks for: the card types it wants, the user's stored cards with the limit per type,
 * and the card chosen for each type.
 */
class IdentityContext(
    val app: String,
    val appId: Int,
    val types: List<String>,
    var cards: List<IdentityCard>,
    val limits: Map<String, Int>
) {
    /**
     * Maps each type to its chosen card id. It is kept when cards are reloaded, so an id that no
     * longer exists falls back to the type's first card.
     */
    private val selected = HashMap<String, Int>()

    fun cardsOf(type: String) = cards.filter { it.type == type }

    fun select(card: IdentityCard) {
        selected[card.type] = card.id
    }

    /** The chosen card of [type], else its first stored card. */
    fun selectedCard(type: String): IdentityCard? = cardsOf(type).let { list -> list.firstOrNull { it.id == selected[type] } ?: list.firstOrNull() }

    fun selectedCards() = types.mapNotNull { selectedCard(it) }

    fun isEmpty() = selectedCards().isEmpty()

    /**
     * A type with no limit has no cap on its card count.
     */
    fun canAdd(type: String) = cardsOf(type).size < (limits[type] ?: Int.MAX_VALUE)
}
