// Stand-in for the Siren library (com.eggheadgames.siren): what the forced-update check reports.
package com.eggheadgames.siren;

/**
 * Told what the version check did: the update dialog shown, the store opened, the dialog
 * dismissed, a version skipped, an error, or a new version found without showing the dialog.
 */
public interface ISirenListener {
    void onShowUpdateDialog();

    void onLaunchGooglePlay();

    void onCancel();

    void onSkipVersion();

    void onError(Exception e);

    void onDetectNewVersionWithoutAlert(String message);
}
