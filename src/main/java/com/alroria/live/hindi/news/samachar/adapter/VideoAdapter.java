/*
 * Shows a list of YouTube videos as cards with a title, a thumbnail loaded from the video ID, and
 * a favorite toggle. Tapping a card plays the video through VideosActivity if it accepts it,
 * otherwise through the YouTube app or the web page. Toggling a favorite moves the item within the
 * shared list to the front or the back and saves the favorite titles through VideosActivity. Each
 * bound row is coloured from the theme read through VideosActivity.
 */
package com.alroria.live.hindi.news.samachar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import com.alroria.live.hindi.news.samachar.R;
import com.alroria.live.hindi.news.samachar.VideoItem;
import com.alroria.live.hindi.news.samachar.ui.Activities.VideosActivity;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    Activity activity;

    /**
     * Held by reference, so reordering on favorite toggles changes the caller's list too.
     */
    private final ArrayList<VideoItem> videos;

    public VideoAdapter(Activity activity, ArrayList<VideoItem> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_layout, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        final VideoItem item = videos.get(position);
        holder.titleView.setText(item.title);

        if (item.favorite)
            holder.favoriteView.setImageResource(R.drawable.ic_favorite);
        else
            holder.favoriteView.setImageResource(R.drawable.ic_favorite_border);

        // The thumbnail comes from the YouTube image host, addressed by the video ID.
        Picasso.with(activity).load("https://img.youtube.com/vi/" + item.videoId + "/default.jpg").into(holder.thumbnailView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row may have moved since it was bound, so ask for its position now.
                playVideo(holder.getAdapterPosition());
            }
        });

        holder.favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle the favorite state and images
                item.favorite = !item.favorite;
                // Position is read before the list changes so notifyItemMoved gets the row's old
                // index. For a five-item list, favoriting the item at 3 moves it to 0, and
                // unfavoriting the item at 0 moves it to 4.
                int position = holder.getAdapterPosition();
                videos.remove(item);
                // Favorites are stored as titles, so two videos with the same title share entries,
                // and remove drops only the first matching title.
                ArrayList<String> favorites = VideosActivity.getFavorites(activity);

                if (item.favorite) {
                    // Move to beginning of the list
                    videos.add(0, item);
                    // Moved the item to the first position
                    notifyItemMoved(position, 0);
                    favorites.add(item.title);
                    holder.favoriteView.setImageResource(R.drawable.ic_favorite);
                } else {
                    // Move to the end of the list
                    videos.add(item);
                    // Moved the item to the last position
                    notifyItemMoved(position, videos.size()-1);
                    favorites.remove(item.title);
                    holder.favoriteView.setImageResource(R.drawable.ic_favorite_border);
                }

                // Save the favorites list
                VideosActivity.saveFavorites(activity, favorites);
            }
        });

        holder.applyTheme();
    }

    /**
     * VideosActivity gets the first chance to play in place; only when the activity is another
     * type or its playVideo returns false does an external intent start.
     */
    public void playVideo(int position) {
        if (activity instanceof VideosActivity &&
                ((VideosActivity) activity).playVideo(videos.get(position).videoId)) {
            return;
        }

        Intent intent;
        // first we attempt to play the video with the YouTube app
        if (activity.getPackageManager()
                .getLaunchIntentForPackage("com.google.android.youtube") != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videos.get(position).videoId));
        }
        // otherwise we open the video's web URL
        else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videos.get(position).videoId));
        }

        // force_fullscreen is added as an extra for whichever app handles the intent.
        intent.putExtra("force_fullscreen", true);
        activity.startActivity(intent);
    }

    /**
     * Caches the card's views once per holder so each bind only sets content.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;
        ImageView thumbnailView;
        ImageView favoriteView;
        LinearLayout container;



        public VideoViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.movie_name);
            thumbnailView = view.findViewById(R.id.movie_image);
            favoriteView = view.findViewById(R.id.favouriteIV);
            container = view.findViewById(R.id.linearlayout1);
        }

        /**
         * Reads the theme on each bind; the light value gives black titles with one container
         * tint, and any other value gives white titles with another.
         */
        public void applyTheme() {
            String theme = VideosActivity.getTheme(activity);
            int black = Color.parseColor("#000000");
            int white = Color.parseColor("#FFFFFF");

            if (theme.equals(VideosActivity.lightThemeValue)) {
                titleView.setTextColor(black);
                container.setBackgroundColor(Color.parseColor("#11222222"));
            } else {
                titleView.setTextColor(white);
                container.setBackgroundColor(Color.parseColor("#11ffffff"));
            }
        }
    }
}
