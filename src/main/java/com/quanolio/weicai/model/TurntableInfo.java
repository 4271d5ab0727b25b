/*
 * Holds a tree of display settings (strings, ints and floats) split into top-level fields and
 * nested bean classes, and lets the whole tree be written to and rebuilt from an Android Parcel.
 * Each Parcelable class writes its fields in a fixed order in writeToParcel and reads them back in
 * exactly that order in its protected Parcel constructor. Its static CREATOR calls that
 * constructor. Nested beans go through writeParcelable and readParcelable, so parceling the root
 * walks the tree recursively. The one list, body_sp_relation, holds Serializable entries rather
 * than Parcelables, so it travels through writeList and readList and Java serialization.
 */
package com.quanolio.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Root bean. The parcel layout follows the declaration order below: four strings, BonusBean,
 * GoldBean, one more string, then NoticeBean, TurntableBean and BottomBean. It is interleaved, not
 * grouped by type, so a new field must go in at the same slot in both the writer and the reader.
 */
public class TurntableInfo implements Parcelable {

    /**
     * Plain strings. writeString accepts null and readString hands null back, so any of these may
     * be unset without breaking the round trip.
     */
    public String turntable_bk;
    public String return_img;
    public String title_textcolor;
    public String record_img;
    public BonusBean bonus;
    public GoldBean gold;
    public String help_img;
    public NoticeBean notice;
    public TurntableBean turntable;
    public BottomBean bottom;

    /**
     * Returning 0 declares that the parcel carries no file descriptors. Every field in this tree
     * is a string, a number, a nested bean or a Serializable list entry.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel carries no field names, only a sequence of values. If the write order here and the
     * read order in the Parcel constructor differ, every later read shifts and picks up the wrong
     * value or type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.turntable_bk);
        dest.writeString(this.return_img);
        dest.writeString(this.title_textcolor);
        dest.writeString(this.record_img);
        // writeParcelable writes the child's class name before its contents, or a null marker if
        // the child is null. A missing bonus therefore comes back as null rather than as an empty
        // BonusBean.
        dest.writeParcelable(this.bonus, flags);
        dest.writeParcelable(this.gold, flags);
        dest.writeString(this.help_img);
        dest.writeParcelable(this.notice, flags);
        dest.writeParcelable(this.turntable, flags);
        dest.writeParcelable(this.bottom, flags);
    }

    /**
     * Leaves every reference field null, for code that fills the public fields directly instead of
     * unparceling.
     */
    public TurntableInfo() {
    }

    /**
     * Rebuilds an instance from a parcel made by writeToParcel. For example, adding a field after
     * help_img means adding its write after help_img and its read after help_img, or notice,
     * turntable and bottom will all misread.
     */
    protected TurntableInfo(Parcel in) {
        this.turntable_bk = in.readString();
        this.return_img = in.readString();
        this.title_textcolor = in.readString();
        this.record_img = in.readString();
        // Passing the child's class loader lets readParcelable resolve the class name stored by
        // writeParcelable and locate that class's CREATOR.
        this.bonus = in.readParcelable(BonusBean.class.getClassLoader());
        this.gold = in.readParcelable(GoldBean.class.getClassLoader());
        this.help_img = in.readString();
        this.notice = in.readParcelable(NoticeBean.class.getClassLoader());
        this.turntable = in.readParcelable(TurntableBean.class.getClassLoader());
        this.bottom = in.readParcelable(BottomBean.class.getClassLoader());
    }

    /**
     * The Parcel machinery looks up this public static CREATOR field by reflection to unparcel a
     * TurntableInfo. Renaming it or making it non-static breaks unparceling at runtime, not at
     * compile time.
     */
    public static final Parcelable.Creator<TurntableInfo> CREATOR = new Parcelable.Creator<TurntableInfo>() {
        @Override
        public TurntableInfo createFromParcel(Parcel source) {
            return new TurntableInfo(source);
        }

        @Override
        public TurntableInfo[] newArray(int size) {
            // Only allocates the array; every slot starts as null.
            return new TurntableInfo[size];
        }
    };

