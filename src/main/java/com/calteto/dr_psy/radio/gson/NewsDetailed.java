package com.calteto.dr_psy.radio.gson;

/**
 * Answer of GET /single-news/{ID}: one news item with its HTML text.
 */
public class NewsDetailed {

    private NewsEntity news;

    public NewsEntity getNews() {
        return news;
    }

    public static class NewsEntity {
        private String title;
        private String image;
        private String description;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getDescription() {
            return description;
        }
    }
}
