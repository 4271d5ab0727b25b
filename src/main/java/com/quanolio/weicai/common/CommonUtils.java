/*
 * Shared helpers for display formatting: money in cents, large counts, durations, countdowns, name
 * truncation, game names and pay icons. Also builds banner carousels, either from a plain URL list
 * or from data fetched through DataRepository, and starts common screens. Navigation helpers that
 * have no Activity use App.getContext and therefore add FLAG_ACTIVITY_NEW_TASK. Banner taps go
 * through ActionRouter, so server-supplied banner actions use the same routing as tapped push
 * notifications.
 */
package com.quanolio.weicai.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.quanolio.weicai.App;
import com.quanolio.weicai.R;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.home.MainActivity;
import com.quanolio.weicai.model.RespBanner;
import com.quanolio.weicai.util.StringUtils;

import java.util.List;

public class CommonUtils {

    /**
     * Treats val as cents. The absolute value is split into whole units and a remainder below 100,
     * each padded with StringUtils.padTwoDigits, and the sign is added back by hand so negatives
     * keep their cents. For example, -1205 gives yuan 12 and remainder 5 before the "-" prefix.
     */
    public static String formatMoney(int val) {
        int abs = Math.abs(val);
        int yuan = abs / 100;
        int jiao = abs - yuan * 100;
        if (val >= 0) {
            return yuan + "." + StringUtils.padTwoDigits(jiao);
        } else {
            return "-" + yuan + "." + StringUtils.padTwoDigits(jiao);
        }
    }

    /**
     * Values of 100000 and above are shown in units of 万 (10,000), with 多 appended when there is a
     * remainder: 120000 gives "12万" and 123456 gives "12万多". Smaller values are left to
     * StringUtils.formatThousands.
     */
    public static String formatWanCount(int count) {
        if (count >= 100000) {
            int wan = count / 10000;
            int mod = count - wan * 10000;
            if (mod == 0) {
                return wan + "万";
            }
            return wan + "万多";
        }
        return StringUtils.formatThousands(count);
    }

    /**
     * Converts seconds to hours:minutes:seconds, clamping negatives to 0. Hours are not wrapped at
     * 24; for example, 90061 gives hour 25, min 1 and sec 1.
     */
    public static String formatDuration(int val) {
        if (val < 0) val = 0;
        int hour = val / 3600;
        int rm = val - hour * 3600;
        int min = rm / 60;
        int sec = rm - min * 60;
        return StringUtils.padTwoDigits(hour) + ":" + StringUtils.padTwoDigits(min) + ":" + StringUtils.padTwoDigits(sec);
    }

    /**
     * Names longer than five characters keep their first four plus "...", so "abcdefg" becomes
     * "abcd..." while a five-character name is returned whole. truncateTitle does the same with a
     * limit of six and keeps five characters.
     */
    public static String truncateName(String name) {
        if (name.length() > 5) {
            return name.substring(0, 4) + "...";
        }
        return name;
    }

    public static String truncateTitle(String name) {
        if (name.length() > 6) {
            return name.substring(0, 5) + "...";
        }
        return name;
    }

    /**
     * Splits seconds into days, hours, minutes and seconds, and drops the day part when it is
     * zero. Hours are not padded, but minutes and seconds are. For example, 93784 gives day 1,
     * hour 2, min 3 and sec 4.
     */
    public static String formatCountdown(int val) {
        if (val < 0) val = 0;
        int day = val / 3600 / 24;
        int rm = val - day * 3600 * 24;
        int hour = rm / 3600;
        rm = rm - hour * 3600;
        int min = rm / 60;
        rm = rm - min * 60;
        int sec = rm;

        StringBuilder sb = new StringBuilder();
        if (day == 0) {
            sb.append(hour).append("时").append(StringUtils.padTwoDigits(min)).append("分").append(StringUtils.padTwoDigits(sec)).append("秒");
        } else {
            sb.append(day).append("天").append(hour).append("时").append(StringUtils.padTwoDigits(min)).append("分").append(StringUtils.padTwoDigits(sec)).append("秒");
        }
        return sb.toString();
    }

    /**
     * Maps a payment type code to its icon resource; any code outside the three listed also gets
     * pay_ali.
     */
    public static int getPayIconRes(String type) {
        switch (type) {
            case "00001":
                return R.mipmap.pay_ali;
            case "00002":
                return R.mipmap.pay_wechat;
            case "00003":
                return R.mipmap.pay_bank_card;
        }
        return R.mipmap.pay_ali;
    }

    public static void loadBanner(final ConvenientBanner banner, String type, String code) {
        loadBanner(banner, type, code, null);
    }

