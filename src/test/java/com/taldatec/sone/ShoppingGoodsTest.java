package com.taldatec.sone;

import static org.junit.Assert.assertEquals;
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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** J23-J26: goods detail, favourite, add to cart, promotion rules. */
public class ShoppingGoodsTest extends ShoppingBaseTest {
    private static final String RULE = "[{\"id\":\"41\",\"type\":0,\"activityType\":%d,\"beginTime\":1782835200000,\"endTime\":1788191999000,"
            + "\"remainingLimit\":5,\"hint\":\"爆款价168元/桶\",\"marketingGoodsRuleEntrys\":[{\"hint\":\"满5箱送机滤\","
            + "\"marketingGoodsRuleGifts\":[{\"name\":\"恒润机油滤芯\",\"giftAmount\":1}]}]}]";

    /** The first recommended goods of the home screen. */
    static GoodsDetailActivity detail(MainActivity main) {
        ((GridView) main.findViewById(R.id.gridViewGoods_fragment_home24)).performItemClick(null, 0, 0);
        return follow(main);
    }

    /** The goods as VIP (1) or activity (2) goods with the given rules. */
    private void goods(int boughtType, String rules) throws Exception {
        edit("goods/query", j -> {
            JsonObject b = j.getAsJsonObject("body");
            b.addProperty("goodsBoughtType", boughtType);
            b.addProperty("activityName", "夏季机油爆款");
            b.addProperty("originPrice", 188.0);
            b.add("marketingGoodsRules", JsonParser.parseString(rules));
        });
    }

    /** Taps a promotion row of the detail: the rules dialog. */
    private static String rule(GoodsDetailActivity d, String type) {
        tap(row(d.findViewById(R.id.lLActivitiesInfoArea_goods_detail_top_layout), type));
        return dialogText();
    }

    private static int heart(GoodsDetailActivity d) {
        return shadowOf(((ImageView) d.findViewById(R.id.ivCollect_activity_goods_detail)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void j23_imagesRuleAttributesDescriptionAndBadge() {
        GoodsDetailActivity d = detail(login());
        has(screen(d), "[恒润 SN 5W-30 全合成机油 4L]", "[销量：236]", "[单价：￥168.00/桶] [￥672.00] [/箱]",
                "[商家优惠] [恒润机油满10箱享9.5折]", "[本商品由杭州润通汽配有限公司提供]", "[加入购物车] [立即购买]");
        assertEquals(2, ((ViewPager) d.findViewById(R.id.viewPageAdv_goods_detail_top_layout)).getAdapter().getCount());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ivMsgFlag_title_bar_more_layout).getVisibility());

        tap(d, R.id.tvMoreAttr_goods_detail_top_layout);
        has(screen(d), "[粘度] [5W-30]", "[容量] [4L]");
        WebView web = d.findViewById(R.id.webview_goods_detail_bottom_layout);
        has(shadowOf(web).getLastLoadData().data, "API SN 级全合成机油");
        click(d, "图文详情");
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void j23_activityLimitAndTheCodes126And103() throws Exception {
        goods(2, String.format(RULE, 0));
        MainActivity main = login();
        has(screen(detail(main)), "[爆款] [爆款价168元/桶]", "[当前您还可抢购5箱]");

        edit("goods/query", j -> {
            j.getAsJsonObject("header").addProperty("code", 126);
            j.getAsJsonObject("header").addProperty("msg", "活动已结束，恢复原价");
        });
        has(screen(detail(main)), "恒润 SN 5W-30 全合成机油 4L]");
        assertEquals("活动已结束，恢复原价", lastToast());

        answer("goods/query", 103, "商品已下架", "null");
        assertTrue(detail(main).isFinishing());
        assertEquals("此商品已下架", lastToast());
    }

    @Test
    public void j24_favouriteThenUnfavourite() {
        GoodsDetailActivity d = detail(login());
        tap(d, R.id.ivCollect_activity_goods_detail);
        assertEquals("收藏成功", lastToast());
        has(sent("favorite/add"), "{\"goodsId\":\"101\"}");
        assertEquals(R.drawable.heart_on_icon, heart(d));
        tap(d, R.id.ivCollect_activity_goods_detail);
        assertEquals("取消收藏成功", lastToast());
        has(sent("favorite/remove"), "{\"favoriteId\":[\"1201\"]}");
        assertEquals(R.drawable.heart_icon, heart(d));
    }

    @Test
    public void j25_addToCartFromTheDetailAndFromTheSearchList() {
        MainActivity main = login();
        GoodsDetailActivity d = detail(main);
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
        has(sent("cart/add"), "\"type\":0", "{\"goodsId\":\"101\",\"nums\":3,\"goodsBoughtType\":0}");

        EditText keywords = main.findViewById(R.id.etKeywords_fragment_home24);
        keywords.setText("机油");
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchGoodsActivity search = follow(main);
        tap(search, R.id.ivAddCart_adapter_goodslist24_layout);
        dialogTap("确定");
        assertEquals("已加入购物车", lastToast());
        has(sent("cart/add"), "{\"goodsId\":\"101\",\"nums\":1,");
    }

    @Test
    public void j26_promotionDialogsMultiBuyVipHotAndFull() throws Exception {
        MainActivity main = login();
        GoodsDetailActivity d = detail(main);
        has(rule(d, "商家优惠"), "[促销]", "[满10箱享9.5折]");
        dialogTap("去凑单");
        Intent i = assertStarts(EnableGoodsActivity.class, started(d));
        assertEquals("52", i.getStringExtra("resourceId"));
        assertEquals(2, i.getIntExtra("type", 0));

        goods(1, "[]");
        has(rule(detail(main), "VIP"), "[VIP专享优惠]", "[原价：￥188.00/桶]", "[VIP价：￥168.00/桶]");
        goods(2, String.format(RULE, 0));
        has(rule(detail(main), "爆款"), "[夏季机油爆款]", "活动时间：", "[爆款价：￥168.00/桶]");
        goods(2, String.format(RULE, 1));
        has(rule(detail(main), "满量优惠"), "[夏季机油爆款]", "[满5箱送机滤]", "[恒润机油滤芯]", "[X1]");
    }
}
