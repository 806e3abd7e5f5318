// Stand-in for React Native (native code, not served here): the list that autolinking generates.
package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The autolinked packages. This app links no library packages, so the list starts empty.
 */
public class PackageList {
    public PackageList(Application application) {
    }

    /**
     * A new mutable list on each call, so the app can append its own packages.
     */
    public List<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
