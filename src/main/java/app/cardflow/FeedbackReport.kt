/*
 * Validates email addresses against a regular expression and builds a plain-text feedback report
 * template. buildEmailBody casts the application context to LeapApplication to read the card
 * number and package manager, and works out the network transport. It then writes a user section
 * with blank fields for the user to fill in, and adds a device section only when asked. If the
 * cast fails, the card number, app version and network all read "Unknown".
 */
package app.cardflow

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import ie.dalrano.tnfc.LeapApplication
import java.util.regex.Pattern

class FeedbackReport {

    private val EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9+._%\\-]{1,256}@[\\p{M}\\p{L}\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")

    fun isValidEmail(email: String?): Boolean {
        // Null or empty input returns false before the matcher runs.
        return email != null && email.isNotEmpty() && EMAIL_PATTERN.matcher(email).matches()
    }

    companion object {
        fun buildEmailBody(context: Context, includeDeviceInfo: Boolean): String {
            // Determine network type
            val appContext = context.applicationContext  //get the app context from passed context
            // A failed cast leaves app null, so cm and caps are null and the network becomes
            // "Unknown".
            val app = appContext as? LeapApplication     //cast appContext to the LeapApplication class to be able to access Card Details
            val cm = app?.getSystemService(ConnectivityManager::class.java)
            val caps = cm?.getNetworkCapabilities(cm.activeNetwork)
            val networkType = when {
                caps == null -> "Unknown"
                // Wi-Fi is checked first, so a network with both transports reports "Wi-Fi".
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cell"
                else -> "Unknown"
            }

            // Build the report string
            return buildString {
            //USER INFO
                appendLine("Feedback or issue description (No Personal, Bank and Credit Card Information in the text please.): \n")
                appendLine()
                appendLine("Date/Time of issue:\n")
                appendLine()
                appendLine("User information")

                // Leap CSN
                val purseInfo = app?.cardData?.value
                // A null at any step of the card data chain gives "Unknown".
                val csnValue = purseInfo?.purseDetails?.cardNumber ?: "Unknown"
                append("Leap CSN: $csnValue")
                appendLine()

                // Email (left blank for the user to fill in)
                appendLine("Email: \n")
                appendLine()

            // When false, the report ends after the Email line.
            if (includeDeviceInfo) {
                // Device information section
                appendLine("Device information")
                append("Operating System: Android")
                appendLine()

                // OS version
                append("OS version: ${Build.VERSION.RELEASE}")
                appendLine()

                // Device make with the first letter capitalized
                val makeRaw = Build.BRAND
                val make = if (makeRaw.isNotEmpty()) {
                    // For example, "samsung" becomes "Samsung"; an empty brand is kept as is.
                    makeRaw.replaceFirstChar { it.uppercase() }
                } else {
                    makeRaw
                }
                append("Device make: $make")
                appendLine()

                val model = Build.MODEL.uppercase()
                append("Device model: $model")
                appendLine()

                // App version (versionName)
                val pm: PackageManager? = app?.packageManager
                val appVersion: String =
                    pm?.getPackageInfo(LeapApplication.getAppContext().packageName, 0)?.versionName ?: "Unknown"
                append("App version: $appVersion")
                appendLine()

                // Network type
                append("Network: $networkType")
                appendLine()
                }
            }
        }
    }
}
