/*
 * Backs a scrolling list that shows either contacts or locations, each row a string map keyed by
 * upper-case field names such as ID, NAME, LASTNAME and THUMB. The filter replaces the shown list
 * with the rows whose names contain the typed text and then refreshes the list. getView builds
 * each row from that shown list and starts a thumbnail load that swaps a loader for the photo or a
 * placeholder. The section methods map one-letter labels to the first row whose name starts with
 * that letter.
 */
package com.soldenix.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows are read from filteredData only, so counts, item lookups, section jumps and row binding all
 * follow the latest filter result.
 */
public class ContactsLocationsAdapter extends BaseAdapter implements SectionIndexer, Filterable {
    /**
     * Chooses which keys drive search, section lookup and row text: LASTNAME/FIRSTNAME/NAME/TITLE
     * for contacts, NAME/CITY/STATE/ZIP for locations.
     */
    final private boolean isContactListing;
    final private LayoutInflater inflater;
    /**
     * Unfiltered rows that every search scans; an empty search restores this same list object as
     * the shown list.
     */
    private ArrayList<HashMap<String, String>> originalData;
    private ArrayList<HashMap<String, String>> filteredData;
    /**
     * Each character is one section label, so the label count equals the string length.
     */
    final private String sections;

    /**
     * Both lists start as the same object as the caller's data, so until the first filter run the
     * shown rows and the search source are identical.
     */
    ContactsLocationsAdapter(Context context, ArrayList<HashMap<String, String>> data, final boolean isContactList){
        isContactListing = isContactList;
        originalData = data;
        filteredData = data;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sections = Globals.getListSideIndex();
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip repeated findViewById
     * lookups.
     */
    static class ViewHolder {
        RelativeLayout layoutContactsLocationDataContainer;
        TextView lblContactsLocationsSectionHeader;

        TextView lblContactsLocationsItemLine1;
        TextView lblContactsLocationsItemLine2;
        TextView lblContactsLocationsItemLine3;

        RelativeLayout layoutContactLocationsItemPhotoContainer;
        ImageView imgContactsLocationsItemPhoto;
        AVLoadingIndicatorView imgContactsLocationsItemPhotoLoader;
        ImageView imgContactsLocationsItemPhotoPlaceholder;
    }

    public int getCount() {
        return filteredData.size();
    }

    public HashMap<String, String> getItem(int position) {
        return filteredData.get(position);
    }

    /**
     * The ID value must be a decimal integer string, or parseInt throws NumberFormatException.
     */
    public long getItemId(int position) {
        return Integer.parseInt(filteredData.get(position).get("ID"));
    }

    /**
     * Each call builds a new Filter bound to this adapter's two lists.
     */
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The Filter class runs this on the UI thread after performFiltering finishes on a
                // worker thread, so the shown list is swapped before the list is told to redraw.
                filteredData = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }

            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<HashMap<String, String>> filteredData = new ArrayList<>();

                // Rebuilds the search source from the shown rows if originalData has been cleared.
                if (originalData == null)
                    originalData = new ArrayList<>(ContactsLocationsAdapter.this.filteredData);

                // A null or empty query returns all original rows without copying them.
                if (constraint == null || constraint.length() == 0) {
                    results.count = originalData.size();
                    results.values = originalData;
                } else {
                    // Both query and row text are lowercased, so matching ignores case.
                    String searchStr = constraint.toString().toLowerCase();

                    //if we're listing contacts, search last name + first name + full name, otherwise search location name
                    String str;
                    for (int i = 0; i < originalData.size(); i++) {
                        // The three values are joined with no separator, so a query can span them:
                        // LASTNAME "Smith", FIRSTNAME "John", NAME "John Smith" gives
                        // "SmithJohnJohn Smith", which matches "hjo".
                        if (isContactListing)
                            str = originalData.get(i).get("LASTNAME") + originalData.get(i).get("FIRSTNAME") + originalData.get(i).get("NAME");
                        else
                            str = originalData.get(i).get("NAME");

                        if (str.toLowerCase().contains(searchStr))
                            filteredData.add(originalData.get(i));
                    }

                    results.count = filteredData.size();
                    results.values = filteredData;
                }

