/*
 * Keeps every navigation inside the same WebView and reveals the view once a page finishes
 * loading.
 */
package app.home;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmezo.android.ui.home.HomeFragment;

public final class HomeWebViewClient extends WebViewClient {
    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        webView.setVisibility(View.VISIBLE);
        // The field is static, so the last finished URL is shared across all HomeFragment
        // instances.
        HomeFragment.currentUrl = url;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        webView.loadUrl(url);
        // Returning true tells the WebView the load was handled here.
        return true;
    }
}
