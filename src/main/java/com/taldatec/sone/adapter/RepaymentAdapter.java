/*
 * Pages a list of name/value pairs through a PagerAdapter, three pairs to a page. Each page is a
 * freshly inflated view that is added to the container and returned as its own key object. Because
 * of that, isViewFromObject is an identity check and destroyItem removes that same view. Each
 * pair's value fills a money text and its name fills the label beside it.
 */
package com.taldatec.sone.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatec.sone.R;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RepaymentAdapter extends PagerAdapter
{
    private Context mContext;
    private List<BasicNameValuePair> mData;

    public RepaymentAdapter(Context context, List<BasicNameValuePair> data)
    {
        super();
        this.mContext = context;
        this.mData= data;
    }

    @Override
    public int getCount()
    {
        // three entries per page
        return mData == null ? 0 : (mData.size() + 2)/3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_repayment_layout, null);
        TextView tvMoney1 = (TextView)view.findViewById(R.id.tvMoney1_adapter_repayment_layout);
        TextView tvLabel1 = (TextView)view.findViewById(R.id.tvLabel1_adapter_repayment_layout);
        TextView tvMoney2 = (TextView)view.findViewById(R.id.tvMoney2_adapter_repayment_layout);
        TextView tvLabel2 = (TextView)view.findViewById(R.id.tvLabel2_adapter_repayment_layout);
        TextView tvMoney3 = (TextView)view.findViewById(R.id.tvMoney3_adapter_repayment_layout);
        TextView tvLabel3 = (TextView)view.findViewById(R.id.tvLabel3_adapter_repayment_layout);
        // Page p shows pairs 3p, 3p+1 and 3p+2 where they exist; with 7 pairs the last page fills
        // only its first slot from index 6, and the other two slots keep the layout's own text.
        if(mData.size() > position * 3)
        {
            NameValuePair nameValue = mData.get(position * 3);
            tvMoney1.setText(nameValue.getValue());
            tvLabel1.setText(nameValue.getName());
        }
        if(mData.size() > position * 3 + 1)
        {
            NameValuePair nameValue = mData.get(position * 3 + 1);
            tvMoney2.setText(nameValue.getValue());
            tvLabel2.setText(nameValue.getName());
        }
        if(mData.size() > position * 3 + 2)
        {
            NameValuePair nameValue = mData.get(position * 3 + 2);
            tvMoney3.setText(nameValue.getValue());
            tvLabel3.setText(nameValue.getName());
        }
        // PagerAdapter leaves adding the page view to instantiateItem, and destroyItem undoes it
        // with removeView.
        container.addView(view);
        return view;
    }
    
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

}
