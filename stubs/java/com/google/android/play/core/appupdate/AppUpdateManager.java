// Stand-in for Play Core's in-app updates (com.google.android.play.core.appupdate): the Play Store
// is another app, so every check answers "no update available" unless a test's own call says an
// update is available (setUpdateAvailable), has a given install status such as DOWNLOADED
// (setInstallStatus, which also tells the registered listeners) or that checks fail
// (setCheckFailure). Checks are counted and started update flows recorded by type; completing a
// downloaded update installs it.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class AppUpdateManager {
    private static int sAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
    private static int sInstallStatus = InstallStatus.UNKNOWN;
    private static Exception sCheckFailure;
    private static int sCheckCount;
    private static final List<Integer> sStartedFlowTypes = new ArrayList<>();
    private static final List<InstallStateUpdatedListener> sListeners = new ArrayList<>();

    AppUpdateManager() {
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        sCheckCount++;
        if (sCheckFailure != null) {
            return new Task<>(null, sCheckFailure);
        }
        return new Task<>(new AppUpdateInfo(sAvailability, sInstallStatus), null);
    }

    public void startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity,
                                         int requestCode) throws IntentSender.SendIntentException {
        sStartedFlowTypes.add(appUpdateType);
    }

    public void completeUpdate() {
        if (sInstallStatus == InstallStatus.DOWNLOADED) {
            sAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
            setInstallStatus(InstallStatus.INSTALLED);
        }
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        sListeners.remove(listener);
    }

    // For tests.
    public static void setUpdateAvailable(boolean available) {
        sAvailability = available
                ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    public static void setInstallStatus(int installStatus) {
        sInstallStatus = installStatus;
        for (InstallStateUpdatedListener listener : new ArrayList<>(sListeners)) {
            listener.onStateUpdate(new InstallState(installStatus));
        }
    }

    public static void setCheckFailure(Exception failure) {
        sCheckFailure = failure;
    }

    public static List<Integer> getStartedFlowTypes() {
        return new ArrayList<>(sStartedFlowTypes);
    }

    public static int getCheckCount() {
        return sCheckCount;
    }

    public static void reset() {
        sCheckCount = 0;
        sAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
        sInstallStatus = InstallStatus.UNKNOWN;
        sCheckFailure = null;
        sStartedFlowTypes.clear();
        sListeners.clear();
    }
}
