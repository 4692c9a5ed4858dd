/*
 * Shared state of a floating WebView window: its WindowManager, container, layout params, result
 * text and the loading and locked flags. reload clears loading and posts TaskRunnable(20, this) to
 * the main thread. close calls reload, so a try-with-resources block triggers it on exit.
 */
package app.webparser;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.tasks.TaskRunnable;
import androidx.core.content.ContextCompat;

public final class FloatingWindow implements AutoCloseable
{
    public int                      state;
    public WebView                  webView;
    public Context                  context;
    public ViewGroup                container;
    public LinearLayout             panel;
    public String                   result;
    public WindowManager            windowManager;
    public WindowManager.LayoutParams params;
    public boolean loading;
    public boolean locked;
    
    public final void reload()
    {
        this.loading = false;
        // The task runs on the main executor, so reload may be called from a worker thread.
        ContextCompat.getMainExecutor(this.context).execute(new TaskRunnable(20, this));
    }
    
    @Override
    public final void close()
    {
        this.reload();
    }
}
