package unnamed

/**
 * A named marker value, compared by identity; toString shows the name in angle brackets.
 */
class Symbol(@JvmField val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
