/*
 * Field-for-field shape of the registration reply, with nested classes for its nested objects. No
 * logic runs here; every field is public and read or written directly.
 */
package com.iflytek.business.response;

import java.util.List;

/**
 * The data of the reg.ajax reply.
 */
public class RegData {
    public List<Const> constList;
    public String token;
    public Update update;
    /**
     * Both switches are ints, so they start at 0.
     */
    public int pushSwitch;
    public int storeSwitch;
    public String loginImage;
    public String schemeId;
    public List<Channel> channels;

    public static class Const {
        public String apiversion;
        public String channelCode;
        public String clientAgent;
        public String clientPassword;
        public String clientUrl;
        public String clientVersion;
    }

    public static class Update {
        public int isForce;
        public String url;
        public String versionNo;
        public String message;
    }

    public static class Channel {
        public String channelname;
        public String url;
        /**
         * Each channel holds its own list of areas, and each area has a name and a URL.
         */
        public List<Area> areas;
    }

    public static class Area {
        public String areaname;
        public String url;
    }
}
