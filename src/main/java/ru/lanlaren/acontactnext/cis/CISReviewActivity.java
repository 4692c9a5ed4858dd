/*
 * Shows a floating review form for one phone number: a rating, then a category, then a title and
 * comment, with Cancel, Delete and Submit. onCreate resolves the number, builds one colored radio
 * button per display category, then prefills from the first source with data: the record store's
 * extras, the launch intent's title, or the offline database. Each set* method writes both the
 * saved and the original copy of a field, so prefilling never counts as a change in hasNoChanges.
 * Cancel, Back and touches outside the window all close at once when nothing changed, and ask for
 * confirmation otherwise.
 */
package ru.lanlaren.acontactnext.cis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;

import cis.services.CisUtils;

import app.cis.description.CisDescription;
import app.cis.description.RatingSelectionListener;
import app.cis.description.ReviewExitListener;
import app.cis.description.ReviewTextWatcher;
import app.cis.description.SuggestionLoader;

import theme.FloatingWindowColors;

import app.support.CategoryLabels;

import app.calldb.CisRecordStore;

import app.util.AppUtils;

import ru.lanlaren.acontactnext.ui.MultiRowsRadioGroup;
import ru.lanlaren.whosenumber.R;

import toast.ToastUtils;

import app.offlinedb.DatabaseRegistry;
import offlinedb.OfflineRecord;

import numbers.NumberUtils;

import service.ServiceChecker;

import callbacks.ServiceCheckCallback;

public class CISReviewActivity extends Activity implements View.OnClickListener {

    public static final int DEFAULT_CATEGORY = 0;

    public TextView rateCallTitleText;
    public TextView selectCategoryTitleText;
    public TextView enterTitleTitleText;
    public TextView enterCommentTitleText;
    public TextView rateCallCommentText;
    public TextView selectCategoryCommentText;
    public TextView enterTitleCommentText;
    public TextView enterCommentCommentText;
    public FlexboxLayout categoryLayout;
    public AutoCompleteTextView titleInput;
    public AutoCompleteTextView commentInput;
    public Button cancelButton;
    public Button deleteButton;
    public Button submitButton;
    public FloatingWindowColors categoryColors;

    /**
     * -1 means no rating; valid values are 0 positive, 1 neutral, 2 negative, as mapped to radio
     * buttons in setRating.
     */
    public int savedRating;
    /**
     * -1 means no category; any other value is a category id matched against the button tags.
     */
    public int savedCategory;
    public String savedTitle;
    public String savedComment;

    /**
     * Baseline copies written by the set* methods; hasNoChanges compares them with the saved*
     * fields.
     */
    public int originalRating;
    public int originalCategory;
    public String originalTitle;
    public String originalComment;

    public boolean hasExistingReview;
    /**
     * True only when the record store held the user's own review with a valid rating and category;
     * it switches the dialog texts and makes Delete active.
     */
    public boolean editing;
    public String number;
    /**
     * Empty string when the number could not be resolved; the activity is then finishing.
     */
    public String normalizedNumber;
    public String callerInfo;
    public String title;
    public String description;
    /**
     * Screen density, used to turn the 8dp category margin into pixels.
     */
    public float density;

    public CISReviewActivity() {
        editing = false;
        savedRating = -1;
        savedCategory = -1;
        savedTitle = "";
        savedComment = "";
        originalRating = -1;
        originalCategory = -1;
        originalTitle = "";
        originalComment = "";
        hasExistingReview = false;
    }

