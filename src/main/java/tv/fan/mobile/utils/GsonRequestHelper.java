package tv.fan.mobile.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

import tv.fan.mobile.auth.AuthUtils;

/**
 * A Volley request that sends an optional JSON body and parses the reply with Gson into the given
 * type (a class or a TypeToken type, lists included). An empty reply is delivered as null. It
 * carries the stored device and user tokens as headers.
 */
public class GsonRequestHelper<T> extends JsonRequest<T> {

    private final Gson mGson = new Gson();
    /**
     * A Class or a TypeToken's getType(); only the latter keeps generic arguments such as a list's
     * element type.
     */
    private final Type mType;
    private Priority mPriority = Priority.NORMAL;

    /**
     * A GET without a body.
     */
    public GsonRequestHelper(String url, Type type, Response.Listener<T> listener,
                             Response.ErrorListener errorListener) {
        this(Request.Method.GET, url, type, null, listener, errorListener);
    }

    public GsonRequestHelper(int method, String url, Type type, JSONObject jsonRequest,
                             Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // A null body sends no payload; otherwise the object's JSON text is sent, encoded by
        // JsonRequest in PROTOCOL_CHARSET (UTF-8).
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
        mType = type;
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
        // Read by Volley each time the request is sent, retries included, so tokens stored after
        // the request was built are still used.
        return AuthUtils.getsInstance().getAuthHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to UTF-8 when none is
            // given.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // Malformed JSON, or JSON that does not fit mType, throws JsonSyntaxException and
            // reaches the error listener as a ParseError.
            T result = mGson.fromJson(json, mType);
            // The reply's cache headers decide whether Volley may later serve it from its cache.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
