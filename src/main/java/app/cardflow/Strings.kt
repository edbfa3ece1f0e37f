/*
 * Holds the application context so that code without a Context can read string resources. init
 * must run before the first get.
 */
package app.cardflow

import android.content.Context

/**
 * String resources for code that has no Context of its own, such as view models. The application
 * calls init when it starts.
 */
object Strings {

    /**
     * Calling get before init throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    fun init(context: Context) {
        // The application context is kept instead of the given one, so the object never holds on
        // to an activity.
        this.context = context.applicationContext
    }

    /**
     * The string follows the context's configuration, so its language matches the app's locale.
     */
    fun get(resId: Int): String = context.getString(resId)
}