    // Maps a rating (0 positive, 1 neutral, 2 negative) to its code; anything else gives 0.
    public static int toRatingCode(CISReviewActivity activity, int rating) {
        switch (rating) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * The dialog cannot be dismissed by tapping away; the Yes and No answers go to
     * ReviewExitListener with codes 1 and 0.
     */
    public final void confirmCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(editing ? R.string.cancel_review_editing : R.string.cancel_adding_review)
        .setMessage(editing ? R.string.exit_without_saving_changes_query : R.string.cancel_adding_review_query)
        .setCancelable(false)
        .setPositiveButton(android.R.string.yes, new ReviewExitListener(this, 1))
        .setNegativeButton(android.R.string.no, new ReviewExitListener(this, 0));
        builder.create().show();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.buttonCancel:
                // Cancel closes directly only when every field still equals its baseline.
                if(!hasNoChanges()) {
                    confirmCancel();
                }else {
                    finish();
                }
                break;

            case R.id.buttonSubmit:
                // A new review always goes to the confirmation dialog, even if untouched; an
                // unchanged edit just closes. For example, editing true with no changes reaches
                // finish().
                if(!editing || !hasNoChanges()) {
                    // Without internet a long toast is shown and the form stays open; the dialog's
                    // answers go to ReviewExitListener with codes 3 and 2.
                    if(CisUtils.hasInternetCapability(this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(editing ? R.string.update_review : R.string.send_review)
                        .setMessage(editing ? R.string.update_review_query : R.string.send_review_query)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new ReviewExitListener(this, 3))
                        .setNegativeButton(android.R.string.cancel, new ReviewExitListener(this, 2));
                        builder.create().show();
                    }else {
                        ToastUtils.makeText(Toast.LENGTH_LONG, this, getResources().getText(R.string.internet_connection_error)).show();
                    }
                }else {
                    finish();
                }
                break;

            case R.id.buttonDelete:
                // Acts only in edit mode; otherwise Delete is hidden or disabled anyway by
                // onCreate.
                if(editing) {
                    if(CisUtils.hasInternetCapability(this)) {
                        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
                        deleteDialog.setTitle(R.string.deleting_review)
                        .setMessage(R.string.delete_review_query)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new ReviewExitListener(this, 5))
                        .setNegativeButton(android.R.string.cancel, new ReviewExitListener(this, 4));
                        deleteDialog.create().show();
                    }else {
                        ToastUtils.makeText(Toast.LENGTH_LONG, this, getResources().getText(R.string.internet_connection_error)).show();
                    }
                }
                break;

            // The section title and its explanation both toggle the explanation's visibility; the
            // three cases below follow the same pattern.
            case R.id.tvEnterCommentComment:
            case R.id.tvEnterCommentTitle:
                if(enterCommentCommentText.getVisibility() == View.VISIBLE)
                    enterCommentCommentText.setVisibility(View.GONE);
                else
                    enterCommentCommentText.setVisibility(View.VISIBLE);
                break;

            case R.id.tvRateCallComment:
            case R.id.tvRateCallTitle:
                if(rateCallCommentText.getVisibility() == View.VISIBLE)
                    rateCallCommentText.setVisibility(View.GONE);
                else
                    rateCallCommentText.setVisibility(View.VISIBLE);
                break;

            case R.id.tvEnterTitleComment:
            case R.id.tvEnterTitleTitle:
                if(enterTitleCommentText.getVisibility() == View.VISIBLE)
                    enterTitleCommentText.setVisibility(View.GONE);
                else
                    enterTitleCommentText.setVisibility(View.VISIBLE);
                break;

            case R.id.tvSelectCategoryComment:
            case R.id.tvSelectCategoryTitle:
                if(selectCategoryCommentText.getVisibility() == View.VISIBLE)
                    selectCategoryCommentText.setVisibility(View.GONE);
                else
                    selectCategoryCommentText.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before
        // setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_cis_review);

        // Each attribute is read as a color resource id, and its index matches its position in the
        // array.
        FloatingWindowColors loadedColors = new FloatingWindowColors();
        TypedArray colors = getTheme().obtainStyledAttributes(
            new int[]{R.attr.floatingWindowTextColor,
            R.attr.floatingWindowTextShadowColor,
            R.attr.floatingWindowPositiveColor,
            R.attr.floatingWindowNeutralColor,
            R.attr.floatingWindowNegativeColor});
        loadedColors.textColor = colors.getResources().getColor(colors.getResourceId(0, 0));
        loadedColors.textShadowColor = colors.getResources().getColor(colors.getResourceId(1, 0));
        loadedColors.positiveColor = colors.getResources().getColor(colors.getResourceId(2, 0));
        loadedColors.neutralColor = colors.getResources().getColor(colors.getResourceId(3, 0));
        loadedColors.negativeColor = colors.getResources().getColor(colors.getResourceId(4, 0));
        // The TypedArray must be recycled once the colors are copied out.
        colors.recycle();
        categoryColors = loadedColors;

