/*
 * Robolectric tests of the cart and favourites tabs: each test logs in, opens a tab through tab,
 * finds rows by their visible text and taps widgets inside them, then checks the rendered text,
 * the last toast, the started activity and the JSON that sent records for each server path. Some
 * tests change a table record and then pause and resume the activity and call settle, so the
 * screen reloads from the changed data. The last test shows that a user whose audit status is 0
 * gets empty screens and no requests at all.
 */
package com.taldatec.sone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.sone.view.XListView;

import org.junit.Test;

/** J27 the cart, J28 the favourites. */
public class ShoppingCartTest extends ShoppingBaseTest {
    /**
     * Rows are found by these visible goods names; OFF_SALE is the favourite whose goods is off
     * the shelf.
     */
    private static final String OIL = "恒润 SN 5W-30 全合成机油 4L", BATTERY = "金能 6-QW-60 免维护蓄电池", OFF_SALE = "金能 6-QW-45 免维护蓄电池";

    @Test
    public void j27_dealerGroupsTotalsAndCheckoutWithTheTickedLines() {
        Cart31Activity cart = tab(login(), R.id.rBtnCart_activity_main);
        // Three ticked lines in two dealer groups add up to 3324.00: the hot-sale line of 2 boxes
        // at 672 each (1344), the X4 tyre line, and the battery.
        has(screen(cart), "[杭州润通汽配有限公司]", "[浙江驰安轮胎商行]", "[爆款] [爆款价168元/桶，2箱起购]", "[[爆款]" + OIL + "]", "[X2]", "[X4]",
                "[轮胎满4条享9.5折]", "[1000.00]", "[合计:￥3324.00] [去结算(3)]");
        ViewGroup list = cart.findViewById(R.id.expList_activity_cart31);
        // Unticking the battery takes the total from 3324 to 2864 and the count from 3 to 2, so
        // the battery line is worth 460.
        tap(row(list, BATTERY).findViewById(R.id.ivChecked_adapter_cart_child_listitem));
        has(screen(cart), "[合计:￥2864.00] [去结算(2)]");

        click(cart, "去结算(2)");
        String order = screen(follow(cart));
        // Only the ticked lines reach the order confirmation, so the unticked battery must be
        // missing from it.
        assertTrue(order, order.contains(OIL) && order.contains("速驰 205/55R16 轿车轮胎") && !order.contains(BATTERY));
    }

    @Test
    public void j27_nothingTickedQuantitiesLowestAmountAndDelete() {
        Cart31Activity cart = tab(login(), R.id.rBtnCart_activity_main);
        ViewGroup list = cart.findViewById(R.id.expList_activity_cart31);
        // Every line starts ticked, so select-all clears them; ticking the oil line then gives a
        // count of 1.
        click(cart, "全选");
        tap(row(list, OIL).findViewById(R.id.ivChecked_adapter_cart_child_listitem));
        has(screen(cart), "[去结算(1)]");
        // back from another screen the cart reloads with its lines unticked
        controller(cart).pause().resume();
        settle();
        // The reload drops the tick on the oil line, so the total and the count both fall to zero.
        has(screen(cart), "[合计:￥0.00] [去结算(0)]");
        click(cart, "去结算(0)");
        assertEquals("请选择商品", lastToast());
        // The title's more button switches to edit mode, which has a delete button; with nothing
        // ticked it is refused with the same toast.
        tap(cart, R.id.flMore_common_title);
        click(cart, "删除");
        assertEquals("请选择商品", lastToast());
        // The minus button takes the oil line from 2 to 1 box through cart/add with "type":1; a
        // freshly started cart shows X1, so the server kept the change.
        tap(row(list, OIL).findViewById(R.id.ivDelCount_adapter_cart_child_listitem));
        has(sent("cart/add"), "\"type\":1", "{\"goodsId\":\"101\",\"nums\":1,");
        has(screen(cart), "[－] [1] [＋]");
        ViewGroup again = start(Cart31Activity.class, null).findViewById(R.id.expList_activity_cart31);
        has(texts(row(again, OIL), new StringBuilder()).toString(), "[X1]");

        // Leaving edit mode shows 3 ticked lines, but the oil line is now 1 box, below the 2-box
        // minimum of its rule, so checkout is refused with a toast and nothing starts.
        tap(cart, R.id.flMore_common_title);
        click(cart, "去结算(3)");
        assertEquals("“" + OIL + "”商品至少购买2箱", lastToast());
        assertNull(started(cart));

        // In edit mode the battery is ticked and deleted after a yes in the dialog; the request
        // carries its cart line id, and the line is gone from this cart and from a new one.
        tap(cart, R.id.flMore_common_title);
        tap(row(list, BATTERY).findViewById(R.id.ivChecked_adapter_cart_child_listitem));
        click(cart, "删除");
        has(dialogText(), "[是否删除？]");
        dialogTap("是");
        has(sent("cart/deletebyid"), "{\"ids\":[\"1302\"]}");
        assertFalse(screen(cart).contains(BATTERY));
        assertFalse(screen(start(Cart31Activity.class, null)).contains(BATTERY));
    }

