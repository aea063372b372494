/*
 * Feeds a RecyclerView with news entries: each row shows a title, a round-cropped image loaded by
 * Picasso and a creation time rendered by parseDate. The adapter reads the list reference it was
 * given on every bind and count. A tap on a row passes that entry's id to
 * ActivityNewsDetailed.launch.
 */
package com.calteto.dr_psy.radio;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calteto.dr_psy.radio.gson.News;
import com.calteto.dr_psy.radio.views.CircleTransform;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewsFeedAdapter extends RecyclerView.Adapter<NewsFeedAdapter.ViewHolder> {

    private List<News.NewsEntity> newsFeedList;
    private Context context;

    public NewsFeedAdapter(Context context, List<News.NewsEntity> list) {
        newsFeedList = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params from the XML.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_feed_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the listener, which is replaced on every bind, captures this entry; a recycled
        // row therefore never opens the entry it showed before.
        final News.NewsEntity news = newsFeedList.get(position);

        holder.newsFeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    ActivityNewsDetailed.launch(context, news.getId());
            }
        });
        holder.newsText.setText(news.getTitle());
        Picasso.get().load("https://" + news.getImage())
                .transform(new CircleTransform())
                .error(R.mipmap.app_icon)
                .into(holder.newsImage);
        // An empty result for a missing or bad timestamp still clears text left over from a
        // recycled row.
        holder.newsTime.setText(parseDate(news.getCreated_at()));
    }

    private String parseDate(String string) {
        String result = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
        SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
        SimpleDateFormat hoursFormat = new SimpleDateFormat("HH");
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");
        Date date = null;
        try {
            // A null input, or a ParseException that is only logged, leaves date null and yields
            // an empty string.
            date = string == null ? null : simpleDateFormat.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return result;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A post at 14:05:09 today becomes the today label followed by 14:05:09; any other day
        // gets the day, full month name, year and the same time.
        if (DateUtils.isToday(date.getTime())) {
            result += context.getString(R.string.today_news_feed) + " " + hoursFormat.format(calendar.getTime()) + ":" + minuteFormat.format(calendar.getTime()) + ":" + secondFormat.format(calendar.getTime());
        } else {
            result = dayFormat.format(calendar.getTime()) + " " + (monthFormat.format(calendar.getTime())) + " " + calendar.get(Calendar.YEAR) + " " + hoursFormat.format(calendar.getTime()) + ":" + minuteFormat.format(calendar.getTime()) + ":" + secondFormat.format(calendar.getTime());
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return newsFeedList.size();
    }

    /**
     * Looks up the row's views once per inflated row; newsFeedLayout is the view that takes the
     * click.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView newsImage;
        TextView newsText, newsTime;
        LinearLayout newsFeedLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            newsImage = itemView.findViewById(R.id.news_feed_image);
            newsText = itemView.findViewById(R.id.news_feed_text);
            newsTime = itemView.findViewById(R.id.news_feed_time);
            newsFeedLayout = itemView.findViewById(R.id.news_feed_layout);
        }
    }
}
