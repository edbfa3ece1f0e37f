/*
 * Stand-in for androidx.databinding.DataBindingComponent (databinding-runtime, which no registry
 * here serves): the component that a binding is built with. This app sets no binding adapters, so
 * it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
