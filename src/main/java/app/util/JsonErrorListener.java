/*
 * Adapts Volley's error callback: each error is passed, with the wrapped listener, to
 * VolleyRequests.deliverError.
 */
package app.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class JsonErrorListener
        implements Response.ErrorListener {

    public final VolleyRequests.ResponseListener listener;


    public JsonErrorListener(VolleyRequests.ResponseListener listener) {

        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        VolleyRequests.deliverError(listener, error);
    }
}
