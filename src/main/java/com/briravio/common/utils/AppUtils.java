/*
 * Install-level helpers: a random UUID generated once and stored in SpUtils under unique_id, and
 * the manifest versionCode.
 */
package com.briravio.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.UUID;

public class AppUtils {

    /**
     * 本次安装的唯一标识：首次生成后保存，之后不变
     */
    public static String getUniqueId(Context context) {
        String id = SpUtils.getString("unique_id");
        // An empty or missing stored value triggers generation, so the first call creates the id
        // and every later call reads it back.
        if (StringUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SpUtils.put("unique_id", id);
        }
        return id;
    }

    /**
     * 清单中的 versionCode
     */
    public static int getAppVersionNo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 if the package cannot be found.
            return 0;
        }
    }
}
