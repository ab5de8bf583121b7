/*
 * Holds a selector name and an outbound name as one value.
 */
package app.bridge2

data class PendingSelection(val selector: String, val outbound: String)