        density = getResources().getDisplayMetrics().density;

        Intent launchIntent = getIntent();
        number = launchIntent.getStringExtra("number");
        title = launchIntent.getStringExtra("title");
        description = launchIntent.getStringExtra("description");
        // An unresolvable number finishes the activity but, as noted below, setup still runs.
        normalizedNumber = NumberUtils.resolveContact(this, number);
        // finish() does not stop onCreate, which keeps running. The empty string keeps normalizedNumber
        // non-null for the code below.
        if (TextUtils.isEmpty(normalizedNumber)) {
            normalizedNumber = "";
            finish();
        }
        // Shown above the rating prompt in the first section title.
        callerInfo = NumberUtils.getCallerInfo(this, normalizedNumber);
        ServiceChecker.check(this, new ServiceCheckCallback(this));

        int categoryCount = CategoryLabels.displayCategoryIds.length;
        categoryLayout = findViewById(R.id.flexboxLayoutSelectCategory);
        MultiRowsRadioGroup categoryGroup = findViewById(R.id.radioGroupSelectCategory);
        // Converts 8dp to pixels with rounding; for example, density 2.0 gives 16.5, truncated to
        // 16, and density 1.5 gives 12.
        int margin = (int)(8F * density + 0.5);
        for (int i = 0; i < categoryCount; i++) {
            int categoryId = CategoryLabels.displayCategoryIds[i];
            RadioButton button = new RadioButton(this);
            button.setBackground(getDrawable(R.drawable.selector_review_category));
            button.setButtonDrawable(null);
            String categoryLabel = CategoryLabels.getCategoryLabel(this, categoryId);
            button.setText(categoryLabel);
            button.setContentDescription((new StringBuilder()).append(getString(R.string.category)).append(": ").append(categoryLabel).toString());
            int tone;
            // Groups category ids into a text tone: 2 uses the negative color, 1 neutral, 0
            // positive, and 3, for any id not listed, uses the plain text color.
            switch(categoryId) {
                case 10:
                case 11:
                case 2:
                case 3:
                case 4:
                case 5:
                    tone = 2;
                    break;

                case 6:
                case 13:
                case 18:
                    tone = 1;
                    break;

                case 1:
                    tone = 1;
                    break;

                case 8:
                case 9:
                case 15:
                case 16:
                case 17:
                case 100:
                case 101:
                case 102:
                    tone = 0;
                    break;

                default:
                    tone = 3;
                    break;
            }
            int opaqueColor;
            switch (tone) {
                case 3:
                    button.setTextColor(categoryColors.textColor);
                    break;

                case 2:
                    // Keeps the theme color's RGB and forces full alpha, since & binds tighter
                    // than |; for example, 0x80FF0000 becomes 0xFFFF0000.
                    opaqueColor = categoryColors.negativeColor & 0xFFFFFF | 0xFF000000;
                    button.setTextColor(opaqueColor);
                    break;

                case 1:
                    opaqueColor = categoryColors.neutralColor & 0xFFFFFF | 0xFF000000;
                    button.setTextColor(opaqueColor);
                    break;

                case 0:
                    opaqueColor = categoryColors.positiveColor & 0xFFFFFF | 0xFF000000;
                    button.setTextColor(opaqueColor);
                    break;
            }
            button.setShadowLayer(3F, 0.0F, 0.0F, categoryColors.textShadowColor);
            // Scaled pixels, so the labels follow the user's font size.
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
            // setCategory finds the button to check by comparing this Integer tag with the
            // category id.
            button.setTag(Integer.valueOf(categoryId));
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = margin;
            layoutParams.topMargin = margin;
            categoryLayout.addView(button, layoutParams);
            // Each dynamically created button is handed to the multi-row group, whose change
            // listener is attached later in onCreate.
            categoryGroup.setupRadioButton(button);
        }

        rateCallTitleText = findViewById(R.id.tvRateCallTitle);
        selectCategoryTitleText = findViewById(R.id.tvSelectCategoryTitle);
        enterTitleTitleText = findViewById(R.id.tvEnterTitleTitle);
        enterCommentTitleText = findViewById(R.id.tvEnterCommentTitle);

