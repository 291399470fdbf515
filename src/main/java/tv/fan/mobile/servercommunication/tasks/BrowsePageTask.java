/*
 * Fetches the browse page's home-section data from Urls.getHomeSectionUrl(), parses it into a
 * BrowseObject and hands it to the listener with code 1; a failure is reported with the same code
 * 1.
 */
package tv.fan.mobile.servercommunication.tasks;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import tv.fan.mobile.constants.Urls;
import tv.fan.mobile.helper.VolleyHelper;
import tv.fan.mobile.models.browse.BrowseObject;
import tv.fan.mobile.servercommunication.ServerTaskListener;
import tv.fan.mobile.utils.GsonRequestHelper;

public class BrowsePageTask {

    /**
     * May be null; results are then dropped, since both callbacks check it.
     */
    private ServerTaskListener mTaskListener;

    public BrowsePageTask(ServerTaskListener taskListener) {
        mTaskListener = taskListener;
    }

    public void getBrowsePageData()
    {
        Type type = new TypeToken<BrowseObject>(){}.getType();

        String homeUrl = Urls.getHomeSectionUrl();
        GsonRequestHelper homeRequest = new GsonRequestHelper<BrowseObject>(homeUrl, type,
                new Response.Listener<BrowseObject>() {
                    @Override
                    public void onResponse(
                            BrowseObject response) {
                        if (mTaskListener != null) {
                            mTaskListener.onTaskSucceeded(1,response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mTaskListener != null) {
                            mTaskListener.onTaskFailed(1,error);
                        }
                    }
                });
        // Caching is disabled, so each call goes to the network instead of being answered from
        // Volley's cache.
        homeRequest.setShouldCache(false);
        VolleyHelper.getInstance().getRequestQueue().add(homeRequest);
    }
}
