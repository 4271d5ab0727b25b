/*
 * Parcelable model of one scheduled match: start time, home and guest team names, flag URLs and
 * scores, all held as strings. writeToParcel and the Parcel constructor move the seven fields in
 * one shared order, and CREATOR lets Android rebuild instances.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduleListBean implements Parcelable {

    public String StartTime;
    public String GuestteamName;
    public String HometeamName;
    public String GuestFlagUrl;
    public String HomeFlagUrl;
    /**
     * Scores are Strings, not ints, so callers must parse them for arithmetic; a null written to
     * the parcel reads back as null.
     */
    public String HometeamScore;
    public String GuestteamScore;

    public ScheduleListBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.StartTime);
        dest.writeString(this.GuestteamName);
        dest.writeString(this.HometeamName);
        dest.writeString(this.GuestFlagUrl);
        dest.writeString(this.HomeFlagUrl);
        dest.writeString(this.HometeamScore);
        dest.writeString(this.GuestteamScore);
    }

    protected ScheduleListBean(Parcel in) {
        this.StartTime = in.readString();
        this.GuestteamName = in.readString();
        this.HometeamName = in.readString();
        this.GuestFlagUrl = in.readString();
        this.HomeFlagUrl = in.readString();
        this.HometeamScore = in.readString();
        this.GuestteamScore = in.readString();
    }

    public static final Parcelable.Creator<ScheduleListBean> CREATOR = new Parcelable.Creator<ScheduleListBean>() {
        @Override
        public ScheduleListBean createFromParcel(Parcel source) {
            return new ScheduleListBean(source);
        }

        @Override
        public ScheduleListBean[] newArray(int size) {
            return new ScheduleListBean[size];
        }
    };
}
