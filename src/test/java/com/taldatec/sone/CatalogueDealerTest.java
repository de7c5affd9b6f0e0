/*
 * Robolectric tests that walk the dealer and brand screens from the home module grid, checking
 * what each screen shows, which request it sends and which extras it hands to the next screen. The
 * store and brand helpers open a dealer's store and a brand introduction in the same steps every
 * test uses. Canned server answers are swapped in before a screen opens, to drive empty, null and
 * failing cases. Several tests recreate an activity to check that its restored fragments keep
 * their category, dealer, type and brand.
 */
package com.taldatec.sone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;

/** J56-J59: dealers in my area, a dealer's store, brands, brand knowledge and support. */
public class CatalogueDealerTest extends CatalogueTest {

    /**
     * Module 1 of the home grid is the dealer list, and the "enter store" button of row 0 opens
     * that dealer's store; the later asserts show this dealer has id 11.
     */
    private static DealerMainActivity store(MainActivity main) {
        item(main, R.id.gridViewModul_fragment_home24, 1);
        DealerListActivity dealers = follow(main);
        tap(dealers, R.id.tvOption_adapter_dealer_list, 0);
        return follow(dealers);
    }

    /**
     * Module 0 of the home grid is the brand list; row 0 is the first brand shown, which the later
     * tests expect to carry brand id 21.
     */
    private static BrandIntroduceActivity brand(MainActivity main) {
        item(main, R.id.gridViewModul_fragment_home24, 0);
        BrandListActivity brands = follow(main);
        frames(brands);
        // the best sellers first
        assertEquals("BrandListActivity: [品牌介绍] [恒润] [>] [速驰] [>] [金能] [>]", screen(brands));
        item(brands, R.id.listview_activity_brandlist, 0);
        return follow(brands);
    }

    @Test
    public void dealersInMyAreaOpenTheirStores() throws Exception {
        MainActivity main = home();
        item(main, R.id.gridViewModul_fragment_home24, 1);
        DealerListActivity dealers = follow(main);
        frames(dealers);
        assertEquals("DealerListActivity: [经销商] [杭州润通汽配有限公司] [主营产品：润滑油、蓄电池] [进店]"
                + " [浙江驰安轮胎商行] [主营产品：轿车及货车轮胎] [进店]", screen(dealers));
        // The area code in the query comes from the signed-in user's record, so a change to that
        // record changes which dealers come back.
        has(sent("dealer/querydealersbyarea"), "\"areaCode\":\"330106\"");
        item(dealers, R.id.listview_activity_dealerlist, 1);
        Intent store = assertStarts(DealerMainActivity.class, started(dealers));
        // Row 1 is the second dealer listed, so the id and name passed on are its own and not
        // those of row 0.
        assertEquals("12", store.getStringExtra("dealerId"));
        assertEquals("浙江驰安轮胎商行", store.getStringExtra("dealerName"));

        // a shop in Ningbo: no dealer there
        set(me(), "areaCode", "330203");
        main = follow(start(SplashActivity.class, null));
        item(main, R.id.gridViewModul_fragment_home24, 1);
        DealerListActivity none = follow(main);
        assertEquals("DealerListActivity: [经销商] [暂无数据]", screen(none));
    }

    @Test
    public void storeShowsIntroCertificatesCategoryTabsAndActivities() {
        DealerMainActivity store = store(home());
        WebView intro = store.findViewById(R.id.webView_fragment_dealerintro);
        // The intro is loaded into the WebView as HTML data, so the test reads the last loaded
        // data rather than a URL.
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("主营润滑油与蓄电池"));

        click(store, "荣誉资质");
        assertEquals("file:///android_asset/dealer_certificate_template.html", url(store, R.id.webView_fragment_dealer_certificate));

        click(store, "商品分类");
        frames(store);
        String s = screen(store);
        // Only the dealer's own categories appear, each subgroup followed by its "all" cell, and
        // the tyre category of the other dealer must not show.
        has(s, "[商品分类] [优惠活动] [润滑油] [蓄电池] [汽油机油] [全部] [柴油机油] [全部]");
        assertFalse(s.contains("轮胎"));
        has(sent("goods/querycategorylist"), "\"dealerId\":\"11\"");
        // Grids placed inside a scroll view must measure to full height; allRows checks that no
        // row is clipped.
        assertTrue(allRows(store.getWindow().getDecorView(), R.id.fullGridView_category_layout));
        // Footer 0 is the "all" cell under the first subgroup; the goods list it opens must carry
        // both the category 311 and the store's dealer 11.
        tap(store, R.id.vFoot_category_listitem_layout, 0);
        Intent cell = assertStarts(GoodsListActivity.class, started(store));
        assertEquals("311", cell.getStringExtra("categoryId"));
        assertEquals("11", cell.getStringExtra("dealerId"));

