package tv.fan.mobile.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.fan.mobile.auth.AuthUtils;

/**
 * A Volley request with an optional JSON object body whose reply is a JSON object, like Volley's
 * JsonObjectRequest; an empty reply is delivered as null. It carries the stored device and user
 * tokens as headers.
 */
public class JsonRequestHelper extends JsonRequest<JSONObject> {

    public JsonRequestHelper(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
    }

    /**
     * A GET when there is no body, otherwise a POST.
     */
    public JsonRequestHelper(String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Only nullness decides; an empty JSONObject is non-null, so it is POSTed as "{}".
        this((jsonRequest == null) ? Request.Method.GET : Request.Method.POST, url, jsonRequest,
                listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Read on each send and retry, so the current stored tokens are used.
        return AuthUtils.getsInstance().getAuthHeaders();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // A whitespace-only reply also counts as empty, so the listener must accept null.
            JSONObject result = json.trim().isEmpty() ? null : new JSONObject(json);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            // Malformed JSON, or a reply that is a JSON array, ends here as a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
