/*
 * Points the Retrofit client at a MockWebServer and makes the authenticate, app payload, waterfall
 * payload and logout calls in that order. Each call checks the request the server recorded and
 * that the queued JSON answer parses into a body. The base URL is written into
 * Constants.END_POINT_URL before the AccountApi is created from RetrofitClient, and every call in
 * the loop below draws one answer from the same queue.
 */
package com.talletec.featurepoints.data.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talletec.featurepoints.data.network.requests.AuthenticateRequest;
import com.talletec.featurepoints.data.network.retrofit.RetrofitClient;
import com.talletec.featurepoints.utils.ApiHelper;
import com.talletec.featurepoints.utils.Constants;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each backend call reaches the server at Constants.END_POINT_URL with its request and parses its answer. */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    @Test
    public void eachCallSendsItsRequestAndParsesTheAnswer() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.start();
            // Assigned before getRetrofitClient() is called, so the AccountApi created next sends
            // its calls to this server.
            Constants.END_POINT_URL = server.url("/").toString();
            AccountApi api = RetrofitClient.getRetrofitClient().create(AccountApi.class);
            // One queued answer per call below, and the server hands them out in order. With fewer
            // answers, a later call would find the queue empty.
            for (int i = 0; i < 4; i++)
                server.enqueue(new MockResponse().setBody("{\"tables\":[1],\"status\":\"ok\"}"));

            String json = ApiHelper.gsonEncodeRequest(new AuthenticateRequest("auth", "02:00", null, "1", null, "2",
                    "android", "3.0", null, null, null, null, null, null, "key", "a", "b", "c", "d", null, "0", "t", "en"));
            String signature = ApiHelper.generateSignature(json);
            assertNotNull(api.authenticateUser(json, signature).execute().body());
            RecordedRequest r = server.takeRequest(10, TimeUnit.SECONDS);
            // The _json value appears in the path exactly as gsonEncodeRequest returned it, so it
            // is already URL-encoded. The signature, by contrast, is encoded once on the way out,
            // matching URLEncoder.encode with UTF-8.
            assertEquals("/account/authenticate?_json=" + json + "&signature=" + URLEncoder.encode(signature, "UTF-8"), r.getPath());
            // The header itself is the failure message, so a mismatch shows the full User-Agent
            // that was sent.
            assertTrue(r.getHeader("User-Agent"), r.getHeader("User-Agent").endsWith(" FeaturePoints/9.3.9"));

            Map<?, ?> payload = (Map<?, ?>) api.appPayload().execute().body();
            assertEquals("ok", payload.get("status"));
            assertEquals("/app_payload", server.takeRequest().getPath());
            assertEquals("ok", ((Map<?, ?>) api.waterfallPayload().execute().body()).get("status"));
            assertEquals("/waterfall_payload", server.takeRequest().getPath());

            assertNotNull(api.logout("key 1").execute().body());
            // The space in "key 1" goes out as %20 in the query string, and the request line shows
            // that logout is sent as a GET.
            assertEquals("GET /account/logout?api_key=key%201 HTTP/1.1", server.takeRequest().getRequestLine());
        }
    }
}
