/*
 * Drives the account screens end to end through Robolectric: three-step registration, the invite
 * code, checks on wrong input, taking a photo with the camera, the forgotten password and
 * re-certification. Each test taps and types on real activities and follows the intents they
 * start. It then inspects the request bodies with sent and has, the toasts through the
 * AccountBaseTest helpers, and the cached login data. Private helpers set up the invite screen,
 * feed a picked photo through the upload dialog and broadcast an incoming SMS, so the code is
 * filled in the same way it is on a device.
 */
package com.taldatec.sone;

import static com.taldatec.sone.R.id.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.content.FileProvider;
import android.widget.CheckBox;
import android.widget.ListView;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.util.MD5Utils;
import com.taldatec.sone.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Random;

/** J8-J13: registration in three steps, the invite code, forgotten password, re-certification. */
public class AccountRegistTest extends AccountBaseTest {
    /**
     * The exact toast for a password with disallowed characters; checks compares it whole, for
     * both the registration and the reset screens.
     */
    private static final String PWD_CHARS = "您输入的密码可能包含特殊字符，请输入由字母、数字或者下划线组成的";

    @Before
    public void noCountdown() {
        // Zeroes the shared countdown before each test, so a value left behind by an earlier test
        // cannot carry into this one.
        Global.mSortMsgSecond = 0;
    }

    @Test
    public void registersInThreeStepsThenAsksForTheInviteCode() throws Exception {
        LoginActivity login = follow(start(SplashActivity.class, null));
        tap(login, tvRegist_login_activity);
        RegistActivity r1 = follow(login);
        // J8: the SMS code, its countdown, the code filled in from the SMS
        type(r1, etPhone_activity_regist, "13900139000");
        assertEquals("短信已下发，请注意查收", toastAfter(r1, tvGetCode_activity_regist));
        // Registration sends code type 3, while the forgotten-password flow below expects type 1.
        has(sent("code/send"), "\"type\":\"3\"");
        assertFalse(r1.findViewById(tvGetCode_activity_regist).isEnabled());
        // Right after sending, the button shows a count from 50 to 59 seconds and stays disabled.
        assertTrue(text(r1, tvGetCode_activity_regist).matches("5\\ds后获取"));
        // a rotation keeps one countdown, ticking once a second
        int left = Global.mSortMsgSecond;
        r1 = (RegistActivity) controller(r1).recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the rotation, three idle seconds lower the count by exactly 3; two timers running
        // at once would lower it by 6.
        assertEquals(left - 3, Global.mSortMsgSecond);
        String code = smsCode("13900139000");
        sms("1065905732052641093", "您的注册验证码是" + code + "，请勿泄露");
        // The code arrives only through the broadcast SMS, so this proves the screen reads
        // incoming messages.
        assertEquals(code, text(r1, etCode_activity_regist));
        type(r1, etPwd_activity_regist, "abc123");
        tap(r1, btnNext_activity_regist);
        RegistActivity2 r2 = follow(r1);
        has(sent("code/check"), "\"activeCode\":\"" + code + "\"");
        // J9: company details, the area picker (back goes up a level)
        assertEquals("13900139000", text(r2, etPhone_activity_regist2));
        tap(r2, tvAddress_activity_regist2);
        AreaChoiseActivity area = follow(r2);
        ListView lv = area.findViewById(listview_activity_areachoise);
        lv.performItemClick(null, 1, 0);
        assertEquals("江苏省", text(area, tvChoiseArea_activity_areachoise));
        area.onBackPressed();
        // Back returns the picker to the province list; two taps at position 0 then open a
        // province and a city, which the screen dump confirms.
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 0, 0);
        settle();
        assertEquals("AreaChoiseActivity: [地址选择] [浙江省 > 杭州市] [上城区] [拱墅区] [西湖区]", screen(area));
        lv.performItemClick(null, 2, 0);
        // Robolectric does not route results between activities, so the picker's result is handed
        // to the second step by hand.
        shadowOf(r2).receiveResult(area.getIntent(), shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("浙江省/杭州市/西湖区", text(r2, tvAddress_activity_regist2));
        type(r2, etCompanyName_activity_regist2, "明达汽修");
        type(r2, etLinkMan_activity_regist2, "王五");
        type(r2, etIDCard_activity_regist2, "33010619900101123X");
        type(r2, etStreet_activity_regist2, "文三路1号");
        tap(r2, btnNext_activity_regist2);
        RegistActivity3 r3 = follow(r2);
        // J10: three photos uploaded to the stand-in, then user/register
        int commit = btnCommit_activity_regist3;
        assertEquals("请设置身份证照片", toastAfter(r3, commit));
        pickPhoto(r3, ivIDCardAdd_activity_regist3, "身份证");
        assertEquals("请设营业执照照片", toastAfter(r3, commit));
        pickPhoto(r3, ivLicenseAdd_activity_regist3, "营业执照");
        assertEquals("请设置门店照片", toastAfter(r3, commit));
        pickPhoto(r3, ivStoreAdd_activity_regist3, "门店照片");
        tap(r3, commit);
        InviteCodeActivity invite = follow(r3);
        assertEquals("注册成功", lastToast());
        String body = sent("user/register");
        // The body has to carry the details typed in the second step, the district code from the
        // picker and the upload paths of all three photos.
        for (String kv : new String[] {"\"company\":\"明达汽修\"", "\"idcardNo\":\"33010619900101123X\"", "\"areaCode\":\"330106\"", "\"idcardPath\":\"http://upload-host.example:9080/upload/idcard/",
                "/upload/licence/", "/upload/store/"}) {
            assertTrue(body, body.contains(kv));
        }
        assertEquals("1002", invite.getIntent().getStringExtra("userId"));
        // regist_success closes the earlier screens
        assertTrue(r1.isFinishing() && r2.isFinishing() && login.isFinishing());
        // J11: the inviter's code, then the new user is logged in, not yet audited
        type(invite, etPhone_activity_invite_code, "1390013");
        // The code field is still empty here, yet the too-short phone number is the check that
        // fires.
        assertEquals("请输入有效手机号码", toastAfter(invite, btnSubmit_activity_invite_code));
        type(invite, etCode_activity_invite_code, "SN8A3K");
        type(invite, etPhone_activity_invite_code, "13700137000");
        tap(invite, btnSubmit_activity_invite_code);
        MainActivity main = follow(invite);
        has(sent("user/introducecode"), "\"userId\":\"1002\"", "\"introduceCode\":\"SN8A3K\"", "\"salesmanPhone\":\"13700137000\"");
        assertEquals(1002, Global.currentLoginUser().id);
        assertEquals("明达汽修", Global.currentLoginUser().company);
        assertEquals("33010619900101123X", Global.currentLoginUser().idcardNo);
        // Price visibility stays off for a newly registered user whose account has not yet been
        // audited.
        assertFalse(Global.currentLoginUser().priceVisible());
        assertEquals("13900139000", new SharedPreferencesUtil(main).getCacheData(SharedPreferencesUtil.Key.LOGIN_ACCOUNT));
    }

