/*
 * Robolectric tests for browsing goods: a top category page, the all-categories page, the goods
 * list with its sort and filter panel, keyword search and the VIP list. Helpers open the lubricant
 * category from home module 4, then its second "all" cell into the goods list, and open the filter
 * panel from the list header. Tests read the request bodies the screens send and swap canned
 * server answers in and out to reach empty and null cases. Each check goes through the rendered
 * screen text, the started intents or the state of the widgets.
 */
package com.taldatec.sone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.sone.view.LetterListView;

import org.junit.Test;

/** J29-J33: a top category, all categories, the goods list with its filters, search, VIP goods. */
public class CatalogueGoodsTest extends CatalogueTest {

    private static LubeTypeActivity lube(MainActivity main) {
        item(main, R.id.gridViewModul_fragment_home24, 4);
        LubeTypeActivity lube = follow(main);
        frames(lube);
        return lube;
    }

    /**
     * Footer 0 on the lubricant page is the whole top category 31; footer 1 opens the goods list
     * for subcategory 311, which the tests below rely on.
     */
    private static GoodsListActivity goodsList(MainActivity main) {
        LubeTypeActivity lube = lube(main);
        tap(lube, R.id.vFoot_category_listitem_layout, 1);
        return follow(lube);
    }

    private static void filter(GoodsListActivity list) {
        tap(list, R.id.llFiltrate_goodslist_header_layout, 0);
        frames(list);
    }

    /**
     * Counts checkboxes across the whole window in order, so index 0 is the first "no limit" box
     * of the first attribute group.
     */
    private static boolean checked(GoodsListActivity list, int n) {
        return ((CheckBox) nth(list.getWindow().getDecorView(), R.id.chkStyleValue_goods_style_item_layout, new int[]{n})).isChecked();
    }

    @Test
    public void topCategoryShowsGroupsAndHotBrandsAndOpensTheGoodsList() {
        LubeTypeActivity lube = lube(home());
        String s = screen(lube);
        assertEquals("LubeTypeActivity: [润滑油] [润滑油] [全部] [汽油机油] [柴油机油] [热门品牌] [恒润]", s);
        assertEquals(View.VISIBLE, lube.findViewById(R.id.rlAdvArea_activity_lubetype).getVisibility());
        assertTrue(allRows(lube.getWindow().getDecorView(), R.id.fullGridView_category_layout));
        tap(lube, R.id.vFoot_category_listitem_layout, 0);
        Intent all = started(lube);
        // The "all" cell under the top group passes the top category itself, id 31, with its name.
        assertEquals("31", all.getStringExtra("categoryId"));
        assertEquals("润滑油", all.getStringExtra("categoryName"));
        tap(lube, R.id.llBrand01_brand_item_layout, 0);
        GoodsListActivity brand = follow(lube);
        // A hot brand opens the list with category -1, the id the home module passed in, together
        // with the brand.
        assertEquals("-1", brand.getIntent().getStringExtra("categoryId"));
        assertEquals("21", brand.getIntent().getStringExtra("brandId"));
        assertEquals("恒润", brand.getIntent().getStringExtra("brandName"));
        // the home module's id gives the filters of its category
        filter(brand);
        has(screen(brand), "[粘度] [不限] [5W-30] [15W-40] [容量]");
    }

    @Test
    public void topCategoryWithNothingShowsComingSoon() throws Exception {
        // Taking every goods record off the shelf leaves the category with nothing to show, so
        // only the coming-soon notice remains.
        table("goods").forEach(g -> set(g, "shelves", 0));
        LubeTypeActivity lube = lube(home());
        assertEquals("LubeTypeActivity: [润滑油] [敬请期待]", screen(lube));
    }

