package unnamed;

/**
 * Start-up config: v newest version, wp WeChat app id, qp QQ app id, fl feature flags.
 */
public class InitResponse extends BaseResponse {
    /**
     * The short field names are the reply's JSON keys; renaming one changes the mapped key.
     */
    public int v;
    public String wp;
    public String qp;
    public int fl;
}
