/*
 * Drops the quotes around the JSON string that evaluateJavascript returns and cleans the HTML into
 * window.result. It then counts the latch down unless a non-empty pattern is found in a non-empty
 * result.
 */
package app.webparser;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import java.util.regex.Pattern;

import text.TextCleaner;

public final class HtmlReceiver implements ValueCallback<String>
{
    public final HtmlWebViewClient owner;
    
    public HtmlReceiver(final HtmlWebViewClient owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onReceiveValue(final String html)
    {
        try
        {
            owner.window.result = TextCleaner.clean(html.substring(1, html.length() - 1));
        }
        catch (final Exception ex)
        {
            // Null, empty or one-character input makes substring throw and ends up here.
            owner.window.result = null;
        }
        if (TextUtils.isEmpty(owner.window.result) || TextUtils.isEmpty(owner.pattern) || !Pattern.compile(owner.pattern).matcher(owner.window.result).find()) {
            owner.latch.countDown();
        }
    }
}
