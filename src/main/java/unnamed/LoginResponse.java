/*
 * Data holder for a login reply, extending BaseResponse with public fields.
 */
package unnamed;

public class LoginResponse extends BaseResponse {
   public LoginResponse() {
   }

   public String a;
   public int c;
   public int i;
   public String iw;
   public long mo;
   public String n;
   public int s;
   public String t;
   public int tv;
}
