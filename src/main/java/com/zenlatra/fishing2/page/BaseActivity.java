/*
 * When onCreate is handed saved state, it relaunches the app from its launch intent; a subclass's
 * own onCreate code still runs afterwards.
 */
package com.zenlatra.fishing2.page;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // 从保存状态重建时，重新启动应用
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // CLEAR_TASK together with NEW_TASK empties the current task before the launch
            // activity starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
