// Plain stand-in for the QQ connect SDK, which no registry here serves: only the members this app calls.
package com.tencent.tauth.action;

import android.content.Intent;
import android.os.Bundle;

/** Handles a result the QQ app sends back. */
public interface ActionHandler {
    void handleAction(Intent data, Bundle bundle);
}
