/*
 * Signs a string with HMAC-SHA1 and returns the digest as lowercase hex, so the 20-byte digest
 * yields 40 characters. The key and the data are both converted to bytes with the platform default
 * charset.
 */
package TR.calnovan;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {
    public static String signHmac(String data, String key) throws NoSuchAlgorithmException, InvalidKeyException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
        Mac instance = Mac.getInstance("HmacSHA1");
        instance.init(secretKeySpec);
        byte[] digest = instance.doFinal(data.getBytes());
        StringBuilder sb = new StringBuilder();
        // each byte becomes two lowercase hex digits, high nibble first
        for (byte value : digest) {
            // The inner loop runs twice per byte: first with the high nibble, then with the low
            // nibble assigned at the end of the first pass. half counts the passes, and masking
            // keeps nibble within 0..15.
            int nibble = (value >>> 4) & 15;
            int half = 0;
            while (true) {
                if (nibble < 0 || nibble > 9) {
                    // 10..15 become 'a'..'f' by offsetting from 97, and 0..9 become digits by
                    // offsetting from 48; for example, byte 0x3c gives "3c".
                    sb.append((char) ((nibble + 97) - 10));
                } else {
                    sb.append((char) (nibble + 48));
                }
                nibble = value & 15;
                int next = half + 1;
                if (half >= 1) {
                    break;
                }
                half = next;
            }
        }
        return sb.toString();
    }
}
