/*
 * Drives the account screens reached from the "My" page: the profile, delivery addresses, login
 * and pay passwords, the update check, logging out and feedback. Each test logs in, opens a screen
 * with myRow, taps views, follows the activities they start and hands results back by hand,
 * because no result reaches a parent on its own here. Checks read the visible texts of a screen,
 * toasts, dialogs and the JSON the app last posted to a server method. Tests change records on the
 * server's side to alter what it answers.
 */
package com.taldatec.sone;

import static com.taldatec.sone.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.util.MD5Utils;
import com.taldatec.sone.util.SharedPreferencesUtil;
import com.taldatec.sone.util.UpdateVersionDialog;

import org.junit.Test;

/** J16-J22: profile, delivery addresses, passwords, update check, log out, feedback. */
public class AccountSettingsTest extends AccountBaseTest {
    @Test
    public void profileShowsTheDefaultAddressAndReloadsAfterEdits() throws Exception {
        // The profile shows the default address, 张明, as its delivery address.
        UserInfoActivity info = myRow(llUserInfo_fragment_my);
        assertEquals("UserInfoActivity: [个人信息] [登录账号] [13800138000] [真实信息认证] [已认证] [>] [收货地址] [张明] [13800000001] "
                + "[浙江省杭州市西湖区文三路100号] [>]", screen(info));
        // Position 1 of the list is the second address, 李强, which is not the default.
        tap(info, llAddress_activity_userinfo);
        AddressListActivity list = follow(info);
        ((ListView) list.findViewById(listview_activity_addresslist)).performItemClick(null, 1, 0);
        EditAddressActivity edit = follow(list);
        ((CheckBox) edit.findViewById(chkDefault_activity_edit_address)).setChecked(true);
        tap(edit, btnSave_activity_edit_address);
        backWith(list, edit);
        // After the reload, 李强 carries 默认 and 张明 no longer does, while the list order stays the
        // same.
        has(screen(list), "[张明] [13800000001] [浙江省杭州市西湖区文三路100号] [李强] [默认] [13800000002]");
        // The list's own intent stands in for the request the profile made, so the profile reloads
        // and shows the new default.
        shadowOf(info).receiveResult(list.getIntent(), Activity.RESULT_OK, null);
        settle();
        has(screen(info), "[李强] [13800000002] [浙江省杭州市拱墅区湖州街58号]");
    }

