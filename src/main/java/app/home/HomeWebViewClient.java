package app.home;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmezo.android.ui.home.HomeFragment;

public final class HomeWebViewClient extends WebViewClient {
    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        webView.setVisibility(View.VISIBLE);
        HomeFragment.currentUrl = str;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        webView.loadUrl(str);
        return true;
    }
}