                return results;
            }
        };

        return filter;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View view = convertView;

        // Only a row with no recycled view is inflated; otherwise the cached holder is reused.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.contacts_locations_item, parent,false);

            viewHolder.layoutContactsLocationDataContainer = view.findViewById(R.id.layoutContactsLocationDataContainer);
            viewHolder.lblContactsLocationsSectionHeader = view.findViewById(R.id.lblContactsLocationsSectionHeader);

            viewHolder.lblContactsLocationsItemLine1 = view.findViewById(R.id.lblContactsLocationsItemLine1);
            viewHolder.lblContactsLocationsItemLine2 = view.findViewById(R.id.lblContactsLocationsItemLine2);
            viewHolder.lblContactsLocationsItemLine3 = view.findViewById(R.id.lblContactsLocationsItemLine3);

            viewHolder.layoutContactLocationsItemPhotoContainer = view.findViewById(R.id.layoutContactLocationsItemPhotoContainer);
            viewHolder.imgContactsLocationsItemPhoto  = view.findViewById(R.id.imgContactsLocationsItemPhoto);
            viewHolder.imgContactsLocationsItemPhotoLoader  = view.findViewById(R.id.imgContactsLocationsItemPhotoLoader);
            viewHolder.imgContactsLocationsItemPhotoPlaceholder  = view.findViewById(R.id.imgContactsLocationsItemPhotoPlaceholder);

            view.setTag(viewHolder);
        }else
            viewHolder = (ViewHolder) view.getTag();

        //set alternate card bg
        viewHolder.layoutContactsLocationDataContainer.setBackgroundResource(((position % 2) == 0 ? R.drawable.list_selector_even : R.drawable.list_selector_odd));

        //get the item data
        final HashMap<String, String> item = filteredData.get(position);

        try {
            String image_initials;

            if (isContactListing)
                image_initials = item.get("FIRSTNAME").charAt(0) + item.get("LASTNAME").charAt(0) + "";
            else
                image_initials = item.get("NAME").substring(0, 2);
        } catch (Exception e) {
            /* do nothing */
        }

        // Clips the loader and the photo to their view outlines so images take the outline's
        // shape.
        viewHolder.imgContactsLocationsItemPhotoLoader.setClipToOutline(true);
        viewHolder.imgContactsLocationsItemPhoto.setClipToOutline(true);

        // A recycled row keeps the previous row's visibility, so every photo state is reset to
        // "loading" before this row's image is chosen.
        viewHolder.layoutContactLocationsItemPhotoContainer.setVisibility(View.VISIBLE);
        viewHolder.imgContactsLocationsItemPhotoPlaceholder.setVisibility(View.GONE);
        viewHolder.imgContactsLocationsItemPhotoLoader.setVisibility(View.VISIBLE);
        viewHolder.imgContactsLocationsItemPhoto.setVisibility(View.GONE);

        // THUMB must be present; a blank or whitespace-only value skips the network load and shows
        // the placeholder.
        if (!item.get("THUMB").trim().isEmpty()) {
            Globals.imageLoader.displayImage(item.get("THUMB"), viewHolder.imgContactsLocationsItemPhoto, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    /* nothing to do here */
                }

                // A failed load hides both the loader and the photo and shows the placeholder, the
                // same end state as a row with no thumbnail.
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    viewHolder.imgContactsLocationsItemPhotoLoader.setVisibility(View.GONE);
                    viewHolder.imgContactsLocationsItemPhoto.setVisibility(View.GONE);

                    viewHolder.imgContactsLocationsItemPhotoPlaceholder.setVisibility(View.VISIBLE);
                }

                // The image loader has already set the bitmap on the photo view, so this only
                // switches the visible child.
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    viewHolder.imgContactsLocationsItemPhotoPlaceholder.setVisibility(View.GONE);
                    viewHolder.imgContactsLocationsItemPhotoLoader.setVisibility(View.GONE);
                    viewHolder.imgContactsLocationsItemPhoto.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    /* nothing to do here */
                }
            });
        }else{
            //no image, show placeholder image
            viewHolder.imgContactsLocationsItemPhotoLoader.setVisibility(View.GONE);
            viewHolder.imgContactsLocationsItemPhoto.setVisibility(View.GONE);

            viewHolder.imgContactsLocationsItemPhotoPlaceholder.setVisibility(View.VISIBLE);
        }

        //set listing text
        if (isContactListing) {
            // Contacts show name and title; the third text line is hidden for both listing types.
            String name = item.get("NAME");

            viewHolder.lblContactsLocationsItemLine1.setText(name);
            viewHolder.lblContactsLocationsItemLine2.setText(item.get("TITLE"));
            viewHolder.lblContactsLocationsItemLine3.setVisibility(View.GONE);
        }else {
            // Builds "CITY, STATE ZIP" with a comma after the city and a space before the zip.
            String cityStateZip = item.get("CITY") + ", " + item.get("STATE") + " " + item.get("ZIP");

            viewHolder.lblContactsLocationsItemLine1.setText(item.get("NAME"));
            viewHolder.lblContactsLocationsItemLine2.setText(cityStateZip);
            viewHolder.lblContactsLocationsItemLine3.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Splits the label string into single-character strings, so "ABC" gives ["A", "B", "C"].
     */
    public Object[] getSections() {
        String[] sectionsArr = new String[sections.length()];

        for (int i = 0; i < sections.length(); i++)
            sectionsArr[i] = sections.charAt(i) + "";

        return sectionsArr;
    }

    /**
     * Returns the index of the first shown row whose LASTNAME (contacts) or NAME (locations)
     * starts with the chosen label, case-sensitive, or 0 if none does. For example, with labels
     * "ABC", section 1 looks for 'B'. Each checked value must be non-empty for charAt(0).
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < filteredData.size(); i++) {
            String lastName;

            if (isContactListing)
                lastName = filteredData.get(i).get("LASTNAME");
            else
                lastName = filteredData.get(i).get("NAME");

            if (lastName.charAt(0) == sections.charAt(section))
                return i;
        }

        return 0;
    }

    /**
     * Reports section 0 for every position.
     */
    public int getSectionForPosition(int position) {
        return 0;
    }
}
