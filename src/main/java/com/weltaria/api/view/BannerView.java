/*
 * Renders a banner ad in a fixed-height strip and picks one of three layouts from the ad data: a
 * full image, an icon with text, or text only. In portrait, an image that is too narrow is
 * rerouted to the icon-with-text path. That path fetches its icon with Volley, and a null or
 * failed fetch falls back to text only. The icon and the image both take view id 100, so text can
 * be placed right of the icon. Image and text layouts add logo, ad label and close button, and
 * text layouts report RequestSuccess or RequestFail through setAdStatus.
 */
package com.weltaria.api.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.api.base.BaseView;
import com.weltaria.api.utils.AdSize;
import com.weltaria.api.utils.Logger;
import com.weltaria.api.utils.Position;
import com.weltaria.api.utils.RequestUtil;
import com.weltaria.api.utils.SDKCommonFunc;

public class BannerView extends BaseView {
	private static final String ADAPTERTYPE = "ban";
	private boolean showClose = false;

    /* Volley回调 */
    private Response.Listener<Bitmap> doIconSuccess = new Response.Listener<Bitmap>() {

        @Override
        public void onResponse(Bitmap bitmap) {
            // Volley delivers this on the main thread, possibly after the host Activity has
            // started finishing; the guard stops views being added then. ctx must be an Activity,
            // since the cast throws otherwise.
            if (ctx == null || ((Activity) ctx).isFinishing())
                return;
            // A null bitmap downgrades the ad to text only, using the same title and text fields.
            if (bitmap == null) {
                Logger.LogW(ADAPTERTYPE, "图文广告bitmap为空,转为文字广告处理.");
                doTxt();
            } else {
                addIcon(bitmap);
            }
        }
    };

