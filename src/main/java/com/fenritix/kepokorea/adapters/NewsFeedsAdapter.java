/*
 * Feeds a RecyclerView from one mixed list of News and AdsApps objects, choosing a row layout by
 * each item's class and position. getItemViewType maps an item to a type number,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills that
 * holder and sends clicks back to the registered listener. The adapter keeps the caller's own list
 * object, and none of its list methods notify the RecyclerView, so the caller must notify it after
 * a change.
 */
package com.fenritix.kepokorea.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenritix.kepokorea.R;
import com.fenritix.kepokorea.models.AdsApps;
import com.fenritix.kepokorea.responses.News;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsFeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<Object> mListOfNewsFeeds;
    /**
     * Callbacks for taps: a news row passes its News object and an ad row passes its URL string.
     */
    public interface NewsFeedsAdapterListener {
        void NewsItemOnClick(News news);
        void AdsItemOnClick(String url);
    }

    private NewsFeedsAdapterListener mNewsFeedsAdapterListener;

    public NewsFeedsAdapter(Context context, ArrayList<Object> listofnewsfeeds) {

        // The list is kept by reference, so AddNewsFeeds and ClearListOfNewsFeeds also change the
        // caller's list.
        this.mListOfNewsFeeds = listofnewsfeeds;
        this.mContext = context;
    }

    public void setNewsFeedsAdapterListener(NewsFeedsAdapterListener listener) {
        this.mNewsFeedsAdapterListener = listener;
    }

    public void SetListOfNewsFeeds(ArrayList<Object> listofnewsfeeds) {
        this.mListOfNewsFeeds = listofnewsfeeds;
    }

    public void AddNewsFeeds(Object object) {
        this.mListOfNewsFeeds.add(object);
    }

    public void ClearListOfNewsFeeds() {
        this.mListOfNewsFeeds.clear();
    }

    /**
     * A News at position 0 is the large header (type 0) and any other News is a regular row (type
     * 1); AdsApps items are type 2 and anything else gives -1.
     */
    @Override
    public int getItemViewType(int position) {

        Object object = mListOfNewsFeeds.get(position);

        if (object instanceof News) {

            if (position == 0)
                return 0;
            else
                return 1;
        } else if (object instanceof AdsApps)
            return 2;

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        RecyclerView.ViewHolder holder = null;

        // The cases must match the numbers from getItemViewType; only types 0, 1 and 2 get a
        // layout and holder.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_header_mainpage, parent, false);
                holder = new NewsHeaderHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_news, parent, false);
                holder = new NewsHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_ads_apps,parent,false);
                holder = new AdsAppsHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = mListOfNewsFeeds.get(position);

        if (object instanceof News) {

            News news = (News) object;

            // The same position test as getItemViewType, so the holder is a NewsHeaderHolder here
            // and a NewsHolder otherwise.
            if (position == 0) {

                NewsHeaderHolder newsHeaderHolder = (NewsHeaderHolder) holder;
                newsHeaderHolder.item_news_header_tv_title.setText(Html.fromHtml(news.getTitle()));
                newsHeaderHolder.item_news_header_tv_date.setText(news.getDate());
                newsHeaderHolder.item_news_header_tv_category.setText(arrangeCategory(news.getCategory()));
                // The header loads the full-size image, while regular rows below load the
                // thumbnail.
                Picasso.with(mContext).load(news.getImage())
                        .error(R.mipmap.ic_logo_kepokorea)
                        .placeholder(R.mipmap.ic_logo_kepokorea)
                        .into(newsHeaderHolder.item_news_header_icon);

                // Only the info area of the header is clickable, not the whole row.
                newsHeaderHolder.item_news_header_layout_info.setTag(news);
                newsHeaderHolder.item_news_header_layout_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The item is read back from the view's tag, so a recycled view always
                        // reports what was last bound to it; with no listener set, taps do
                        // nothing.
                        if (mNewsFeedsAdapterListener != null)
                            mNewsFeedsAdapterListener.NewsItemOnClick((News)v.getTag());
                    }
                });
            } else {

                NewsHolder newsHolder = (NewsHolder) holder;
                newsHolder.item_news_tv_title.setText(Html.fromHtml(news.getTitle()));
                newsHolder.item_news_tv_date.setText(news.getDate());
                newsHolder.item_news_tv_category.setText(arrangeCategory(news.getCategory()));
                Picasso.with(mContext).load(news.getThumbnail())
                        .error(R.mipmap.ic_logo_kepokorea)
                        .placeholder(R.mipmap.ic_logo_kepokorea)
                        .into(newsHolder.item_news_icon);

                newsHolder.itemView.setTag(news);
                newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mNewsFeedsAdapterListener != null)
                            mNewsFeedsAdapterListener.NewsItemOnClick((News)v.getTag());
                    }
                });
            }
        } else if (object instanceof AdsApps){

            AdsApps adsApps = (AdsApps) object;
            AdsAppsHolder adsAppsHolder = (AdsAppsHolder) holder;

            adsAppsHolder.item_adsapps_tv_action.setText(adsApps.getAction());
            adsAppsHolder.item_adsapps_tv_desc.setText(adsApps.getDescription());
            adsAppsHolder.item_adsapps_tv_info.setText(adsApps.getInfo());
            adsAppsHolder.item_adsapps_tv_name.setText(adsApps.getName());

            Picasso.with(mContext)
                    .load(adsApps.getIcon())
                    .error(R.mipmap.ic_logo_kepokorea)
                    .placeholder(R.mipmap.ic_logo_kepokorea)
                    .into(adsAppsHolder.item_adsapps_icon);
            // Ad rows store only the target URL as their tag, which is what AdsItemOnClick
            // receives.
            adsAppsHolder.itemView.setTag(adsApps.getUrl());
            adsAppsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mNewsFeedsAdapterListener != null)
                        mNewsFeedsAdapterListener.AdsItemOnClick((String) view.getTag());
                }
            });
        }
    }

    /**
     * Joins names with ", " and no trailing separator, e.g. ["K-Pop", "Drama"] gives "K-Pop,
     * Drama"; an empty list gives "".
     */
    private String arrangeCategory(ArrayList<String> arrCategories) {

        String categories = "";
        for (int i = 0; i < arrCategories.size(); i++) {
            if (i == arrCategories.size() - 1)
                categories += arrCategories.get(i);
            else
                categories += arrCategories.get(i) + ", ";
        }

        return categories;
    }

    @Override
    public int getItemCount() {
        return this.mListOfNewsFeeds.size();
    }

    /**
     * Holds the views of a regular news row, looked up once per inflated layout.
     */
    public class NewsHolder extends RecyclerView.ViewHolder {

        private ImageView item_news_icon;
        private TextView item_news_tv_category;
        private TextView item_news_tv_title;
        private TextView item_news_tv_date;

        public NewsHolder(View itemView) {
            super(itemView);

            item_news_icon = itemView.findViewById(R.id.item_news_icon);
            item_news_tv_category = itemView.findViewById(R.id.item_news_tv_category);
            item_news_tv_title = itemView.findViewById(R.id.item_news_tv_title);
            item_news_tv_date = itemView.findViewById(R.id.item_news_tv_date);
        }
    }

    /**
     * Holds the views of the position-0 header, including the info area that takes clicks.
     */
    public class NewsHeaderHolder extends RecyclerView.ViewHolder {

        private ImageView item_news_header_icon;
        private TextView item_news_header_tv_category;
        private TextView item_news_header_tv_title;
        private TextView item_news_header_tv_date;
        private LinearLayout item_news_header_layout_info;

        public NewsHeaderHolder(View itemView) {
            super(itemView);

            item_news_header_icon = itemView.findViewById(R.id.item_news_header_icon);
            item_news_header_tv_category = itemView.findViewById(R.id.item_news_header_tv_category);
            item_news_header_tv_title = itemView.findViewById(R.id.item_news_header_tv_title);
            item_news_header_tv_date = itemView.findViewById(R.id.item_news_header_tv_date);
            item_news_header_layout_info = itemView.findViewById(R.id.item_news_header_layout_info);
        }
    }

    /**
     * Holds the views of an ad row for a promoted app.
     */
    public class AdsAppsHolder extends RecyclerView.ViewHolder {

        private ImageView item_adsapps_icon;
        private TextView item_adsapps_tv_name;
        private TextView item_adsapps_tv_desc;
        private TextView item_adsapps_tv_info;
        private TextView item_adsapps_tv_action;

        public AdsAppsHolder(View itemView) {
            super(itemView);

            item_adsapps_icon = itemView.findViewById(R.id.item_adsapps_icon);
            item_adsapps_tv_name = itemView.findViewById(R.id.item_adsapps_tv_name);
            item_adsapps_tv_desc = itemView.findViewById(R.id.item_adsapps_tv_desc);
            item_adsapps_tv_info = itemView.findViewById(R.id.item_adsapps_tv_info);
            item_adsapps_tv_action = itemView.findViewById(R.id.item_adsapps_tv_action);
        }
    }
}
