package com.alsarix.doutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alsarix.doutu.custom.AgainDialog;
import com.alsarix.doutu.ui.HomeActivity;
import com.alsarix.doutu.ui.IndexActivity;
import com.alsarix.doutu.ui.fragment.DIYFragment;
import com.alsarix.doutu.ui.fragment.EmojiSuitFragment;
import com.alsarix.doutu.ui.fragment.HeadFragment;
import com.alsarix.doutu.ui.fragment.HomeFragment;
import com.alsarix.doutu.ui.fragment.UserCenterFragment;
import com.thl.doutuframe.config.PreferenceConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The start: the privacy prompt and HomeActivity's five tabs. */
public class StartTest extends AppTest {

    @Test
    public void agreeingStoresConsentAndOpensHome() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.fhad_bt_agree).performClick();
        assertEquals(1, (int) PreferenceConfig.getKeyValue("is_agreement", Integer.class));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        assertTrue(index.isFinishing());
    }

    @Test
    public void decliningShowsAgainDialogThenThePromptAgain() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.fhad_bt_disagree).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof AgainDialog);
        assertEquals(0, (int) PreferenceConfig.getKeyValue("is_agreement", Integer.class));
        again.findViewById(R.id.tv_back).performClick();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.fhad_bt_disagree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_app).performClick();
        assertTrue(index.isFinishing());
        assertEquals(null, shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void homeOpensSuitFirstAndEachTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertTrue(shown(home) instanceof EmojiSuitFragment);
        int[] tabs = {R.id.main_rb_1, R.id.main_rb_2, R.id.main_rb_3, R.id.main_rb_4, R.id.main_rb_5};
        Class<?>[] fragments = {HomeFragment.class, EmojiSuitFragment.class, DIYFragment.class,
                HeadFragment.class, UserCenterFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(fragments[i], shown(home).getClass());
        }
    }

    private static Fragment shown(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        return null;
    }
}
