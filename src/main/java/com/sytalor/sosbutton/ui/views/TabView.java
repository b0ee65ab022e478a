package com.sytalor.sosbutton.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sytalor.sosbutton.R;

/**
 * Bottom bar of three tabs with ids 0 (button), 1 (sos) and 2 (other). The selected one is
 * coloured green_100 and the rest black_200.
 */
public class TabView extends LinearLayout {

    @BindView (R.id.tab_button)
    LinearLayout mTabButton;
    @BindView (R.id.tab_sos)
    LinearLayout mTabSos;
    @BindView (R.id.tab_other)
    LinearLayout mTabOther;
    @BindView (R.id.tab_button_img)
    ImageView mTabButtonImg;
    @BindView (R.id.tab_sos_img)
    ImageView mTabSosImg;
    @BindView (R.id.tab_other_img)
    ImageView mTabOtherImg;
    @BindView (R.id.tab_button_text)
    TextView mTabButtonText;
    @BindView (R.id.tab_sos_text)
    TextView mTabSosText;
    @BindView (R.id.badge)
    TextView mBadge;
    @BindView (R.id.badge_layout)
    LinearLayout mBadgeLayout;
    @BindView (R.id.tab_other_text)
    TextView mTabOtherText;

    /**
     * -1 means no tab is selected, so all tabs start grey and the first setState call of 0 to 2
     * always notifies.
     */
    private int tabId = -1;

    private OnTabClickListener listener;

    public TabView (Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    public TabView (Context context, AttributeSet attrs, int defStyleAttr) {
        super (context, attrs, defStyleAttr);
        initViews ();
    }

    private void initViews () {
        // Inflating with this as the root attaches the layout here. Binding must follow before
        // updateTabColors touches the fields.
        View inflate = inflate (getContext (), R.layout.view_main_tab, this);
        ButterKnife.bind (this, inflate);
        updateTabColors ();
    }

    public void setBadgeCount (int count) {
        mBadgeLayout.setVisibility (count > 0 ? VISIBLE : GONE);
        // Counts of 10 and above show "9+". Zero or less hides the badge but still sets its text.
        mBadge.setText ((count > 9) ? "9+" : count + "");
    }

    public void updateTabColors () {
        mTabButtonText.setTextColor (getContext ().getResources ().getColor (tabId == 0 ? R.color.green_100 : R.color.black_200));
        mTabSosText.setTextColor (getContext ().getResources ().getColor (tabId == 1 ? R.color.green_100 : R.color.black_200));
        mTabOtherText.setTextColor (getContext ().getResources ().getColor (tabId == 2 ? R.color.green_100 : R.color.black_200));
        mTabButtonImg.setBackgroundTintList (AppCompatResources.getColorStateList (getContext (), tabId == 0 ? R.color.green_100 : R.color.black_200));
        mTabSosImg.setBackgroundTintList (AppCompatResources.getColorStateList (getContext (), tabId == 1 ? R.color.green_100 : R.color.black_200));
        mTabOtherImg.setBackgroundTintList (AppCompatResources.getColorStateList (getContext (), tabId == 2 ? R.color.green_100 : R.color.black_200));
    }

    @OnClick (R.id.tab_sos)
    void tabSosClicked () {
        setState (1);
    }

    @OnClick (R.id.tab_other)
    void tabOtherClicked () {
        setState (2);
    }

    @OnClick (R.id.tab_button)
    void tabButtonClicked () {
        setState (0);
    }

    public int getTabId () {
        return tabId;
    }

    @Override
    protected void onDetachedFromWindow () {
        super.onDetachedFromWindow ();
    }

    public void setOnTabClickedListener (OnTabClickListener listener) {
        this.listener = listener;
    }

    public void setState (final int tabId) {
        // Re-selecting the current tab does nothing and does not notify. Colours update before the
        // listener is called.
        if (this.tabId == tabId) return;
        this.tabId = tabId;
        updateTabColors ();
        if (listener != null) {
            listener.onTabSelected (tabId);
        }
    }

    /**
     * Receives the tab id, 0, 1 or 2.
     */
    public interface OnTabClickListener {
        void onTabSelected (int id);
    }
}
