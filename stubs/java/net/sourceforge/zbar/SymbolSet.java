/* Stand-in (stubs/): the codes found by the last ImageScanner.scanImage. */
package net.sourceforge.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}
