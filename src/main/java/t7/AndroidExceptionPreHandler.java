/*
 * Passes a coroutine's uncaught exception to the handler that Thread's static
 * getUncaughtExceptionPreHandler returns, but only on API levels 26 and 27. preHandler() finds
 * that method by reflection and keeps the result, Method or null, in a volatile field whose
 * starting value is the instance itself. handleException calls the method with no receiver and
 * checks that the result is a Thread.UncaughtExceptionHandler. It then hands that handler the
 * current thread and the exception.
 */
package t7;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class AndroidExceptionPreHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    
    // Holds `this` until the reflective lookup has run, then the found method or null
    private volatile Object _preHandler = this;

    public AndroidExceptionPreHandler() {
        // Registering under CoroutineExceptionHandler.Key is what lets a coroutine context find
        // this element when it looks up that key.
        super(CoroutineExceptionHandler.Key);
    }
    
    /**
     * The lookup runs at most once per instance once a result is stored. A missing, non-public or
     * non-static method, or any throw, is cached as null. Two racing threads both reach the same
     * result.
     */
    private final Method preHandler() {
        Object it = this._preHandler;
        // `this` can never be a Method, so any other value, null included, is a result that was
        // already stored.
        if (it != this) {
            return (Method) it;
        }
        Method result = null;
        try {
            Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
                result = declaredMethod;
            }
        } catch (Throwable th) {
        }
        // A null is stored as well, so a failed lookup is not retried on later calls.
        this._preHandler = result;
        return result;
    }

    @Override // CoroutineExceptionHandler
    public void handleException(CoroutineContext context, Throwable exception) {
        // Acts only on API levels 26 and 27; on every other level the exception is ignored here.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Object invoke = null;
            Method findPreHandler = preHandler();
            if (findPreHandler != null) {
                // The receiver is null because only static methods are accepted.
                try {
                    invoke = findPreHandler.invoke(null);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // handleException declares no checked exceptions, so a failed call is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }
            // A null or non-handler return value is dropped.
            if (!(invoke instanceof Thread.UncaughtExceptionHandler)) {
                invoke = null;
            }
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) invoke;
            if (uncaughtExceptionHandler != null) {
                // The thread passed is the one running handleException, not necessarily the thread
                // where the coroutine started.
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
