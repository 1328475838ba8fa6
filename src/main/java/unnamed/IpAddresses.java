package unnamed;

import java.util.regex.Pattern;

/**
 * The pattern checks characters only, not octet ranges or group counts.
 */
public final class IpAddresses {
    /** An IPv6 literal (has a colon) or an IPv4 literal (digits and dots). */
    public static final Pattern IP_ADDRESS_PATTERN = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");
}
