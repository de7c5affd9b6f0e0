/*
 * Covers the app from a cold start: the splash screen's version check and download, auto-login
 * from the saved account, the login form's checks and the server's refusals, the main tab bar and
 * the "My" page. Tests either start SplashActivity and follow what it opens, or log in through the
 * base helpers. Server answers are shaped beforehand by publishing version 1.1 or by editing the
 * user's record.
 */
package com.taldatec.sone;

import static com.taldatec.sone.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.fragment.Home24Fragment;
import com.taldatec.sone.fragment.MyFragment;
import com.taldatec.sone.util.SharedPreferencesUtil;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

/** J1-J5, J7: version check, auto-login, login, the main tabs, the credit reminder, the "My" page. */
public class AccountStartTest extends AccountBaseTest {
    @Test
    public void newVersionDownloadsInTheBackgroundAndGoesOnToLogin() throws Exception {
        // updateFlag "0" makes the update optional, so the second button offers to wait.
        publish("<b>修复已知问题</b>", "0");
        SplashActivity splash = start(SplashActivity.class, null);
        assertEquals(" [发现新版本 1.1] [修复已知问题] [立即更新] [稍候再说]", dialogText());
        // The left button is 立即更新, which replaces the prompt with the download progress dialog.
        dialog().findViewById(btnLeft_dialog_alert).performClick(); // no settle(): the download would end
        Dialog update = dialog();
        assertEquals(" [正在下载新版本] [0%] [后台下载]", dialogText());
        // dialogTap settles, so the download has finished by the time the bar is read.
        dialogTap("后台下载");
        // MultHttpHelper's progress listener fed the bar
        assertEquals(100, ((ProgressBar) update.findViewById(pbProgress_dialog_update_version)).getProgress());
        assertEquals("100%", ((TextView) update.findViewById(tvProgress_dialog_update_version)).getText().toString());
        // the login screen follows while the download goes on; then the package goes to the installer
        Intent a = started(splash), b = started(splash);
        Intent install = a.getComponent() == null ? a : b;
        assertStarts(LoginActivity.class, (install == a ? b : a));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is pointed at the downloaded file, whose bytes match what the server
        // served.
        assertEquals("placeholder for the sone update package\n", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), "UTF-8"));
    }

    @Test
    public void forcedVersionOffersToLeave() throws Exception {
        publish("<b>修复已知问题</b>", "1");
        SplashActivity splash = start(SplashActivity.class, null);
        assertEquals(" [发现新版本 1.1] [修复已知问题] [立即更新] [退出程序]", dialogText());
        dialogTap("退出程序");
        assertTrue(splash.isFinishing());
        // Quitting opens no login screen.
        assertEquals(null, started(splash));
    }

    @Test
    public void autoLoginWithTheSavedAccount() throws Exception {
        // only the password's MD5 is kept, which auto-login sends as it is
        assertEquals("e9a5b934db6905019371cfe0d9a9ede8", new SharedPreferencesUtil(login()).getCacheData(SharedPreferencesUtil.Key.LOGIN_PWD));
        assertTrue(follow(start(SplashActivity.class, null)) instanceof MainActivity);
        has(sent("user/login"), "\"password\":\"e9a5b934db6905019371cfe0d9a9ede8\"");
        // a disabled account: the message, then the login screen with the saved account filled in
        set(me(), "status", "1");
        LoginActivity login = follow(start(SplashActivity.class, null));
        assertEquals("该账号已被停用", lastToast());
        assertEquals("13800138000", text(login, etPhone_activity_login));
        assertEquals("", text(login, etPwd_activity_login));
        assertEquals(null, Global.currentLoginUser());
    }

    @Test
    public void loginChecksAndRefusals() throws Exception {
        LoginActivity login = follow(start(SplashActivity.class, null));
        int phone = etPhone_activity_login, pwd = etPwd_activity_login;
        // A 10-digit phone, the 3-character "abc" and the hyphen in "abc-123" are all refused on
        // the device.
        checks(login, btnLogin_activity_login, 0, null, "请输入手机号", phone, "1380013800", "手机号输入不正确",
                phone, "13800138000", "请输入密码", pwd, "abc", "请输入的密码长度在6到32之间", pwd, "abc-123", "您输入的密码可能包含特殊字符，请输入由字母、数字或者下划线组成的");
        assertEquals(null, sent("user/login"));
        // A wrong password and an unknown phone get the same message.
        checks(login, btnLogin_activity_login, pwd, "abc124", "用户名或密码错误", phone, "13900139000", "用户名或密码错误");
        set(me(), "status", "1");
        // Even for the disabled account, a wrong password still reads as wrong, and only the right
        // one reveals that it is disabled.
        checks(login, btnLogin_activity_login, phone, "13800138000", "用户名或密码错误", pwd, "abc123", "该账号已被停用");
        // None of the refusals opens a screen.
        assertEquals(null, started(login));
    }

    @Test
    public void mainTabsReturnToTheirTabAndBackTwiceLeaves() {
        MainActivity main = login();
        RadioButton home = main.findViewById(rBtnHome_activity_main);
        RadioButton my = main.findViewById(rBtnMy_activity_main);
        tap(main, rBtnCollect_activity_main);
        // Collect and cart open activities instead of tabs, and a cancelled return re-checks the
        // tab that was shown before.
        Intent collect = assertStarts(CollectActivity.class, started(main));
        shadowOf(main).receiveResult(collect, Activity.RESULT_CANCELED, null);
        assertTrue(home.isChecked());
        tap(main, rBtnMy_activity_main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(flContainer_activity_main) instanceof MyFragment);
        tap(main, rBtnCart_activity_main);
        Intent cart = assertStarts(Cart31Activity.class, started(main));
        shadowOf(main).receiveResult(cart, Activity.RESULT_CANCELED, null);
        assertTrue(my.isChecked());
        // a rotation recreates the screen: the restored fragments are taken over, none is added again
        main = (MainActivity) controller(main).recreate().get();
        settle();
        ViewGroup box = main.findViewById(flContainer_activity_main);
        assertEquals(1, box.getChildCount());
        tap(main, rBtnHome_activity_main);
        // Switching tabs after the restore still leaves a single fragment view in the container.
        assertEquals(1, box.getChildCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(flContainer_activity_main) instanceof Home24Fragment);
        // The first back press only warns, and a second one finishes.
        main.onBackPressed();
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void myPageShowsTheProfileAndOpensItsRows() throws Exception {
        MainActivity main = login();
        tap(main, rBtnMy_activity_main);
        has(screen(main), "[个人中心] [VIP专享] [张明] [杭州明达汽车维修服务部] [资料完善度100%]");
        assertTrue(screen(main), screen(main).contains("[我的积分] [120]") && screen(main).contains("[我的源币] [60]")
                && screen(main).contains("[用户推荐码] [SN8A3K]") && screen(main).contains("[门店订单]"));
        // Each row's view id is paired with the activity it should open, and the title's more
        // button opens the VIP goods.
        Object[][] rows = {{llUserInfo_fragment_my, UserInfoActivity.class}, {llWddd_fragment_my, OrderListActivity.class},
                {llWdyb_fragment_my, MyCoinActivity.class}, {llWdkb_fragment_my, MyCouponActivity.class},
                {llDpxy_fragment_my, CreditManagerListActivity.class}, {llXyjl_fragment_my, CreditRecordActivity.class},
                {llYjfk_fragment_my, SuggestActivity.class}, {llSz_fragment_my, SettingActivity.class},
                {llYhtjm_fragment_my, ShareCodeActivity.class}, {tvMore_common_title, VIPGoodsListActivity.class},
                {llMddd_fragment_my, ShopOrderActivity.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            assertStarts((Class<?>) row[1], started(main));
        }
        // refreshed on return: two documents under review, no invite row, no shop orders, not VIP
        set(me(), "idcardStatus", "1", "storeStatus", "3", "activityId", "", "shopOwner", false, "vipFlag", 0);
        // Leaving the tab and coming back reloads the profile, which brings completeness down from
        // 100% to 80%.
        tap(main, rBtnHome_activity_main);
        tap(main, rBtnMy_activity_main);
        has(screen(main), "资料完善度80%");
        assertFalse(screen(main), screen(main).contains("用户推荐码") || screen(main).contains("门店订单") || screen(main).contains("VIP专享"));
    }
}
