package com.lorlara.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.lorlara.Await;
import com.lorlara.MainHost;
import com.lorlara.R;
import com.lorlara.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.home.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signIn() throws Exception {
        BackendStub.ensureRunning();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("userName", "Marie Dupont").putString("userEmail", "marie@example.org").commit();
    }

    @Test
    public void opensOnHomeWithTheGreeting() throws Exception {
        MainActivity activity = MainHost.open();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home") instanceof HomeFragment);
        assertEquals("Bienvenue ", ((TextView) activity.findViewById(R.id.greet_title)).getText().toString());
        assertEquals("Marie Dupont", ((TextView) activity.findViewById(R.id.greet_name)).getText().toString());
        Await.settle(3000);
    }
}
