/*
 * An ArrayList under its own name, adding no members; the adapters keep ExpandState entries in it.
 */
package unnamed;

import java.util.ArrayList;

public class ExpandStateList<T> extends ArrayList<T> {
}
