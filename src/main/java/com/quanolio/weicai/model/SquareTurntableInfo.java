package com.quanolio.weicai.model;

/**
 * Layout settings for a square wheel, read from a resource package under path.
 */
public class SquareTurntableInfo {

    /**
     * One highlight tile with its position and the prize it maps to.
     */
    public static class ItemInfo {
        public String fn_high_light; //用于高亮显示的小图
        public int x;                               //此小图的 x 坐标
        public int y;                               //此小图的 y 坐标
        public int prize_id;
    }

    /**
     * 资源包存放的路径
     */
    public String path;
    public String fn_frame; //外框底图
    public String fn_ani_idle; //播放动画的图片
    public String fn_ani_hit1;
    public String fn_ani_hit2;

    /**
     * 外框底图的缩放比例
     */
    public int frame_percent_width;
    /**
     * Frame offsets, stored as whole integers.
     */
    public int frame_offset_x;
    public int frame_offset_y;
    /**
     * 每帧中动画停止播放的时间
     */
    public int ani_idle_time;
    /**
     * 每帧动画播放模式
     */
    public int ani_idle_mode;
    /**
     * 孪变小图的列数
     */
    public int columns;
    /**
     * 孪变小图的行数
     */
    public int rows;
    /**
     * 小图孪变动画播放时的单帧播放时间
     */
    public int ani_hit_time;
    /**
     * 小图孪变动画播放时的循环次数
     */
    public int ani_hit_loops;

    public String fn_frame2;// 固定不动的图
    public String fn_bk;//  背景图
    public String fn_body;// 正面图
    public String fn_button;// 按钮图

    // 底图坐标
    public int bg_offset_x; // 在 View 中的 X 坐标(底图，正面图)
    public int bg_offset_y; // 在 View 中的 Y 坐标(底图，正面图)
    // 按钮坐标
    public int btn_offset_y;    // 在 View 中的 Y 坐标(按钮图)
    public int btn_offset_x;    // 在 View 中的 X 坐标(按钮图)
    //图片宽度百分比
    public int bg_percent_width; // 底图，正面图
    public int btn_percent_width; // 按钮


    /**
     * Tiles of the wheel; each entry's prize_id links a position to a prize.
     */
    public ItemInfo[] itemInfoArr;
}
