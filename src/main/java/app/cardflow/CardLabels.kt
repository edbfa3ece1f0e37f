/*
 * Turns cent strings into euro values and texts. Every function goes through toEuros, which shifts
 * the decimal point two places left. The two euro-sign texts come from AmountFormatter, while the
 * price text is plain.
 */
package app.cardflow

import formatting.AmountFormatter
import java.math.BigDecimal

/**
 * Texts for amounts that the card and the server give as cents in a string.
 */
object CardLabels {

    /**
     * The balance title: "1250" gives "€12.50". An empty balance reads as 0.
     */
    fun formatBalance(cents: String): String = AmountFormatter.format(toEuros(cents))

    /**
     * A price without the currency sign, which the caller puts in front: "250" gives "2.50".
     */
    fun formatPrice(cents: String): String = toEuros(cents).setScale(2).toPlainString()

    /**
     * A top-up amount for the read's messages: "1000" gives "€10.00".
     */
    fun formatAmount(cents: String): String = AmountFormatter.format(toEuros(cents))

    /**
     * Example: "1250" becomes the BigDecimal 1250, then 12.50 with scale 2. Text that is not a
     * number, including "", becomes 0.00.
     */
    private fun toEuros(cents: String): BigDecimal = (cents.toBigDecimalOrNull() ?: BigDecimal.ZERO).movePointLeft(2)
}
