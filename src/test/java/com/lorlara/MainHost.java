package com.lorlara;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.browser.customtabs.CustomTabsService;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlara.Activity.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity, the tests' host, as on a device without a Custom Tabs browser for HomeFragment to bind
 * (Robolectric doesn't create the manifest's providers: Picasso's is made here).
 */
public final class MainHost {

    private MainHost() {
    }

    public static ActivityController<MainActivity> start() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        Robolectric.setupContentProvider(PicassoProvider.class);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static MainActivity open() {
        return start().get();
    }

    /** The device reports no network. */
    public static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Binds the list's item at this position as the list would and taps it. */
    public static void tapItem(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }
}
