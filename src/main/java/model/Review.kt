package model

/**
 * A user's review shown on the paywall: who wrote it and what they said.
 */
data class Review(val name: String, val message: String)
