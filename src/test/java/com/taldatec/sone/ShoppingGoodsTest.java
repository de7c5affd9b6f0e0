/*
 * Tests of the goods detail screen, opened either as the first item of the home grid or directly
 * with the goods id, bought type, activity id and rule id as extras, the way the cart and lists
 * open it. rule taps a promotion row of the detail and returns the text of the dialog it opens,
 * and heart reads which drawable resource the favourite icon was built from. Tests change the
 * goods and rules tables to cover an ended activity and goods taken off the shelf. Each check
 * reads the rendered text, the last toast, the JSON that sent recorded for a server path, or the
 * intent a screen started.
 */
package com.taldatec.sone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** J23-J26: goods detail, favourite, add to cart, promotion rules. */
public class ShoppingGoodsTest extends ShoppingBaseTest {
    /** The first recommended goods of the home screen. */
    static GoodsDetailActivity detail(MainActivity main) {
        ((GridView) main.findViewById(R.id.gridViewGoods_fragment_home24)).performItemClick(null, 0, 0);
        // follow returns the activity that the grid click started from the main screen.
        return follow(main);
    }

    /** Goods {@code id} bought as {@code type} (1 VIP, 2 in the activity of {@code ruleId}), as the cart and lists open it. */
    private static GoodsDetailActivity detail(String id, int type, String activityId, String ruleId) {
        // Type 0 is a plain purchase, 1 is VIP, and 2 is a purchase inside the activity and rule
        // given by the other two extras; callers pass null for those when there is no activity.
        return start(GoodsDetailActivity.class, new Intent().putExtra("goodsId", id).putExtra("goodsBoughtType", type)
                .putExtra("activityId", activityId).putExtra("ruleId", ruleId));
    }

    /** Taps a promotion row of the detail: the rules dialog. */
    private static String rule(GoodsDetailActivity d, String type) {
        // The promotion rows sit in the activities area and are found by their label, such as VIP
        // or the hot-sale badge text.
        tap(row(d.findViewById(R.id.lLActivitiesInfoArea_goods_detail_top_layout), type));
        return dialogText();
    }

