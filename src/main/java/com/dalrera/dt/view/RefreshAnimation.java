/*
 * A pull-to-refresh layout whose header plays a frame animation. init loads numbered PNG frames
 * from assets, keeps every loaded image in imageList for drag feedback and builds a looping
 * AnimationDrawable from the later frames. It then installs the header and registers the layout as
 * its own UI handler. While the finger is down, onUIPositionChange shows one frame matched to the
 * pull distance; after release past the threshold it shows the loop. onUIRefreshPrepare and
 * onUIRefreshComplete bound when a release may start the loop, and onUIReset stops it.
 */
package com.dalrera.dt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalrera.dt.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 下拉刷新动画类
 */
public class RefreshAnimation extends PtrClassicFrameLayout implements PtrUIHandler {

    /**
     * Every frame that loaded, in file order; drag feedback indexes it directly by pull offset.
     */
    private List<Drawable> imageList=new ArrayList<Drawable>();

    private ImageView image;

    /**
     * Loops over frames 26 onward only, so the earlier frames serve only as drag feedback.
     */
    private AnimationDrawable mAnimation;

    /**
     * True from refresh preparation until completion, so a release starts the loop only within a
     * refresh cycle.
     */
    private boolean isStart=false;

    public RefreshAnimation(Context context) {
        super(context);
        init(context);
    }

    public RefreshAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * @Description 初始化加载图片 对刷新头进行设置
     */
    private void init(Context context) {
        //将刷新加载视图作为刷新头设置
        View mView = LayoutInflater.from(context).inflate(R.layout.refresh, null, true);
        image = (ImageView) mView.findViewById(R.id.imagess);
        mAnimation = new AnimationDrawable();
        // Loads refresh_000.png through refresh_148.png. Names are zero-padded to three digits, so
        // 7 becomes "007" and 42 becomes "042".
        for (int i = 0; i < 149; i++) {
            String s = i + "";
            if (i < 10) {
                s = "00" + i;
            } else if (i < 100) {
                s = "0" + i;
            }
            try {
                InputStream in = context.getAssets().open("refresh/refresh_" + s + ".png");
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    // Closed in finally, so the stream is released even if decoding throws.
                    in.close();
                }
                Drawable drawable = new BitmapDrawable(bitmap);
                imageList.add(drawable);
                // Frames 26 to 148 join the loop at 50 ms each: 123 frames, about 6.15 s per
                // cycle.
                if (i > 25) {
                    mAnimation.addFrame(drawable, 50);
                }
            } catch (IOException e) {
                // A frame that fails to open is logged and skipped.
                e.printStackTrace();
            }
        }
        mAnimation.setOneShot(false);
        image.setImageDrawable(mAnimation);
        mAnimation.setFilterBitmap(true);
        //设置刷新头数据
        setLastUpdateTimeRelateObject(this);
        setHeaderView(mView);
        //添加刷新事件监听
        addPtrUIHandler(this);
        //设置刷新头参数
        //阻力系数越大，阻力越大：触摸点位置/阻力系数
        setResistance(1.7f);
        //下拉到刷新头高度的1.2倍时触发刷新
        setRatioOfHeaderHeightToRefresh(1.2f);
        //释放恢复动画执行时间
        setDurationToClose(200);
        //刷新头回弹动画执行时间
        setDurationToCloseHeader(1000);
        //下拉到位即刷新，无需释放
        setPullToRefresh(true);
        //刷新状态时保持显示刷新头
        setKeepHeaderWhenRefresh(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {
        //停止动画
        mAnimation.stop();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
        isStart = true;
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        //开始刷新动画
        image.setImageDrawable(mAnimation);
        // The drawable is set again first, replacing any single frame shown during the drag before
        // the loop starts.
        mAnimation.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
        isStart = false;
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // A release past 55 during a refresh cycle shows and starts the loop; the branches below
        // handle the finger still being down.
        Log.d("info", "" + ptrIndicator.getCurrentPosY());
        //当放手的时候  刷新状态开始 则刷新动画
        if (!isUnderTouch && ptrIndicator.getCurrentPosY() > 55 && isStart) {
            image.setImageDrawable(mAnimation);
            mAnimation.start();
        } else if (ptrIndicator.getCurrentPosY() > 30 && ptrIndicator.getCurrentPosY() < 55 && isUnderTouch) {
            image.setImageDrawable(imageList.get(ptrIndicator.getCurrentPosY() - 30));
        } else if (ptrIndicator.getCurrentPosY() > 55 && isUnderTouch) {
            // Past 55 while still held, frame 25 stays on screen; it is the last frame before the
            // looping range.
            image.setImageDrawable(imageList.get(25));
        }
    }
}
