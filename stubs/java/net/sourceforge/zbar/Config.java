/* Stand-in (stubs/): the zbar decoder's Config constants that the app's scanners set. */
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;
}
