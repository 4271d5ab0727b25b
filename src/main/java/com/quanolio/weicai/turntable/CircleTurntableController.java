/*
 * Drives one kind of circular wheel. bindInfo copies the server's TurntableInfo layout into a
 * CircleTurntableInfo and starts the resource download. notifyResource then hands the info, with
 * the local file folder, to CircleTurntableView2. getPrizeIndex maps a prize id back to the
 * section of the wheel that holds it. The constructor disables nothing itself but turns clicks on
 * again whenever the view reports a status, at once for no win, or when the win dialog closes.
 * TurntableActivity.switchTo relies on this to block switching while clicks are off.
 */
package com.quanolio.weicai.turntable;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.quanolio.weicai.common.DataRepository;
import com.quanolio.weicai.model.CircleTurntableInfo;
import com.quanolio.weicai.model.TurntableInfo;
import com.quanolio.weicai.widget.CircleTurntableView2;
import com.quanolio.weicai.widget.ConfirmDialogBuilder;
import com.quanolio.weicai.widget.TurntableView2;

public class CircleTurntableController extends TurntableController {

    private CircleTurntableView2 circleView; //一种转盘View
    private CircleTurntableInfo turntableInfo; //一种转盘信息

    public CircleTurntableController(final Context context) {
        super(context);
        circleView = new CircleTurntableView2(context);
        circleView.setOnStartClickListener(this);
        // When not a win, clicks come back at once. On a win, the account summary is refreshed and
        // a dialog shows getStatement(); clicks return only when the dialog is dismissed. The
        // context must be an AppCompatActivity for the cast.
        circleView.setStatusListener(() -> {
            if (!isWin()) {
                circleView.setClickEnable(true);
            } else {
                DataRepository.refreshAccountSummary();
                new ConfirmDialogBuilder((AppCompatActivity) context)
                        .setTitle("恭喜中奖")
                        .setMessage(getStatement())
                        .setPositiveCallback(dialog -> dialog.dismiss())
                        .setOnDismissListener(dialogInterface -> circleView.setClickEnable(true))
                        .show();
            }
        });
    }

    @Override
    protected void bindInfo(TurntableInfo turntableBean) {
        turntableInfo = new CircleTurntableInfo();

        // 转盘背景
        turntableInfo.fn_body = turntableBean.turntable.turntable_body.body_file_name;
        turntableInfo.body_offset_x = turntableBean.turntable.turntable_body.body_offset_x;
        turntableInfo.body_offset_y = turntableBean.turntable.turntable_body.body_offset_y;
        turntableInfo.body_percent_width = turntableBean.turntable.turntable_body.body_or_width;

        // 转盘每个扇区的奖品 id
        turntableInfo.sections = turntableBean.turntable.turntable_body.body_sections;
        // One prize id per section, indexed by section. Sections not named in body_sp_relation
        // stay 0.
        turntableInfo.prize_ids = new int[turntableInfo.sections];

        // 转盘按钮
        turntableInfo.fn_button = turntableBean.turntable.button.button_file_name;
        turntableInfo.btn_offset_x = turntableBean.turntable.button.button_offset_x;
        turntableInfo.btn_offset_y = turntableBean.turntable.button.button_offset_y;
        turntableInfo.btn_percent_width = turntableBean.turntable.button.button_or_width;

        // 转盘箭头
        turntableInfo.fn_arrow = turntableBean.turntable.arrow.arrow_file_name;
        turntableInfo.arrow_offset_x = turntableBean.turntable.arrow.arrow_offset_x;
        turntableInfo.arrow_offset_y = turntableBean.turntable.arrow.arrow_offset_y;
        turntableInfo.arrow_percent_width = turntableBean.turntable.arrow.arrow_or_width;

        // 轮盘区域对应奖品 id
        for (TurntableInfo.TurntableBean.TurntableBodyBean.BodySpRelationBean relation : turntableBean.turntable.turntable_body.body_sp_relation) {
            // Each relation writes its prize id at its section index. An index outside 0 to
            // sections - 1 throws ArrayIndexOutOfBoundsException, and a repeated index keeps the
            // last prize id given.
            turntableInfo.prize_ids[relation.section_idx] = relation.prize_id;
        }

        // 转盘框架
        turntableInfo.fn_frame = turntableBean.turntable.turntable_frame.frame_file_name;
        turntableInfo.fn_frame2 = turntableBean.turntable.turntable_frame.frame_file_name2;
        turntableInfo.frame_offset_x = turntableBean.turntable.turntable_frame.frame_offset_x;
        turntableInfo.frame_offset_y = turntableBean.turntable.turntable_frame.frame_offset_y;
        turntableInfo.frame_percent_width = turntableBean.turntable.turntable_frame.frame_or_width;

        turntableInfo.fn_bk = turntableBean.turntable_bk;

        // 转盘空闲动画文件名
        turntableInfo.fn_ani_idle = turntableBean.turntable.ani_idle.ani_idle_file_name;
        turntableInfo.ani_idle_mode = turntableBean.turntable.ani_idle.ani_idle_mode;
        turntableInfo.ani_idle_time = turntableBean.turntable.ani_idle.ani_idle_time;

        // 中奖动画
        turntableInfo.fn_ani_hit1 = turntableBean.turntable.ani_hit.ani_hit_file_name1;
        turntableInfo.fn_ani_hit2 = turntableBean.turntable.ani_hit.ani_hit_file_name2;
        turntableInfo.ani_hit_loops = turntableBean.turntable.ani_hit.ani_hit_loops;
        turntableInfo.ani_hit_time = turntableBean.turntable.ani_hit.ani_hit_time;

        // The download runs only after all fields are copied, so the info is complete when
        // notifyResource later stores the path.
        startDownload();
    }

    @Override
    protected int getPrizeIndex(int prizeId) {
        // A linear scan that returns the lowest matching section, so with repeated prize ids the
        // first section wins. For example, with 8 sections and prize_ids[3] = 12,
        // getPrizeIndex(12) returns 3. An id in no section gives -1.
        for (int i = 0; i < turntableInfo.sections; i++) {
            if (prizeId == turntableInfo.prize_ids[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected TurntableView2 getTurntableView() {
        return circleView;
    }

    @Override
    protected void notifyResource(String basePath) {
        // The path is stored and the view is given its data before the base class's notifyResource
        // runs, so the view already has its data at that point.
        turntableInfo.path = basePath;
        circleView.setData(turntableInfo);
        super.notifyResource(basePath);
    }

}
