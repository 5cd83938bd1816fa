/*
 * Pager adapter for a row of featured items, drawn either from NewsEventsData or from AlertsData,
 * chosen by dataType. "AlertsTabGroup" reads every list from the alerts data; any other value
 * reads from the news data. Each page shows an image with loader and error states, a headline, and
 * an extra line. That line is a date for news and alerts, and an event date and times otherwise.
 * Taps are reported by position to the listener supplied at construction.
 */
package com.soldenix.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class FeaturedItemSwipeAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Picks both the data source and the format of the extra line; compared ignoring case.
     */
    private final String dataType;
    /**
     * Only one of these two is set, by whichever constructor ran, and the other stays null, so
     * dataType must match the constructor used.
     */
    private NewsEventsData newsFeaturedItemData;
    private AlertsData alertFeaturedItemData;
    private final FeaturedItemSwipeAdapterOnClickListener clickListener;

    FeaturedItemSwipeAdapter(Context context, NewsEventsData newsEventsData, FeaturedItemSwipeAdapterOnClickListener clickHandler, String dataType) {
        this.context = context;
        this.newsFeaturedItemData = newsEventsData;
        this.clickListener = clickHandler;
        this.dataType = dataType;
    }

    /**
     * With this constructor, dataType must be "AlertsTabGroup"; any other value makes the pages
     * read the unset news data.
     */
    FeaturedItemSwipeAdapter(Context context, AlertsData alertsData, FeaturedItemSwipeAdapterOnClickListener clickHandler, String dataType) {
        this.context = context;
        this.alertFeaturedItemData = alertsData;
        this.clickListener = clickHandler;
        this.dataType = dataType;
    }

    @Override
    public int getCount() {
        //the number of items is taken from the id list of the current data type
        ArrayList<String> dataTypeArray = dataType.equalsIgnoreCase("AlertsTabGroup")
                ? alertFeaturedItemData.getId() : newsFeaturedItemData.getId();
        return dataTypeArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If the inflater service is unavailable, no page is created and null is returned.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.news_events_featured_item, container, false);
            //In order to use variables in the below method they need to be final objects
            final AVLoadingIndicatorView imgNewsEventsFeaturedItemLoader = view.findViewById(R.id.imgNewsEventsFeaturedItemLoader);
            final ImageView imgNewsEventsFeaturedItem = view.findViewById(R.id.imgNewsEventsFeaturedItem);
            final ImageView imgNewsEventsFeaturedItemError = view.findViewById(R.id.imgNewsFeaturedItemError);
            TextView lblNewsEventsFeaturedItemHeadline = view.findViewById(R.id.lblNewsEventsFeaturedItemHeadline);
            TextView lblNewsEventsFeaturedItemExtra = view.findViewById(R.id.lblNewsEventsFeaturedItemExtra);

            //Intially show only the loader
            imgNewsEventsFeaturedItem.setVisibility(View.GONE);
            imgNewsEventsFeaturedItemError.setVisibility(View.GONE);
            imgNewsEventsFeaturedItemLoader.setVisibility(View.VISIBLE);

            ArrayList<String> imageDataArray = dataType.equalsIgnoreCase("AlertsTabGroup")
                    ? alertFeaturedItemData.getImage() : newsFeaturedItemData.getImage();
            // The URL at this position; a blank one goes straight to the error image.
            String newsEventsImageUrl = imageDataArray.get(position);
            if (!newsEventsImageUrl.trim().isEmpty()) {
                //Now setup loading of news image
                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imgNewsEventsFeaturedItemError.setVisibility(View.VISIBLE);
                        imgNewsEventsFeaturedItemLoader.setVisibility(View.GONE);
                        imgNewsEventsFeaturedItem.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imgNewsEventsFeaturedItem.setVisibility(View.VISIBLE);
                        imgNewsEventsFeaturedItemLoader.setVisibility(View.GONE);
                        imgNewsEventsFeaturedItemError.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                };

                // The loader stays visible until the listener reports completion or failure;
                // cancellation leaves it showing.
                Globals.imageLoader.displayImage(
                        newsEventsImageUrl,
                        imgNewsEventsFeaturedItem, null,
                        imageLoadingListener);
            } else {
                //No Image provided so display the error (no image url supplied) image
                imgNewsEventsFeaturedItemError.setVisibility(View.VISIBLE);
                imgNewsEventsFeaturedItemLoader.setVisibility(View.GONE);
                imgNewsEventsFeaturedItem.setVisibility(View.GONE);
            }

            ArrayList<String> titleDataArray = dataType.equalsIgnoreCase("AlertsTabGroup")
                    ? alertFeaturedItemData.getTitle() : newsFeaturedItemData.getTitle();
            lblNewsEventsFeaturedItemHeadline.setText(titleDataArray.get(position));

            // News and alerts show a formatted full date. Any other data type takes the events
            // branch, which reads the news data.
            if (dataType.equalsIgnoreCase("NewsTabGroup") || dataType.equalsIgnoreCase("AlertsTabGroup")) {
                ArrayList<String> newsDateDataArray = dataType.equalsIgnoreCase("AlertsTabGroup")
                        ? alertFeaturedItemData.getDate() : newsFeaturedItemData.getDate();
                lblNewsEventsFeaturedItemExtra.setText(context.getString(R.string.news_extra,
                        Globals.getFullDateString(newsDateDataArray.get(position))));
            } else {
                // An all-day flag of "T", ignoring case, replaces the date and times with a fixed
                // label. Otherwise the date and the start and end times fill the events_extra
                // string.
                if (newsFeaturedItemData.getAllDayEvent().get(position).equalsIgnoreCase("T")) {
                    lblNewsEventsFeaturedItemExtra.setText(context.getString(R.string.general_all_day_event));
                } else {
                    lblNewsEventsFeaturedItemExtra.setText(context.getString(R.string.events_extra,
                            Globals.getFullDateString(newsFeaturedItemData.getDate().get(position)),
                            newsFeaturedItemData.getStartTime().get(position),
                            newsFeaturedItemData.getEndTime().get(position)));
                }
            }

            // position is fixed per page, so each tap reports the index the page was built for.
            view.setOnClickListener(v -> clickListener.featuredItemClick(position));

            // The page is added to the container here, as PagerAdapter expects instantiateItem to
            // do.
            container.addView(view);
            return view;
        }

        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned as the key; the cast requires the
        // inflated page root to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }


    /**
     * Implemented by the host to react to a tapped page; the position indexes the same lists the
     * page was drawn from.
     */
    public interface FeaturedItemSwipeAdapterOnClickListener {
        void featuredItemClick(int position);
    }
}