    private static int heart(GoodsDetailActivity d) {
        // The shadow keeps the resource id the drawable was created from, so the test can compare
        // it with R.drawable.heart_icon or heart_on_icon.
        return shadowOf(((ImageView) d.findViewById(R.id.ivCollect_activity_goods_detail)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void j23_imagesRuleAttributesDescriptionAndBadge() {
        GoodsDetailActivity d = detail(login());
        // The unit price is 168.00 a barrel and the box price 672.00, which is 4 barrels a box.
        has(screen(d), "[恒润 SN 5W-30 全合成机油 4L]", "[销量：236]", "[单价：￥168.00/桶] [￥672.00] [/箱]",
                "[商家优惠] [恒润机油满10箱享9.5折]", "[本商品由杭州润通汽配有限公司提供]", "[加入购物车] [立即购买]");
        // The image pager holds two images of the goods.
        assertEquals(2, ((ViewPager) d.findViewById(R.id.viewPageAdv_goods_detail_top_layout)).getAdapter().getCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ivMsgFlag_title_bar_more_layout).getVisibility());

        // The more-attributes button expands the attribute rows such as viscosity and capacity.
        tap(d, R.id.tvMoreAttr_goods_detail_top_layout);
        has(screen(d), "[粘度] [5W-30]", "[容量] [4L]");
        WebView web = d.findViewById(R.id.webview_goods_detail_bottom_layout);
        // The description HTML is loaded into the WebView before its tab is shown, so
        // getLastLoadData can be read first and the visibility checked after the tab click.
        has(shadowOf(web).getLastLoadData().data, "API SN 级全合成机油");
        click(d, "图文详情");
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void j23_activityLimitAndTheCodes126And103() throws Exception {
        MainActivity main = login();
        // As a type 2 purchase in activity 31, rule 41, the detail shows the hot-sale badge and a
        // limit of 10 more boxes.
        has(screen(detail("101", 2, "31", "41")), "[爆款] [爆款价168元/桶，2箱起购]", "[当前您还可抢购10箱]");

        // the activity has been ended
        table("rules").remove(record("rules", "41"));
        // Once rule 41 is gone the same extras open the goods at its plain price, with a toast
        // that the activity ended.
        has(screen(detail("101", 2, "31", "41")), "恒润 SN 5W-30 全合成机油 4L]", "[单价：￥168.00/桶]");
        assertEquals("活动已结束，恢复原价", lastToast());

        set(record("goods", "101"), "shelves", 0);
        // Goods 101 is the first home grid item; off the shelf, its detail finishes at once and
        // toasts that it is off the shelf.
        assertTrue(detail(main).isFinishing());
        assertEquals("此商品已下架", lastToast());
    }

    @Test
    public void j24_favouriteShowsInMyFavouritesThenUnfavourite() {
        MainActivity main = login();
        ((GridView) main.findViewById(R.id.gridViewGoods_fragment_home24)).performItemClick(null, 2, 2);
        // The third grid item is goods 104, which starts with the empty heart.
        GoodsDetailActivity d = follow(main);
        assertEquals(R.drawable.heart_icon, heart(d));
        tap(d, R.id.ivCollect_activity_goods_detail);
        assertEquals("收藏成功", lastToast());
        has(sent("favorite/add"), "{\"goodsId\":\"104\"}");
        assertEquals(R.drawable.heart_on_icon, heart(d));
        // Favouriting sends the goods id and fills the heart; the favourites tab then lists the
        // goods.
        has(screen(tab(main, R.id.rBtnCollect_activity_main)), "[金能 6-QW-60 免维护蓄电池]");
        // Unfavouriting sends the new favourite id 1204 and empties the heart, and a new
        // favourites screen no longer lists the goods.
        tap(d, R.id.ivCollect_activity_goods_detail);
        assertEquals("取消收藏成功", lastToast());
        has(sent("favorite/remove"), "{\"favoriteId\":[\"1204\"]}");
        assertEquals(R.drawable.heart_icon, heart(d));
        assertFalse(screen(start(CollectActivity.class, null)).contains("金能 6-QW-60"));
    }

    @Test
    public void j25_addToCartFromTheDetailAndFromTheSearchList() {
        MainActivity main = login();
        GoodsDetailActivity d = detail(main);
        // The plus button raises the count from 1 to 2, and tapping the count opens a dialog
        // prefilled with 2; an empty entry is refused and 3 is taken.
        tap(d, R.id.ivAddCount_goods_detail_top_layout);
        tap(d, R.id.tvCount_goods_detail_top_layout);
        EditText count = dialog().findViewById(R.id.etCount_dialog_buycount);
        assertEquals("2", count.getText().toString());
        count.setText("");
        dialogTap("确定");
        assertEquals("数量不能为空", lastToast());
        count.setText("3");
        dialogTap("确定");
        has(screen(d), "[－] [3] [＋]");

        // Any view added to the content root is recorded; the add-to-cart animation adds an
        // ImageView of the goods there.
        List<View> flying = new ArrayList<>();
        ((ViewGroup) d.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                flying.add(child);
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        click(d, "加入购物车");
        assertEquals("已加入购物车", lastToast());
        assertTrue("the goods image flies to the cart", flying.get(0) instanceof ImageView);
        // The detail sends its count of 3 with bought type 0.
        has(sent("cart/add"), "\"type\":0", "{\"goodsId\":\"101\",\"nums\":3,\"goodsBoughtType\":0}");

        EditText keywords = main.findViewById(R.id.etKeywords_fragment_home24);
        keywords.setText("机油");
        // The IME search action on the home keyword field opens the search results.
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchGoodsActivity search = follow(main);
        // The cart icon in the search list asks for a count in a dialog and sends 1 piece.
        tap(search, R.id.ivAddCart_adapter_goodslist24_layout);
        dialogTap("确定");
        assertEquals("已加入购物车", lastToast());
        // The cart then has a fourth, plain line of 3 + 1 = 4 boxes: 3324 + 4 × 672 = 6012.00, and
        // 2 + 4 = 6 boxes stays below the dealer's 10-box discount.
        has(sent("cart/add"), "{\"goodsId\":\"101\",\"nums\":1,");
        // one plain line of 4 boxes, beside the hot-sale line, under the dealer's multi-buy rule
        has(screen(tab(main, R.id.rBtnCart_activity_main)), "[恒润机油满10箱享9.5折]", "[X4]", "[合计:￥6012.00] [去结算(4)]");

        // goods with no images are added all the same
        set(record("goods", "104"), "imageArr", new String[0]);
        // The imageArr of goods 104 is empty here, and the add must still succeed.
        click(detail("104", 0, null, null), "加入购物车");
        assertEquals("已加入购物车", lastToast());
    }

    @Test
    public void j26_promotionDialogsMultiBuyVipHotAndFull() throws Exception {
        MainActivity main = login();
        GoodsDetailActivity d = detail(main);
        // The dealer promotion dialog shows a 9.5 discount from 10 boxes; its button starts
        // EnableGoodsActivity with resource id 52 and type 2.
        has(rule(d, "商家优惠"), "[促销]", "[满10箱享9.5折]");
        dialogTap("去凑单");
        Intent i = assertStarts(EnableGoodsActivity.class, started(d));
        assertEquals("52", i.getStringExtra("resourceId"));
        assertEquals(2, i.getIntExtra("type", 0));

        // VIP goods 105 shows the original price 198.00 beside the VIP price 178.00.
        has(rule(detail("105", 1, null, null), "VIP"), "[VIP专享优惠]", "[原价：￥198.00/桶]", "[VIP价：￥178.00/桶]");
        has(rule(detail("101", 2, "31", "41"), "爆款"), "[夏季机油爆款]", "活动时间：", "[爆款价：￥168.00/桶]");
        // Activity 32, rule 42 gives one oil filter as a gift from 2 boxes.
        has(rule(detail("101", 2, "32", "42"), "满量优惠"), "[机油满量送滤芯]", "[满2箱送机油滤芯]", "[恒润机油滤芯]", "[X1]");
    }
}
