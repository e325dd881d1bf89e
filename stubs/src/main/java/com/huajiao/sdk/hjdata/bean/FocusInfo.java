// Stand-in for the Huajiao live SDK (com.huajiao.sdk, not served by any registry): a live feed with its author.
package com.huajiao.sdk.hjdata.bean;

public class FocusInfo {

    public Author author = new Author();
    public Feed feed = new Feed();

    public static class Author {
        public String uid;
        public String nickname;
        public String avatar;
    }

    public static class Feed {
        public String relateid;
        public String title;
        public String image;
        public String latitude;
        public String longitude;
    }
}