    @Test
    public void registrationChecks() throws Exception {
        RegistActivity r1 = start(RegistActivity.class, null);
        type(r1, etPhone_activity_regist, "12345");
        assertEquals("手机号输入不正确", toastAfter(r1, tvGetCode_activity_regist));
        type(r1, etPhone_activity_regist, "13800138000");
        assertEquals("该手机号已注册", toastAfter(r1, tvGetCode_activity_regist));
        type(r1, etPhone_activity_regist, "12345");
        ((CheckBox) r1.findViewById(chkBoxProtocol_activity_regist)).setChecked(false);
        assertEquals("对不起，请同意使用协议！", toastAfter(r1, btnNext_activity_regist));
        ((CheckBox) r1.findViewById(chkBoxProtocol_activity_regist)).setChecked(true);
        // Each triple is a field, its text and the expected toast; 0 with null taps without
        // typing, so the checks run in the screen's own order, one failing field at a time.
        checks(r1, btnNext_activity_regist, 0, null, "手机号输入不正确", etPhone_activity_regist, "13900139000", "请输入密码",
                etPwd_activity_regist, "abc", "请输入的密码长度在6到32之间", etPwd_activity_regist, "abc#123", PWD_CHARS,
                etPwd_activity_regist, "abc123", "请输入验证码", etCode_activity_regist, "12345", "验证码输入不正确",
                etCode_activity_regist, "123456", "验证码错误");
        // None of these failures starts a new screen.
        assertEquals(null, started(r1));

        RegistActivity2 r2 = start(RegistActivity2.class, null);
        checks(r2, btnNext_activity_regist2, 0, null, "请输入公司名称", etCompanyName_activity_regist2, "明达汽修", "请输入联系人",
                etLinkMan_activity_regist2, "王五", "请输入正确的身份证号码", etIDCard_activity_regist2, "3301061990", "请输入正确的身份证号码",
                etIDCard_activity_regist2, "330106199001011234", "请选择省市", tvAddress_activity_regist2, "浙江省/杭州市/西湖区", "请输入街道地址");

        // Makes user/register answer with code 100 and a null body, which the screen reports as a
        // failed registration while staying open.
        answer("user/register", 100, "成功", "null");
        RegistActivity3 r3 = start(RegistActivity3.class, new Intent().putExtra("pwd", "abc123"));
        for (int id : new int[] {ivIDCardDel_activity_regist3, ivLicenseDel_activity_regist3, ivStoreDel_activity_regist3}) {
            // Putting a URL tag on each delete icon is enough for the screen to treat all three
            // photos as present, so the tap reaches user/register.
            r3.findViewById(id).setTag("http://upload-host.example:9080/upload/x.png");
        }
        assertEquals("注册失败", toastAfter(r3, btnCommit_activity_regist3));
        assertFalse(r3.isFinishing());
    }

