/*
 * A RelativeLayout that inflates a layout holding a progress bar, a text view, a failure image and
 * a rounded image, then exposes visibility switches for loading, failure and hiding everything.
 * Only the two-argument constructor inflates that layout. With the one-argument constructor, the
 * child fields stay null. showLoading also attaches a click listener to the text and starts a
 * timer built with this view.
 */
package com.dalrera.dt.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrera.comm.view.RoundedImageView;
import com.dalrera.dt.R;

/**
 * 动画视图
 *
 */
public class AnimationView extends RelativeLayout {

    ProgressBar progressBar; //加载动画框
    private RoundedImageView rivImg;
    private TextView mathTextView;  //算式
    private ImageView failImageView;  //刷新
    private View contentView;

    /**
     * Created once with the view, using arguments 30000 and 1000. showLoading starts it, and
     * nothing in this class cancels it.
     */
    private CountDownTimer countDownTimer = new TimeoutTimer(this, 30000, 1000); //加载超时定时器


    public AnimationView(Context context) {
        super(context);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent and then added through addView, so the XML root's own layout
        // params are not applied; RelativeLayout's defaults are used instead.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_animation, null);
        mathTextView = (TextView)contentView.findViewById(R.id.view_tv_animation_math);
        failImageView = (ImageView)contentView.findViewById(R.id.view_iv_animation_fail);
        rivImg=(RoundedImageView)contentView.findViewById(R.id.view_riv_img);
        progressBar = (ProgressBar)contentView.findViewById(R.id.view_pb_animation); //加载动画
        addView(contentView);
    }

    //显示加载动画
    public void showLoading() {
        // Only the progress bar is made visible. The text and the failure image keep whatever
        // visibility showFailure or hideAll left them with.
        progressBar.setVisibility(View.VISIBLE);
        // A new listener is created on each call and replaces the previous one.
        mathTextView.setOnClickListener(new AnimationClickListener(this));
        countDownTimer.start();
    }

    //显示失败刷新
    public void showFailure() {
        progressBar.setVisibility(View.GONE);
        mathTextView.setVisibility(View.GONE);
        failImageView.setVisibility(View.VISIBLE);
    }

    //隐藏所有动画视图
    public void hideAll() {
        progressBar.setVisibility(View.GONE);
        mathTextView.setVisibility(View.GONE);
        failImageView.setVisibility(View.GONE);
    }

    public RoundedImageView getRivImg() {
        return rivImg;
    }

    /**
     * Only replaces the field; the image view already inside the layout is not swapped out.
     */
    public void setRivImg(RoundedImageView rivImg) {
        this.rivImg = rivImg;
    }
}
