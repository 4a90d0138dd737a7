/*
 * Inflates the settings screen and makes its privacy-policy entry start PrivacyPolicyActivity.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorlara.Activity.PrivacyPolicyActivity;
import com.lorlara.R;

/** The settings tab: its entry opens the privacy policy. */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // The listener starts a new activity on each tap and passes no extras.
        rootView.findViewById(R.id.tv_privacy_policy).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class)));
        return rootView;
    }
}
