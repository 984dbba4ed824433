// Stand-in of a share SDK (not served by any registry): no real sharing; onActivityResult and
// release do nothing.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Does nothing. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Does nothing. */
    public void release() {
    }
}
