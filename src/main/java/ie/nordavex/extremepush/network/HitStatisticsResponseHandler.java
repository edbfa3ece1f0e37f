/*
 * An OkHttp Callback whose constructor and both callbacks do nothing, so the outcome of any call
 * given this handler is discarded; the constructor arguments are not stored.
 */
package ie.nordavex.extremepush.network;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

public class HitStatisticsResponseHandler implements Callback {

    public static String TAG = "LogResponseHandler";
    private Map<Long, String> timeLog;


   public HitStatisticsResponseHandler(String request, String body) {
    }

    @Override
    public void onFailure(Call call, IOException exception) {
    }

    @Override
    public void onResponse(Call call, Response response) {


    }
}
