/*
 * Volley request that overrides response parsing. It decodes the body with a Gson that has the
 * TileData deserializer registered, so TileData values nested anywhere in the requested type go
 * through that deserializer.
 */
package tv.fan.mobile.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import tv.fan.mobile.models.browsecontent.TileData;

public class TileDataGsonRequestHelper<T> extends GsonRequestHelper<T> {

    /**
     * Kept here because the generic type T is erased at runtime, and Gson needs the full Type to
     * build the result.
     */
    private final Type mType;
    private Gson mGson;

    public TileDataGsonRequestHelper(int method, String url, Type type, JSONObject jsonRequest,
                                     Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, type, jsonRequest, listener, errorListener);

        mGson = new GsonBuilder()
                .registerTypeAdapter(TileData.class, new TileData.TileDataDeserilizer())
                .create();
        mType = type;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> toDeliver;
        try {
            String jsonString =
                    new String(response.data, StandardCharsets.UTF_8);
            T result = mGson.fromJson(jsonString, mType);
            // Cache headers are parsed from the response so Volley can cache the result according
            // to its HTTP headers.
            toDeliver = Response.success(result,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            // Only JsonSyntaxException becomes a ParseError; other runtime exceptions from parsing
            // propagate.
            toDeliver = Response.error(new ParseError(e));
        }
        return toDeliver;
    }
}
