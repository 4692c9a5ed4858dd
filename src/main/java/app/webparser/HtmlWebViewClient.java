/*
 * WebViewClient that, after every page load, reads document.documentElement.outerHTML from the
 * window's WebView. It passes the HTML to an HtmlReceiver that shares this client's pattern and
 * latch.
 */
package app.webparser;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.CountDownLatch;

public final class HtmlWebViewClient extends WebViewClient
{
    public final FloatingWindow window;
    public final String         pattern;
    public final CountDownLatch latch;
    
    public HtmlWebViewClient(final FloatingWindow window, final String pattern, final CountDownLatch latch)
    {
        this.window  = window;
        this.pattern = pattern;
        this.latch   = latch;
    }
    
    @Override
    public final void onPageFinished(final WebView webView, final String url)
    {
        // The HTML arrives later, on the receiver's callback, not inside this method.
        this.window.webView.evaluateJavascript("document.documentElement.outerHTML", new HtmlReceiver(this));
    }
}