    /**
     * Four strings with no nested objects, parceled in declaration order through its own CREATOR.
     */
    public static class BonusBean implements Parcelable {

        public String bonus_bk;
        public String bonus_img;
        public String bonus_actionimg;
        public String bonus_textcolor;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order bk, img, actionimg, textcolor is the wire layout, and the Parcel
            // constructor below reads it in the same order.
            dest.writeString(this.bonus_bk);
            dest.writeString(this.bonus_img);
            dest.writeString(this.bonus_actionimg);
            dest.writeString(this.bonus_textcolor);
        }

        public BonusBean() {
        }

        /**
         * Mirrors writeToParcel field for field. Reordering either side alone swaps string values
         * silently, since all four slots have the same type.
         */
        protected BonusBean(Parcel in) {
            this.bonus_bk = in.readString();
            this.bonus_img = in.readString();
            this.bonus_actionimg = in.readString();
            this.bonus_textcolor = in.readString();
        }

        /**
         * readParcelable in the parent reaches this CREATOR after reading the class name that
         * writeParcelable stored for a BonusBean.
         */
        public static final Parcelable.Creator<BonusBean> CREATOR = new Parcelable.Creator<BonusBean>() {
            @Override
            public BonusBean createFromParcel(Parcel source) {
                return new BonusBean(source);
            }

            @Override
            public BonusBean[] newArray(int size) {
                return new BonusBean[size];
            }
        };
    }

    /**
     * Same four-string shape as BonusBean but a separate class. Its own class name is written into
     * the parent's parcel, so the two are never confused on read.
     */
    public static class GoldBean implements Parcelable {

        public String gold_bk;
        public String gold_img;
        public String gold_actionimg;
        public String gold_textcolor;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // All four slots are strings, so a reorder here would not fail at runtime; it would
            // only put values in the wrong fields.
            dest.writeString(this.gold_bk);
            dest.writeString(this.gold_img);
            dest.writeString(this.gold_actionimg);
            dest.writeString(this.gold_textcolor);
        }

        public GoldBean() {
        }

        /**
         * Reads in the exact order used by writeToParcel above.
         */
        protected GoldBean(Parcel in) {
            this.gold_bk = in.readString();
            this.gold_img = in.readString();
            this.gold_actionimg = in.readString();
            this.gold_textcolor = in.readString();
        }

        public static final Parcelable.Creator<GoldBean> CREATOR = new Parcelable.Creator<GoldBean>() {
            @Override
            public GoldBean createFromParcel(Parcel source) {
                return new GoldBean(source);
            }

            @Override
            public GoldBean[] newArray(int size) {
                return new GoldBean[size];
            }
        };
    }

    /**
     * Two strings only. The smallest Parcelable in the tree, with the same write and read pairing
     * as the others.
     */
    public static class NoticeBean implements Parcelable {

        public String notice_bk;
        public String notice_textcolor;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.notice_bk);
            dest.writeString(this.notice_textcolor);
        }

        public NoticeBean() {
        }

        /**
         * The read order bk, then textcolor, must match the two writes in writeToParcel.
         */
        protected NoticeBean(Parcel in) {
            this.notice_bk = in.readString();
            this.notice_textcolor = in.readString();
        }

        public static final Parcelable.Creator<NoticeBean> CREATOR = new Parcelable.Creator<NoticeBean>() {
            @Override
            public NoticeBean createFromParcel(Parcel source) {
                return new NoticeBean(source);
            }

            @Override
            public NoticeBean[] newArray(int size) {
                return new NoticeBean[size];
            }
        };
    }

    /**
     * Contains only nested beans and no primitives. Its parcel form is six writeParcelable
     * entries, each tagged with its own class name, so any of the six may be null and still
     * round-trip.
     */
    public static class TurntableBean implements Parcelable {

        public TurntableFrameBean turntable_frame;
        public TurntableBodyBean turntable_body;
        public ButtonBean button;
        public ArrowBean arrow;
        public AniIdleBean ani_idle;
        public AniHitBean ani_hit;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order (frame, body, button, arrow, idle animation, hit animation) is the layout
            // the constructor below depends on.
            dest.writeParcelable(this.turntable_frame, flags);
            dest.writeParcelable(this.turntable_body, flags);
            dest.writeParcelable(this.button, flags);
            dest.writeParcelable(this.arrow, flags);
            dest.writeParcelable(this.ani_idle, flags);
            dest.writeParcelable(this.ani_hit, flags);
        }

        public TurntableBean() {
        }

        /**
         * Each read names the matching child class's loader. Swapping two lines would make, for
         * example, the turntable_body field receive a TurntableFrameBean and fail with a
         * ClassCastException.
         */
        protected TurntableBean(Parcel in) {
            this.turntable_frame = in.readParcelable(TurntableFrameBean.class.getClassLoader());
            this.turntable_body = in.readParcelable(TurntableBodyBean.class.getClassLoader());
            this.button = in.readParcelable(ButtonBean.class.getClassLoader());
            this.arrow = in.readParcelable(ArrowBean.class.getClassLoader());
            this.ani_idle = in.readParcelable(AniIdleBean.class.getClassLoader());
            this.ani_hit = in.readParcelable(AniHitBean.class.getClassLoader());
        }

        public static final Parcelable.Creator<TurntableBean> CREATOR = new Parcelable.Creator<TurntableBean>() {
            @Override
            public TurntableBean createFromParcel(Parcel source) {
                return new TurntableBean(source);
            }

            @Override
            public TurntableBean[] newArray(int size) {
                return new TurntableBean[size];
            }
        };

        /**
         * Mixes strings, ints and a float. Each value must be read back with the matching reader
         * type, not just in the matching position.
         */
        public static class TurntableFrameBean implements Parcelable {

            public String frame_file_name;
            public String frame_file_name2;
            public int frame_offset_x;
            public int frame_offset_y;
            public float frame_or_width;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.frame_file_name);
                dest.writeString(this.frame_file_name2);
                // Ints and the float are written raw, with no type tag. Reading an int slot with
                // readFloat would not throw; it would return a meaningless number.
                dest.writeInt(this.frame_offset_x);
                dest.writeInt(this.frame_offset_y);
                dest.writeFloat(this.frame_or_width);
            }

            public TurntableFrameBean() {
            }

            /**
             * Sequence: two strings, two ints, one float. This matches writeToParcel exactly.
             */
            protected TurntableFrameBean(Parcel in) {
                this.frame_file_name = in.readString();
                this.frame_file_name2 = in.readString();
                this.frame_offset_x = in.readInt();
                this.frame_offset_y = in.readInt();
                this.frame_or_width = in.readFloat();
            }

            public static final Parcelable.Creator<TurntableFrameBean> CREATOR = new Parcelable.Creator<TurntableFrameBean>() {
                @Override
                public TurntableFrameBean createFromParcel(Parcel source) {
                    return new TurntableFrameBean(source);
                }

                @Override
                public TurntableFrameBean[] newArray(int size) {
                    return new TurntableFrameBean[size];
                }
            };
        }

        /**
         * The body bean is the only class here that parcels a collection alongside its primitives,
         * and the list is written last.
         */
        public static class TurntableBodyBean implements Parcelable {

            public String body_file_name;
            public int body_offset_x;
            public int body_offset_y;
            public float body_or_width;
            public int body_sections;
            /**
             * The entries are Serializable rather than Parcelable, so they cannot go through
             * writeParcelable and instead ride inside writeList.
             */
            public List<BodySpRelationBean> body_sp_relation;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.body_file_name);
                dest.writeInt(this.body_offset_x);
                dest.writeInt(this.body_offset_y);
                dest.writeFloat(this.body_or_width);
                dest.writeInt(this.body_sections);
                // writeList writes the element count and then each element through writeValue,
                // which stores a Serializable element as Java-serialized bytes. A null list is
                // written as count -1.
                dest.writeList(this.body_sp_relation);
            }

            public TurntableBodyBean() {
            }

            protected TurntableBodyBean(Parcel in) {
                this.body_file_name = in.readString();
                this.body_offset_x = in.readInt();
                this.body_offset_y = in.readInt();
                this.body_or_width = in.readFloat();
                this.body_sections = in.readInt();
                // readList appends into an existing list rather than returning one, so a fresh
                // ArrayList has to exist first. If the sender's list was null, nothing is appended
                // and the field ends up empty instead of null.
                this.body_sp_relation = new ArrayList<BodySpRelationBean>();
                // The class loader lets deserialization resolve BodySpRelationBean when each
                // element is read back.
                in.readList(this.body_sp_relation, BodySpRelationBean.class.getClassLoader());
            }

            public static final Parcelable.Creator<TurntableBodyBean> CREATOR = new Parcelable.Creator<TurntableBodyBean>() {
                @Override
                public TurntableBodyBean createFromParcel(Parcel source) {
                    return new TurntableBodyBean(source);
                }

                @Override
                public TurntableBodyBean[] newArray(int size) {
                    return new TurntableBodyBean[size];
                }
            };

            /**
             * A plain pair of ints with no custom serialization methods. Default Java
             * serialization writes both fields whenever the body bean's list is parceled.
             */
            public static class BodySpRelationBean implements Serializable {

                public int section_idx;
                public int prize_id;
            }
        }

        /**
         * String, two ints and a float. This is the same layout as ArrowBean and the string-led
         * part of TurntableFrameBean, each with its own CREATOR.
         */
        public static class ButtonBean implements Parcelable {

            public String button_file_name;
            public int button_offset_x;
            public int button_offset_y;
            public float button_or_width;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Written as string, int, int, float; the constructor reads the same four types in
                // the same order.
                dest.writeString(this.button_file_name);
                dest.writeInt(this.button_offset_x);
                dest.writeInt(this.button_offset_y);
                dest.writeFloat(this.button_or_width);
            }

            public ButtonBean() {
            }

            protected ButtonBean(Parcel in) {
                this.button_file_name = in.readString();
                this.button_offset_x = in.readInt();
                this.button_offset_y = in.readInt();
                this.button_or_width = in.readFloat();
            }

            public static final Parcelable.Creator<ButtonBean> CREATOR = new Parcelable.Creator<ButtonBean>() {
                @Override
                public ButtonBean createFromParcel(Parcel source) {
                    return new ButtonBean(source);
                }

                @Override
                public ButtonBean[] newArray(int size) {
                    return new ButtonBean[size];
                }
            };
        }

        /**
         * Same field shape and parcel layout as ButtonBean, but a distinct class, so the parent's
         * stored class name picks this CREATOR.
         */
        public static class ArrowBean implements Parcelable {

            public String arrow_file_name;
            public int arrow_offset_x;
            public int arrow_offset_y;
            public float arrow_or_width;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Order string, int, int, float, matched one to one in the Parcel constructor.
                dest.writeString(this.arrow_file_name);
                dest.writeInt(this.arrow_offset_x);
                dest.writeInt(this.arrow_offset_y);
                dest.writeFloat(this.arrow_or_width);
            }

            public ArrowBean() {
            }

            protected ArrowBean(Parcel in) {
                this.arrow_file_name = in.readString();
                this.arrow_offset_x = in.readInt();
                this.arrow_offset_y = in.readInt();
                this.arrow_or_width = in.readFloat();
            }

            public static final Parcelable.Creator<ArrowBean> CREATOR = new Parcelable.Creator<ArrowBean>() {
                @Override
                public ArrowBean createFromParcel(Parcel source) {
                    return new ArrowBean(source);
                }

                @Override
                public ArrowBean[] newArray(int size) {
                    return new ArrowBean[size];
                }
            };
        }

        /**
         * One string and two ints, parceled in declaration order.
         */
        public static class AniIdleBean implements Parcelable {

            public String ani_idle_file_name;
            public int ani_idle_mode;
            public int ani_idle_time;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The two int slots follow the string; swapping mode and time on one side only
                // would exchange their values without any error.
                dest.writeString(this.ani_idle_file_name);
                dest.writeInt(this.ani_idle_mode);
                dest.writeInt(this.ani_idle_time);
            }

            public AniIdleBean() {
            }

            protected AniIdleBean(Parcel in) {
                this.ani_idle_file_name = in.readString();
                this.ani_idle_mode = in.readInt();
                this.ani_idle_time = in.readInt();
            }

            public static final Parcelable.Creator<AniIdleBean> CREATOR = new Parcelable.Creator<AniIdleBean>() {
                @Override
                public AniIdleBean createFromParcel(Parcel source) {
                    return new AniIdleBean(source);
                }

                @Override
                public AniIdleBean[] newArray(int size) {
                    return new AniIdleBean[size];
                }
            };
        }

        /**
         * Two strings and then two ints. Both strings must be read before either int.
         */
        public static class AniHitBean implements Parcelable {

            public String ani_hit_file_name1;
            public String ani_hit_file_name2;
            public int ani_hit_time;
            public int ani_hit_loops;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // This order is the wire layout that the constructor below reads back.
                dest.writeString(this.ani_hit_file_name1);
                dest.writeString(this.ani_hit_file_name2);
                dest.writeInt(this.ani_hit_time);
                dest.writeInt(this.ani_hit_loops);
            }

            public AniHitBean() {
            }

            protected AniHitBean(Parcel in) {
                this.ani_hit_file_name1 = in.readString();
                this.ani_hit_file_name2 = in.readString();
                this.ani_hit_time = in.readInt();
                this.ani_hit_loops = in.readInt();
            }

            public static final Parcelable.Creator<AniHitBean> CREATOR = new Parcelable.Creator<AniHitBean>() {
                @Override
                public AniHitBean createFromParcel(Parcel source) {
                    return new AniHitBean(source);
                }

                @Override
                public AniHitBean[] newArray(int size) {
                    return new AniHitBean[size];
                }
            };
        }
    }

    /**
     * Six strings and no nested beans. It is the last child written by the root, so it sits at the
     * end of the parent's parcel.
     */
    public static class BottomBean implements Parcelable {

        public String bottom_arrowleft;
        public String bottom_arrowright;
        public String bottom_enabled;
        public String bottom_disabled;
        public String bottom_hint;
        public String bottom_textcolor;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // All six slots are strings, so only the order distinguishes them; the constructor
            // must follow the same sequence.
            dest.writeString(this.bottom_arrowleft);
            dest.writeString(this.bottom_arrowright);
            dest.writeString(this.bottom_enabled);
            dest.writeString(this.bottom_disabled);
            dest.writeString(this.bottom_hint);
            dest.writeString(this.bottom_textcolor);
        }

        public BottomBean() {
        }

        /**
         * Reads the six strings back in the order writeToParcel wrote them.
         */
        protected BottomBean(Parcel in) {
            this.bottom_arrowleft = in.readString();
            this.bottom_arrowright = in.readString();
            this.bottom_enabled = in.readString();
            this.bottom_disabled = in.readString();
            this.bottom_hint = in.readString();
            this.bottom_textcolor = in.readString();
        }

        public static final Parcelable.Creator<BottomBean> CREATOR = new Parcelable.Creator<BottomBean>() {
            @Override
            public BottomBean createFromParcel(Parcel source) {
                return new BottomBean(source);
            }

            @Override
            public BottomBean[] newArray(int size) {
                return new BottomBean[size];
            }
        };
    }
}
