/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package welterix.com.stx.welterix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="welterix.com.stx.welterix.permission.C2D_MESSAGE";
    }
}
