/*
 * Configuration for a turntable drawing. The button, frame, arrow and body layers each carry a
 * file name, a percent_width value and x/y offsets, and a background file name comes alongside
 * them. It also holds idle and hit animation settings, a section count and prize IDs.
 */
package com.quanolio.weicai.model;

public class CircleTurntableInfo {
    public String fn_button;
    public float btn_percent_width;
    public int btn_offset_x;
    public int btn_offset_y;

    public String fn_frame;
    public String fn_frame2;
    public float frame_percent_width;
    public int frame_offset_x;
    public int frame_offset_y;

    public String fn_bk;

    public String fn_arrow;
    public float arrow_percent_width;
    public int arrow_offset_x;
    public int arrow_offset_y;

    public String path;
    public String fn_body;            // 背景图文件名（含后缀）
    public float body_percent_width;    // 背景宽度占屏幕宽度的比例
    public int body_offset_x;           // 背景x偏移值
    public int body_offset_y;           // 背景y偏移值

    public String fn_ani_idle;       // 序列帧图文件名（含后缀）
    public int ani_idle_time;         // 播放持续时间
    public int ani_idle_mode;         // 动画播放模式
    public String fn_ani_hit1;      // 点击时shake动画的文件名
    public String fn_ani_hit2;      // 点击时wing动画的文件名
    public int ani_hit_time;          // 点击动画播放持续时长
    public int ani_hit_loops;         // 点击动画所需循环播放次数

    public int sections;                    // 分为几个模块绘制

    /**
     * A plain array that stays null when not set.
     */
    public int[] prize_ids;         // 奖品ID列表
}
