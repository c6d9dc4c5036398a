package com.uservoice.uservoicesdk.stub;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Completes the host: Robolectric's ShadowSearchManager.getSearchableInfo always returns null; parse the real meta-data instead. */
@Implements(SearchManager.class)
public class SearchableShadow {
    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName component) throws PackageManager.NameNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // An activity missing from the manifest throws NameNotFoundException here, whereas
        // Android's SearchManager returns null for it.
        ActivityInfo info = context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
        return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                ClassParameter.from(Context.class, context),
                ClassParameter.from(ActivityInfo.class, info),
                ClassParameter.from(int.class, 0));
    }
}
