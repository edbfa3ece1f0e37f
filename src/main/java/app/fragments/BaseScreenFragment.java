/*
 * Abstract fragment base whose subclasses report their screen type, nested or core.
 */
package app.fragments;

public abstract class BaseScreenFragment extends BaseFragment
{

    public abstract ScreenType getScreenType();

    public enum ScreenType
    {
        NESTED,
        CORE
    }
}
