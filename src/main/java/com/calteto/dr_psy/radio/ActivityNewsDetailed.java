/*
 * Shows one news item fetched by id. onCreate wires the back and share buttons, reads the id from
 * the launching intent and asks the API for that item. On success the callback fills the title,
 * loads the cover with Picasso and renders the HTML description in the WebView; on failure it only
 * shows a toast. Callers build the intent through launcher or launch so the id extra is set, and
 * permission results go to IntentUtils before the default handling.
 */
package com.calteto.dr_psy.radio;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calteto.dr_psy.radio.gson.NewsDetailed;
import com.calteto.dr_psy.radio.utils.IntentUtils;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityNewsDetailed extends AppCompatActivity {

    private static final String TAG = ActivityNewsDetailed.class.getSimpleName();

    /**
     * Intent extra key for the news id; launcher writes it and onCreate reads it.
     */
    public static final String EXTRA_NEW_ID = "EXTRA_NEW_ID";

    private static final String SCREEN_NAME = "News detailed";

    private TextView title;
    private ImageView image;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detailed);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        image = findViewById(R.id.image);
        webView = findViewById(R.id.webView);
        // Mixed content mode exists only from Lollipop, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.callShareAppRequest(ActivityNewsDetailed.this);
            }
        });
        // getIntExtra returns 0 when the extra is absent, so a missing id fails fast here instead
        // of requesting item 0.
        final int newId = getIntent().getIntExtra(EXTRA_NEW_ID, 0);
        if (newId == 0) {
            throw new IllegalStateException("Can not be zero");
        }
        RadioApplication.getApiServer().getNewsDetailed(newId, new Callback<NewsDetailed>() {
            @Override
            public void success(NewsDetailed newsDetailed, Response response) {
                final NewsDetailed.NewsEntity news = newsDetailed.getNews();
                title.setText(news.getTitle());
                String urlCover = news.getImage();
                // Image URLs may come without a scheme
                if (!urlCover.contains("http") && !urlCover.contains("https")) {
                    urlCover = "https://" + urlCover;
                }
                Picasso.get().load(urlCover).into(image);
                final String description = news.getDescription();
                // With an empty base URL and history URL, the description is rendered as
                // standalone HTML.
                webView.loadDataWithBaseURL("", description, "text/html", "UTF-8", "");
            }
            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(ActivityNewsDetailed.this, R.string.cannot_upload_news_details, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // IntentUtils gets the permission outcome before the superclass handles it.
        IntentUtils.onActivityResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts the screen with the intent built by launcher, so the id extra is always present.
     */
    public static void launch(Context context, int newsId) {
        context.startActivity(launcher(context, newsId));
    }

    public static Intent launcher(Context context, int newsId) {
        Intent intent = new Intent(context, ActivityNewsDetailed.class);
        intent.putExtra(EXTRA_NEW_ID, newsId);
        return intent;
    }
}
