/*
 * Shows a centred toast built from a custom layout with a message and an optional icon. One shared
 * SToast holds one Toast, so each makeText call updates the same toast and view instead of
 * creating new ones. makeText only configures the toast; show must be called to display it.
 */
package com.taldatec.sone.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sone.R;

public class SToast{
	private Toast mToast;
	public static int LENGTH_SHORT = Toast.LENGTH_SHORT;
	public static int LENGTH_LONG = Toast.LENGTH_LONG;
	
	private static SToast mInstance;
	
	private SToast(){}
	
	/**
	 * -1 is the no-icon marker checked in the three-argument overload.
	 */
	public static SToast makeText(Context context, CharSequence text, int duration){
		return makeText(context, text, -1, duration);
	}
	
	public static SToast makeText(Context context, int resId, int duration){
		String text = context.getResources().getString(resId);
		return makeText(context, text, duration);
	}
	
	/**
	 * Every call returns the same shared instance, so the text and duration set by the latest call
	 * are what show uses.
	 */
	public static SToast makeText(Context context, CharSequence text, int iconResId,  int duration){
		if(mInstance == null){
			mInstance = new SToast();
		}
		
		View layout = null;
		
		// The Toast is created only once, with the context of the first call; later calls reuse it
		// and the view it already holds, even if a different context is passed.
		if(mInstance.mToast == null){
			mInstance.mToast = new Toast(context);
			mInstance.mToast.setGravity(Gravity.CENTER, 0, 0);
			
			layout = LayoutInflater.from(context).inflate(R.layout.stoast_layout, null);
		}else{//利用原有view,节约创建时间
			layout = mInstance.mToast.getView();
		}
		
		ImageView imgView = (ImageView) layout.findViewById(R.id.ivIcon_stoast_layout);
		TextView tvMsg = (TextView) layout.findViewById(R.id.tvMsg_stoast_layout);
		
		if(iconResId != -1){
			imgView.setImageResource(iconResId);
		}else{//不带图标时清掉上次的图标
			imgView.setImageDrawable(null);
		}
		tvMsg.setText(text);
		mInstance.mToast.setDuration(duration);
		
		mInstance.mToast.setView(layout);
		
		return mInstance;
	}
	
	public void show(){
		mToast.show();
	}
}
