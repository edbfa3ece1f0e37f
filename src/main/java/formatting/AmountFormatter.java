/*
 * Keeps one shared currency NumberFormat, built for the default locale when the class loads and
 * rebuilt by init for the app's configured locale. format uses whichever one was built last.
 */
package formatting;

import android.content.Context;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Euro amounts as the screens show them, in the locale of the app's configuration: 12.5 gives
 * "€12.50" in English.
 */
public final class AmountFormatter {

    private static NumberFormat numberFormat = createFormat(Locale.getDefault());

    private AmountFormatter() {
    }

    /**
     * Call before formatting, so the configured locale rather than the JVM default decides
     * separators and symbol placement.
     */
    public static void init(Context context) {
        numberFormat = createFormat(context.getResources().getConfiguration().locale);
    }

    public static String format(BigDecimal euros) {
        return numberFormat.format(euros);
    }

    private static NumberFormat createFormat(Locale locale) {
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        // Fixes the currency to the euro whatever the locale's own currency is.
        format.setCurrency(Currency.getInstance("EUR"));
        return format;
    }
}
