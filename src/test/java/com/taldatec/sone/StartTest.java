package com.taldatec.sone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.fragment.Home24Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app starts: version check, the login screen, then MainActivity on the home tab. */
public class StartTest extends AppTest {
    @Test
    public void startsLogsInAndShowsTheHomeTab() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        LoginActivity login = follow(splash);
        assertTrue(screen(login), screen(login).contains("忘记密码"));
        MainActivity main = login();
        assertTrue(((RadioButton) main.findViewById(R.id.rBtnHome_activity_main)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContainer_activity_main) instanceof Home24Fragment);
        assertEquals("杭州明达汽车维修服务部", Global.currentLoginUser().company);
    }
}
