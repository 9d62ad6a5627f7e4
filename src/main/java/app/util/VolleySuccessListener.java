/*
 * Adapts Volley's success callback: each response is cast to JSONObject and passed, with the
 * wrapped listener, to VolleyRequests.deliverJson.
 */
package app.util;

import com.android.volley.Response;

import org.json.JSONObject;

public final class VolleySuccessListener
        implements Response.Listener {

    public final VolleyRequests.ResponseListener listener;

    public VolleySuccessListener(VolleyRequests.ResponseListener listener) {

        this.listener = listener;
    }

    @Override
    public final void onResponse(Object response) {
        VolleyRequests.deliverJson(listener, (JSONObject)response);
    }
}
