/*
 * Stand-in backend (see ApiServer): how the PHP API compares passwords. The app sends
 * EncryptionUtils.encryptionPwd(pwd + n), Base64 of the password with a random number n (0..998)
 * appended, so a stored and a sent password match when, for some split, both decode to the same
 * text followed by such a number. Used for login and pay passwords. Since the number's length is
 * unknown, passwords that differ only in their last one or two digits can't be told apart.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

public final class Passwords {

    private Passwords() {
    }

    /** Whether the two encrypted passwords (as the app sends them) hold the same password. */
    public static boolean matches(String stored, String sent) {
        Set<String> storedPasswords = candidates(decode(stored));
        for (String password : candidates(decode(sent))) {
            if (storedPasswords.contains(password)) {
                return true;
            }
        }
        return false;
    }

    /** The text inside an encrypted password, null when it is not Base64. */
    public static String decode(String encrypted) {
        try {
            return encrypted == null ? null
                    : new String(Base64.getDecoder().decode(encrypted.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The text encrypted as the app does it (Base64 of its UTF-8 bytes). */
    public static String encrypt(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The passwords the text can be: without a trailing number 0..998 of 1 to 3 digits. */
    private static Set<String> candidates(String text) {
        Set<String> passwords = new HashSet<>();
        for (int digits = 1; text != null && digits <= 3 && digits < text.length(); digits++) {
            char c = text.charAt(text.length() - digits);
            if (c < '0' || c > '9') {
                break;
            }
            String number = text.substring(text.length() - digits);
            if ((digits == 1 || number.charAt(0) != '0') && Integer.parseInt(number) <= 998) {
                passwords.add(text.substring(0, text.length() - digits));
            }
        }
        return passwords;
    }
}
