package app.home;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorlara.MainHost;
import com.lorlara.R;

/** Shows one tab fragment in MainActivity, as its drawer and bottom navigation do. */
final class FragmentHost {

    private FragmentHost() {
    }

    static AppCompatActivity show(Fragment fragment) {
        AppCompatActivity activity = MainHost.open();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.framlayout_main, fragment).commitNow();
        return activity;
    }
}
