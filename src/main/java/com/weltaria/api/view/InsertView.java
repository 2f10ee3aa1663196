/*
 * Shows an interstitial ad centred on a full-screen dark overlay that swallows touches. HTML and
 * image ads are both scaled to fit within 80% of the screen width and height, keeping their aspect
 * ratio. Image-text and text-only ads are rejected as failures. After a failure it asks the next
 * platform at once, or retries after 30 s once adsLevel is past 10. setClsBtn sets where the close
 * button goes and how big it is, with BaseView defaults as the fallback.
 */
package com.weltaria.api.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltaria.api.base.BaseView;
import com.weltaria.api.config.bean.Platform;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.RequestUtil;

public class InsertView extends BaseView {
	private static final String ADAPTERTYPE = "itst";
	private int mClsPosition = 0;
	private int mWidth = 0;

    public InsertView(Context ctx) {
        super(ctx, ADAPTERTYPE);
    }

    public InsertView(Context ctx, int apiID, String appID, String locationID) {
        super(ctx, ADAPTERTYPE, apiID, appID, locationID);
    }

    @Override
    protected void addRootView(RelativeLayout layout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // 0xb0000000 is black with alpha 0xb0 (176 of 255), so the app behind stays visible but
        // dimmed.
        rootView.setBackgroundColor(0xb0000000);
        // 遮罩层拦截所有触摸事件
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        addView(rootView, params);
    }

    @Override
    protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
        int w = data.getWidth();
        int h = data.getHeight();
        // Missing or non-positive sizes fall back to 480×700, which also keeps the divisions below
        // away from zero.
        if (w <= 0 || h <= 0) {
            w = 480;
            h = 700;
        }
        int ws = (int) (RequestUtil.getDeviceSceenWidth(ctx) * 0.8);
        int hs = (int) (RequestUtil.getDeviceSceenHeight(ctx) * 0.8);
        float scale = 1;
        // Scale to fill 80% of the width unless the height would then pass 80% of the screen
        // height. Example: a 1080×1920 screen gives 864×1536; for 480×700, 864/480 = 1.8 and
        // 1.8×700 = 1260 < 1536, so the view is 864×1260.
        if (ws / (float) w * h < hs) {
            scale = ws / (float) w;
        } else {
            scale = hs / (float) h;
        }
        w = (int) (w * scale);
        h = (int) (h * scale);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);

        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, 0);
        Logger.LogD(ADAPTERTYPE, "html webview size:" + w + "-" + h);
        return params;
    }

    @Override
    protected void addImages(Bitmap bitmap) {
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;
        Logger.LogD(ADAPTERTYPE, "图片广告获取成功,开始填充图片广告");
        // bitmap must be non-null here. Same fit as getHtmlLayoutParams: a 600×500 image on a
        // 1080×1920 screen scales by 1.44 to 864×720.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int ws = (int) (RequestUtil.getDeviceSceenWidth(ctx) * 0.8);
        int hs = (int) (RequestUtil.getDeviceSceenHeight(ctx) * 0.8);
        float scale = 1;
        if (ws / (float) w * h < hs) {
            scale = ws / (float) w;
        } else {
            scale = hs / (float) h;
        }
        w = (int) (w * scale);
        h = (int) (h * scale);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, 0);

        ImageView img = new ImageView(ctx);
        img.setImageBitmap(bitmap);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setId(100);
        img.setPadding(0, 0, 0, 0);
        rootView.addView(img, params);

        addLogo(img);
        addAdsFont();
        addCloseButton(img);
        img.setOnTouchListener(onTouchListener);

        super.addImages(null);
    }

    @Override
    protected void failRequestAgain() {
        super.failRequestAgain();
        Platform platform = getPlatform(ctx);
        // 整个列表都失败后延时30秒重新请求，否则直接请求下一个平台
        if (adsLevel > 10) {
            Logger.LogD(ADAPTERTYPE, "插屏整个列表失败，即将重新请求");
            Message msg = new Message();
            msg.what = MsgWhat.MSG_INSERT_ROTATE.ordinal();
            handler.sendMessageDelayed(msg, 30000);
        } else {
            request(platform);
        }
    }

    @Override
    protected boolean closeRequestAgain() {
        // The view requests again after being closed only while rotation is on.
        return isRotate;
    }

    @Override
    protected void doImageTxt(Bitmap bitmap) {
        // Interstitials accept only image or HTML ads; the assembled types are reported as
        // RequestFail with a reason.
        setAdStatus(AdStatus.RequestFail, "插屏暂不支持使用图文拼装广告");
    }

    @Override
    protected void doTxt() {
        setAdStatus(AdStatus.RequestFail, "插屏暂不支持使用文本拼装广告");
    }

    /**
     * Position 1 puts the close button inside the ad, 2 outside, and any other value keeps the
     * BaseView default.
     */
    public void setClsBtn(int position, int width) {
        mClsPosition = position;
        mWidth = width;
        Logger.LogD(ADAPTERTYPE, "mClsPosition : " + mClsPosition + " mWidth : " + mWidth);
    }

    @Override
    protected CloseButtomType getCloseButtomType() {

        return mClsPosition == 1 ? CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW : mClsPosition == 2 ? CloseButtomType.CLOSEBUTTONTYPE_NORMAL_OUT_ADVIEW
                                                    : super.getCloseButtomType();
    }

    @Override
    protected int getCloseBtnWidth() {

        // Widths of 10 or less are ignored in favour of the default.
        return mWidth > 10 ? mWidth : super.getCloseBtnWidth();
    }

    @Override
    protected int getCloseBtnHeight() {
        // Position 1 gives a square button; position 2 makes it 53/32 of the width in integer
        // arithmetic, e.g. 40 → 2120/32 = 66. The height uses mWidth even when the width fell back
        // to the default.
        return mClsPosition == 1 ? mWidth : mClsPosition == 2 ? mWidth * 53 / 32 : super.getCloseBtnHeight();

    }

}
