// Stand-in of an app-update library (not served by any registry): only the clean-up of update APKs
// left in the app's download folder.
package update;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class UpdateAppUtils {

    private static final UpdateAppUtils INSTANCE = new UpdateAppUtils();
    private static Context appContext;

    private UpdateAppUtils() {
    }

    public static UpdateAppUtils getInstance() {
        return INSTANCE;
    }

    /** Called from the Application; keeps the application context. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** Deletes the *.apk files in getExternalFilesDir(DIRECTORY_DOWNLOADS). */
    public void deleteInstalledApk() {
        if (appContext == null) {
            return;
        }
        File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".apk")) {
                file.delete();
            }
        }
    }
}
