/*
 * Data holder with four integers and a list of SmartPaperItem entries, created empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SmartPaper {
   public SmartPaper() {
      this.l = new ArrayList<>();
   }

   public List<SmartPaperItem> l;
   public int a;
   public int c;
   public int t;
   public int z;
}
