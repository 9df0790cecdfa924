/*
 * onClick ignores both kind and the clicked view and simply finishes the activity it was built
 * with.
 */
package common;

import android.app.Activity;
import android.view.View;

/**
 * 提现页工具栏返回箭头：关闭页面。
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;

    public NavigationClickListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
