/*
 * Splits a cent count into whole euros and leftover cents, dropping the cent part when it is zero.
 */
package formatting

/**
 * Amounts in cents as a screen reader should say them: 1250 gives "12 euro 50 cent", 500 gives
 * "5 euro".
 */
object AmountText {

    fun describe(cents: Int): String {
        val euros = cents / 100
        val rest = cents % 100
        return if (rest == 0) "$euros euro" else "$euros euro $rest cent"
    }
}
