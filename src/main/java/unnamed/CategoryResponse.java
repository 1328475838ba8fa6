/*
 * A server reply carrying a cid and a list of CategoryItem entries, on top of BaseResponse's
 * fields.
 */
package unnamed;

import java.util.List;

public class CategoryResponse extends BaseResponse {
    public int cid;
    public List<CategoryItem> items;
}
