/*
 * Binds the resources list to a RecyclerView, one row per FolderId entry; an empty FolderId marks
 * a document and a non-empty one marks a folder. Tapping a folder pushes a new Resources fragment
 * for that folder id. Tapping a document pushes a WebContent fragment with the document's type and
 * URL. Both go onto the MoreTabGroup stack of the owning Main activity, and every row reads the
 * parallel ResourceData lists at the same position.
 */
package com.soldenix.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.MyViewHolder> {

    private final ResourceData resourceData;
    private final Main mActivity;

    public ResourceAdapter(Main activity, ResourceData data) {
        this.resourceData = data;
        this.mActivity = activity;
    }

    /**
     * Looks up the row's views once, so binding does not repeat findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final ImageView icon;
        public final RelativeLayout container;

        public MyViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.lblResourceItemLabel);
            this.icon = view.findViewById(R.id.imgResourceItemIcon);
            this.container = view.findViewById(R.id.layoutResourceItemContainer);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.resources_list_item, parent, false);
        return new MyViewHolder(view);

    } // End onCreateViewHolder Method

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Lists are read by position, so FolderTitle needs an entry at each folder row, and
        // DocumentTitle, Type and DocumentUrl need one at each document row.
        boolean isFolder = !this.resourceData.getFolderId().get(position).isEmpty();

        holder.title.setText(!isFolder ? this.resourceData.getDocumentTitle().get(position) : this.resourceData.getFolderTitle().get(position));
        // The icon uses the same folder test as the title; the background set next alternates by
        // position, e.g. row 0 gets the even selector and row 3 the odd one.
        holder.icon.setImageResource(!isFolder ? R.drawable.icon_file : R.drawable.icon_folder);

        // Background Color
        holder.container.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_even : R.drawable.list_selector_odd);

        // The listener captures the bound position and repeats the FolderId check on each click.
        holder.container.setOnClickListener(v -> {

            if (!resourceData.getFolderId().get(position).isEmpty()) {

                Resources mListFrag = new Resources();
                Bundle args = new Bundle();
                args.putString("folderId", resourceData.getFolderId().get(position));
                mListFrag.setArguments(args);
                mActivity.pushFragments("MoreTabGroup", resourceData.getFolderTitle().get(position), mListFrag, true, true);

            } else {

                WebContent mDetailFrag = new WebContent();
                Bundle args = new Bundle();
                // Tells WebContent which API method to call and what to load, and passes SHARE as
                // "T".
                args.putString("API_METHOD", "displayResource");
                args.putString("TYPE", resourceData.getType().get(position));
                args.putString("URL", resourceData.getDocumentUrl().get(position));
                args.putString("SHARE", "T");
                mDetailFrag.setArguments(args);
                mActivity.pushFragments("MoreTabGroup", resourceData.getDocumentTitle().get(position), mDetailFrag, true, true);

            } // end if isFolder

        }); // End onClick.

    } // End onBindViewHolder Method

    @Override
    public int getItemCount() {
        // FolderId alone sets the row count, so it needs exactly one entry per resource.
        return this.resourceData.getFolderId().size();
    } // End getItemCount Method

} // End Class ResourceAdapter ...