    @Test
    public void j27_aLineWhoseActivityEndedLosesItsBadgeOnReload() {
        // Removing rule 41 and reloading must hide the badge and the activity area of the same
        // row, while the line stays in the cart.
        Cart31Activity cart = tab(login(), R.id.rBtnCart_activity_main);
        ViewGroup list = cart.findViewById(R.id.expList_activity_cart31);
        View hot = row(list, OIL);
        assertEquals(View.VISIBLE, hot.findViewById(R.id.ivGoodsType_adapter_cart_child_listitem).getVisibility());
        // the hot-sale rule is gone: the line stays bought as an activity (type 2) with no rule
        table("rules").remove(record("rules", "41"));
        controller(cart).pause().resume();
        settle();
        View again = row(list, OIL);
        // The reload keeps the same row view, so the test checks that the visibility is reset, not
        // that a new view was made.
        assertEquals(hot, again);
        assertEquals(View.GONE, again.findViewById(R.id.ivGoodsType_adapter_cart_child_listitem).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.llActivitesArea_adapter_cart_child_listitem).getVisibility());
    }

    @Test
    public void j28_favouritesOffSaleAddToCartAndRemove() {
        CollectActivity collect = tab(login(), R.id.rBtnCollect_activity_main);
        XListView list = collect.findViewById(R.id.listview_activity_collect);
        // The off-sale favourite is still listed; tapping it toasts that it is off the shelf and
        // starts no detail screen.
        has(screen(collect), "[" + OFF_SALE + "]", "[润通汽配]");
        list.performItemClick(row(list, OFF_SALE), 3, 2);
        settle();
        assertEquals("此商品已下架", lastToast());
        assertNull(started(collect));
        // Tapping an item on sale opens the goods detail with the goods id 101 as an extra.
        list.performItemClick(row(list, OIL), 1, 0);
        Intent detail = started(collect);
        assertEquals("101", detail.getStringExtra("goodsId"));

        // Adding to the cart with nothing ticked is refused; after ticking the oil row it sends
        // cart/add with "type":0 and 1 piece.
        click(collect, "加入购物车");
        assertEquals("请选择商品", lastToast());
        tap(row(list, OIL).findViewById(R.id.ivCheck_adapter_collect24_layout));
        click(collect, "加入购物车");
        assertEquals("已加入购物车", lastToast());
        has(sent("cart/add"), "\"type\":0", "{\"goodsId\":\"101\",\"nums\":1,");
        // Deleting asks first, then sends the favourite id of the ticked row and removes the row
        // here and from a new favourites screen.
        click(collect, "删除");
        has(dialogText(), "[是否取消收藏？]");
        dialogTap("是");
        has(sent("favorite/remove"), "{\"favoriteId\":[\"1201\"]}");
        assertFalse(screen(collect).contains(OIL));
        assertFalse(screen(start(CollectActivity.class, null)).contains(OIL));
    }

    @Test
    public void j23_j27_j28_aUserNotYetAuditedSeesNoPricesNoCartAndNoFavourites() throws Exception {
        set(me(), "userAuditStatus", "0");
        // The audit status is changed before login, so every screen opened afterwards sees an
        // unaudited user.
        MainActivity main = login();
        has(screen(tab(main, R.id.rBtnCart_activity_main)), "[亲，您的购物车已经空了]");
        has(screen(tab(main, R.id.rBtnCollect_activity_main)), "[亲，您的收藏夹已经空了]");
        // A null from sent means no request was made, so the empty screens come from the client
        // alone.
        assertNull(sent("cart/query"));
        assertNull(sent("favorite/query"));
        // The goods detail hides the price behind a note and offers no add-to-cart button.
        String detail = screen(ShoppingGoodsTest.detail(main));
        has(detail, "[单价：审核通过后可见] [审核通过后可见]");
        assertFalse(detail.contains("加入购物车"));
    }
}
