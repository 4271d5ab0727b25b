/*
 * Drives a prize-wheel screen from the server's wheel data. bindTurntable stores the wheel id,
 * spin cost, resource URL and MD5, passes the layout to the subclass, and loads today's remaining
 * free spins for a logged-in user. startDownload checks the zipped resource in the resource dir
 * against the MD5 saved in SpUtils, then either reuses or re-unzips it, or clears old records and
 * starts or resumes an Aria download. onDownloadSuccess records the MD5 and unzips through
 * prepareCache, which reports the folder to the ResourceListener. A click runs startTurn, which
 * asks the server for the result and moves the wheel view to the prize slot or ends the spin.
 */
package com.quanolio.weicai.turntable;

import android.content.Context;
import android.view.View;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadReceiver;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.orm.DbEntity;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.common.ProviderFactory;
import com.quanolio.weicai.common.ResourceDir;
import com.quanolio.weicai.common.UserSession;
import com.quanolio.weicai.common.EventModels;
import com.quanolio.weicai.model.RespTurntableBase;
import com.quanolio.weicai.model.RespTurntableCount;
import com.quanolio.weicai.model.RespTurntableResult;
import com.quanolio.weicai.model.TurntableInfo;
import com.quanolio.weicai.util.AppUtils;
import com.quanolio.weicai.util.FileUtils;
import com.quanolio.weicai.util.SpUtils;
import com.quanolio.weicai.util.StringUtils;
import com.quanolio.weicai.util.ToastUtils;
import com.quanolio.weicai.widget.TurntableView2;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 转盘控制器
 */
public abstract class TurntableController implements View.OnClickListener {

    private Context context;
    private int turntableId;
    private int drainMoney;
    /**
     * Only meaningful once countLoaded is true; onClick blocks a free spin only after a count has
     * actually arrived.
     */
    private int dailyRemainCount;
    private boolean countLoaded;
    private String resMd5;
    private String resUrl;
    private String statementText;
    private RespTurntableResult.Bean resultBean;
    /**
     * Path of the zip that prepareCache unzips; it must be set before prepareCache runs.
     */
    private String downloadPath;

    private boolean isWin;

    private ResourceListener resourceListener;

    /**
     * Registers with EventBus at once; the matching unregister happens only when the wheel view
     * detaches, a listener added in bindTurntable.
     */
    public TurntableController(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    /**
     * 绑定转盘
     */
    public void bindTurntable(RespTurntableBase.Bean turntable) {
        // Each call adds another listener, and getTurntableView must already return the subclass's
        // view when this runs.
        getTurntableView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {

            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                EventBus.getDefault().unregister(TurntableController.this);
            }
        });
        turntableId = turntable.TurntableId;
        drainMoney = turntable.DrainMoney;
        resMd5 = turntable.ResMD5;
        // The normalized string is also the key compared in the download handlers and passed to
        // Aria, so all of them must use this form.
        resUrl = turntable.ResUrl.replace("\\", "/");