    /**
     * Banner built from plain image URLs. It is hidden when the list is null or empty. Several
     * pages get dots and looping; a single page hides the dots and disables looping and swiping.
     * Unlike loadBanner, it never starts auto-turning and its images have no tap action.
     */
    public static void setupBanner(final ConvenientBanner banner, final List<String> list) {
        if (list == null || list.isEmpty()) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            if (list.size() > 1) {
                banner.setPointViewVisible(true);
                banner.setCanLoop(true);
            } else if (list.size() == 1) {
                banner.setPointViewVisible(false);
                banner.setCanLoop(false);
                banner.setManualPageable(false);
            }
            // Each holder builds a FrameLayout around a center-cropped ImageView and keeps that
            // ImageView in a field, so UpdateUI can load the URL for whichever position it is
            // bound to.
            banner.setPages(new CBViewHolderCreator() {
                @Override
                public Object createHolder() {
                    return new Holder<String>() {
                        private ImageView imageView;

                        @Override
                        public View createView(Context context) {
                            FrameLayout frameLayout = new FrameLayout(context);
                            imageView = new ImageView(context);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            frameLayout.addView(imageView);
                            return frameLayout;
                        }

                        @Override
                        public void UpdateUI(Context context, int i, String url) {
                            Glide.with(context).load(url).into(imageView);
                        }
                    };
                }
            }, list);
            // The indicator drawables are given in ConvenientBanner's order: unselected first,
            // then selected.
            banner.setPageIndicator(new int[]{R.mipmap.dot_gray, R.mipmap.dot_red});
        }
    }

    /**
     * Fetches banners for the given type and code through DataRepository. The optional callback
     * receives the result first, with its cache flag passed through unchanged, and then the banner
     * is filled. Errors are passed to the optional callback, and the banner keeps whatever it
     * showed before.
     */
    public static void loadBanner(final ConvenientBanner banner, String type, String code, final HttpRequest.ResponseCallback<RespBanner> callback) {
        DataRepository.getInstance().fetchBanner(type, code, new HttpRequest.ResponseCallback<RespBanner>() {
            @Override
            public void onSuccess(RespBanner data, boolean cache) {
                if (callback != null) {
                    callback.onSuccess(data, cache);
                }
                final List<RespBanner.Bean> list = data.Data;
                if (list == null || list.isEmpty()) {
                    banner.setVisibility(View.GONE);
                } else {
                    banner.setVisibility(View.VISIBLE);
                    if (list.size() > 1) {
                        banner.setPointViewVisible(true);
                        banner.setCanLoop(true);
                        // Only banners with more than one page auto-advance, every 5000 ms.
                        banner.startTurning(5000L);
                    } else if (list.size() == 1) {
                        banner.setPointViewVisible(false);
                        banner.setCanLoop(false);
                        banner.setManualPageable(false);
                    }
                    banner.setPages(new CBViewHolderCreator() {
                        @Override
                        public Object createHolder() {
                            return new Holder<RespBanner.Bean>() {
                                private ImageView imageView;

                                @Override
                                public View createView(Context context) {
                                    FrameLayout frameLayout = new FrameLayout(context);
                                    imageView = new ImageView(context);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    frameLayout.addView(imageView);
                                    return frameLayout;
                                }

                                @Override
                                public void UpdateUI(Context context, final int position, RespBanner.Bean data) {
                                    Glide.with(context).load(data.ImgUrl).into(imageView);
                                    // The tap listener is replaced on every bind, so a reused
                                    // holder always routes the Action of the page at its current
                                    // position, read from the captured list.
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActionRouter.route(list.get(position).Action);
                                        }
                                    });
                                }
                            };
                        }
                    }, list);
                    banner.setPageIndicator(new int[]{R.mipmap.dot_gray, R.mipmap.dot_red});
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }
        });
    }

    /**
     * Maps a league or game code to its Chinese display name, or "" for a code it does not know.
     */
    public static String getGameName(String code) {
        String name = "";
        switch (code) {
            case "zc":
                name = "中超";
                break;
            case "yc":
                name = "英超";
                break;
            case "dj":
                name = "德甲";
                break;
            case "xj":
                name = "西甲";
                break;
            case "fj":
                name = "法甲";
                break;
            case "yj":
                name = "意甲";
                break;
            case "gxks":
                name = "广西快三";
                break;
            case "cqssc":
                name = "重庆时时彩";
                break;
            case "gdklsf":
                name = "广东快乐十分";
                break;
            case "ogb":
                name = "欧冠杯";
                break;
            case "cba":
                name = "CBA";
                break;
            case "nba":
                name = "NBA";
                break;
            case "turntable":
                name = "转盘";
                break;
        }
        return name;
    }

    /**
     * Opens the game introduction page for the code in WebViewActivity. No title extra is passed,
     * so the bar title comes from the loaded page.
     */
    public static void openGameIntro(Activity activity, String code) {
        activity.startActivity(new Intent(activity, WebViewActivity.class)
                .putExtra("url", System.getProperty("weicai.server", "http://203.0.113.1/")
                        + "Viewpage/GetGameIntroduce?code=" + code));
    }

    /**
     * Starts MainActivity on the tab given by the "index" extra; ActionRouter uses 0 and 2.
     * CLEAR_TOP closes any activities above an existing MainActivity so it comes to the front.
     */
    public static void openMainTab(int index) {
        Intent intent = new Intent(App.getContext(), MainActivity.class);
        intent.putExtra("index", index);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
    }

    /**
     * Same as openMainTab, but started from the caller's activity instead of the application
     * context.
     */
    public static void openMainTabFrom(Activity activity, int index) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("index", index);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 打开拨号界面
     */
    public static void dialHotline() {
        // ACTION_DIAL only fills in the dialer and does not place the call. NEW_TASK is needed
        // because the application context starts it.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:00000000000"));
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(dialIntent);
    }
}
