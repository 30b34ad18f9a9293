/*
 * Holds a page of comments, each with author, avatar, text, date, up count and ids. A comment may
 * point through originComment to the comment it refers to, which repeats the same fields but has
 * no video name.
 */
package com.mirevio.pad.net.entity;

import java.util.List;

public class PlayerCommentList extends JsonEntity{
    public List<Data> data;

    public static class Data {
        public String commentAvatar;
        public String commentBy;
        public OriginComment originComment;
        public int up;
        public int videoId;
        public int commentId;
        public String comment;
        public String date;
        public String videoName;
    }

    public static class OriginComment {
        public String commentAvatar;
        public String commentBy;
        public String comment;
        public String date;
        public int up;
        public int videoId;
        public int commentId;

    }
}
