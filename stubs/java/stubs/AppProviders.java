package stubs;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * Stand-in for the platform's start of an app's content providers. A phone creates each provider
 * that the manifest declares before the app runs (FirebaseInitProvider sets up Firebase that way);
 * Robolectric's test runner does not, so this creates them from the manifest the same way.
 */
public final class AppProviders {

    private AppProviders() {
    }

    @SuppressWarnings("unchecked")
    public static void start(Context context) throws PackageManager.NameNotFoundException, ClassNotFoundException {
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // Starts every provider the manifest lists, in the order listed, unlike a phone, which
        // skips disabled providers and those declared for another process.
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name),
                    provider.authority);
        }
    }
}
