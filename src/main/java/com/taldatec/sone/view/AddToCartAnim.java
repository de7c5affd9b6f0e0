package com.taldatec.sone.view;

import android.app.Activity;
import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.taldatec.sone.R;

/**
 * Add-to-cart effect: a copy of the goods image appears over the activity's content at the given
 * rectangle, flies by the given delta toward the cart icon while shrinking, and is removed.
 * The context must be an Activity; positions are relative to its content area.
 */
public class AddToCartAnim {

    private Context mContext;

    private int mX, mY, mWidth, mHeight;
    private int mDeltaX, mDeltaY;
    private String mImagePath;

    public AddToCartAnim(Context context) {
        mContext = context;
    }

    public void setLocation(int x, int y, int width, int height) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public void setToDelta(int dx, int dy) {
        mDeltaX = dx;
        mDeltaY = dy;
    }

    public void setImagePath(String imageUrl) {
        mImagePath = imageUrl;
    }

    /**
     * Each call adds its own view, so several copies can fly at once. Each one removes only
     * itself.
     */
    public void show() {
        // Throws ClassCastException unless the context is an Activity.
        final FrameLayout content = (FrameLayout) ((Activity) mContext).findViewById(android.R.id.content);

        final ImageView ivImage = new ImageView(mContext);
        ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, mHeight);
        // Margins place the copy at (x, y) inside the content frame, so the caller's coordinates
        // must be relative to that frame, not the screen.
        params.leftMargin = mX;
        params.topMargin = mY;
        content.addView(ivImage, params);
        // If the image is missing or fails to load, goods_default is shown.
        new AQuery(mContext).id(ivImage).image(mImagePath, true, true, 0, R.drawable.goods_default);

        AnimationSet set = new AnimationSet(true);
        // The set applies the first added first: the image shrinks about its centre, then moves.
        set.addAnimation(new ScaleAnimation(1f, 0.1f, 1f, 0.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new TranslateAnimation(0, mDeltaX, 0, mDeltaY));
        set.addAnimation(new AlphaAnimation(1f, 0.3f));
        // The scale, move and fade all run together over the same 800 ms.
        set.setDuration(800);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removed on the next frame; removing a view inside its own animation callback is unsafe.
                content.post(new Runnable() {
                    @Override
                    public void run() {
                        content.removeView(ivImage);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ivImage.startAnimation(set);
    }
}
