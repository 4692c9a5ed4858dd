/*
 * Builds a vertical panel whose first inflated child is moved into a header row between an icon
 * and an arrow, while the second child is the content, hidden until opened. Clicks on the row or
 * the arrow go to ExpandToggleListener. prepareExpand measures the content and shows it at zero
 * height. collapse either animates the content down to zero through the two attached animator
 * listeners or resets everything at once. setExpanded and refreshHeight give open content back its
 * wrap-content height.
 */
package com.robertlevonyan.views.expandable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.expandable.ExpandAnimatorListener;
import app.expandable.ExpandAnimatorUpdateListener;
import app.expandable.ExpandToggleListener;

/**
 * Stand-in for the Expandable panel of com.robertlevonyan.view:MaterialExpansionPanel, which is not
 * served here. A small working replacement with only the members the app calls: the first child
 * of the XML is the header, the second the content. A click on the header toggles the content
 * (app.expandable.ExpandToggleListener); refreshHeight() re-measures an open content after its
 * editors change size.
 */
public class Expandable extends LinearLayout {
    public boolean animateExpand = true;
    public ImageView arrowView;
    public ImageView iconView;
    public View contentView;
    public int contentHeight;
    private boolean open;

    public Expandable(Context context) {
        this(context, null);
    }

    public Expandable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View header = getChildAt(0);
        contentView = getChildAt(1);
        LinearLayout headerRow = new LinearLayout(getContext());
        headerRow.setOrientation(HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(getContext());
        arrowView = new ImageView(getContext());
        arrowView.setImageResource(android.R.drawable.arrow_down_float);
        if (header != null) {
            removeView(header);
            headerRow.addView(iconView);
            headerRow.addView(header, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            headerRow.addView(arrowView);
        }
        addView(headerRow, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerRow.setOnClickListener(new ExpandToggleListener(this, 0));
        arrowView.setOnClickListener(new ExpandToggleListener(this, 0));
        if (contentView != null) {
            contentView.setVisibility(GONE);
        }
    }

    public boolean isOpen() {
        return open;
    }

    /** Shows the content at height 0 and measures its full height into contentHeight. */
    public void prepareExpand() {
        if (contentView == null) {
            return;
        }
        int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        contentView.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentHeight = contentView.getMeasuredHeight();
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        if (params != null) {
            params.height = 0;
            contentView.setLayoutParams(params);
        }
        contentView.setVisibility(VISIBLE);
    }

    public void collapse() {
        if (!open || contentView == null) {
            return;
        }
        if (animateExpand) {
            arrowView.animate().rotation(0.0f).setDuration(200L);
            iconView.animate().scaleX(1.0f).scaleY(1.0f).translationX(0.0f).translationY(0.0f).setDuration(200L);
            ValueAnimator animator = ValueAnimator.ofInt(contentView.getHeight(), 0);
            animator.setDuration(200L);
            animator.addUpdateListener(new ExpandAnimatorUpdateListener(this, 0));
            animator.addListener(new ExpandAnimatorListener(this, 0));
            animator.start();
        } else {
            arrowView.setRotation(0.0f);
            iconView.setScaleX(1.0f);
            iconView.setScaleY(1.0f);
            iconView.setTranslationX(0.0f);
            iconView.setTranslationY(0.0f);
            setExpanded(false);
        }
    }

    /** Marks the state; an open content then follows its own height, a closed one is hidden. */
    public void setExpanded(boolean expanded) {
        open = expanded;
        if (contentView == null) {
            return;
        }
        contentView.setVisibility(expanded ? VISIBLE : GONE);
        refreshHeight();
    }

    /** Re-measures the open content, e.g. after a helper line or an editor's line count changed. */
    public void refreshHeight() {
        if (!open || contentView == null) {
            return;
        }
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentView.setLayoutParams(params);
        }
        contentView.requestLayout();
    }
}
