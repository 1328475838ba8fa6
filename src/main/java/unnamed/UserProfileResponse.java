/*
 * Extends BindResponse with a list of Course objects and four short fields.
 */
package unnamed;

import java.util.List;

public class UserProfileResponse extends BindResponse {
    public List<Course> l;
    public String a;
    public String b;
    public int s;
    public int v;
}
