// Plain stand-in for the drama content SDK, which no registry here serves: only the members this app calls.
package com.bytedance.sdk.djx;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams;

/** The drama feed: a placeholder showing one locked episode that a tap unlocks. */
class DrawWidget implements IDJXWidget {
    private DrawFragment fragment = new DrawFragment();

    DrawWidget(DJXWidgetDrawParams params) {
        fragment.params = params;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void destroy() {
        fragment.params = null;
    }

    public static class DrawFragment extends Fragment {
        DJXWidgetDrawParams params;
        /**
         * Each widget here offers just one fixed drama, with id 1, as a single episode. The SDK's
         * own feed instead lists dramas it gets from its content server.
         */
        private final DJXDrama drama = new DJXDrama(1);

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView episode = new TextView(inflater.getContext());
            episode.setBackgroundColor(Color.BLACK);
            episode.setTextColor(Color.WHITE);
            float density = getResources().getDisplayMetrics().density;
            episode.setPadding(0, (int) (params.mTitleTopMargin * density), 0, 0);
            episode.setText("Episode 1 (locked)");
            episode.setOnClickListener(v -> unlock(episode));
            return episode;
        }

        private void unlock(TextView episode) {
            if (params == null || params.mDetailConfig == null) {
                return;
            }
            IDJXDramaUnlockListener listener = params.mDetailConfig.unlockListener;
            listener.unlockFlowStart(drama, info -> {
                episode.setText("Episode 1 (unlocked: " + info.method + ", lockSet " + info.lockSet + ")");
                episode.setOnClickListener(null);
                listener.unlockFlowEnd(drama, null, null);
            }, null);
        }
    }
}
