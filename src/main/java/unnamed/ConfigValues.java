/*
 * Plain holder of public string and int fields with no logic; each stays null or 0 until assigned.
 */
package unnamed;

public class ConfigValues {

  public String a;

  public String b;

  public int c;

  public int cd;

  public int cn;

  public int d;

  public String e;

  public int i;

  public String n;

  public int o;

  public int p;

  public int s;

  public int ss;

  public int sv;

  public int t;

  public int z;
}