    @Test
    public void addsEditsAndDeletesAddresses() throws Exception {
        UserInfoActivity info = myRow(llUserInfo_fragment_my);
        tap(info, llAddress_activity_userinfo);
        AddressListActivity list = follow(info);
        // The default address is listed first and is the only one marked 默认.
        assertEquals("AddressListActivity: [管理地址] [张明] [默认] [13800000001] [浙江省杭州市西湖区文三路100号] [李强] [13800000002] [浙江省杭州市拱墅区湖州街58号]",
                screen(list));
        // delete after the confirmation
        ((ListView) list.findViewById(listview_activity_addresslist)).performItemClick(null, 1, 0);
        EditAddressActivity del = follow(list);
        // On the editor, the title bar's more button deletes the address, and it asks for
        // confirmation first.
        tap(del, flMore_common_title);
        assertEquals(" [提示] [×] [确定删除该收货地址？] [确定] [取消]", dialogText());
        dialogTap("确定");
        assertTrue(del.isFinishing());
        assertEquals("删除成功", lastToast());
        // 602 is the id of the second record, the one opened at position 1.
        has(sent("user/deliveryaddress/delete"), "\"body\":{\"addrId\":\"602\"}");
        backWith(list, del);
        // The list sets RESULT_OK itself, so the screen that opened it also reloads.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertFalse(screen(list).contains("李强"));
        // the only address can't be deleted
        ((ListView) list.findViewById(listview_activity_addresslist)).performItemClick(null, 0, 0);
        // With one address left, its editor has no delete icon, so the lookup finds nothing.
        assertEquals(null, follow(list).findViewById(ivMsg_title_bar_more_layout));
        // add: the checks, the area picker limited to the user's city, save
        tap(list, flMore_common_title);
        EditAddressActivity add = follow(list);
        int save = btnSave_activity_edit_address;
        // Save is pressed on an empty form, and each message is expected once the field before it
        // has been filled, so the checks run as name, then phone, then area.
        checks(add, save, 0, null, "收货人不能为空", etName_activity_edit_address, "王五", "联系电话无效",
                etPhone_activity_edit_address, "13900139000", "请选择地区");
        tap(add, tvArea_activity_edit_address);
        AreaChoiseActivity area = follow(add);
        // The picker offers only the districts of the user's city, under the fixed header 浙江省 >
        // 杭州市.
        assertEquals("AreaChoiseActivity: [地址选择] [浙江省 > 杭州市] [上城区] [拱墅区] [西湖区]", screen(area));
        ((ListView) area.findViewById(listview_activity_areachoise)).performItemClick(null, 0, 0);
        // The picker's result is handed back as it stands, so the editor reads the chosen district
        // from the picker's result intent.
        shadowOf(add).receiveResult(area.getIntent(), shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("浙江省/杭州市/上城区", text(add, tvArea_activity_edit_address));
        checks(add, save, 0, null, "请输入联系地址", etAddress_activity_edit_address, "解放路2号", "保存成功");
        // The default box was left unticked, so the new address is sent as not default.
        has(sent("user/deliveryaddress/add"), "\"areaCode\":\"330102\"", "\"isDefault\":\"0\"");
        backWith(list, add);
        has(screen(list), "[王五] [13900139000] [浙江省杭州市上城区解放路2号]");
        // edit the default address: its default box is hidden and stays on
        ((ListView) list.findViewById(listview_activity_addresslist)).performItemClick(null, 0, 0);
        EditAddressActivity edit = follow(list);
        // The screen shows no default box, because it is hidden on the default address.
        assertEquals("EditAddressActivity: [编辑地址] [收货人] [张明] [联系电话] [13800000001] [所在地区] [浙江省/杭州市/西湖区] [>] [详细地址] [文三路100号] [保存]",
                screen(edit));
        checks(edit, save, etAddress_activity_edit_address, "文三路101号", "保存成功");
        // Only the street changed, so the request keeps the record id and the unchanged area's
        // code, and still sends the address as default.
        has(sent("user/deliveryaddress/modify"), "\"addrId\":\"601\"", "\"isDefault\":\"1\"", "\"areaCode\":\"330106\"");
        backWith(list, edit);
        has(screen(list), "[张明] [默认] [13800000001] [浙江省杭州市西湖区文三路101号]");
        // a user without addresses
        table("addresses").clear();
        // A freshly started list with no records shows only its empty text.
        assertEquals("AddressListActivity: [管理地址] [暂无收货地址]", screen(start(AddressListActivity.class, null)));
    }

    @Test
    public void changesTheLoginPasswordUsedByAutoLogin() throws Exception {
        SettingActivity setting = myRow(llSz_fragment_my);
        // The installed version shown on the update row is 1.0.
        assertEquals("SettingActivity: [设置] [设置支付密码] [>] [修改登录密码] [>] [检查更新] [1.0] [>] [退出登录]", screen(setting));
        tap(setting, llLoginPwd_activity_setting);
        UpdateLoginPwdActivity pwd = follow(setting);
        // The order shows the rules: "new1" is under 6 characters, and "new 123" fails on the
        // space. A mismatched repeat is reported even after the old password changes, so the match
        // check comes before the server is asked, and only with a matching repeat does the wrong
        // "abc124" reach the server's 原密码错误.
        checks(pwd, btnSubmit_activity_update_loginpwd, 0, null, "原密码不能为空", etOldPwd_activity_update_loginpwd, "abc123", "新密码不能为空",
                etNewPwd1_activity_update_loginpwd, "new1", "请输入的密码长度在6到32之间",
                etNewPwd1_activity_update_loginpwd, "new 123", "您输入的密码可能包含特殊字符，请输入由字母、数字或者下划线组成的",
                etNewPwd1_activity_update_loginpwd, "new123", "重复密码不能为空", etNewPwd2_activity_update_loginpwd, "new124", "两次密码输入不一致，请重新输入",
                etOldPwd_activity_update_loginpwd, "abc124", "两次密码输入不一致，请重新输入", etNewPwd2_activity_update_loginpwd, "new123", "原密码错误",
                etOldPwd_activity_update_loginpwd, "abc123", "密码修改成功");
        assertTrue(pwd.isFinishing());
        // Only the MD5 of the old password goes over the wire.
        assertTrue(sent("user/modpassword").contains("\"oldPassword\":\"" + MD5Utils.getMD5("abc123") + "\""));
        // The saved login password is replaced by the new password's hash, which the next
        // auto-login sends.
        assertEquals(MD5Utils.getMD5("new123"), new SharedPreferencesUtil(pwd).getCacheData(SharedPreferencesUtil.Key.LOGIN_PWD));
        // the next start logs in with the new password
        assertTrue(follow(start(SplashActivity.class, null)) instanceof MainActivity);
        assertTrue(sent("user/login").contains("\"password\":\"" + MD5Utils.getMD5("new123") + "\""));
    }

    @Test
    public void setsThenResetsThePayPassword() throws Exception {
        SettingActivity setting = myRow(llSz_fragment_my);
        tap(setting, llPayPwd_activity_setting);
        UpdatePayPwdActivity pay = follow(setting);
        // With no pay password yet, the screen is titled for setting one.
        assertEquals("设置支付密码", text(pay, tvTitle_common_title));
        int submit = btnSubmit_activity_update_paypwd;
        // A security question must be chosen before anything else is checked.
        assertEquals("请设置问题", toastAfter(pay, submit));
        tap(pay, tvQuestion_activity_update_paypwd);
        assertEquals(" [设置问题] [你父亲的名字] [你母亲的名字]", dialogText());
        ((ListView) dialog().findViewById(lvItems_dialog_singchoice)).performItemClick(null, 1, 1);
        assertEquals("你母亲的名字", text(pay, tvQuestion_activity_update_paypwd));
        checks(pay, submit, 0, null, "请输入答案", etAnswer_activity_update_paypwd, "李梅", "请设置6位数字支付密码",
                etPayPwd1_activity_update_paypwd, "123456", "请再次设置6位数字支付密码",
                etPayPwd2_activity_update_paypwd, "123457", "两次密码输入不一致，请重新输入", etPayPwd2_activity_update_paypwd, "123456", "设置密码成功");
        String body = sent("user/setpay");
        has(body, "\"questionType\":\"1\"", "\"answer\":\"李梅\"", "\"userId\":\"1001\"");
        // Once the setting screen gets the result code, its row switches to reset.
        shadowOf(setting).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), null);
        assertEquals("重置支付密码", text(setting, tvPayPwd_activity_setting));
        tap(setting, llPayPwd_activity_setting);
        UpdatePayPwdActivity reset = follow(setting);
        assertEquals("重置支付密码", text(reset, tvTitle_common_title));
        tap(reset, tvQuestion_activity_update_paypwd);
        ((ListView) dialog().findViewById(lvItems_dialog_singchoice)).performItemClick(null, 0, 0);
        type(reset, etAnswer_activity_update_paypwd, "李梅");
        type(reset, etPayPwd1_activity_update_paypwd, "654321");
        checks(reset, submit, etPayPwd2_activity_update_paypwd, "654321", "密保问题或答案不正确");
        tap(reset, tvQuestion_activity_update_paypwd);
        ((ListView) dialog().findViewById(lvItems_dialog_singchoice)).performItemClick(null, 1, 1);
        // Re-picking the question the password was set with succeeds, and the answer and new
        // password typed earlier are kept.
        checks(reset, submit, 0, null, "重置密码成功");
        has(sent("user/resetpay"), "\"questionType\":\"1\"", "\"answer\":\"李梅\"");
    }

    @Test
    public void checksForAnUpdateFromTheSettings() throws Exception {
        SettingActivity setting = myRow(llSz_fragment_my);
        // No newer version has been published yet.
        assertEquals("当前已是最新版本", toastAfter(setting, llVerUpdate_activity_setting));
        // updateFlag "1" forces the update, so the dialog offers to quit instead of to wait.
        publish("新功能", "1");
        tap(setting, llVerUpdate_activity_setting);
        assertEquals(" [发现新版本 1.1] [新功能] [立即更新] [退出程序]", dialogText());
        // While this static flag is set, the row reports an update in progress instead of showing
        // the dialog. It is cleared again because it outlives the test.
        UpdateVersionDialog.mIsUpdating = true;
        assertEquals("正在更新", toastAfter(setting, llVerUpdate_activity_setting));
        UpdateVersionDialog.mIsUpdating = false;
        dialogTap("退出程序");
        assertTrue(setting.isFinishing());
        // Quitting also finishes MainActivity, not only the setting screen.
        assertFalse(App.getInstance().isRunning(MainActivity.class));
    }

    @Test
    public void logsOutKeepingTheAccountButNotThePassword() {
        SettingActivity setting = myRow(llSz_fragment_my);
        tap(setting, btnLogout_activity_setting);
        assertEquals(" [确认] [×] [是否退出当前登录用户？] [确定] [取消]", dialogText());
        dialogTap("确定");
        LoginActivity login = follow(setting);
        assertEquals(null, Global.currentLoginUser());
        // Logging out keeps the saved phone number but not the password.
        assertEquals("13800138000", text(login, etPhone_activity_login));
        assertEquals("", text(login, etPwd_activity_login));
        // With no password saved, the next start goes to the login screen instead of logging in.
        assertTrue(follow(start(SplashActivity.class, null)) instanceof LoginActivity);
    }

    @Test
    public void sendsFeedback() throws Exception {
        SuggestActivity suggest = myRow(llYjfk_fragment_my);
        int submit = btnSubmit_activity_suggest;
        checks(suggest, submit, 0, null, "请输入您宝贵的意见或建议", etContent_activity_suggest, "希望增加发票功能", "感谢您的意见或建议");
        has(sent("user/advice"), "\"body\":{\"content\":\"希望增加发票功能\"}");
        // A successful send clears the field.
        assertEquals("", text(suggest, etContent_activity_suggest));
        // logged in on another device: this login has expired (101), the server's message and the login screen, once
        set(me(), "token", "stub-token-other");
        checks(suggest, submit, etContent_activity_suggest, "再提一条", "登录已失效，请重新登录");
        assertTrue(follow(suggest) instanceof LoginActivity);
        assertEquals(null, Global.currentLoginUser());
        // A second tap after the forced logout leads to no further screen.
        tap(suggest, submit);
        assertEquals(null, started(suggest));
    }

    /** The editor closed with its result: the list takes it and reloads. */
    private static void backWith(Activity list, Activity editor) {
        assertTrue(editor.isFinishing());
        shadowOf(list).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
        // Settling lets the list's reload request finish before its screen is read.
        settle();
    }
}
