package api;

import android.content.Context;
import android.content.SharedPreferences;

import ads.taku.TokenStore;
import app.eventbridge.EventBusManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obmezo.android.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Client of the app's own server: base URL from R.string.api_base_url, the stored token sent as
 * the "token" header, replies parsed by EventBusManager into the class asked for.
 */
public final class ApiClient {
    private static ApiClient instance;
    public final OkHttpClient client = new OkHttpClient();
    // Whole JSON numbers are read as Integer (readers cast "code" to Integer), others as Double.
    public final Gson gson = new GsonBuilder().setObjectToNumberStrategy(in -> {
        String number = in.nextString();
        try {
            return Integer.valueOf(number);
        } catch (NumberFormatException e) {
            return Double.valueOf(number);
        }
    }).create();
    private Context context;
    private String baseUrl;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.baseUrl = context.getString(R.string.api_base_url);
    }

    public String buildUrl(String path) {
        return baseUrl + path;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = ((SharedPreferences) TokenStore.getInstance(context).target).getString("token", "");
        if (!token.isEmpty()) {
            headers.put("token", token);
        }
        return headers;
    }

    public void get(String path, Class clazz, HttpCallback callback) {
        send(new Request.Builder().url(buildUrl(path)).get(), clazz, callback);
    }

    /** The WeChat-code login: params (code, lng, lat) go as a JSON body. */
    public void post(Map params, HttpCallback callback) {
        RequestBody body = RequestBody.create(gson.toJson(params), MediaType.get("application/json; charset=utf-8"));
        send(new Request.Builder().url(buildUrl("/api/wechatLogin")).post(body), Map.class, callback);
    }

    private void send(Request.Builder builder, Class clazz, HttpCallback callback) {
        for (Map.Entry<String, String> header : getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        client.newCall(builder.build()).enqueue(new EventBusManager(this, callback, clazz));
    }
}
