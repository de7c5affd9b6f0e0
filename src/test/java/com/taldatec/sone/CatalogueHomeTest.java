/*
 * Robolectric tests for the home page: the lists it renders, the screens its modules, banners and
 * rows open, keyword search, the view of a user not yet audited, pull-to-refresh and the banner
 * cache. Each test builds the home page first, then reads the rendered text, the child counts of
 * the views and the intents it starts. Server answers are changed on the records or replaced with
 * canned failures to reach the refresh and failure cases.
 */
package com.taldatec.sone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;

/** J6: the home page. */
public class CatalogueHomeTest extends CatalogueTest {

    @Test
    public void homeShowsItsListsInFullAndOpensWhatIsTapped() {
        MainActivity main = home();
        String s = screen(main);
        for (String text : new String[]{"品牌介绍", "经销商", "信用/U金库", "优惠活动", "润滑油", "轮胎", "电池", "更多分类",
                "VIP专区", "金能 6-QW-60 免维护蓄电池", "￥460.00"}) {
            assertTrue(text + " in " + s, s.contains(text));
        }
        // The news switcher may show any of the three headlines, so the match accepts each of
        // them.
        assertTrue(news(main), news(main).matches(".*(夏季高温，发动机机油如何选|轮胎胎压检查小常识|蓄电池冬季保养要点).*"));
        // Three children in the indicator group means one dot per banner.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.rGroupAdv_fragment_home)).getChildCount());
        View root = main.getWindow().getDecorView();
        // lists inside the scroll view show every row
        assertTrue(allRows(root, R.id.gridViewModul_fragment_home24));
        assertTrue(allRows(root, R.id.listRecomedActivities_fragment_home24));
        assertTrue(allRows(root, R.id.gridViewGoods_fragment_home24));
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.listRecomedActivities_fragment_home24)).getChildCount());
        // activity count 2: the flag on "优惠活动"
        GridView modules = main.findViewById(R.id.gridViewModul_fragment_home24);
        // Module 3 is the activities module; it shows a flag because the activity count is
        // non-zero.
        assertEquals(View.VISIBLE, modules.getChildAt(3).findViewById(R.id.ivFlag_adapter_home24_model).getVisibility());

        item(main, R.id.listRecomedActivities_fragment_home24, 0);
        Intent h5 = assertStarts(Html5Activity.class, started(main));
        assertEquals("http://appport.example:9080/activity/801/stub-token-0001.html", h5.getStringExtra("url"));
        item(main, R.id.gridViewGoods_fragment_home24, 1);
        Intent detail = assertStarts(GoodsDetailActivity.class, started(main));
        assertEquals("103", detail.getStringExtra("goodsId"));
        // Tapping the news switcher opens the news list, and the message icon opens the message
        // list.
        tap(main, R.id.textSwitcherArea_fragment_home24);
        assertStarts(NewsActivity.class, started(main));
        tap(main, R.id.flMsg_fragment_home24);
        assertStarts(MessageListActivity.class, started(main));
    }

    @Test
    public void modulesAndBannersOpenTheirScreens() {
        MainActivity main = home();
        Class<?>[] targets = {BrandListActivity.class, DealerListActivity.class, CreditLoanTabActivity.class,
                ActivitysGroupActivity.class, LubeTypeActivity.class, LubeTypeActivity.class, LubeTypeActivity.class,
                DealerLubeTypeActivity.class};
        for (int i = 0; i < targets.length; i++) {
            item(main, R.id.gridViewModul_fragment_home24, i);
            Intent intent = assertStarts(targets[i], started(main));
            // Modules 4 to 6 all open the category page, told apart by their category id: 3 - i
            // gives -1, -2 and -3.
            if (i >= 4 && i <= 6) {
                assertEquals(String.valueOf(3 - i), intent.getStringExtra("categoryId"));
            }
        }
        // banner 1: detail; 2 (recommended): its page; 3 (the user's activity): the share code
        Class<?>[] banners = {AdvDetailActivity.class, Html5Activity.class, ShareCodeActivity.class};
        for (int i = 0; i < 3; i++) {
            banner(main, i);
            Intent intent = assertStarts(banners[i], started(main));
            if (i == 1) {
                assertEquals("http://h5.example:9080/activity/summer.html", intent.getStringExtra("url"));
            } else {
                // Banners 0 and 2 carry their data id, "1" and "3", while banner 1 carries a page
                // URL instead.
                assertEquals(String.valueOf(i + 1), intent.getStringExtra("dataId"));
            }
        }
    }

    @Test
    public void searchNeedsAKeyword() {
        MainActivity main = home();
        EditText keywords = main.findViewById(R.id.etKeywords_fragment_home24);
        // A keyword of only spaces counts as empty: a toast asks for one and no screen is started.
        keywords.setText("  ");
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("请输入关键字", lastToast());
        assertNull(started(main));
    }

    @Test
    public void unauditedUserSeesNoPricesNoVipAreaAndNoActivityFlag() throws Exception {
        set(me(), "userAuditStatus", "0");
        MainActivity main = home();
        String s = screen(main);
        assertTrue(s, s.contains(main.getString(R.string.price_invisible)));
        assertFalse(s, s.contains("￥"));
        assertFalse(s, s.contains("VIP专区"));
        assertNull(sent("activity/queryactivitycount"));
    }

    @Test
    public void cachedBannerShowsWhenTheServerFailsAndPullRefreshesTheLists() throws Exception {
        MainActivity main = home();
        // a pull past the top reloads the lists: the platform now recommends the diesel oil, not the tyre
        set(record("goods", "103"), "recommended", false);
        set(record("goods", "102"), "recommended", true);
        PullToRefreshScrollView pull = main.findViewById(R.id.pullToRefreshScrollview_fragment_home24);
        long t = SystemClock.uptimeMillis();
        // A drag from y 100 to y 400 over 200 ms, starting at the top, pulls the scroll view past
        // its edge and triggers the refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
        settle();
        has(screen(main), "恒润 CI-4 15W-40 柴油机油 18L");
        // The tyre that is no longer recommended must be gone, so the refresh replaced the
        // recommended list rather than adding to it.
        assertFalse(screen(main), screen(main).contains("速驰"));

        // a new home page shows the banner cached from the last load when the server fails
        answer("advertising/query", 1, "广告获取失败", "null");
        MainActivity again = start(MainActivity.class, null);
        assertEquals("广告获取失败", lastToast());
        assertEquals(3, ((ViewGroup) again.findViewById(R.id.rGroupAdv_fragment_home)).getChildCount());
    }
}
