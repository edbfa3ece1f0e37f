/*
 * Gives fragments analytics helpers that forward to the host activity when it is a
 * BaseNfcActivity.
 */
package app.fragments

import androidx.fragment.app.Fragment
import ie.dalrano.tnfc.Activities.BaseNfcActivity

/**
 * Each helper does nothing when the fragment is detached or its host is not a BaseNfcActivity.
 */
open class BaseFragment : Fragment() {
    fun reportTagValue(tag: String, dynamicValue: String) {
        // activity is null once the fragment is detached, and the is-check is then false.
        val component = activity
        if (component is BaseNfcActivity) {
            component.sendTaggedEvent(tag, dynamicValue)
        }
    }

    fun reportEvent(event: String) {
        val component = activity
        if (component is BaseNfcActivity) {
            component.sendEvent(event)
        }
    }

    fun reportTag(tag: String) {
        val component = activity
        if (component is BaseNfcActivity) {
            component.sendTag(tag)
        }
    }

    /**
     * Same as reportTag: the tag is sent with no value.
     */
    fun logEvent(tag: String) {
        reportTag(tag)
    }
}
