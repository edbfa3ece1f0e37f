package app.fragments

import androidx.fragment.app.Fragment
import ie.dalrano.tnfc.Activities.BaseNFCActivity

/**
 * Each helper does nothing when the fragment is detached or its host is not a BaseNFCActivity.
 */
open class BaseNfcFragment : Fragment() {
    fun reportTagValue(tag: String, dynamicValue: String) {
        val component = activity
        if (component is BaseNFCActivity) {
            component.sendTaggedEvent(tag, dynamicValue)
        }
    }

    fun reportEvent(event: String) {
        val component = activity
        if (component is BaseNFCActivity) {
            component.sendEvent(event)
        }
    }

    fun reportTag(tag: String) {
        val component = activity
        if (component is BaseNFCActivity) {
            component.sendTag(tag)
        }
    }
}