    @Test
    public void takesARegistrationPhotoWithTheCamera() throws Exception {
        // FileProvider keeps its roots in a static map across tests, each with its own cache dir: start it afresh
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Robolectric.buildContentProvider(FileProvider.class).create();
        RegistActivity3 r3 = start(RegistActivity3.class, new Intent().putExtra("pwd", "abc123"));
        tap(r3, ivIDCardAdd_activity_regist3);
        // Item 0 opens the camera, while pickPhoto uses item 1 for the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = started(r3);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes the full photo to the file it was given and answers with no data
        byte[] photo = new byte[200 * 1024];
        // A fixed seed makes the 200 KiB of photo bytes the same on every run.
        new Random(17).nextBytes(photo);
        try (OutputStream out = r3.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        // Because the result carries no data, the screen must read the photo from the EXTRA_OUTPUT
        // file it handed to the camera.
        shadowOf(r3).receiveResult(camera, Activity.RESULT_OK, null);
        settle();
        assertEquals("上传成功", lastToast());
        String url = (String) r3.findViewById(ivIDCardShow_activity_regist3).getTag();
        try (InputStream in = new URL(url).openStream()) {
            // The uploaded file must equal the captured bytes exactly, with nothing changed on the
            // way.
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void failedLoginAfterTheInviteCodeKeepsTheAccountForTheLoginScreen() throws Exception {
        InviteCodeActivity invite = inviteScreen();
        tap(invite, btnSkip_activity_invite_code);
        LoginActivity login = follow(invite);
        // Skipping the invite code makes the screen try to log in, and that attempt is refused
        // here.
        assertEquals("用户名或密码错误", lastToast());
        assertEquals("13900139000", text(login, etPhone_activity_login));
        // only the password's MD5 is kept, so the login screen can't fill the password in
        assertEquals("", text(login, etPwd_activity_login));
        assertEquals(MD5Utils.getMD5("abc123"), new SharedPreferencesUtil(login).getCacheData(SharedPreferencesUtil.Key.LOGIN_PWD));
        assertEquals(null, Global.currentLoginUser());
    }

    @Test
    public void resetsTheForgottenPassword() throws Exception {
        LoginActivity login = follow(start(SplashActivity.class, null));
        tap(login, tvForgetPwd_login_activity);
        ForgetPwdActivity f = follow(login);
        // A short number is refused first, and then a valid one sends the code.
        checks(f, tvGetCode_activity_forget_pwd, etPhone_activity_forget_pwd, "1380013", "手机号输入不正确",
                etPhone_activity_forget_pwd, "13800138000", "短信已下发，请注意查收");
        has(sent("code/send"), "\"type\":\"1\"");
        assertFalse(f.findViewById(tvGetCode_activity_forget_pwd).isEnabled());
        // A four-digit code is rejected on the screen itself, before anything is sent.
        checks(f, btnCommit_activity_forget_pwd, 0, null, "请输入验证码", etCode_activity_forget_pwd, "7788", "验证码输入不正确");
        String code = smsCode("13800138000");
        sms("106905705961093", "验证码：" + code);
        assertEquals(code, text(f, etCode_activity_forget_pwd));
        checks(f, btnCommit_activity_forget_pwd, 0, null, "请输入密码", etPwd1_activity_forget_pwd, "abc", "请输入的密码长度在6到32之间",
                etPwd1_activity_forget_pwd, "abc 123", PWD_CHARS, etPwd1_activity_forget_pwd, "new123", "再次密码输入不正确，请重新输入");
        // A cached password is stored first so that the later check shows a successful reset
        // clearing it.
        new SharedPreferencesUtil(f).cacheData(SharedPreferencesUtil.Key.LOGIN_PWD, "old");
        checks(f, btnCommit_activity_forget_pwd, etPwd2_activity_forget_pwd, "new123", "恭喜您密码修改成功");
        has(sent("user/forgetpassword"), "\"activeCode\":\"" + code + "\"");
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        assertTrue(f.isFinishing());
        assertEquals(null, new SharedPreferencesUtil(f).getCacheData(SharedPreferencesUtil.Key.LOGIN_PWD));
        // the old password is refused now, the new one logs in
        type(login, etPhone_activity_login, "13800138000");
        // The old password now fails at login, and the new one gets through to MainActivity.
        checks(login, btnLogin_activity_login, etPwd_activity_login, "abc123", "用户名或密码错误");
        type(login, etPwd_activity_login, "new123");
        tap(login, btnLogin_activity_login);
        assertTrue(follow(login) instanceof MainActivity);
    }

    @Test
    public void reCertifiesARejectedDocumentFromTheProfile() throws Exception {
        set(me(), "licenceStatus", "3", "licenceReason", "执照照片模糊");
        UserInfoActivity info = myRow(llUserInfo_fragment_my);
        assertEquals("立即认证", text(info, tvAuthent_activity_userinfo));
        tap(info, llAuthent_activity_userinfo);
        RegistActivity3 r3 = follow(info);
        assertTrue(screen(r3), screen(r3).contains("[真实信息认证]") && screen(r3).contains("[执照照片模糊]"));
        // Only the rejected licence photo is asked for again.
        assertEquals("请重新设营业执照照片", toastAfter(r3, btnCommit_activity_regist3));
        pickPhoto(r3, ivLicenseAdd_activity_regist3, "营业执照");
        tap(r3, btnCommit_activity_regist3);
        assertTrue(r3.isFinishing());
        assertEquals("操作成功", lastToast());
        // The audit body must contain nothing but the new licence path.
        assertTrue(sent("user/audit").matches(".*\"body\":\\{\"licencePath\":\"http://upload-host.example:9080/upload/licence/[^\"]+\"}}"));
        // the new photo is under review: nothing rejected, nothing to submit
        tap(info, llAuthent_activity_userinfo);
        assertFalse(follow(info).findViewById(btnCommit_activity_regist3).isShown());
    }

    /** The invite-code screen as RegistActivity3 opens it after user/register (nobody logged in). */
    private static InviteCodeActivity inviteScreen() {
        // The invite screen is reached after registration with nobody logged in, so any user left
        // over from another test is cleared.
        Global.clearCurrentLoginUser();
        Intent i = new Intent().putExtra("userId", "1002").putExtra("phone", "13900139000").putExtra("pwd", "abc123");
        return start(InviteCodeActivity.class, i);
    }

    /** Taps the add icon, picks "从相册选择", returns a photo file and waits for the upload. */
    private static void pickPhoto(RegistActivity3 a, int addId, String title) throws Exception {
        tap(a, addId);
        assertEquals(title, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Item 1 picks from the gallery and starts a GET_CONTENT intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = started(a);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A small temporary file is enough, since the test only checks that the upload round trip
        // finishes.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        int shown = ShadowToast.shownToastCount();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload dialog is showing as soon as the result arrives, and settle then lets the
        // upload finish and close it.
        assertEquals(" [正在上传…]", dialogText());
        settle();
        assertTrue(ShadowToast.shownToastCount() > shown);
        assertEquals("上传成功", lastToast());
        assertFalse(dialog().isShowing());
    }

    /** An SMS arriving from {@code from} (a GSM deliver PDU, UCS-2 text). */
    private static void sms(String from, String text) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[] {0, 0x04, (byte) from.length(), (byte) 0x81});
        // An odd number of digits is padded with F to make whole pairs.
        String d = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < d.length(); i += 2) {
            // Each pair of digits is written swapped: "10" becomes "01", which is the byte 1.
            b.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
        }
        b.write(new byte[] {0, 0x08, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00});
        // UTF-16BE uses two bytes for each character of the BMP, and the next byte records that
        // byte count.
        byte[] ud = text.getBytes("UTF-16BE");
        // write(int) keeps only the low eight bits, so only texts up to 255 bytes, that is 127
        // such characters, keep their true length.
        b.write(ud.length);
        b.write(ud);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {b.toByteArray()}).putExtra("format", "3gpp"));
        // Lets the receivers and the screen run before the caller checks the code field.
        settle();
    }
}
