/*
 * Carries the adaptiveFormats array to ytRequestHandler together with the callback that receives
 * the stream lists.
 */
package download.ext;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.function.Consumer;

public class YtRequest
{
    public Consumer<JSONObject> callback;
    public JSONArray formats;
}
