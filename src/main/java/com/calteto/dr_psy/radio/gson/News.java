/*
 * Gson maps the news feed answer onto these classes by field name. A list of items each carries an
 * id, a title, an image reference and a creation time string.
 */
package com.calteto.dr_psy.radio.gson;

import java.util.List;

/**
 * Answer of GET /get-news: the feed, newest first.
 */
public class News {

    private List<NewsEntity> news;

    public List<NewsEntity> getNews() {
        return news;
    }

    public static class NewsEntity {
        private int id;
        private String title;
        private String image;
        /**
         * Kept as the raw server string, and named like the JSON key, because Gson matches by
         * field name.
         */
        private String created_at;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getCreated_at() {
            return created_at;
        }
    }
}
