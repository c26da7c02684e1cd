/*
 * Gathers test-only Robolectric shadows: the activity, activity-group and tab-activity shadows
 * form one chain that keeps only the parent fallback, the TabHost and TabSpec shadows implement
 * nothing so the framework's own code runs, and NoSdkSandbox answers one platform check so
 * LocalActivityManager can launch embedded activities on newer SDKs.
 */
package com.fx678.finace;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric 4.18.1's ShadowTabActivity/ShadowTabHost/ShadowTabSpec fake the TabHost: it only records the
 * specs and starts no embedded activity. These shadows replace them (and ShadowActivityGroup) with empty
 * ones so the real TabHost + LocalActivityManager run. Registered for ALL tests in robolectric.properties:
 * registering them per test with @Config(shadows=...) breaks later tests in the same JVM
 * (ClassCastException: Cannot cast ShadowActivity to ...ParentAwareActivity).
 */
@SuppressWarnings("deprecation")
public final class RealTabShadows {
    /**
     * Only a holder for the nested classes; never instantiated.
     */
    private RealTabShadows() {}

    /** ShadowActivity.getParent() returns only what ShadowActivity.setParent() stored; fall back to the real mParent. */
    @Implements(Activity.class)
    public static class ParentAwareActivity extends ShadowActivity {
        /**
         * Filled in by Robolectric with the real activity this shadow belongs to.
         */
        @RealObject private Activity realActivity;

        @Override
        @Implementation
        protected Activity getParent() {
            Activity parent = super.getParent();
            // The shadow's stored value wins; when none was set, the platform's own mParent field,
            // set when an activity is attached with a parent, is read by reflection.
            return parent != null ? parent : ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    /** Replaces ShadowActivityGroup, whose getCurrentActivity() ignores the LocalActivityManager. */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ParentAwareActivity {}

    /** Replaces ShadowTabActivity, whose getTabHost() returns a detached fake TabHost. */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    /**
     * Declaring it replaces the stock TabSpec shadow with one that intercepts nothing.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /**
     * API 34+: ActivityThread.performLaunchActivity (used by LocalActivityManager) calls
     * IPackageManager.getSdkSandboxPackageName(), which Robolectric's proxy rejects
     * ("UnsupportedOperationException: sorry, not supporting ... getSdkSandboxPackageName()").
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false, minSdk = 34)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Every intent is treated as an ordinary activity launch, never a sandbox one.
            return false;
        }
    }
}
