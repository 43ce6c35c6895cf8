/*
 * Activity that loads the URL from its launching Intent into an embedded browser view with zoom
 * controls and JavaScript turned on. The back key leaves for GestorFragmento instead of stepping
 * back through page history.
 */
package welterix.com.stx.welterix.WebView;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import welterix.com.stx.welterix.GestorFragmento;
import welterix.com.stx.welterix.R;

public class WebView extends   AppCompatActivity
{
    /**
     * Named in full because this class is itself called WebView.
     */
    android.webkit.WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.webview );

        webView                 = (android.webkit.WebView) findViewById( R.id.webView );

        goToPage();

    }

    private void goToPage()
    {
        // The Intent must carry extras, because getExtras() would otherwise be null; with no URL
        // key, the empty string is loaded.
        String e_URL = getIntent().getExtras().getString("URL", "");

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls( true );
        webView.setWebViewClient( new CallBack() );
        webSettings.setJavaScriptEnabled( true );
        webView.loadUrl( e_URL );
    }

    @Override
    public void onBackPressed() {

        // Back always leaves this screen, whatever pages were visited.
        Intent intent = new Intent( this, GestorFragmento.class );
        startActivity( intent );
        finish();
    }

    private class CallBack
        extends WebViewClient
    {
        /**
         * Delegating keeps the default false result, so links load inside this view rather than in
         * an external app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
