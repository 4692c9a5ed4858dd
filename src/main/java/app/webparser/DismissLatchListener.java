/*
 * Click handler that calls the FloatingWindow's reload, then counts the latch down once, so a
 * thread waiting on it can continue when the count reaches zero.
 */
package app.webparser;

import android.view.View;

import java.util.concurrent.CountDownLatch;

public final class DismissLatchListener implements View.OnClickListener
{
    public final FloatingWindow      window;
    public final CountDownLatch latch;
    
    public DismissLatchListener(final FloatingWindow window, final CountDownLatch latch)
    {
        this.window = window;
        this.latch  = latch;
    }
    
    @Override
    public void onClick(final View view)
    {
        this.window.reload();
        this.latch.countDown();
    }
}
