/*
 * Response model whose payload is a list of turntable Beans. Each Bean can be written into and
 * rebuilt from an Android Parcel, including its nested TurntableInfo layout, so it can be passed
 * between Android components.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 获取转盘基础资料
 */
public class RespTurntableBase extends BaseResp<List<RespTurntableBase.Bean>> {
    public static class Bean implements Parcelable {

        public int TurntableId;
        public String TurntableName;
        public int TurntableType;
        public int DrainMoney;
        public String LogoUrl;
        public String ResUrl;
        public String ResMD5;
        public String LayoutXml;
        public TurntableInfo LayoutJson;
        public String Description;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in a fixed order that the Parcel constructor below reads back
            // exactly; adding, removing or reordering a field here without the same change there
            // misaligns every later value.
            dest.writeInt(this.TurntableId);
            dest.writeString(this.TurntableName);
            dest.writeInt(this.TurntableType);
            dest.writeInt(this.DrainMoney);
            dest.writeString(this.LogoUrl);
            dest.writeString(this.ResUrl);
            dest.writeString(this.ResMD5);
            dest.writeString(this.LayoutXml);
            // TurntableInfo is written as a nested Parcelable, so its class name goes into the
            // parcel and it must itself implement Parcelable.
            dest.writeParcelable(this.LayoutJson, flags);
            dest.writeString(this.Description);
        }

        public Bean() {
        }

        protected Bean(Parcel in) {
            this.TurntableId = in.readInt();
            this.TurntableName = in.readString();
            this.TurntableType = in.readInt();
            this.DrainMoney = in.readInt();
            this.LogoUrl = in.readString();
            this.ResUrl = in.readString();
            this.ResMD5 = in.readString();
            this.LayoutXml = in.readString();
            // Uses TurntableInfo's class loader so the nested object's creator can be found when
            // unparcelling.
            this.LayoutJson = in.readParcelable(TurntableInfo.class.getClassLoader());
            this.Description = in.readString();
        }

        public static final Parcelable.Creator<Bean> CREATOR = new Parcelable.Creator<Bean>() {
            @Override
            public Bean createFromParcel(Parcel source) {
                return new Bean(source);
            }

            @Override
            public Bean[] newArray(int size) {
                return new Bean[size];
            }
        };
    }
}
