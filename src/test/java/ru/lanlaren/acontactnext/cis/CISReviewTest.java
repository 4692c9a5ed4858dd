/*
 * Drives the post-call review flow end to end. A review notification is raised, its content intent
 * opens CISReviewActivity, and the test rates the call, picks a category and confirms. A loopback
 * ReviewsServer records what arrives, and its base URL reaches the app through a system property
 * set once for the class. Each test starts from CisTestSupport.setUp, then pumps the main looper
 * until the activity finishes, because sending completes asynchronously.
 */
package ru.lanlaren.acontactnext.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.calldb.CisRecordStore;
import app.util.AppUtils;
import ru.lanlaren.offlinecallerid.data.OfflineDbUpdateTest;
import ru.lanlaren.whosenumber.R;
import stubs.ReviewsServer;

/** J9: the review prompt after a call, the review sent to the reviews server and kept as own. */
@RunWith(RobolectricTestRunner.class)
public class CISReviewTest {
    /**
     * There is one server for the whole class, so reviews sent by one test remain when the next
     * runs; checks therefore go per number or count from a request mark.
     */
    static ReviewsServer reviews;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 asks for any free port, and the URL given to the app comes from baseUrl rather
        // than a fixed value.
        reviews = new ReviewsServer(0);
        System.setProperty("whosenumber.reviews_url", reviews.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        reviews.stop();
        // Clearing the property stops later test classes from reaching the stopped server.
        System.clearProperty("whosenumber.reviews_url");
    }

    /** Confirms the send dialog and waits until the task has finished the screen. */
    static void confirmAndWait(CISReviewActivity activity) {
        // Submit only opens a confirmation; the send starts from the dialog's positive button.
        activity.submitButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls for up to 10 s, running queued main-thread work every 20 ms, because the send
        // finishes the activity only after it completes; an interrupt ends the wait early.
        for (long end = System.currentTimeMillis() + 10000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        // This is also reached on timeout, so a send that never ends fails here instead of hanging
        // the test.
        assertTrue(activity.isFinishing());
    }

    /** The review screen as the notification after a call opens it. */
    static Intent reviewIntent(Application app, String number) {
        // Using the real notification path means the test opens exactly the intent a tap on the
        // notification would start.
        AppUtils.showReviewNotification(app, number);
        // getNotification looks up by id, so this value must match the id showReviewNotification
        // posts under.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10102);
        // getSavedIntent unwraps the PendingIntent into the Intent it would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationOpensTheReviewWhichIsSentKeptAndLaterReplaced() throws Exception {
        Application app = CisTestSupport.setUp();
        // The same intent is reused later for the editing run.
        Intent open = reviewIntent(app, CisTestSupport.NUMBER);
        CISReviewActivity activity = Robolectric.buildActivity(CISReviewActivity.class, open).setup().get();

        // Without a rating there is no category and nothing can be sent.
        assertEquals(View.GONE, activity.findViewById(R.id.llSelectCategory).getVisibility());
        assertFalse(activity.submitButton.isEnabled());
        // A negative rating is what reveals the category list and later maps to rating 2.
        activity.findViewById(R.id.radioButtonRateCallNegative).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSelectCategory).getVisibility());
        // Categories are found by tag; tag 4 must equal the categoryId asserted on the server
        // below.
        activity.categoryLayout.findViewWithTag(4).performClick();
        assertTrue(activity.submitButton.isEnabled());
        activity.titleInput.setText("Spam");
        activity.commentInput.setText("Offers a loan");
        confirmAndWait(activity);

        List<ReviewsServer.Review> sent = reviews.reviewsOf(CisTestSupport.NUMBER);
        assertEquals(1, sent.size());
        assertEquals(2, sent.get(0).rating);
        assertEquals(4, sent.get(0).categoryId);
        assertEquals("Offers a loan", sent.get(0).comment);
        // The own rating is also kept locally under the number, with the same value that was sent.
        assertEquals(2, CisRecordStore.getInstance(app).getRating(CisTestSupport.NUMBER));
        // OR-ing over every broadcast accepts the reset at any position among the app's sends.
        boolean reset = false;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            reset |= "ru.lanlaren.ocireset".equals(i.getAction()) && "reset".equals(i.getStringExtra("command"));
        assertTrue(reset);

        // Editing: the stored review is loaded, the old one is deleted on the server first.
        CISReviewActivity edit = Robolectric.buildActivity(CISReviewActivity.class, open).setup().get();
        // Opening the screen again for a number with a stored review switches it to edit mode and
        // fills in the saved rating and title.
        assertTrue(edit.editing);
        assertTrue(((RadioButton) edit.findViewById(R.id.radioButtonRateCallNegative)).isChecked());
        assertEquals("Spam", edit.titleInput.getText().toString());
        edit.commentInput.setText("Offers a loan, twice a day");
        // Marks the request log so that only this edit's requests are compared.
        int before = reviews.requests.size();
        confirmAndWait(edit);
        List<String> requests = reviews.requests.subList(before, reviews.requests.size());
        // The delete must come before the new post; the reverse order would fail here.
        assertEquals("POST /reviews/delete", requests.get(0));
        assertEquals("POST /reviews", requests.get(1));
        // The first entry the server holds for the number now carries the edited comment.
        assertEquals("Offers a loan, twice a day", reviews.reviewsOf(CisTestSupport.NUMBER).get(0).comment);
    }

    @Test
    public void aCategoryOffersTheTitlesAndCommentsOfEveryOwnReviewInIt() throws Exception {
        Application app = CisTestSupport.setUp();
        // Two own reviews under other numbers, both in category 4, with titles given in
        // non-alphabetical order.
        String[][] own = {{"+79161112233", "Spam", "Offers a loan"}, {"+79161112244", "Robot", "Silence on the line"}};
        for (String[] review : own) {
            CISReviewActivity activity = Robolectric.buildActivity(CISReviewActivity.class, reviewIntent(app, review[0])).setup().get();
            activity.findViewById(R.id.radioButtonRateCallNegative).performClick();
            activity.categoryLayout.findViewWithTag(4).performClick();
            activity.titleInput.setText(review[1]);
            activity.commentInput.setText(review[2]);
            confirmAndWait(activity);
        }
        // A third number with no review of its own; choosing the same category should offer both
        // earlier reviews.
        CISReviewActivity next = Robolectric.buildActivity(CISReviewActivity.class, reviewIntent(app, CisTestSupport.NUMBER)).setup().get();
        next.findViewById(R.id.radioButtonRateCallNegative).performClick();
        next.categoryLayout.findViewWithTag(4).performClick();
        // The suggestion adapters are attached some time after the click, so the test waits until
        // both exist.
        OfflineDbUpdateTest.await("the suggestions", () -> next.titleInput.getAdapter() != null && next.commentInput.getAdapter() != null);
        ListAdapter titles = next.titleInput.getAdapter(), comments = next.commentInput.getAdapter();
        // Both fields are expected in alphabetical order: titles Robot before Spam, although Spam
        // was sent first, and comments Offers before Silence.
        assertEquals(2, titles.getCount());
        assertEquals("Robot", titles.getItem(0));
        assertEquals("Spam", titles.getItem(1));
        assertEquals(2, comments.getCount());
        assertEquals("Offers a loan", comments.getItem(0));
        assertEquals("Silence on the line", comments.getItem(1));
    }
}