        bindInfo(turntable.LayoutJson);
        // Logged-out users get no count here; onLogin loads it when that event arrives.
        if(UserSession.isLoggedIn()) {
            loadDailyCount();
        }
    }

    @Subscribe
    public void onLogin(EventModels.ExitEvent e) {
        loadDailyCount();
    }

    public void onDownloadRunning(DownloadTask task) {

    }

    void onDownloadSuccess(DownloadTask task) {
        // Other downloads may report through here, so only the task for this wheel's URL is
        // handled. Saving the MD5 lets needsDownload later accept the file.
        if(task.getKey().equals(resUrl)) {
            SpUtils.putInfo("md5_" + turntableId, resMd5);
            prepareCache();
        }
    }

    void onDownloadFailed(DownloadTask task) {
        // Aria 3.8 reports a task that fails its checks before it is created with a null task.
        if(task == null || task.getKey().equals(resUrl)) {
            ToastUtils.showToast("下载图片失败");
        }
    }

    @Override
    public void onClick(View view) {
        if (AppUtils.isLoggedIn()) {
            // Only a free wheel (cost 0) with a loaded count is blocked, e.g. count 0 shows the
            // used-up text. If the count never loaded, the spin goes ahead and the server decides.
            if(drainMoney == 0 && countLoaded && dailyRemainCount <= 0) {
                getTurntableView().setButtonText("次数已用完");
                ToastUtils.showToast("免费次数已用完");
            } else {
                startTurn();
            }
        }
    }

    /**
     * Returns true when the zip is missing or its saved MD5 differs, deleting the zip and unpacked
     * folder in the second case. Otherwise it returns false after either reporting the non-empty
     * unpacked folder or setting downloadPath and unzipping again.
     */
    private boolean needsDownload(String downloadPath) {
        File zipFile = new File(downloadPath);
        if(!zipFile.exists()) {
            return true;
        } else {
            File unzipDir = getUnzipDir(downloadPath);
            String localMd5 = SpUtils.getInfo("md5_" + turntableId, "");
            if(!localMd5.equals(resMd5)) {
                zipFile.delete();
                FileUtils.deleteDir(unzipDir);
                return true;
            } else {
                if(unzipDir.exists() && unzipDir.list().length > 0) {
                    notifyResource(unzipDir.getAbsolutePath());
                } else {
                    this.downloadPath = downloadPath;
                    prepareCache();
                }
                return false;
            }
        }
    }

    /**
     * 开始下载
     */
    protected void startDownload() {
        /**
         * 1. 如果文件不存在 -> 下载
         * 2. 否则解压 -> 通知
         */
        String fileName = StringUtils.getFileName(resUrl);

        // Example: id 12 and a URL ending in wheel.zip give 12_wheel.zip here and the folder
        // 12_wheel below, the same name getUnzipDir derives from the zip path.
        String targetZipFileName = turntableId + "_" + fileName;

        String zipFilePath = new File(ResourceDir.getResDir(), targetZipFileName).getAbsolutePath();

        if(!needsDownload(zipFilePath)) {
            return;
        }

        int dotIndex = fileName.lastIndexOf(".");

        String targetUnzipDirName = turntableId + "_" + fileName.substring(0, dotIndex);
        File unzipDir = new File(ResourceDir.getResDir(), targetUnzipDirName);
        // 下载前，先删除原来解压的资源
        FileUtils.deleteDir(unzipDir);

        // Aria's own record may point at a different path than the one built above, so that file
        // is checked as well.
        DownloadEntity e = DbEntity.findFirst(DownloadEntity.class, "url=?", resUrl);
        if(null != e) {
            downloadPath = e.getFilePath();
            if(new File(downloadPath).exists()) {
                //文件已存在，校验后决定是否需要重新下载
                if (!needsDownload(e.getFilePath())) {
                    return;
                }
            } else {
                //文件不存在，删除旧的下载记录
                DbEntity.deleteData(DownloadEntity.class, "downloadPath=?", downloadPath);
            }
        }

        // Same path as zipFilePath, built by string concatenation; the download is always directed
        // here.
        downloadPath = ResourceDir.getResDir().getAbsolutePath() + "/" + turntableId + "_" + fileName;
        // Clears any leftover record for the target path before the task is resumed or created.
        if(DbEntity.checkDataExist(DownloadEntity.class, "downloadPath=?", downloadPath)) {
            DbEntity.deleteData(DownloadEntity.class, "downloadPath=?", downloadPath);
        }

        DownloadReceiver receiver = Aria.download(context);
        // An existing task for the URL is resumed with its path moved to downloadPath; otherwise a
        // new task is created.
        if(receiver.taskExists(resUrl)) {
            receiver.load(receiver.getFirstDownloadEntity(resUrl).getId())
                    .modifyFilePath(downloadPath)
                    .resume();
        } else {
            receiver.load(resUrl)
                    .setFilePath(downloadPath)
                    .create();
        }
    }

    protected void notifyResource(String unzipDir) {
        if(resourceListener != null)
            resourceListener.onResource(unzipDir);
    }

    /**
     * Example: "/res/12_wheel.zip" gives the directory "/res/12_wheel", next to the zip.
     */
    protected File getUnzipDir(String filePath) {
        String parentPath = StringUtils.getParentPath(filePath);
        String fileName = StringUtils.getFileName(filePath);
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        return new File(parentPath, fileName);
    }

    /**
     * 解压
     */
    protected void prepareCache() {
        // Unzipping runs on the io scheduler and the folder is delivered on the main thread. Any
        // exception shows the unzip-failed toast instead. mkdir creates only the last path level.
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            File unzipDir = getUnzipDir(downloadPath);
            if (!unzipDir.exists()) {
                unzipDir.mkdir();
            }
            FileUtils.unzip(downloadPath, unzipDir.getAbsolutePath());
            emitter.onNext(unzipDir.getAbsolutePath());
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<String>) unzipDir -> {
                    notifyResource(unzipDir);
                }, throwable -> ToastUtils.showToast("解压图片失败"));
    }

    /**
     * 开始转
     */
    protected void startTurn() {
        // The context passed to the constructor must be a TurntableActivity, because the balance
        // is read from it.
        int totalMoney = ((TurntableActivity) context).getCaidouMoney();
        if(totalMoney < drainMoney) {
            ToastUtils.showToast("猜豆余额不足");
        } else if(getTurntableView().canStart()) {
            // Clicks stay disabled while the request and the wheel animation run; the view's
            // onTick or onFinish take over from here.
            getTurntableView().setClickEnable(false);
            ProviderFactory.createApiService()
                    .setUrl("Turntable/StartTurn")
                    .addParam("TurntableId", turntableId)
                    .send(new HttpRequest.ResponseCallback<RespTurntableResult>() {
                        @Override
                        public void onSuccess(RespTurntableResult t, boolean fromCache) {
                            resultBean = t.Data;
                            // The new balance is computed locally and broadcast, e.g. balance 100
                            // with cost 10 posts 90.
                            int remainMoney = ((TurntableActivity) context).getCaidouMoney();
                            remainMoney -= drainMoney;
                            EventBus.getDefault().post(new EventModels.IntValueEvent(remainMoney));

                            isWin = t.Data.IsWin;
                            // The spin response also refreshes the free-spin count, so onClick
                            // sees the value the server returned after this spin.
                            dailyRemainCount = t.Data.DailyRemainCount;
                            countLoaded = true;
                            getTurntableView().setCountingTime(t.Data.IntervalSecond);

                            // The prize index is computed even for a loss but is used only to
                            // drive the wheel on a win.
                            int prizeIndex = getPrizeIndex(t.Data.PrizeId);
                            statementText = t.Data.StatementTxt;
                            if(!isWin) {
                                ToastUtils.showToast("很遗憾，未中奖");
                                getTurntableView().onFinish();
                            } else {
                                getTurntableView().onTick(prizeIndex);
                            }

                            onTurnResult(t, isWin);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request counts as a loss, and onFinish ends the wheel's
                            // spinning state.
                            isWin = false;
                            getTurntableView().onFinish();
                        }
                    });
        }
    }

    protected boolean isWin() {
        return isWin;
    }

    /**
     * Hook called after the wheel view has been updated; the default does nothing.
     */
    protected void onTurnResult(RespTurntableResult t, boolean isWin) {
    }

    /**
     * 获取当日剩余次数
     */
    private void loadDailyCount() {
        ProviderFactory.createApiService()
                .setUrl("Turntable/GetDailyTurntableCount")
                .addParam("TurntableId", turntableId)
                .send(new HttpRequest.ResponseCallback<RespTurntableCount>() {
                    @Override
                    public void onSuccess(RespTurntableCount t, boolean fromCache) {
                        // Errors are ignored, which leaves countLoaded unchanged and onClick
                        // unblocked.
                        dailyRemainCount = t.Data.DailyRemainCount;
                        countLoaded = true;
                        getTurntableView().setCountingTime(t.Data.IntervalSecond);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    protected String getStatement() {
        return statementText;
    }

    /**
     * 获取目标奖品索引
     */
    protected abstract int getPrizeIndex(int drawPriceId);

    protected abstract TurntableView2 getTurntableView();

    /**
     * 绑定转盘信息
     */
    protected abstract void bindInfo(TurntableInfo info);

    public void setResourceListener(ResourceListener resourceListener) {
        this.resourceListener = resourceListener;
    }

    interface ResourceListener {
        void onResource(String dir);
    }
}
