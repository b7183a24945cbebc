/*
 * Callbacks through which CheckUpgradeTask reports each upgrade outcome and obtains a context.
 */
package com.meltelix.gamestore.dl;

import android.content.Context;

public interface UpgradeAction {
    void cancel();
    void alreadyNewest();
    void download();
    void exitApp();
    Context getContext();
}
