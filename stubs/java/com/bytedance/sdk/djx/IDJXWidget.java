// Plain stand-in for the drama content SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.djx;

import androidx.fragment.app.Fragment;

public interface IDJXWidget {
    Fragment getFragment();

    void destroy();
}