        click(store, "优惠活动");
        frames(store);
        has(sent("activity/queryactivitylist"), "\"dealerId\":\"11\"");
        // Row 1 of the activity list is the one whose title is checked in the Html5 intent extra.
        item(store, R.id.listview_activity_activitys_group, 1);
        Intent h5 = assertStarts(Html5Activity.class, started(store));
        assertEquals("润通汽配开业酬宾", h5.getStringExtra("title"));

        // turned on the category tab: the restored pages still know their category and dealer
        click(store, "商品分类");
        // Recreating the activity stands in for a configuration change such as a rotation, with
        // the category tab still selected.
        DealerMainActivity turned = (DealerMainActivity) controller(store).recreate().get();
        settle();
        frames(turned);
        has(screen(turned), "[汽油机油] [全部] [柴油机油] [全部]");
        assertFalse(screen(turned).contains("轮胎"));
        // First and last index being equal means the top category name appears once, so the
        // restored tab shows no duplicate copy.
        assertEquals(screen(turned).indexOf("[润滑油]"), screen(turned).lastIndexOf("[润滑油]"));
        // One child in the fragment container means recreation did not stack a second fragment
        // over the restored one.
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.flContainer_activity_dealer_main)).getChildCount());
    }

    @Test
    public void brandIntroductionLeadsToItsGoodsAndKnowledge() {
        BrandIntroduceActivity intro = brand(home());
        assertEquals("BrandIntroduceActivity: [恒润] [品牌知识] [去购买]", screen(intro));
        frames(intro);
        WebView desc = intro.findViewById(R.id.webView_activity_brand_introduce);
        assertTrue(shadowOf(desc).getLastLoadData().data.contains("专注汽车发动机养护"));
        click(intro, "去购买");
        // The goods search started from the brand page filters by brand 21 alone and must not add
        // a category.
        follow(intro);
        String query = sent("goods/querygoodslist");
        assertTrue(query, query.contains("\"brandIds\":[\"21\"]") && !query.contains("categoryId"));
        click(intro, "品牌知识");
        assertEquals("21", started(intro).getStringExtra("brandId"));
    }

    @Test
    public void brandWithoutIntroductionSaysSo() throws Exception {
        // A success code with a null body is treated as an error and shows the generic
        // unknown-error toast.
        answer("brand/querybrand", 100, "成功", "null");
        BrandIntroduceActivity intro = brand(home());
        assertEquals(intro.getString(R.string.unknow_error), lastToast());
    }

    @Test
    public void knowledgeTabsListsDetailAndSupportRequest() {
        BrandIntroduceActivity intro = brand(home());
        click(intro, "品牌知识");
        KnowledgeActivity knowledge = follow(intro);
        frames(knowledge);
        // The knowledge screen shows its two type tabs and the first type's articles; the query is
        // made for the brand picked on the previous screen.
        assertTrue(screen(knowledge), screen(knowledge).startsWith("KnowledgeActivity: [支持/帮助] [产品知识] [常见问题] [全合成机油与半合成机油的区别] [机油更换周期怎么定]"));
        has(sent("knowledge/query"), "\"brandId\":\"21\"");
        item(knowledge, R.id.listview_fragment_knowledge, 0);
        KnowledgeDetailActivity detail = follow(knowledge);
        // Row 0 is article 701; the detail screen fetches it by that id and renders it through a
        // local HTML template.
        has(sent("knowledge/queryone"), "\"knowledgeId\":\"701\"");
        assertEquals("file:///android_asset/hd_template.html", url(detail, R.id.webview_activity_knowledge_detail));
        click(detail, "申请支持");
        assertEquals("申请支持成功", lastToast());
        String support = sent("knowledge/support");
        // The support request joins the article, the user id 1001 and the brand 21, so all three
        // must survive from earlier screens.
        has(support, "\"knowledgeId\":\"701\"", "\"userId\":1001", "\"brandId\":\"21\"");

        // turned: the restored pages still know their type and brand
        KnowledgeActivity turned = (KnowledgeActivity) controller(knowledge).recreate().get();
        settle();
        frames(turned);
        has(screen(turned), "[产品知识] [常见问题] [全合成机油与半合成机油的区别] [机油更换周期怎么定]");
    }

    @Test
    public void knowledgeTellsWhenThereIsNothing() throws Exception {
        // An empty article array still shows both tabs, with the empty-data notice in place of the
        // list.
        answer("knowledge/query", 100, "成功", "[]");
        BrandIntroduceActivity intro = brand(home());
        click(intro, "品牌知识");
        KnowledgeActivity knowledge = follow(intro);
        assertTrue(screen(knowledge), screen(knowledge).startsWith("KnowledgeActivity: [支持/帮助] [产品知识] [常见问题] [暂无数据]"));

        // With no type list at all, nothing past the title is drawn and the generic error toast is
        // shown instead.
        answer("knowledge/get/knowledgetypes", 100, "成功", "null");
        click(intro, "品牌知识");
        KnowledgeActivity noTypes = follow(intro);
        assertEquals(intro.getString(R.string.unknow_error), lastToast());
        assertEquals("KnowledgeActivity: [支持/帮助]", screen(noTypes));
    }
}
