/*
 * Fills the basketball match header of the shared ball detail screen and runs the bet-seal
 * countdown. initHeaderExtra must run before bindGameInfo, since binding writes into the views it
 * looks up. Binding shows teams, flags, start time and, once finished, the score. It then posts a
 * one-second delayed message on the handler returned by getTickHandler. Each onHandlerTick
 * lowers remainingSeconds and posts again until the count goes negative, when the countdown is
 * hidden and the content fragment removed.
 */
package com.quanolio.weicai.guess.basketball;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.guess.BallDetailActivity;
import com.quanolio.weicai.model.BallGameInfo;

public class BasketballDetailActivity extends BallDetailActivity {

    private TextView startTimeText;
    private TextView numberText;
    private LinearLayout countDownLayout;
    private TextView countDownText;
    private ImageView homeFlag;
    private TextView homeTeamName;
    private TextView resultText;
    private TextView guestTeamName;
    private ImageView guestFlag;
    private TextView homeSpecialText;
    private TextView overtimeText;
    private TextView guestSpecialText;
    private View addLayout;

    /**
     * Seconds left until betting seals; seeded from the game info in bindGameInfo and lowered by
     * one on each onHandlerTick.
     */
    private int remainingSeconds;

    @Override
    protected void initHeaderExtra(ViewGroup contentView) {
        // With attachToRoot true, inflate returns contentView itself, so the lookups below search
        // the whole content view.
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_basketball_detail, contentView, true);
        numberText = (TextView) headerView.findViewById(R.id.tvNumber);
        countDownLayout = (LinearLayout) headerView.findViewById(R.id.llCountDown);
        countDownText = (TextView) headerView.findViewById(R.id.tvCountDown);
        homeFlag = (ImageView) headerView.findViewById(R.id.ivHomeTeam);
        homeTeamName = (TextView) headerView.findViewById(R.id.tvHomeTeam);
        resultText = (TextView) headerView.findViewById(R.id.tvResult);
        guestTeamName = (TextView) headerView.findViewById(R.id.tvVisitingTeam);
        guestFlag = (ImageView) headerView.findViewById(R.id.ivVisitingTeam);
        homeSpecialText = (TextView) headerView.findViewById(R.id.tvHome);
        overtimeText = (TextView) headerView.findViewById(R.id.tvAddTime);
        guestSpecialText = (TextView) headerView.findViewById(R.id.tvGuest);
        startTimeText = (TextView) headerView.findViewById(R.id.tvStartTime);
        addLayout = headerView.findViewById(R.id.llAdd);
    }

    @Override
    protected void bindGameInfo(BallGameInfo info) {
        numberText.setText(info.SeasonType);
        homeTeamName.setText(CommonUtils.truncateName(info.HometeamName));
        guestTeamName.setText(CommonUtils.truncateName(info.GuestteamName));

        Glide.with(activity).load(info.HomeFlagUrl).into(homeFlag);
        Glide.with(activity).load(info.GuestFlagUrl).into(guestFlag);


        startTimeText.setText("开赛时间 " + info.StartTime);
        if (isGameFinished()) {
            // The score is written only when the base class reports the game finished; otherwise
            // the result text keeps whatever the layout gave it.
            resultText.setText(info.GuestteamScore + " : " + info.HometeamScore);
        }


        remainingSeconds = info.BetSealCountdownSeconds;
        // Zero or negative seconds mean betting is already sealed, so no countdown is shown and no
        // tick is scheduled.
        if (remainingSeconds <= 0) {
            countDownLayout.setVisibility(View.GONE);
        } else {
            countDownLayout.setVisibility(View.VISIBLE);
            countDownText.setText(CommonUtils.formatCountdown(remainingSeconds));
            getTickHandler().sendEmptyMessageDelayed(0, 1000);
        }

        if (hasExtraInfo(info)) {
            addLayout.setVisibility(View.VISIBLE);
            // Labels are written only for a flag equal to 1; any other non-zero flag still reveals
            // the row through hasExtraInfo but leaves that label as it was.
            if (info.HomeSpecial == 1) {
                homeSpecialText.setText("(背靠背)");
            }
            if (info.GuestSpecial == 1) {
                guestSpecialText.setText("(背靠背)");
            }
            if (info.IsOvertime) {
                overtimeText.setText("加时");
            }

        } else {
            addLayout.setVisibility(View.GONE);
        }
    }

    protected boolean hasExtraInfo(BallGameInfo info) {
        return info.IsOvertime || info.HomeSpecial != 0 || info.GuestSpecial != 0;
    }

    @Override
    protected void onHandlerTick() {
        // Starting from 2, the ticks display 1 and then 0; the third tick takes the count to -1,
        // hides the countdown and removes the content fragment.
        remainingSeconds -= 1;
        if (remainingSeconds >= 0) {
            countDownText.setText(CommonUtils.formatCountdown(remainingSeconds));
            getTickHandler().sendEmptyMessageDelayed(0, 1000);
        } else {
            countDownLayout.setVisibility(View.GONE);
            removeContentFragment();
        }
    }

    @Override
    protected Fragment createFirstPageFragment() {
        return BasketballPredictFragment.newInstance();
    }

    @Override
    protected Fragment createPageFragment(int position) {
        return BasketballMultipleFragment.newInstance(position);
    }

}
