package app.melsavik.com.zaik_ar.helper;

import java.security.SecureRandom;

/**
 * Random ids and file names from letters and digits only, so they are safe in URLs, file names
 * and Firebase keys.
 */
public class RandomUtil {

    private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final RandomUtil INSTANCE = new RandomUtil();

    private final SecureRandom random = new SecureRandom();

    public static RandomUtil getInstance() {
        return INSTANCE;
    }

    /** len lower-case letters and digits. */
    public String randomString(int len) {
        return randomUUID(len, 36);
    }

    /** len random digits of the given radix (2 to 62; 0-9, then a-z, then A-Z). */
    public String randomUUID(int len, int radix) {
        int base = Math.max(2, Math.min(radix, DIGITS.length()));
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(DIGITS.charAt(random.nextInt(base)));
        }
        return sb.toString();
    }
}