    @Test
    public void allCategoriesShowTheChosenGroupWithHotBrands() {
        MainActivity main = home();
        // Module 7 is the all-categories screen; it opens on the first group, 31, and asks for its
        // subcategories by that parent id.
        item(main, R.id.gridViewModul_fragment_home24, 7);
        DealerLubeTypeActivity all = follow(main);
        frames(all);
        String s = screen(all);
        assertEquals("DealerLubeTypeActivity: [经销商自营] [润滑油] [轮胎] [蓄电池] [热门品牌] [恒润] [汽油机油] [全部] [柴油机油] [全部]", s);
        has(sent("goods/querycategorylist"), "\"parentId\":\"31\"");
        // A hot-brand cell passes both the brand and the group it was shown under.
        tap(all, R.id.llCategory01_dealer_item_layout, 0);
        Intent brand = started(all);
        assertEquals("21", brand.getStringExtra("brandId"));
        assertEquals("恒润", brand.getStringExtra("brandName"));
        assertEquals("31", brand.getStringExtra("categoryId"));
        assertEquals("润滑油", brand.getStringExtra("categoryName"));
        // Picking row 1 moves to group 32, which reloads both the hot brands and the subcategories
        // for that group id.
        item(all, R.id.listView_activity_dealer_lubetype, 1);
        has(sent("brand/querybrandlist"), "\"categoryId\":\"32\"");
        has(sent("goods/querycategorylist"), "\"parentId\":\"32\"");
        has(screen(all), "[热门品牌] [速驰] [轿车轮胎] [全部]");
        assertFalse(screen(all).contains("货车轮胎"));
        tap(all, R.id.vFoot_category_listitem_layout, 0);
        Intent cell = assertStarts(GoodsListActivity.class, started(all));
        assertEquals("321", cell.getStringExtra("categoryId"));
    }

    @Test
    public void goodsListSortsOpensDetailAndTellsWhenEmpty() throws Exception {
        GoodsListActivity list = goodsList(home());
        has(sent("goods/querygoodslist"), "\"categoryId\":\"311\"");
        // The sales-first header asks the server again with sort type 1, not a local resort of the
        // rows.
        tap(list, R.id.tvSaleFistSort_goodslist_header_layout, 0);
        has(sent("goods/querygoodslist"), "\"sortType\":\"1\"");
        // Row 1 of the list is goods 105, so the detail intent carries that id.
        tap(list, R.id.llGoodsArea_adapter_goodslist24_layout, 1);
        Intent detail = assertStarts(GoodsDetailActivity.class, started(list));
        assertEquals("105", detail.getStringExtra("goodsId"));
        // a sort answered with success and no body
        answer("goods/querygoodslist", 100, "成功", "null");
        tap(list, R.id.tvDefaultSort_goodslist_header_layout, 0);
        has(screen(list), "暂无相关商品");
        assertFalse(screen(list).contains("机油"));
        // Once the canned answer is dropped, the next sort fills the list from the records again.
        answer("goods/querygoodslist", null);
        tap(list, R.id.tvSaleFistSort_goodslist_header_layout, 0);
        has(screen(list), "全合成机油");
        // the gasoline oils go off the shelf
        set(record("goods", "101"), "shelves", 0);
        set(record("goods", "105"), "shelves", 0);
        set(record("goods", "107"), "shelves", 0);
        tap(list, R.id.tvDefaultSort_goodslist_header_layout, 0);
        has(screen(list), "暂无相关商品");
        assertFalse(screen(list).contains("柴油机油"));
    }

