/*
 * Builds the onboarding screens of a ViewPager from a list of SosConfig objects, one page per list
 * entry. getCount reports the list size, and instantiateItem inflates one of four fixed layouts by
 * position, fills its text from string resources or from the tariff fields of the entry at that
 * position, adds it to the container and returns it as the page key. isViewFromObject and
 * destroyItem rely on that key being the view itself. setPages swaps the list and tells the pager
 * to re-read it, and the second page can open a video through openVideo.
 */
package com.sytalor.sosbutton.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.sytalor.sosbutton.R;
import com.sytalor.sosbutton.data.model.SosConfig;

import java.util.List;

public class OnboardingPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Not final because setPages replaces it; getCount and instantiateItem always read whichever
     * list is current.
     */
    private List<SosConfig> pages;

    public OnboardingPagerAdapter(Context context, List<SosConfig> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // The page count follows the list, not the four layouts, and every position passed to
        // instantiateItem is also used as an index into this list.
        return this.pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity test is enough because instantiateItem returns the inflated layout itself as
        // the page object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView done in instantiateItem; the object is the same layout view that was
        // returned there.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Fetched for every position, so the list needs an entry at each index the pager asks for,
        // even on pages 0 and 1, which read nothing from it.
        SosConfig pageData = pages.get(position);
        // Each econom/lite/full field of pageData ends up in
        // the view whose id has the same prefix, e.g. economDevice -> econom_device.
        // Stays null for a position outside 0 to 3.
        ViewGroup layout = null;
        switch (position) {
            case 0:
                // attachToRoot is false so the view is not added here; the single addView at the
                // end adds it once its text has been filled.
                layout = (ViewGroup) inflater.inflate(R.layout.onboarding_page_1, container, false);
                break;
            case 1:
                layout = (ViewGroup) inflater.inflate(R.layout.onboarding_page_2, container, false);
                break;
            case 2:
                layout = (ViewGroup) inflater.inflate(R.layout.onboarding_page_3, container, false);
                break;
            case 3:
                layout = (ViewGroup) inflater.inflate(R.layout.onboarding_page_4, container, false);
                break;
        }
        // Any exception while filling views, such as a failed cast, is printed, and the page is
        // still returned with whatever was set before the failure.
        try {
            TextView textView;
            switch (position) {
                case 0:
                    textView = (TextView) layout.findViewById(R.id.hint_subtitle);
                    if (textView != null) {
                        // Html.fromHtml turns markup in the resource string into styled text
                        // instead of showing the tags.
                        textView.setText(Html.fromHtml(context.getString(R.string.TEXT_ONBOARDING_DESC_1_1)));
                        break;
                    }
                    break;
                case 1:
                    textView = (TextView) layout.findViewById(R.id.hint_subtitle);
                    if (textView != null) {
                        textView.setText(Html.fromHtml(context.getString(R.string.TEXT_ONBOARDING_DESC_2_1)));
                    }
                    FrameLayout frameLayout = (FrameLayout) layout.findViewById(R.id.watch_video);
                    if (frameLayout != null) {
                        // The click goes through onVideoClick to openVideo, which does not use the
                        // clicked view.
                        frameLayout.setOnClickListener(v -> onVideoClick(v));
                        break;
                    }
                    break;
                case 2:
                    // Tariff table: device, alarm, cost and add-on values per plan
                    textView = (TextView) layout.findViewById(R.id.econom_device);
                    if (textView != null) {
                        // String.valueOf gives the plain text form of the field, so the cells show
                        // the raw value without currency or number formatting.
                        textView.setText(String.valueOf(pageData.economDevice));
                    }
                    textView = (TextView) layout.findViewById(R.id.lite_device);
                    if (textView != null) {
                        textView.setText(String.valueOf(pageData.liteDevice));
                    }
                    textView = (TextView) layout.findViewById(R.id.full_device);
                    if (textView != null) {
                        textView.setText(String.valueOf(pageData.fullDevice));
                    }
                    textView = (TextView) layout.findViewById(R.id.econom_alarm);
                    if (textView != null) {
                        textView.setText(String.valueOf(pageData.economAlarm));
                    }
                    textView = (TextView) layout.findViewById(R.id.lite_alarm);
                    if (textView != null) {
                        textView.setText(String.valueOf(pageData.liteAlarm));
                    }
                    textView = (TextView) layout.findViewById(R.id.full_alarm);
                    if (textView != null) {
                        textView.setText(String.valueOf(pageData.fullAlarm));
                    }
                    textView = (TextView) layout.findViewById(R.id.econom_cost);
                    if (textView != null) {
                        textView.setText(String.valueOf(pageData.economCost));
                    }
                    textView = (TextView) layout.findViewById(R.id.lite_cost);
                    if (textView != null) {
                        textView.setText(String.valueOf(pageData.liteCost));
                    }
                    textView = (TextView) layout.findViewById(R.id.full_cost);
                    if (textView != null) {
                        textView.setText(String.valueOf(pageData.fullCost));
                    }
                    textView = (TextView) layout.findViewById(R.id.econom_add_device);
                    if (textView != null) {
                        textView.setText(String.valueOf(pageData.economAddDevice));
                    }
                    textView = (TextView) layout.findViewById(R.id.lite_add_device);
                    if (textView != null) {
                        textView.setText(String.valueOf(pageData.liteAddDevice));
                    }
                    textView = (TextView) layout.findViewById(R.id.full_add_device);
                    if (textView != null) {
                        textView.setText(String.valueOf(pageData.fullAddDevice));
                    }
                    textView = (TextView) layout.findViewById(R.id.econom_add_alarm);
                    if (textView != null) {
                        textView.setText(String.valueOf(pageData.economAddAlarm));
                    }
                    textView = (TextView) layout.findViewById(R.id.lite_add_alarm);
                    if (textView != null) {
                        textView.setText(String.valueOf(pageData.liteAddAlarm));
                    }
                    textView = (TextView) layout.findViewById(R.id.full_add_alarm);
                    if (textView != null) {
                        textView.setText(String.valueOf(pageData.fullAddAlarm));
                        break;
                    }
                    break;
                case 3:
                    textView = (TextView) layout.findViewById(R.id.hint_subtitle);
                    if (textView != null) {
                        // The resource string is a format template whose placeholder receives
                        // economAddDevice as text; for example, a value of 150 puts "150" into the
                        // sentence, and the result is then parsed as HTML.
                        textView.setText(Html.fromHtml(
                                        String.format(
                                                context.getString(R.string.TEXT_ONBOARDING_DESC_4_1),
                                                String.valueOf(pageData.economAddDevice)
                                        )
                        ));
                        break;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A position outside 0 to 3 leaves layout null, so nothing is added to the container and
        // null is returned as the page key.
        if (layout == null) {
            return null;
        } else {
            container.addView(layout);
            return layout;
        }
    }

    /**
     * Click target for the video frame; the view argument is ignored and the work is passed to
     * openVideo.
     */
    private void onVideoClick(View view) {
        openVideo();
    }

    /**
     * Asks the system for an activity that can view the fixed video address; if starting it
     * throws, the exception is printed and nothing else happens.
     */
    void openVideo() {
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/watch?v=aoXIb2ZRdcY")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the given list directly and calls notifyDataSetChanged so the pager re-reads
     * getCount.
     */
    public void setPages(List<SosConfig> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }
}
