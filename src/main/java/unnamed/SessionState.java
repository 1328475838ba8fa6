/*
 * Starts a session from a SubjectItem by copying its code, message and length, with index starting
 * at 0.
 */
package unnamed;

public class SessionState {
  public int code;
  public int index;
  public int length;
  public String message;

  public SessionState(SubjectItem info) {
    this.code = info.code;
    this.message = info.message;
    this.index = 0;
    this.length = info.length;
  }
}