    @Test
    public void aRecycledGoodsRowShowsOnlyItsOwnBadge() throws Exception {
        GoodsListActivity list = goodsList(home());
        // a VIP goods, then one of an activity whose rule the server doesn't send
        answer("goods/querygoodslist", 100, "成功", "[{\"id\":\"105\",\"name\":\"恒润 SP 0W-20 全合成机油 4L\",\"goodsBoughtType\":1},"
                + "{\"id\":\"101\",\"name\":\"恒润 SN 5W-30 全合成机油 4L\",\"goodsBoughtType\":2}]");
        tap(list, R.id.tvSaleFistSort_goodslist_header_layout, 0);
        ListView rows = list.findViewById(R.id.listView_activity_goodslist);
        // The badge view sits inside the row, so the loop climbs parents until it reaches the view
        // that is a direct child of the list.
        View row = nth(rows, R.id.ivType_adapter_goodslist24_layout, new int[]{0});
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        // the VIP row's view taken for the next row, as the list does when scrolling
        View again = rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, row, rows);
        assertEquals("恒润 SN 5W-30 全合成机油 4L", ((TextView) again.findViewById(R.id.tvName_adapter_goodslist24_layout)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.ivType_adapter_goodslist24_layout).getVisibility());
    }

    @Test
    public void filterXDropsPicksThatOkOrBackApply() {
        GoodsListActivity list = goodsList(home());
        filter(list);
        String s = screen(list);
        // Box order across the panel is: viscosity "no limit", 5W-30, 15W-40, then capacity "no
        // limit", 4L, 18L.
        has(s, "[分类] [汽油机油] [>] [粘度] [不限] [5W-30] [15W-40] [容量] [不限] [4L] [18L] [重置] [确定]");
        tap(list, R.id.chkStyleValue_goods_style_item_layout, 1);
        // The close button drops the pick of 5W-30, so on reopening only the "no limit" box is
        // checked and OK sends an empty attribute list.
        tap(list, R.id.ivClose_goodslist_filtrate_layout, 0);
        frames(list);
        assertFalse(screen(list).contains("容量"));
        filter(list);
        assertTrue(checked(list, 0));
        assertFalse(checked(list, 1));
        tap(list, R.id.btnOK_goodslist_filtrate_layout, 0);
        has(sent("goods/querygoodslist"), "\"attributes\":[]");
        filter(list);
        tap(list, R.id.chkStyleValue_goods_style_item_layout, 1);
        tap(list, R.id.btnOK_goodslist_filtrate_layout, 0);
        // Box 1 is 5W-30, so the query carries its attribute id and enum id 11.
        has(sent("goods/querygoodslist"), "\"attrId\":\"1\",\"name\":\"5W-30\",\"attrEnumId\":\"11\"");
        filter(list);
        // Box 5 is 18L; pressing back instead of OK still applies the pick and sends enum id 22.
        tap(list, R.id.chkStyleValue_goods_style_item_layout, 5);
        list.onBackPressed();
        settle();
        has(sent("goods/querygoodslist"), "\"attrEnumId\":\"22\"");
    }

    @Test
    public void brandAndCategoryPickersChangeTheQueryAndResetRestoresIt() {
        GoodsListActivity list = goodsList(home());
        filter(list);
        tap(list, R.id.llBrand_goodslist_filtrate_layout, 0);
        frames(list);
        // The brand picker groups brands under their first letter, and only brands of the current
        // category are listed.
        has(screen(list), "[品牌] [H] [恒润]");
        assertFalse(screen(list).contains("速驰"));
        click(list, "恒润");
        frames(list);
        assertEquals("恒润", text(list, R.id.tvBrand_goodslist_filtrate_layout));
        tap(list, R.id.llCategory_goodslist_filtrate_layout, 0);
        frames(list);
        // Once a brand is chosen, the category picker asks only for categories holding that brand.
        has(sent("goods/querycategorylist"), "\"brandIds\":[\"21\"]");
        ExpandableListView groups = list.findViewById(R.id.expListView_fragment_categoryfiltrate);
        // Flat position 2 in the expandable list is the diesel oil entry; picking it reloads the
        // filter conditions for category 312.
        groups.performItemClick(groups.getChildAt(2), 2, 2);
        settle();
        assertEquals("柴油机油", text(list, R.id.tvCategory_goodslist_filtrate_layout));
        has(sent("goods/queryconditionlist"), "\"categoryId\":\"312\"");
        tap(list, R.id.btnOK_goodslist_filtrate_layout, 0);
        String query = sent("goods/querygoodslist");
        has(query, "\"categoryId\":\"312\"", "\"brandIds\":[\"21\"]");
        filter(list);
        // Reset clears the brand to "no limit" and restores the list's own category 311, reloading
        // that category's conditions.
        tap(list, R.id.btnReset_goodslist_filtrate_layout, 0);
        assertEquals("不限", text(list, R.id.tvBrand_goodslist_filtrate_layout));
        assertEquals("汽油机油", text(list, R.id.tvCategory_goodslist_filtrate_layout));
        has(sent("goods/queryconditionlist"), "\"categoryId\":\"311\"");
    }

    @Test
    public void letterBarJumpsToTheBrandsOfThatLetter() throws Exception {
        StringBuilder brands = new StringBuilder();
        for (int i = 0; i < 52; i++) {
            // Integer division gives two brands per letter: i 0 and 1 are A, up to i 50 and 51
            // being Z.
            String c = String.valueOf((char) ('A' + i / 2));
            brands.append(",{\"id\":\"" + i + "\",\"name\":\"品牌" + c + i + "\",\"firstCharacter\":\"" + c + "\"}");
        }
        GoodsListActivity list = goodsList(home());
        answer("brand/querybrandlist", 100, "成功", "[" + brands.substring(1) + "]");
        filter(list);
        tap(list, R.id.llBrand_goodslist_filtrate_layout, 0);
        frames(list);
        LetterListView bar = list.findViewById(R.id.letterListView_fragment_brandfiltrate);
        // The bar splits its height into 26 equal slots; 18.5/26 is the middle of slot 18, which
        // is S, counting A as 0.
        float y = bar.getHeight() * 18.5f / 26; // "S"
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        frames(list);
        // S is letter 18, whose first brand is i = 18 × 2 = 36, so the list must scroll to
        // position 36.
        assertEquals(36, ((ListView) list.findViewById(R.id.brandListView_fragment_brandfiltrate)).getFirstVisiblePosition());
    }

    @Test
    public void pickersAndFiltersTellWhenTheServerHasNothing() throws Exception {
        GoodsListActivity list = goodsList(home());
        // All three endpoints answer success with a null body; the panel shows the generic error,
        // and each picker shows its own no-data toast.
        answer("goods/queryconditionlist", 100, "成功", "null");
        answer("brand/querybrandlist", 100, "成功", "null");
        answer("goods/querycategorylist", 100, "成功", "null");
        tap(list, R.id.llFiltrate_goodslist_header_layout, 0);
        assertEquals(list.getString(R.string.unknow_error), lastToast());
        frames(list);
        tap(list, R.id.llBrand_goodslist_filtrate_layout, 0);
        assertEquals("无品牌数据", lastToast());
        tap(list, R.id.llCategory_goodslist_filtrate_layout, 0);
        assertEquals("无分类数据", lastToast());
    }

    @Test
    public void searchListsMatchesOrSaysNothingFound() throws Exception {
        MainActivity main = home();
        EditText keywords = main.findViewById(R.id.etKeywords_fragment_home24);
        keywords.setText("机油");
        // The search is started by the keyboard's search action, not by a button.
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchGoodsActivity search = follow(main);
        frames(search);
        has(sent("goods/querynamelist"), "\"name\":\"机油\"");
        // The keyword box is cleared once the search screen opens.
        assertEquals("", keywords.getText().toString());
        tap(search, R.id.llGoodsArea_adapter_goodslist24_layout, 0);
        assertEquals("101", started(search).getStringExtra("goodsId"));

        keywords.setText("刹车片");
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchGoodsActivity none = follow(main);
        // Only the title, the pull hint and the empty notice remain when no goods name matches.
        assertEquals("SearchGoodsActivity: [搜索结果] [下拉刷新] [暂无数据]", screen(none));
    }

    @Test
    public void vipGoodsListOpensDetailAsVipPurchase() throws Exception {
        MainActivity main = home();
        tap(main, R.id.llVip_fragment_home24);
        VIPGoodsListActivity vip = follow(main);
        frames(vip);
        has(screen(vip), "[VIP专享优惠] [下拉刷新] [[VIP]恒润 SP 0W-20 全合成机油 4L] [4L*4桶/箱] [￥198.00/桶 ] [￥178.00]");
        tap(vip, R.id.llGoodsArea_adapter_vip_goodslist_layout, 0);
        // Goods opened from the VIP list pass goodsBoughtType 1; a missing extra would read back
        // as the default 0.
        assertEquals(1, started(vip).getIntExtra("goodsBoughtType", 0));

        // Removing the VIP flag from the only VIP goods leaves the list empty.
        record("goods", "105").remove("vip");
        tap(main, R.id.llVip_fragment_home24);
        VIPGoodsListActivity none = follow(main);
        assertEquals("VIPGoodsListActivity: [VIP专享优惠] [暂无数据]", screen(none));
    }
}
