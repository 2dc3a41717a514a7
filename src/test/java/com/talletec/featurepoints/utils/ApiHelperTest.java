/*
 * Encodes an AuthenticateRequest that has padded and multi-line fields, then decodes the
 * URL-encoded JSON to check how the fields were cleaned. It also checks hashURL against an
 * HMAC-SHA1 computed here with the JDK, keyed by "key" and written as standard Base64.
 */
package com.talletec.featurepoints.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talletec.featurepoints.data.network.requests.AuthenticateRequest;
import java.net.URLDecoder;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {
    @Test
    public void encodedRequestIsSignedWithHmacSha1() throws Exception {
        AuthenticateRequest request = new AuthenticateRequest("auth", " 02:00 ", null, "1", null, "2", "android",
                "3.0", null, null, null, null, null, null, "key", "a\nb", null, null, null, null, "0", "t", "en");
        String encoded = ApiHelper.gsonEncodeRequest(request);
        String json = URLDecoder.decode(encoded, "UTF-8");
        // The mac " 02:00 " is trimmed to "02:00" and comes first, and a null
        // advertisingIdentifier becomes "" rather than being left out.
        assertTrue(json, json.startsWith("{\"mac\":\"02:00\",\"advertisingIdentifier\":\"\""));
        // The field given "a\nb" is written as "ab", so the newline is dropped, and "0" lands in
        // istablet.
        assertTrue(json, json.contains("\"s1\":\"ab\"") && json.contains("\"istablet\":\"0\""));

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("key".getBytes(), "HmacSHA1"));
        // The signature covers the still-encoded string, not the decoded JSON, so both sides hash
        // the same bytes.
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(encoded.getBytes()));
        assertEquals(expected, ApiHelper.hashURL(encoded, "key"));
    }
}
