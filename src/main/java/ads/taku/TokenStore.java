/*
 * Bundles several unrelated roles in one class: the int kind picks which role an instance plays,
 * and target holds the object that role needs, cast on each use. With kind 0 it is a process-wide
 * singleton over the private UserToken preferences that stores, checks and clears the login token.
 * Other instances act as a Glide data rewinder over a ByteBuffer, an opener for content URIs and
 * assets, a Gson EnumMap constructor, a line writer, a loader factory, or the HTTP callback for
 * the withdraw list of a WithdrawActivity. Methods that read target assume it matches their role,
 * and otherwise fail with a ClassCastException.
 */
package ads.taku;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import app.eventbridge.MainThreadTask;
import app.withdraw.WithdrawOption;

import com.obmezo.android.ui.withdraw.WithdrawActivity;

import api.HttpCallback;
import callback.ResultCallback;
import com.google.gson.internal.ObjectConstructor;
import loader.AssetLoader;
import loader.Decodable;
import loader.DefaultLoader;
import loader.Loader;
import loader.LoaderArgs;
import loader.LoaderFactory;
import loader.Registrable;

public final class TokenStore implements ObjectConstructor, HttpCallback, Decodable, LoaderFactory, Registrable, com.bumptech.glide.load.data.DataRewinder, ResultCallback {
    /**
     * Fixed at construction. buildLoader reads it, and the one-argument constructor creates a
     * HashMap target when it is 6.
     */
    public final int kind;
    public Object target; // 根据kind解释为不同类型

    // 单例相关（仅kind=0時使用）
    public static volatile TokenStore instance;

    // kind=6时初始化HashMap
    public TokenStore(int kind) {
        this.kind = kind;
        // Any other kind leaves target null until a caller assigns it.
        if (kind == 6) {
            this.target = new java.util.HashMap<>();
        }
    }

