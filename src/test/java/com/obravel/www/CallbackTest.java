/*
 * Checks an access-token callback from both sides. parseNetworkResponse should turn a built HTTP
 * response into a model. onError should pass each exception to the subclass's onErr and bump a
 * static counter only for socket timeouts. The anonymous callback records what onErr receives, and
 * the second test counts those records.
 */
package com.obravel.www;

import static org.junit.Assert.assertEquals;

import com.obravel.www.bean.AccessTokenModel;
import com.obravel.www.bean.callback.AccessTokenCallback;
import com.obravel.www.bean.callback.AnlCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Job 22: the token callback parses the body; errors reach onErr and timeouts are counted. */
@RunWith(RobolectricTestRunner.class)
public class CallbackTest {

    /**
     * Filled by the callback's onErr. JUnit makes a new instance for each test method, so each
     * test starts with this list empty.
     */
    private final List<Exception> errors = new ArrayList<>();

    private final AccessTokenCallback callback = new AccessTokenCallback() {
        @Override
        public void onErr(Call call, Exception e, int id) {
            errors.add(e);
        }

        @Override
        public void onResponse(AccessTokenModel response, int id) {
        }
    };

    @Test
    public void theBodyParsesIntoAnAccessTokenModel() throws Exception {
        // OkHttp's Response builder needs a request, protocol, code and message besides the body,
        // so all of them are set even though only the body is parsed.
        Response response = new Response.Builder().request(new Request.Builder().url("https://api.sleep.example/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"),
                        "{\"success\":true,\"message\":\"ok\",\"result\":\"token-22\"}")).build();
        AccessTokenModel model = callback.parseNetworkResponse(response, 0);
        assertEquals("token-22", model.getResult());
        assertEquals(true, model.getSuccess());
    }

    @Test
    public void errorsGoToOnErrAndOnlyTimeoutsAreCounted() {
        // The counter is static and outlives single tests, so the check is made relative to the
        // value read here rather than to zero.
        int before = AnlCallback.SOCKET_TIMEOUT_COUNTER;
        // A null call is passed in; the test expects onError to accept it.
        callback.onError(null, new SocketTimeoutException("timeout"), 0);
        callback.onError(null, new IOException("refused"), 0);
        assertEquals(before + 1, AnlCallback.SOCKET_TIMEOUT_COUNTER);
        assertEquals(2, errors.size());
    }
}
