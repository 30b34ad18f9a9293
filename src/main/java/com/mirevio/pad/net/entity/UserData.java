/*
 * Holds a user's account record: ticket, uid, avatar, nickname, username, password and an int
 * account_type.
 */
package com.mirevio.pad.net.entity;

public class UserData extends JsonEntity {
    public UserInfo data;
    
    public static class UserInfo{
        public String ticket;
        public String uid;
        public String avatar;
        public String nickname;
        public String username;
        public String password;
        public int account_type;
        
        /**
         * Renders all seven fields on one line, ticket and password included.
         */
        @Override
        public String toString() {
            return "UserInfo [uid=" + uid + ", nickname=" + nickname + ", ticket=" + ticket + ", avatar=" + avatar + ", username="
                    + username + ", password=" + password + ", account_type=" + account_type + "]";
        }
    }
}