    public TokenStore(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // 单例获取方法（kind=0）
    public static TokenStore getInstance(Context context) {
        // The unsynchronized first check keeps later calls lock-free. The second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (TokenStore.class) {
                if (instance == null) {
                    // Uses the application context so the singleton holds no Activity. The context
                    // passed on later calls is ignored.
                    instance = new TokenStore(0,
                            context.getApplicationContext().getSharedPreferences("UserToken",
                                    Context.MODE_PRIVATE));
                }
            }
        }
        return instance;
    }

    @Override
    public Object rewindAndGet() {
        java.nio.ByteBuffer buffer = (java.nio.ByteBuffer)target;
        // Resets only the read position so the same bytes can be read again from the start; the
        // limit is left as it was.
        buffer.position(0);
        return buffer;
    }

    @Override
    public void cleanup() {
        // 空实现
    }

    @Override
    public com.bumptech.glide.load.data.e_2 openUri(Uri uri) {
        return new com.bumptech.glide.load.data.a_2((android.content.ContentResolver)target,
                uri, 1);
    }

    @Override
    public com.bumptech.glide.load.data.e_2 openAsset(android.content.res.AssetManager assetManager, String path) {
        return new com.bumptech.glide.load.data.k_2(assetManager, path, 0);
    }

    // ========== kind=0 相关方法 ==========
    public void clearToken() {
        // Removes all four login keys in one edit. apply writes to disk asynchronously, while
        // reads from the same preferences see the removal at once.
        SharedPreferences.Editor editor = ((SharedPreferences)target).edit();
        editor.remove("token");
        editor.remove("login_time");
        editor.remove("token_expire_time");
        editor.remove("user_id");
        editor.apply();

        android.util.Log.d("TokenManager", "Token已清除");
    }

    public boolean isTokenValid() {
        // A missing token and an empty token both count as invalid.
        String token = ((SharedPreferences)target).getString("token", "");
        if (token.isEmpty()) {
            return false;
        }

        // 检查Token是否过期
        long expireTime = ((SharedPreferences)target).getLong("token_expire_time", 0);
        // An expiry of 0, whether absent or never set, means the token never expires. For example,
        // expiry 1000 with current time 1001 clears the stored token and returns false, so this
        // check has a side effect.
        if (expireTime > 0 && System.currentTimeMillis() > expireTime) {
            android.util.Log.d("TokenManager", "Token已过期");
            clearToken();
            return false;
        }

        return true;
    }

    @Override
    public Object construct() {
        java.lang.reflect.Type type = (java.lang.reflect.Type) target;
        // Needs a parameterized type such as EnumMap<Color, String>, whose first argument
        // Color.class becomes the key class. A raw EnumMap, or a key given as a wildcard or type
        // variable, throws JsonIOException.
        if (!(type instanceof java.lang.reflect.ParameterizedType)) {
            throw new com.google.gson.JsonIOException("Invalid EnumMap type: " + type.toString());
        } else {
            java.lang.reflect.Type keyType = ((java.lang.reflect.ParameterizedType)type).getActualTypeArguments()[0];
            if (!(keyType instanceof Class)) {
                throw new com.google.gson.JsonIOException("Invalid EnumMap type: " + type.toString());
            } else {
                return new java.util.EnumMap<>((Class)keyType);
            }
        }
    }

    /**
     * Needs target to be a PrintWriter. println appends the line separator, and PrintWriter
     * reports I/O errors only through checkError, never by throwing.
     */
    public void writeLine(Object line) {
        ((java.io.PrintWriter)target).println(line);
    }

    @Override
    public void onFailure(String errorMessage) {
        // A failed request falls back to the activity's default gears, the same path onSuccess
        // takes on a bad response.
        android.util.Log.e("WithdrawTAG", "getWithdrawList error: " + errorMessage);

        // 使用默认档位
        ((WithdrawActivity)target).loadGears();
    }

    @Override
    public Loader buildLoader(LoaderArgs args) {
        // Kind 5 expects target to be an AssetManager. Every other kind, including 0 and 6, gets a
        // DefaultLoader that receives only this factory.
        switch (kind) {
            case 5:
                return new AssetLoader((android.content.res.AssetManager)target, this);
            default:
                // 其他kind使用默认实现
                return new DefaultLoader(this);
        }
    }

    @Override
    public void onSuccess(Object response) {
        // 解析响应数据
        java.util.Map<String, Object> result = (java.util.Map<String, Object>) response;

        // Assumes the response is a Map; the whole map is logged before any field is checked.
        android.util.Log.d("WithdrawTAG", "getWithdrawList success: " + result.toString());

        // 解析状态码（支持String和数字格式）
        Object codeObj = result.get("code");
        String message = (String) result.get("message");
        java.util.List<java.util.Map<String, Object>> dataList =
                (java.util.List<java.util.Map<String, Object>>) result.get("data");

        // 检查状态码
        boolean isSuccess = false;
        // Accepts code as a number or a string. 200 and 200.0 pass via intValue and "200" passes,
        // but "200.0" or a missing code fails and leads to the default gears.
        if (codeObj instanceof Number) {
            isSuccess = ((Number) codeObj).intValue() == 200;
        } else if (codeObj instanceof String) {
            isSuccess = "200".equals(codeObj);
        }

        // A success code with no data list is treated like an error. An empty list still yields an
        // empty option list, which is handed to the activity on its UI thread through
        // MainThreadTask.
        if (isSuccess && dataList != null) {
            // 解析提现档位
            java.util.List<WithdrawOption> options = new java.util.ArrayList<>();

            for (java.util.Map<String, Object> item : dataList) {
                // 获取字段（支持多种格式）
                Object idObj = item.get("id");
                String amountStr = (String) item.get("amount");
                Object autoApproveObj = item.get("auto_approve");
                Object dailyLimitObj = item.get("daily_limit");
                String createTime = (String) item.get("create_time");

                // 处理ID（支持数字或字符串）
                Integer id = null;
                // Number ids are truncated by intValue. An unparseable string id stays null, so
                // the item is skipped below.
                if (idObj instanceof Number) {
                    id = ((Number) idObj).intValue();
                } else if (idObj instanceof String) {
                    try {
                        id = Integer.parseInt((String) idObj);
                    } catch (NumberFormatException e) {
                        android.util.Log.e("WithdrawTAG", "ID格式错误: " + idObj, e);
                    }
                }

                // 处理自动审核（支持数字或字符串）
                Integer autoApprove = null;
                // The parsed value appears only in the log line below; a bad value is logged and
                // stays null.
                if (autoApproveObj instanceof Number) {
                    autoApprove = ((Number) autoApproveObj).intValue();
                } else if (autoApproveObj instanceof String) {
                    try {
                        autoApprove = Integer.parseInt((String) autoApproveObj);
                    } catch (NumberFormatException e) {
                        android.util.Log.e("WithdrawTAG", "auto_approve格式错误: " + autoApproveObj, e);
                    }
                }

                // 处理日限制（支持数字或字符串）
                Integer dailyLimit = null;
                if (dailyLimitObj instanceof Number) {
                    dailyLimit = ((Number) dailyLimitObj).intValue();
                } else if (dailyLimitObj instanceof String) {
                    try {
                        dailyLimit = Integer.parseInt((String) dailyLimitObj);
                    } catch (NumberFormatException e) {
                        android.util.Log.e("WithdrawTAG", "daily_limit格式错误: " + dailyLimitObj, e);
                    }
                }

                // An item needs both a usable id and an amount string. Any other item is dropped
                // without a further log line.
                if (id != null && amountStr != null) {
                    try {
                        // 转换金额为整数（元）
                        double amountValue = Double.parseDouble(amountStr);
                        // The cast truncates toward zero, then integer division sets the gold. For
                        // example, "25.80" gives amount 25 and gold 2, and any amount under 10,
                        // such as "9.99", gives gold 0.
                        int amount = (int) amountValue;
                        int gold = amount / 10; // 10元=1金币

                        // 创建提现档位对象
                        WithdrawOption option = new WithdrawOption(amount, gold);
                        options.add(option);

                        android.util.Log.d("WithdrawTAG", "提现挡位: ID=" + id + ", 金额=" + amountStr + "元, 金币=" + gold + ", 自动审核=" + autoApprove);
                    } catch (NumberFormatException e) {
                        // A non-numeric amount drops only this item; the loop carries on with the
                        // rest.
                        android.util.Log.e("WithdrawTAG", "金额格式错误: " + amountStr, e);
                    }
                }
            }

            // 在主线程更新UI
            ((WithdrawActivity)target).runOnUiThread(new MainThreadTask(6, this, options));
        } else {
            // Covers both a non-200 code and a missing data list.
            android.util.Log.w("WithdrawTAG", "服务器返回错误，使用默认数据");

            // 使用默认档位
            ((WithdrawActivity)target).loadGears();
        }
    }
}