    /**
     * Any Volley error for the icon, such as a network failure or an undecodable response, takes
     * the same text-only fallback as a null bitmap.
     */
    private Response.ErrorListener doIconFail = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (ctx == null || ((Activity) ctx).isFinishing())
                return;
            Logger.LogW(ADAPTERTYPE, "图文广告bitmap为空,转为文字广告处理.请求错误:" + error.getMessage());
            doTxt();

        }
    };

    public BannerView(Context ctx) {
        super(ctx, ADAPTERTYPE);
    }

    public BannerView(Context ctx, int apiID, String appID, String locationID) {
        super(ctx, ADAPTERTYPE, apiID, appID, locationID);
    }

    @Override
    protected void addRootView(RelativeLayout layout) {
        // A View can have only one parent, so rootView is detached first; adding it here while
        // still attached elsewhere would throw IllegalStateException.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // The strip is full width and 100 units tall, converted for this screen by
        // RequestUtil.changeDensity.
        int h = 100;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RequestUtil.changeDensity(ctx, h));
        addView(rootView, params);
    }

    @Override
    protected RelativeLayout.LayoutParams getHtmlLayoutParams() {
        int w = RequestUtil.getDeviceSceenWidth(ctx);
        int h = RequestUtil.getDeviceSceenHeight(ctx);
        // In landscape the HTML view width is capped at 720 converted units; in portrait it stays
        // the full screen width.
        if (w > h)
            w = RequestUtil.changeDensity(ctx, 720);
        // Height is fixed at 100 before conversion, so the log line below prints 100 rather than
        // the pixel height.
        h = 100;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, RequestUtil.changeDensity(ctx, h));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, 0);
        Logger.LogD(ADAPTERTYPE, "html webview size:" + w + "-" + h);
        return params;
    }

    @Override
    protected void addImages(Bitmap bitmap) {
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;
        rootView.removeAllViews();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        AdSize adSize = SDKCommonFunc.getBannerSize(ctx, w, h);
        int screenW = RequestUtil.getDeviceSceenWidth(ctx);
        int screenH = RequestUtil.getDeviceSceenHeight(ctx);
        // In portrait, an image whose fitted width is at most half the screen is too small for a
        // banner. Example: on a 1080×1920 screen an adSize width of 500 is ≤ 540, so the type
        // becomes img_txt and an icon is fetched instead; a width of 600 fills the banner.
        if (screenW < screenH && adSize.width <= RequestUtil.getDeviceSceenWidth(ctx) / 2) {
            Logger.LogD(ADAPTERTYPE, String.format("当前Banner图片宽高:(%d, %d), 不适合作为Banenr, 转为图文广告处理。", w, h));
            data.setAdType("img_txt");
            doImageTxt(null);
        } else {
            Logger.LogD(ADAPTERTYPE, "图片广告获取成功,开始填充图片广告");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adSize.width, adSize.height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.setMargins(0, 0, 0, 0);

            ImageView img = new ImageView(ctx);
            img.setImageBitmap(bitmap);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            // The fixed id 100 lets RelativeLayout rules refer to this view; addIcon gives its
            // icon the same id, which the text helpers use for RIGHT_OF.
            img.setId(100);
            img.setPadding(0, 0, 0, 0);
            rootView.addView(img, params);

            addLogo(img);
            addAdsFont();
            addCloseButton(img);
            // Only the image takes the click listener here, so taps on the empty part of the strip
            // are not clicks.
            img.setOnTouchListener(onTouchListener);
            // Passing null hands control back to BaseView once the view tree is built.
            super.addImages(null);
        }
    }

    @Override
    protected void doImageTxt(Bitmap bitmap) {

        if (ctx == null || ((Activity) ctx).isFinishing())
            return;
        // Clearing first keeps a previous layout from staying visible while the icon downloads.
        rootView.removeAllViews();
        Logger.LogD(ADAPTERTYPE, "开始处理图文广告");
        if (bitmap == null) {
            String url = data.getIconUrl();
            Logger.LogD(ADAPTERTYPE, "图文广告URL:" + url);
            // maxWidth and maxHeight of 0 tell Volley not to downscale, and RGB_565 decodes at two
            // bytes per pixel instead of four. The result arrives in doIconSuccess or doIconFail.
            ImageRequest request = new ImageRequest(url, doIconSuccess, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                    doIconFail);
            BannerView.this.volleySingleton.addToRequestQueue(request);
        } else {
            addIcon(bitmap);
        }
    }

    @Override
    protected void doTxt() {
        Logger.LogD(ADAPTERTYPE, "开始处理文本广告");
        // A null anchor makes the text helpers clear rootView and lay the text out from the left
        // edge.
        addText(null, data.getTitle(), data.getText());
        // Text layouts have no image, so the whole strip is the click target.
        rootView.setOnTouchListener(onTouchListener);

    }

    @Override
    protected void addIcon(Bitmap bitmap) {
        if (!ADAPTERTYPE.equals("ban")) {
            Logger.LogW(ADAPTERTYPE, "图文广告只适配banner广告位。");
            data.setAdType("txt");
            setAdStatus(AdStatus.RequestFail);
        } else {
            // The icon is resized through SDKCommonFunc.resizeImage with 100 before its size is
            // read, and that size is then converted again by changeDensity for the layout.
            bitmap = SDKCommonFunc.resizeImage(ctx, bitmap, 100);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Logger.LogD(ADAPTERTYPE, "图文广告获取成功,开始填充图文广告");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RequestUtil.changeDensity(ctx, w),
                    RequestUtil.changeDensity(ctx, h));
            // Left-aligned with a 10 px margin; addText then places the text to its right through
            // id 100.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.setMargins(10, 0, 0, 0);

            ImageView img = new ImageView(ctx);
            img.setImageBitmap(bitmap);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setId(100);
            img.setPadding(0, 0, 0, 0);
            rootView.addView(img, params);

            addText(img, data.getTitle(), data.getText());
            rootView.setOnTouchListener(onTouchListener);
        }
    }

    @Override
    protected void addText(View v, String title, String txt) {
        // Four cases, by which strings are non-empty. If both are empty, the ad fails and no views
        // are added. If only one is present, it gets a single view up to two lines tall with an
        // ellipsis. If both are present, the title line sits over the text line.
        if ((title == null || title.length() == 0) && (txt == null || txt.length() == 0)) {
            setAdStatus(AdStatus.RequestFail, "文本(图文)广告请求错误,文本内容为空");
            return;
        } else if ((title == null || title.length() == 0) && (txt != null && txt.length() > 0)) {
            setTextOnlyOneLine(v, txt);
        } else if ((title != null && title.length() > 0) && (txt == null || txt.length() == 0)) {
            setTextOnlyOneLine(v, title);
        } else {
            setTextTwoLine(v, title, txt);
        }

        // Null anchors, because a text layout has no image to attach logo or close button to.
        addLogo(null);
        addAdsFont();
        addCloseButton(null);

        rootView.setBackgroundColor(Color.WHITE);
        // Success is reported only after every view of the layout is added.
        setAdStatus(AdStatus.RequestSuccess);

    }

    private void setTextOnlyOneLine(View v, String str) {
        int mScreenWidth = RequestUtil.getDeviceSceenWidth(ctx);
        // Text sizes scale with screen width against a 720-wide reference: on a 1080-wide screen
        // scale is 1.5, so 14 becomes 21 sp.
        float scale = mScreenWidth / 720.0f;
        TextView tv_title = new TextView(ctx);
        tv_title.setText(str);
        tv_title.setTextSize(14 * scale);
        tv_title.setGravity(Gravity.CENTER_VERTICAL);
        tv_title.getPaint().setFakeBoldText(true);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setMaxLines(2);

        int id = -1;
        // With an anchor (the icon), the text goes to its right and the icon stays; without one,
        // rootView is cleared so the text replaces everything.
        if (v != null) {
            id = v.getId();
        } else {
            rootView.removeAllViews();
        }
        // Heights of 100 here and 50 in setTextTwoLine are raw pixels, unlike the
        // density-converted strip height.
        RelativeLayout.LayoutParams params_title = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 100);
        if (id != -1) {
            params_title.addRule(RelativeLayout.RIGHT_OF, id);
        }
        params_title.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params_title.setMargins(15, 0, 0, 0);
        rootView.addView(tv_title, params_title);

    }

    private void setTextTwoLine(View v, String title, String txt) {
        int mScreenWidth = RequestUtil.getDeviceSceenWidth(ctx);
        float scale = mScreenWidth / 720.0f;
        TextView tv_title = new TextView(ctx);
        tv_title.setText(title);
        tv_title.setTextSize(16 * scale);
        tv_title.setGravity(Gravity.CENTER_VERTICAL);
        tv_title.getPaint().setFakeBoldText(true);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setSingleLine();
        tv_title.setTextColor(Color.parseColor("#333333"));

        TextView tv_txt = new TextView(ctx);
        tv_txt.setTextSize(12 * scale);
        tv_txt.setText((txt == null || txt.length() == 0) ? title : txt);
        tv_txt.setGravity(Gravity.CENTER_VERTICAL);
        tv_txt.setEllipsize(TextUtils.TruncateAt.END);
        tv_txt.setSingleLine();
        tv_txt.setTextColor(Color.parseColor("#333333"));

        int id = -1;
        if (v != null) {
            id = v.getId();
        } else {
            rootView.removeAllViews();
        }

        // The title is pinned to the top and the text to the bottom of the strip, each 50 px tall
        // and right of the anchor when there is one.
        RelativeLayout.LayoutParams params_title = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 50);
        if (id != -1) {
            params_title.addRule(RelativeLayout.RIGHT_OF, id);
        }
        params_title.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params_title.setMargins(15, 0, 0, 0);

        RelativeLayout.LayoutParams params_txt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 50);
        if (id != -1) {
            params_txt.addRule(RelativeLayout.RIGHT_OF, id);
        }
        params_txt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params_txt.setMargins(15, 0, 0, 0);

        rootView.addView(tv_title, params_title);
        rootView.addView(tv_txt, params_txt);

    }

    @Override
    protected void setRotateTimes(int t) {
        // The current value starts again from the new default.
        defalutRotateTime = t;
        rotateTime = defalutRotateTime;
    }

    @Override
    protected void startRotateCountDown() {
        // A delay of 0 still queues the message on the handler's Looper rather than running it
        // inline, so the rotation runs after the current call returns.
        Message msg = new Message();
        msg.what = MsgWhat.MSG_BANNER_ROTATE.ordinal();
        handler.sendMessageDelayed(msg, 0);
    }

    @Override
    protected void adsClickAction(Position pos) {
        super.adsClickAction(pos);
        // When the ad data asks for it, a click also starts a fresh request so the next ad loads
        // right away.
        if (data.isClickRquestNext()) {
            request(getPlatform(ctx));
        }
    }

    @Override
    protected CloseButtomType getCloseButtomType() {
        // showClose only forces the in-view close button; false leaves the choice to BaseView.
        return !showClose ? super.getCloseButtomType() : CloseButtomType.CLOSEBUTTONTYPE_NORMAL_IN_ADVIEW;
    }

    /**
     * Only changes the value that getCloseButtomType returns.
     */
    public void showClose(boolean b) {
        showClose = b;
    }

}
