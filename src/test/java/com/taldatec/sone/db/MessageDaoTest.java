package com.taldatec.sone.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldatec.sone.common.Global;
import com.taldatec.sone.model.PushMessageInfo;
import com.taldatec.sone.model.UserInfo;
import com.taldatec.sone.util.SerializableDataUtil;
import com.taldatec.sone.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The local message store and the logged-in user that it filters by. */
@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {
    private MessageDao mDao;

    @Before
    public void logIn() {
        UserInfo user = new UserInfo();
        user.id = 7;
        user.company = "顺达汽修";
        new SerializableDataUtil<UserInfo>().serializableObj(user, SharedPreferencesUtil.Key.Current_Login_user);
        Global.refreshLoginUser();
        mDao = new MessageDao(RuntimeEnvironment.getApplication());
    }

    private int store(int userId, String type, int notified) {
        PushMessageInfo msg = new PushMessageInfo();
        msg.id = "m" + userId + type;
        msg.userId = userId;
        msg.type = type;
        msg.title = "新订单";
        msg.timestamp = System.currentTimeMillis();
        msg.notification = notified;
        return (int) mDao.insert(msg);
    }

    @Test
    public void storesCountsMarksAndDeletes() {
        int mine = store(7, "2", 1);
        int everyone = store(0, "0", 0);
        store(8, "2", 0); // another user's
        assertEquals(2, mDao.getUnReadCount());
        assertEquals(1, mDao.getMessageByType(2).size());
        assertEquals("新订单", mDao.getMessageByType(2).get(0).title);

        List<PushMessageInfo> unNotified = mDao.getUnNotifyMessage();
        assertEquals(1, unNotified.size());
        assertEquals(everyone, unNotified.get(0)._id);
        mDao.updateNotify();
        assertTrue(mDao.getUnNotifyMessage().isEmpty());

        mDao.updateMsgReaded(mine);
        assertEquals(1, mDao.getUnReadCount());
        assertEquals(1, mDao.getMessageByType(2).get(0).isRead);

        assertEquals(2, mDao.delMessage(Arrays.asList(String.valueOf(mine), String.valueOf(everyone))));
        assertEquals(0, mDao.getUnReadCount());
    }

    @Test
    public void keepsAndClearsTheLoggedInUser() {
        assertEquals("顺达汽修", Global.currentLoginUser().company);
        Global.clearCurrentLoginUser();
        assertNull(Global.currentLoginUser());
        Global.refreshLoginUser();
        assertNull(Global.currentLoginUser());
    }
}
