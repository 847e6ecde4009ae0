/*
 * Shows a full-screen WebView and loads the "open_url" extra of each intent it gets, both when
 * created and when a later intent reaches it on top; an intent without that extra leaves the page
 * as it is.
 */
package lt.evnetro.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class MainActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        openUrl(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A tap while the activity is on top arrives here (FLAG_ACTIVITY_SINGLE_TOP).
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this tap's URL.
        setIntent(intent);
        openUrl(intent);
    }

    private void openUrl(Intent intent) {
        String url = intent.getStringExtra("open_url");
        if (url != null) webView.loadUrl(url);
    }
}
