/*
 * Returns the "res" folder under the storage directory, creating just that one level if it is
 * missing.
 */
package com.quanolio.weicai.common;

import com.quanolio.weicai.util.FileUtils;

import java.io.File;

public class ResourceDir {

    public static File getResDir() {
        File resDir = new File(FileUtils.getStorageDir(), "res");
        if (!resDir.exists()) {
            resDir.mkdir();
        }
        return resDir;
    }
}
