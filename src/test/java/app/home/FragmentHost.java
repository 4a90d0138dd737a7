package app.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorlara.R;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * Shows one tab fragment in a bare activity holding the main screen's greeting views (Robolectric
 * doesn't create the manifest's providers: Picasso's, which the book cards use, is made here).
 */
final class FragmentHost {

    private FragmentHost() {
    }

    static AppCompatActivity show(Fragment fragment) {
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        for (int id : new int[]{R.id.greet_title, R.id.greet_name}) {
            TextView greeting = new TextView(activity);
            greeting.setId(id);
            root.addView(greeting);
        }
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(-1, 0, 1));
        activity.setContentView(root);
        activity.getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitNow();
        return activity;
    }
}