        rateCallCommentText = findViewById(R.id.tvRateCallComment);
        selectCategoryCommentText = findViewById(R.id.tvSelectCategoryComment);
        enterTitleCommentText = findViewById(R.id.tvEnterTitleComment);
        enterCommentCommentText = findViewById(R.id.tvEnterCommentComment);

        titleInput = findViewById(R.id.editTextEnterTitle);
        commentInput = findViewById(R.id.editTextCommentTitle);

        cancelButton = findViewById(R.id.buttonCancel);
        deleteButton = findViewById(R.id.buttonDelete);
        submitButton = findViewById(R.id.buttonSubmit);
        rateCallTitleText.setOnClickListener(this);
        selectCategoryTitleText.setOnClickListener(this);
        enterTitleTitleText.setOnClickListener(this);
        enterCommentTitleText.setOnClickListener(this);
        rateCallCommentText.setOnClickListener(this);
        selectCategoryCommentText.setOnClickListener(this);
        enterTitleCommentText.setOnClickListener(this);
        enterCommentCommentText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Both start disabled: setCategory enables Submit when it checks a button, and edit mode
        // enables Delete.
        submitButton.setEnabled(false);
        deleteButton.setEnabled(false);

        // An outside tap must not close the form silently; onTouchEvent decides instead.
        setFinishOnTouchOutside(false);
        // These two flags let outside touches reach onTouchEvent as ACTION_OUTSIDE.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        rateCallTitleText.setText((new StringBuilder()).append(callerInfo).append("\n").append(getString(R.string.rate_the_call)).toString());

        editing = false;
        // fillIntent puts the stored data for the number into the intent's extras and reports
        // whether any was found.
        CisRecordStore store = CisRecordStore.getInstance(this);
        Intent cisIntent = new Intent("ru.lanlaren.cisservice");
        cisIntent.setPackage(getPackageName());
        if (store.fillIntent(cisIntent, normalizedNumber)) {
            // The t_* extras mark fields that came from the user's own review. Each later field is
            // restored only if the earlier ones are valid: rating first, then category, then title
            // and comment.
            if ("user_review_rating".equals(cisIntent.getStringExtra("t_rating"))) {
                restoreRating(cisIntent);
            }
            if (isRatingValid() && "user_review_category".equals(cisIntent.getStringExtra("t_nickname"))) {
                restoreCategory(cisIntent);
            }
            if (isRatingValid() && savedCategory != -1 && "user_review_title".equals(cisIntent.getStringExtra("t_displayname"))) {
                setTitle(cisIntent.getStringExtra("di_displayname"));
            }
            if (isRatingValid() && savedCategory != -1 && "user_review_comment".equals(cisIntent.getStringExtra("t_notes"))) {
                setComment(cisIntent.getStringExtra("di_notes"));
            }
            // A complete own review (valid rating and category) opens the form in edit mode;
            // anything less is treated as a new review seeded from the stored data.
            if (isRatingValid() && savedCategory != -1) {
                editing = true;
                deleteButton.setEnabled(true);
            }else {
                deleteButton.setVisibility(View.GONE);
                // This time the rating may be derived from the vote counts, because restoreRating
                // does that whenever di_rating gives no number and the t_rating tag is not the
                // user's own.
                restoreRating(cisIntent);
                if (isRatingValid()) {
                    restoreCategory(cisIntent);
                    if (savedCategory == -1) {
                        // When a rating exists but no category label matched, category 14 is
                        // preselected so the title and comment sections appear.
                        setCategory(14);
                    }
                    setTitle(cisIntent.getStringExtra("di_displayname"));
                    setComment(cisIntent.getStringExtra("di_notes"));
                }else {
                    // A company name seeds a positive rating, category 16 and the company as
                    // title; the nickname, or else the notes, becomes the comment.
                    String company = cisIntent.getStringExtra("di_company");
                    if (!TextUtils.isEmpty(company)) {
                        setRating(0);
                        setCategory(16);
                        setTitle(company);
                        String nicknameText = cisIntent.getStringExtra("di_nickname");
                        if (!TextUtils.isEmpty(nicknameText)) {
                            setComment(nicknameText);
                        }else {
                            setComment(cisIntent.getStringExtra("di_notes"));
                        }
                    }
                    // Only when no rating could be set from the store is the offline database
                    // consulted.
                    if (!isRatingValid()) {
                        loadSavedReview();
                    }
                }
            }
        }else {
            deleteButton.setVisibility(View.GONE);
            // Without store data, a title passed in the launch intent seeds the form the same way
            // as a company name; otherwise the offline database is tried.
            if (!TextUtils.isEmpty(title)) {
                setRating(0);
                setCategory(16);
                setTitle(title);
                setComment(description);
            }else {
                loadSavedReview();
            }
        }

