/*
 * Fills the football match header of a ball-game detail screen and runs a countdown to when
 * betting closes. initHeaderExtra inflates the header into the given container and keeps its
 * views, so bindGameInfo must run after it to fill them from a BallGameInfo. A positive
 * BetSealCountdownSeconds shows the countdown and schedules a message one second later. Each
 * onHandlerTick then counts down one second and reschedules, until the count drops below zero and
 * the countdown is hidden and the content fragment removed. The first page shows
 * FootballPredictionFragment and every other page a FootballOddsFragment for its position.
 */
package com.quanolio.weicai.guess.football;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanolio.weicai.R;
import com.quanolio.weicai.common.CommonUtils;
import com.quanolio.weicai.guess.BallDetailActivity;
import com.quanolio.weicai.model.BallGameInfo;

public class FootballDetailActivity extends BallDetailActivity {

    private TextView numberText;
    private TextView startTimeText;
    private TextView countDownText;
    private ImageView homeFlagView;
    private TextView homeTeamText;
    private TextView resultText;
    private TextView visitingTeamText;
    private ImageView visitingFlagView;
    private View countDownLayout;

    /**
     * Seconds left before betting closes; set from the game info and lowered by one on each tick.
     */
    private int remainingSeconds;

    @Override
    protected void initHeaderExtra(ViewGroup headerExtraLayout) {
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_football_detail, headerExtraLayout, true);
        numberText = (TextView) headerView.findViewById(R.id.tvNumber);
        startTimeText = (TextView) headerView.findViewById(R.id.tvStartTime);
        countDownText = (TextView) headerView.findViewById(R.id.tvCountDown);
        homeFlagView = (ImageView) headerView.findViewById(R.id.ivHomeTeam);
        homeTeamText = (TextView) headerView.findViewById(R.id.tvHomeTeam);
        resultText = (TextView) headerView.findViewById(R.id.tvResult);
        countDownLayout = headerView.findViewById(R.id.llCountDown);
        visitingTeamText = (TextView) headerView.findViewById(R.id.tvVisitingTeam);
        visitingFlagView = (ImageView) headerView.findViewById(R.id.ivVisitingTeam);
    }

    @Override
    protected void bindGameInfo(BallGameInfo gameInfo) {
        numberText.setText(gameInfo.ShowNumber);
        homeTeamText.setText(CommonUtils.truncateName(gameInfo.HometeamName));
        visitingTeamText.setText(CommonUtils.truncateName(gameInfo.GuestteamName));
        Glide.with(activity).load(gameInfo.HomeFlagUrl).into(homeFlagView);
        Glide.with(activity).load(gameInfo.GuestFlagUrl).into(visitingFlagView);
        startTimeText.setText("开赛时间 " + gameInfo.StartTime);

        // The score is written only for a finished game; otherwise the result text stays as
        // inflated.
        if (isGameFinished()) {
            resultText.setText(gameInfo.HometeamScore + " : " + gameInfo.GuestteamScore);
        }

        remainingSeconds = gameInfo.BetSealCountdownSeconds;
        // Zero or a negative value means betting is already closed, so no countdown is shown or
        // scheduled.
        if (remainingSeconds <= 0) {
            countDownLayout.setVisibility(View.GONE);
        } else {
            countDownLayout.setVisibility(View.VISIBLE);
            countDownText.setText(CommonUtils.formatCountdown(remainingSeconds));
            getTickHandler().sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    protected void onHandlerTick() {
        remainingSeconds--;
        // Zero is still shown: starting from 1, a tick shows 0 and reschedules, and only the next
        // tick (at -1) hides the countdown and removes the content fragment.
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
        return FootballPredictionFragment.newInstance();
    }

    @Override
    protected Fragment createPageFragment(int position) {
        return FootballOddsFragment.newInstance(position);
    }
}
