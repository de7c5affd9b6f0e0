/*
 * Static helpers that build and immediately show an ActivitiesDialog for a product promotion. Each
 * one picks a dialog type, lets a touch outside close the dialog, sets the title and then hands
 * over type-specific data. Prices are shown as "￥" plus PriceUtil.formatGeneral. Only the
 * multi-order variant registers an event listener, which opens EnableGoodsActivity.
 */
package com.taldatec.sone.util;

import android.content.Intent;

import com.taldatec.sone.BaseActivity;
import com.taldatec.sone.EnableGoodsActivity;
import com.taldatec.sone.model.MarketingGoodsRule;
import com.taldatec.sone.view.ActivitiesDialog;

public class ActivitiesDialogHelper {


    public static void showVip(final BaseActivity activity, double originPrice, double price, String unit) {
        ActivitiesDialog mActivityDialog = new ActivitiesDialog(activity, ActivitiesDialog.TYPE.VIP);
        mActivityDialog.setCanceledOnTouchOutside(true);
        // The VIP dialog always uses this fixed title instead of taking one from the caller.
        mActivityDialog.setTitle("VIP专享优惠");
        mActivityDialog.setVipParam("￥" + PriceUtil.formatGeneral(originPrice), "￥" + PriceUtil.formatGeneral(price), unit);
        mActivityDialog.show();

    }

    public static void showHot(final BaseActivity activity, String title, long beginTime, long endTime, double originPrice, double price, String unit) {
        ActivitiesDialog mActivityDialog = new ActivitiesDialog(activity, ActivitiesDialog.TYPE.HOT);
        mActivityDialog.setCanceledOnTouchOutside(true);
        mActivityDialog.setTitle(title);
        // Both timestamps are epoch milliseconds rendered to the minute through
        // DateUtil.formatDate, which returns the number as text if formatting fails.
        final String formatter = "yyyy-MM-dd HH:mm";
        String beginTimeStr = DateUtil.formatDate(beginTime, formatter);
        String endTimeStr = DateUtil.formatDate(endTime, formatter);
        mActivityDialog.setHotParam(beginTimeStr, endTimeStr, "￥" + PriceUtil.formatGeneral(originPrice), "￥" + PriceUtil.formatGeneral(price), unit);
        mActivityDialog.show();

    }

    public static void showFull(final BaseActivity activity, String title, MarketingGoodsRule marketingGoodsRule) {
        final ActivitiesDialog mActivityDialog = new ActivitiesDialog(activity, ActivitiesDialog.TYPE.FULL);
        mActivityDialog.setCanceledOnTouchOutside(true);
        mActivityDialog.setTitle(title);
        mActivityDialog.setFullParam(marketingGoodsRule);
        mActivityDialog.show();
    }

    public static void showMultiOrder(final BaseActivity activity, String title, final MarketingGoodsRule multiOrderRule) {
        final ActivitiesDialog mActivityDialog = new ActivitiesDialog(activity, ActivitiesDialog.TYPE.FLOOR);
        mActivityDialog.setCanceledOnTouchOutside(true);
        // The callback's own multiOrderRule parameter hides the method argument, so the resourceId
        // extra comes from whatever rule the dialog passes back; the type extra is the constant 2.
        mActivityDialog.setOnEventListener(new ActivitiesDialog.OnEventListener() {

            @Override
            public void onClickAddGoods(MarketingGoodsRule multiOrderRule) {
                Intent intent = new Intent(activity, EnableGoodsActivity.class);
                intent.putExtra("resourceId", multiOrderRule.id);
                intent.putExtra("type", 2);
                activity.startActivity(intent);
            }
        });
        mActivityDialog.setTitle(title);
        mActivityDialog.setMultiOrderRule(multiOrderRule);
        mActivityDialog.show();
    }


}
