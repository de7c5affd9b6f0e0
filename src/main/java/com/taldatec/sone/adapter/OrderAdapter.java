/*
 * Renders each OrderInfo as an order list row and routes taps to one optional listener. The base
 * class receives three things from this adapter: the row layout from getLayoutResid, a HolderView
 * that findHolderView builds by looking up views in a row, and setHolderView to fill that holder
 * for one order. setHolderView formats the order number, creation time, total price and status. It
 * shows an action label only for status 1 or 2. Both the action label and the whole row report
 * their position to the listener from setOnButtonClicklistener, which may stay null.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.taldatec.sone.R;
import com.taldatec.sone.model.OrderInfo;
import com.taldatec.sone.util.DateUtil;
import com.taldatec.sone.util.OrderOptionUtil;
import com.taldatec.sone.util.PriceUtil;

import java.util.List;

public class OrderAdapter extends SimpleBaseAdapter<OrderInfo, OrderAdapter.HolderView>
{
    /**
     * This listener is read when a tap happens, not when the row is bound, so a listener set after
     * binding still gets the clicks; while it is null, taps are ignored.
     */
    private OnAdapterClicklistener mOnButtonClicklistener;
    public void setOnButtonClicklistener(OnAdapterClicklistener onButtonClicklistener)
    {
        this.mOnButtonClicklistener = onButtonClicklistener;
    }

    /**
     * onButtonClick fires for the action label and onItemClick for the row as a whole; both
     * receive this adapter and the bound position.
     */
    public interface OnAdapterClicklistener
    {
        public void onButtonClick(OrderAdapter listAdapter, int position);
        
        public void onItemClick(OrderAdapter listAdapter, int position);
    }
    
    public OrderAdapter(Context cxt, List<OrderInfo> list)
    {
        super(cxt, list);
    }
    
    @Override
    public HolderView findHolderView(View v, int position)
    {
        HolderView holderView = new HolderView();
        // The row view itself is kept so setHolderView can attach the whole-row click listener to
        // it.
        holderView.layout = v;
        holderView.tvOrderNum = (TextView)v.findViewById(R.id.tvOrderNum_adapter_orderlist);
        holderView.tvTime = (TextView)v.findViewById(R.id.tvTime_adapter_orderlist);
        holderView.tvMoney = (TextView)v.findViewById(R.id.tvMoney_adapter_orderlist);
        holderView.tvState = (TextView)v.findViewById(R.id.tvState_adapter_orderlist);
        holderView.tvOpt = (TextView)v.findViewById(R.id.tvOpt_adapter_orderlist);
        return holderView;
    }

    @Override
    public void setHolderView(HolderView holderView, final OrderInfo objItem, final int position)
    {
        holderView.tvOrderNum.setText("订单号：" + objItem.orderNo);
        // crTime is parsed with a pattern that includes seconds and shown with a pattern that
        // stops at minutes.
        holderView.tvTime.setText("购买时间：" + DateUtil.formatDate(objItem.crTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
        holderView.tvMoney.setText("￥" + PriceUtil.formatGeneral(objItem.totalPrice));
        holderView.tvState.setText(OrderOptionUtil.getOrderStateName(objItem.status));
        holderView.tvState.setBackgroundResource(OrderOptionUtil.getOrderStateBg(objItem.status));
        // Only status 1 and 2 have an action: 1 labels it as cancelling the order and 2 as
        // confirming receipt. Any other status hides the label with INVISIBLE rather than GONE, so
        // it keeps its space in the row.
        if(objItem.status == 1 || objItem.status == 2)
        {
            holderView.tvOpt.setVisibility(View.VISIBLE);
            if(objItem.status == 1)
            {
                holderView.tvOpt.setText("取消订单");
            }
            else if(objItem.status == 2)
            {
                holderView.tvOpt.setText("确认收货");
            }
        }
        else
        {
            holderView.tvOpt.setVisibility(View.INVISIBLE);
        }
        // Both listeners are set again on every bind so the captured position is the one of the
        // order bound last to these views.
        holderView.tvOpt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mOnButtonClicklistener != null)
                {
                    mOnButtonClicklistener.onButtonClick(OrderAdapter.this, position);
                }
            }
        });
        holderView.layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mOnButtonClicklistener != null)
                {
                    mOnButtonClicklistener.onItemClick(OrderAdapter.this, position);
                }
            }
        });
    }

    @Override
    public int getLayoutResid(int position)
    {
        return R.layout.adapter_orderlist;
    }
    
    public final class HolderView
    {
        public View layout;
        public TextView tvOrderNum;
        public TextView tvTime;
        public TextView tvMoney;
        public TextView tvState;
        public TextView tvOpt;
    }

}
