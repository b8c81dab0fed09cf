/*
 * Loads a Clojure namespace when the class initializes, then routes main, equals, toString,
 * hashCode and clone to that namespace's dash-prefixed functions. Each method reads its Var at
 * call time and calls the function if it is bound. Otherwise it falls back to Object's behaviour,
 * except main, which throws.
 */
package dda.c4k_nextcloud;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

// Java entry point whose methods delegate to the functions of the
// `dda.c4k-nextcloud.uberjar` namespace when they are defined.
@SuppressWarnings("all")
public class uberjar {

    /**
     * Interning creates unbound Vars if the functions do not exist yet, so the isBound checks
     * below can tell defined functions from absent ones.
     */
    private static final Var mainVar = Var.internPrivate("dda.c4k-nextcloud.uberjar", "-main"), equalsVar = Var.internPrivate("dda.c4k-nextcloud.uberjar", "-equals"), toStringVar = Var.internPrivate("dda.c4k-nextcloud.uberjar", "-toString"), hashCodeVar = Var.internPrivate("dda.c4k-nextcloud.uberjar", "-hashCode"), cloneVar = Var.internPrivate("dda.c4k-nextcloud.uberjar", "-clone");

    // Load the Clojure namespace that implements the delegated functions.
    static {
        try {
            // Loading the namespace binds the Vars above, which were interned first because their
            // initializer appears earlier.
            Util.loadWithClass("/dda/c4k_nextcloud/uberjar", uberjar.class);
        } catch (Throwable e) {
            // rethrow lets checked exceptions escape the initializer unwrapped.
            throw rethrow(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        Object fn = equalsVar.isBound() ? equalsVar.get() : null;
        if (fn != null) {
            return ((Boolean) ((IFn) fn).invoke(this, other)).booleanValue();
        }
        return super.equals(other);
    }

    @Override
    public String toString() {
        Object fn = toStringVar.isBound() ? toStringVar.get() : null;
        if (fn != null) {
            return (String) ((IFn) fn).invoke(this);
        }
        return super.toString();
    }

    @Override
    public int hashCode() {
        Object fn = hashCodeVar.isBound() ? hashCodeVar.get() : null;
        if (fn != null) {
            // Any Number is accepted and narrowed with intValue, so a Long of 4294967301 yields 5.
            return ((Number) ((IFn) fn).invoke(this)).intValue();
        }
        return super.hashCode();
    }

    @Override
    public Object clone() {
        try {
            Object fn = cloneVar.isBound() ? cloneVar.get() : null;
            if (fn != null) {
                return ((IFn) fn).invoke(this);
            }
            // uberjar does not implement Cloneable, so this throws CloneNotSupportedException,
            // which the catch passes on unchecked.
            return super.clone();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static void main(String[] args) {
        Object fn = mainVar.isBound() ? mainVar.get() : null;
        // RT.seq returns null for an empty array, so the function is then applied to no arguments.
        if (fn != null) {
            ((IFn) fn).applyTo(RT.seq(args));
        } else {
            throw new UnsupportedOperationException("dda.c4k-nextcloud.uberjar/-main not defined");
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged, and callers can
        // write throw rethrow(e).
        throw (T) thrown;
    }
}
