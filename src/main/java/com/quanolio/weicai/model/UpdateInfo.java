/*
 * Binds BaseResp's type parameter to the nested Data class, a plain holder of update fields
 * without parcel support.
 */
package com.quanolio.weicai.model;

public class UpdateInfo extends BaseResp<UpdateInfo.Data> {
    public static class Data {

        public String Application;
        public String Url;
        public String Content;
        public String UpdateType;
        public int Version;
        public int ForceVersion;
        public String date;
    }
}
