// Plain stand-in for the short-video content SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.dp;

import androidx.fragment.app.Fragment;

public interface IDPWidget {
    Fragment getFragment();

    void destroy();
}
