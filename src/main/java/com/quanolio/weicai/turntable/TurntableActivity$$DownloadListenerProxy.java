/*
 * Passes Aria download callbacks to TurntableActivity. Aria's register() finds this class by the
 * registered object's class name plus "$$DownloadListenerProxy", creates it and calls
 * setListener. For each callback, keyMapping is looked up by a fixed name. When no key set is
 * stored under that name, every task is passed on; otherwise only tasks whose key is in the set
 * are. setListener must supply the activity before any callback arrives, because obj is used
 * without a null check.
 */
package com.quanolio.weicai.turntable;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class TurntableActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask>  {
    /**
     * Nothing in this class adds entries, so every lookup returns null and each callback is passed
     * on for every task.
     */
    private Map<String,Set<String>> keyMapping = new HashMap<>();
    private com.quanolio.weicai.turntable.TurntableActivity obj;

    @Override
    public void setListener(Object obj) {
        this.obj = (com.quanolio.weicai.turntable.TurntableActivity) obj;
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
        Set<String> onDownloadingSet = keyMapping.get("onDownloading");
        if (onDownloadingSet != null) {
            if (onDownloadingSet.contains(task.getKey())) {
                    obj.onTaskRunning(task);
            }
        } else {
             obj.onTaskRunning(task);
        }
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        Set<String> onTaskCompleteSet = keyMapping.get("onTaskComplete");
        if (onTaskCompleteSet != null) {
            if (onTaskCompleteSet.contains(task.getKey())) {
                    obj.onTaskComplete(task);
            }
        } else {
             obj.onTaskComplete(task);
        }
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        Set<String> onTaskFailSet = keyMapping.get("onTaskFail");
        if (onTaskFailSet != null) {
            if (onTaskFailSet.contains(task.getKey())) {
                    obj.onTaskFail(task);
            }
        } else {
             obj.onTaskFail(task);
        }
    }

}
