/*
 * Supplies order status labels and backgrounds, and runs the cancel and confirm-receipt flows for
 * an order. Each flow asks for confirmation through AlertDialog, then posts the order id to the
 * server while a progress dialog is shown. It finally reports the order id and a success flag to
 * the caller's listener. Cancelling needs two confirmations; receipt needs one.
 */
package com.taldatec.sone.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.taldatec.sone.BaseActivity;
import com.taldatec.sone.R;
import com.taldatec.sone.http.HttpRequest;
import com.taldatec.sone.http.OrderDetailParser;
import com.taldatec.sone.view.AlertDialog;

public class OrderOptionUtil {
    private final String TAG = "OrderOptionUtil";

    private Context mContext;
    /**
     * Holds only the latest dialog from showProgressDialog, so dismissProgressDialog closes that
     * one and ignores a null or already hidden dialog.
     */
    private ProgressDialog mProgressDialog;

    public OrderOptionUtil(Context context) {
        mContext = context;
    }

    public void showProgressDialog(CharSequence message) {
        mProgressDialog = ProgressDialog.show(mContext, null, message);
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Maps the numeric order status to a label; 4 and 6 both read as cancelled, and any unlisted
     * value, such as 8 or -1, gives the unknown-state label.
     */
    public static String getOrderStateName(int status) {
        String stateName;
        switch (status) {
            case 0:// 等待付款（返回0）
                stateName = "未支付";
                break;
            case 1:// 等待发货，	已支付（返回1）
                stateName = "未发货";
                break;
            case 2:// 已发货（返回2）
                stateName = "已发货";
                break;
            case 3:// 已完成（待评论）已收货（返回3）
                stateName = "已完成";
                break;
            case 4:// 手动取消（返回4）
            case 6:// 已取消（返回6）
                stateName = "已取消";
                break;
            case 5:// 支付失败（返回5）
                stateName = "支付失败";
                break;
            case 7://退款中
                stateName = "退款中";
                break;
            default:
                stateName = "未知状态";
                break;
        }
        return stateName;
    }


    /**
     * Statuses 0, 2, 5 and any unlisted value keep the default bag_bg; 1 and 3 get their own
     * drawables, and 4, 6 and 7 share bag_bg4.
     */
    public static int getOrderStateBg(int status) {
        int iconRes = R.drawable.bag_bg;
        switch (status) {
            case 1:// 等待发货，	已支付（返回1）
                iconRes = R.drawable.bag_bg2;
                break;
            case 3:// 已完成（待评论）已收货（返回3）
                iconRes = R.drawable.bag_bg3;
                break;
            case 4:// 手动取消（返回4）
            case 6:// 已取消（返回6）
            case 7:// 退款中（返回7）
                iconRes = R.drawable.bag_bg4;
                break;
            default:
                break;
        }
        return iconRes;
    }

    /**
     * 取消订单
     *
     * @param orderId
     * @param listener
     */
    public void cancelOrder(final String orderId, final OnOptionCallbackListener listener) {
        // Confirming here only opens a second dialog; no request is sent until showCancelDialog2
        // is confirmed too.
        final AlertDialog dialog = new AlertDialog(mContext);
        dialog.setTitle("取消订单");
        dialog.setMessage("是否取消订单？");
        dialog.setLeftButtonClickListener("是", new AlertDialog.OnButtonClickListener() {

            @Override
            public void onButtonClick(AlertDialog dialog) {
                showCancelDialog2(orderId, listener);
                dialog.dismiss();
            }
        });
        // A null listener is given for the negative button, so choosing it sends no request.
        dialog.setRightButtonClickListener("否", null);
        dialog.show();
    }

    /**
     * 确认收货
     *
     * @param orderId
     * @param listener
     */
    public void sureOrder(final String orderId, final OnOptionCallbackListener listener) {
        AlertDialog dialog = new AlertDialog(mContext);
        dialog.setTitle("确认收货");
        dialog.setMessage("确认收货？");
        dialog.setLeftButtonClickListener("确认", new AlertDialog.OnButtonClickListener() {

            @Override
            public void onButtonClick(AlertDialog dialog) {
                // A single confirmation is enough to send the receipt request.
                orderSure(orderId, listener);
                dialog.dismiss();
            }
        });
        dialog.setRightButtonClickListener("取消", null);
        dialog.show();
    }

    /**
     * 再次确认取消订单的对话框
     *
     * @param orderId
     * @param listener
     */
    private void showCancelDialog2(final String orderId, final OnOptionCallbackListener listener) {
        AlertDialog dialog = new AlertDialog(mContext);
        dialog.setTitle("取消订单");
        dialog.setMessage("再次确认是否取消订单？");
        // Here the confirming answer sits on the right, the opposite side from the first dialog.
        dialog.setRightButtonClickListener("是", new AlertDialog.OnButtonClickListener() {

            @Override
            public void onButtonClick(AlertDialog dialog) {
                orderCancel(orderId, listener);
                dialog.dismiss();
            }
        });
        dialog.setLeftButtonClickListener("否", null);
        dialog.show();
    }

    /**
     * 取消
     *
     * @param orderId
     * @param listener
     */
    private void orderCancel(final String orderId, final OnOptionCallbackListener listener) {
        HttpRequest httpRequest = new HttpRequest(mContext);
        httpRequest.addBodyParam("orderId", orderId);
        // The progress dialog opens before exec and is dismissed first in the callback, whatever
        // the outcome.
        showProgressDialog("数据提交中");
        httpRequest.exec("order/cancel", new HttpRequest.OnCallbackListener() {

            @Override
            public void onCallback(String data, int status, String error) {
                dismissProgressDialog();
                // Success needs both the default callback check to pass and doDefaultParser to
                // return a nonzero code; every other path, including a failed default check,
                // reports false.
                if (BaseActivity.doDefaultCallback(mContext, data, status, error)) {
                    OrderDetailParser parser = new OrderDetailParser(data);
                    int code = BaseActivity.doDefaultParser(mContext, parser);
                    if (code != 0) {
                        // The early return keeps the listener from being called a second time with
                        // false.
                        listener.onOptionCallback(orderId, true);
                        return;
                    }
                }
                // listener is called without a null check, so callers must pass one.
                listener.onOptionCallback(orderId, false);
            }
        });
    }

    /**
     * 收货
     *
     * @param orderId
     * @param listener
     */
    private void orderSure(final String orderId, final OnOptionCallbackListener listener) {
        HttpRequest httpRequest = new HttpRequest(mContext);
        httpRequest.addBodyParam("orderId", orderId);
        showProgressDialog("数据提交中");
        httpRequest.exec("order/sure", new HttpRequest.OnCallbackListener() {

            @Override
            public void onCallback(String data, int status, String error) {
                dismissProgressDialog();
                if (BaseActivity.doDefaultCallback(mContext, data, status, error)) {
                    OrderDetailParser parser = new OrderDetailParser(data);
                    int code = BaseActivity.doDefaultParser(mContext, parser);
                    if (code != 0) {
                        // Same rule as orderCancel: a nonzero parser code reports true, and the
                        // return skips the false report below.
                        listener.onOptionCallback(orderId, true);
                        return;
                    }
                }
                listener.onOptionCallback(orderId, false);
            }
        });
    }

    /**
     * Receives the order id the operation started with and whether the server call succeeded under
     * the rules above.
     */
    public interface OnOptionCallbackListener {
        public void onOptionCallback(String orderId, boolean isSuccess);
    }
}
