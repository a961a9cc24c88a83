package dev.che1s.globalmarketplusbedrock.update;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain numeric versions such as 1.2.3, with an optional leading "v".
 */
final class ReleaseVersion {
    private static final Pattern STABLE = Pattern.compile("v?[0-9]+(?:\\.[0-9]+)*");
    // The numeric prefix and whatever qualifier follows it, e.g. "1.2.0" and "-SNAPSHOT".
    private static final Pattern INSTALLED = Pattern.compile("v?([0-9]+(?:\\.[0-9]+)*)(.*)", Pattern.DOTALL);

    private ReleaseVersion() {
    }

    static boolean isStable(String tag) {
        return tag != null && STABLE.matcher(tag).matches();
    }

    /**
     * Parts are compared one by one and missing parts count as 0, so 1.2 equals 1.2.0. A release
     * equal to the numeric prefix of a qualified installed version (1.2.0 against 1.2.0-SNAPSHOT)
     * is newer. An unstable latest, or an installed version without a numeric prefix, gives false.
     */
    static boolean isNewer(String latest, String installed) {
        if (!isStable(latest) || installed == null) return false;
        Matcher current = INSTALLED.matcher(installed);
        if (!current.matches()) return false;
        int order = compare(strip(latest), current.group(1));
        return order > 0 || order == 0 && !current.group(2).isEmpty();
    }

    private static String strip(String version) {
        return version.startsWith("v") ? version.substring(1) : version;
    }

    private static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            // BigInteger, so a long run of digits cannot overflow.
            BigInteger x = i < left.length ? new BigInteger(left[i]) : BigInteger.ZERO;
            BigInteger y = i < right.length ? new BigInteger(right[i]) : BigInteger.ZERO;
            int order = x.compareTo(y);
            if (order != 0) return order;
        }
        return 0;
    }
}