        ((RadioGroup)findViewById(R.id.radioGroupRateCall)).setOnCheckedChangeListener(new RatingSelectionListener(this, 0));
        categoryGroup.setOnCheckedChangeListener(new RatingSelectionListener(this, 1));
        titleInput.addTextChangedListener(new ReviewTextWatcher(this, 0));
        commentInput.addTextChangedListener(new ReviewTextWatcher(this, 1));
        // Removes the review notification with the shared id; the service may return null, hence
        // the check.
        NotificationManager notifications = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifications != null) {
            notifications.cancel(AppUtils.REVIEW_NOTIFICATION_ID);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and follows the same rule as the Cancel
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!hasNoChanges()) {
                confirmCancel();
            }else {
                finish();
            }
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super drops the saved view state, so a recreated activity
        // starts from the prefill logic again.
        outState.clear();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE is made possible by the window flags set in onCreate. The event
        // still goes to super.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            if (!hasNoChanges()) {
                confirmCancel();
            }else {
                finish();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Matches the di_nickname text against each display category's label; the first equal label
     * wins. An empty value or no match gives -1.
     */
    public final void restoreCategory(Intent intent) {
        int categoryCount = CategoryLabels.displayCategoryIds.length;
        String label = intent.getStringExtra("di_nickname");
        if (!TextUtils.isEmpty(label)) {
            for (int i = 0; i < categoryCount; i++) {
                int categoryId = CategoryLabels.displayCategoryIds[i];
                if (!label.equals(CategoryLabels.getCategoryLabel(this, categoryId))) {
                    continue;
                }
                setCategory(categoryId);
                return;
            }
        }
        setCategory(-1);
    }

    /**
     * Stores the id as both saved and original. It checks the button whose tag equals it, reveals
     * the title and comment sections, enables Submit, and starts two SuggestionLoader tasks with
     * the category's label. If no button matches, nothing is checked but the loaders still run.
     */
    public final void setCategory(int categoryId) {
        savedCategory = categoryId;
        if (savedCategory != -1) {
            int childCount = categoryLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = categoryLayout.getChildAt(i);
                if (view instanceof RadioButton) {
                    RadioButton button = (RadioButton)view;
                    // Unboxes the tag, which relies on every RadioButton child carrying an Integer
                    // tag, as set in onCreate.
                    if (savedCategory == (Integer)button.getTag()) {
                        button.setChecked(true);
                        LinearLayout titleLayout = findViewById(R.id.llEnterTitle);
                        if (titleLayout.getVisibility() != View.VISIBLE) {
                            titleLayout.setVisibility(View.VISIBLE);
                        }
                        LinearLayout commentLayout = findViewById(R.id.llEnterComment);
                        if (commentLayout.getVisibility() != View.VISIBLE) {
                            commentLayout.setVisibility(View.VISIBLE);
                        }
                        if (!submitButton.isEnabled()) {
                            submitButton.setEnabled(true);
                        }
                        break;
                    }
                }
            }
            (new SuggestionLoader(this, titleInput, CategoryLabels.getCategoryLabel(this, savedCategory), true)).execute(new Void[0]);
            (new SuggestionLoader(this, commentInput, CategoryLabels.getCategoryLabel(this, savedCategory), false)).execute(new Void[0]);
        }else {
            savedCategory = -1;
        }
        originalCategory = savedCategory;
    }

    /**
     * Uses di_rating when it parses as an integer; an out-of-range value such as 7 is turned into
     * -1 by setRating.
     */
    public final void restoreRating(Intent intent) {
        int rating = -1;
        String ratingText = intent.getStringExtra("di_rating");
        if (!TextUtils.isEmpty(ratingText)) {
            try {
                rating = Integer.parseInt(ratingText);
            } catch (Exception e) {
                // not a number: the rating stays -1
            }
        }
        // Vote counts are used only when no explicit rating was found and the data is not tagged
        // as the user's own review.
        if (rating == -1 && !"user_review_rating".equals(intent.getStringExtra("t_rating"))) {
            int positive = CisDescription.parseIntExtra(intent, "di_positive_count");
            int neutral = CisDescription.parseIntExtra(intent, "di_neutral_count");
            int negative = CisDescription.parseIntExtra(intent, "di_negative_count");
            // Needs at least one positive count; negatives are clamped to 0. Negative wins on a
            // strict majority; otherwise positive needs a strict majority, or the result is
            // neutral. For example, counts of 5, 1 and 2 give 0; 2, 2 and 1 give 1; 1, 1 and 4
            // give 2.
            if (positive > 0 || neutral > 0 || negative > 0) {
                if (positive < 0) {
                    positive = 0;
                }
                if (neutral < 0) {
                    neutral = 0;
                }
                if (negative < 0) {
                    negative = 0;
                }
                rating = 0;
                if (negative > positive + neutral) {
                    rating = 2;
                }else if (positive <= negative + neutral) {
                    rating = 1;
                }
            }
        }
        setRating(rating);
    }

    /**
     * Outside 0 to 2 the rating is stored as -1 and nothing is checked. A valid one checks its
     * radio button and reveals the category section; it is stored as the baseline too.
     */
    public final void setRating(int rating) {
        savedRating = rating;
        if (isRatingValid()) {
            switch(savedRating) {
                case 2:
                    ((RadioButton)findViewById(R.id.radioButtonRateCallNegative)).setChecked(true);
                    break;

                case 1:
                    ((RadioButton)findViewById(R.id.radioButtonRateCallNeutral)).setChecked(true);
                    break;

                case 0:
                    ((RadioButton)findViewById(R.id.radioButtonRateCallPositive)).setChecked(true);
                    break;
            }
            LinearLayout categorySection = findViewById(R.id.llSelectCategory);
            if (categorySection.getVisibility() != View.VISIBLE) {
                categorySection.setVisibility(View.VISIBLE);
            }
        }else {
            savedRating = -1;
        }
        originalRating = savedRating;
    }

    /**
     * A null or empty title leaves the input as it is and stores "" in both copies, so the string
     * fields are never null here.
     */
    public final void setTitle(String newTitle) {
        if (!TextUtils.isEmpty(newTitle)) {
            titleInput.setText(newTitle);
        }else {
            newTitle = "";
        }
        savedTitle = newTitle;
        originalTitle = savedTitle;
    }

    public final void setComment(String newComment) {
        if (!TextUtils.isEmpty(newComment)) {
            commentInput.setText(newComment);
        }else {
            newComment = "";
        }
        savedComment = newComment;
        originalComment = savedComment;
    }

    public final boolean isRatingValid() {
        return savedRating >= 0 && savedRating <= 2;
    }

    /**
     * True only when all four fields equal their baselines; String.equals is used because
     * setTitle, setComment and the constructor never store null.
     */
    public final boolean hasNoChanges() {
        return savedRating == originalRating && savedCategory == originalCategory && savedTitle.equals(originalTitle) && savedComment.equals(originalComment);
    }

    /**
     * Fills the form from the offline database record for the number and does nothing when there
     * is none.
     */
    public final void loadSavedReview() {
        DatabaseRegistry registry = DatabaseRegistry.getInstance(this);
        OfflineRecord record = registry.lookup(normalizedNumber);
        if (record != null) {
            int ratingValue = 0;
            // Either side needs a strict majority, and ties go neutral. For example, positive 3
            // and negative 3 give 1, and positive 4, negative 1, neutral 2 give 0.
            if (record.negativeCount > record.positiveCount + record.neutralCount) {
                ratingValue = 2;
            } else if (record.positiveCount > record.negativeCount + record.neutralCount) {
                ratingValue = 0;
            } else {
                ratingValue = 1;
            }
            setRating(ratingValue);
            // The record's category goes straight to setCategory, so an id with no matching button
            // checks nothing.
            setCategory(record.category);
            setTitle(record.title);
            setComment(record.description);
        }
    }

}
