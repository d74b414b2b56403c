package stubs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for other apps on the phone: installs a package with a launcher activity in
 * Robolectric's package manager, so that getPackageInfo finds it and getLaunchIntentForPackage
 * opens it.
 */
public final class InstalledApps {

    private InstalledApps() {
    }

    public static void install(Context context, String packageName) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        // The launcher activity's name is always the package name plus ".MainActivity", while a
        // real app's manifest names its own launcher activity.
        launcher.activityInfo.name = packageName + ".MainActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }
}
