/*
 * Sends a request through Volley with the stored auth headers and hands the listener the reply
 * parsed as a JSONArray, or a ParseError on failure. setPriority may be called before the request
 * is queued to change its place in the queue.
 */
package tv.fan.mobile.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.auth.AuthUtils;

/**
 * A Volley request with an optional JSON object body whose reply is a JSON array (Volley's own
 * JsonArrayRequest only takes an array body). It carries the stored device and user tokens as
 * headers.
 */
public class JsonArrayRequestHelper extends JsonRequest<JSONArray> {

    private Priority mPriority = Priority.NORMAL;

    public JsonArrayRequestHelper(int method, String url, JSONObject jsonRequest,
                                  Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // A null body sends none; otherwise the object's JSON text is the body.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Read each time the request is sent, so tokens stored after construction are included.
        return AuthUtils.getsInstance().getAuthHeaders();
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // An empty reply, or a JSON object instead of an array, throws JSONException, which
            // becomes a ParseError for the error listener.
            return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
