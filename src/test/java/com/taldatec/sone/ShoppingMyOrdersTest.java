package com.taldatec.sone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.taldatec.sone.view.XListView;

import org.junit.Test;

/** J37 my orders, J38 cancel / confirm receipt, J39 the order detail. */
public class ShoppingMyOrdersTest extends ShoppingBaseTest {
    @Test
    public void j37_twoTabsAndTheEmptyList() throws Exception {
        OrderListActivity list = myRow(R.id.llWddd_fragment_my);
        has(sent("order/querylist"), "\"status\":[1,2]", "\"pageIndex\":\"0\"");
        has(screen(list), "[订单号：SN2026071000101] [未发货] [购买时间：2026-07-10 09:30] [￥1344.00] [取消订单]",
                "[订单号：SN2026070500102] [已发货]", "[确认收货]");
        answer("order/querylist", 100, "成功", "[{\"id\":\"204\",\"orderNo\":\"SN2026061500104\",\"crTime\":\"2026-06-15 08:00:00\",\"totalPrice\":380.0,\"status\":6}]");
        click(list, "已完成");
        has(sent("order/querylist"), "\"status\":[3,6]");
        has(screen(list), "[订单号：SN2026061500104] [已取消]");
        assertFalse(screen(list).contains("[取消订单]"));
        answer("order/querylist", 100, "成功", "[]");
        XListView done = list.findViewById(R.id.listview2_activity_orderlist);
        list.onRefresh(done);
        settle();
        has(screen(list), "[亲，你目前还没有订单！]");
    }

    @Test
    public void j38_cancelTwiceConfirmedReceiptAndARefusal() throws Exception {
        OrderListActivity list = myRow(R.id.llWddd_fragment_my);
        click(list, "取消订单");
        has(dialogText(), "[是否取消订单？]");
        dialogTap("是");
        has(dialogText(), "[再次确认是否取消订单？]");
        dialogTap("是");
        has(sent("order/cancel"), "{\"orderId\":\"201\"}");
        assertEquals("操作成功", lastToast());

        click(list, "确认收货");
        has(dialogText(), "[确认收货？]");
        dialogTap("确认");
        has(sent("order/sure"), "{\"orderId\":\"202\"}");
        assertEquals("操作成功", lastToast());

        answer("order/cancel", 1, "订单已发货，不能取消", "null");
        click(list, "取消订单");
        dialogTap("是");
        dialogTap("是");
        assertEquals("订单已发货，不能取消", lastToast());
    }

    @Test
    public void j39_detailDialTheDealerGiftsAndTheRefundNote() throws Exception {
        OrderListActivity list = myRow(R.id.llWddd_fragment_my);
        XListView rows = list.findViewById(R.id.listview1_activity_orderlist);
        tap(row(rows, "SN2026071000101"));
        OrderDetailActivity detail = follow(list);
        has(sent("order/query"), "\"orderId\":\"201\"");
        has(screen(detail), "[订单号：SN2026071000101] [未发货]", "[张明] [13800000001] [浙江省杭州市西湖区文三路100号]",
                "[本商品由杭州润通汽配有限公司提供] [0571-80000001]", "[数量：2箱]", "[2026-7-12]", "[请工作日送货]", "[合计：￥1344.00]", "[取消订单]");
        tap(detail, R.id.tvCall_activity_orderdetail);
        Intent dial = started(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-80000001", dial.getDataString());
        tap(detail, R.id.llGiftCount_orderdetail_goodsinfo_layout);
        has(screen(follow(detail)), "[恒润机油滤芯]");

        edit("order/query", j -> {
            j.getAsJsonObject("body").addProperty("status", 6);
            j.getAsJsonObject("body").addProperty("payChannel", 1);
        });
        tap(row(rows, "SN2026071000101"));
        detail = follow(list);
        has(screen(detail), "[已取消]", "[退款申请成功，请关注支付宝退款情况]");
        assertFalse(screen(detail).contains("[取消订单]"));
    }
}
