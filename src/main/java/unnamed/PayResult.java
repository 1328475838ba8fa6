/*
 * Parses the raw pay result string for its status value alone.
 */
package unnamed;

/**
 * Reads resultStatus from Alipay's "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {
    public String resultStatus;

    public PayResult(String raw) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            // For resultStatus={9000} the substring drops the prefix and closing brace, giving
            // 9000; with no matching part, or null input, resultStatus stays null.
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }
}
