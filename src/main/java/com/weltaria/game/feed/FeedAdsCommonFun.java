/*
 * Static helpers for feed ads. feedMap2Obj turns an ad SDK's key/value map into a FeedAdsGameInfo.
 * parseSuffix and hashKeyForDisk derive cache file names from image URLs as an MD5 hex digest plus
 * an extension. getDiskCacheDir picks and creates the cache folder, and deleteDirWihtFile clears
 * it recursively. The remaining methods recycle bitmaps and remove duplicates from ad lists.
 */
package com.weltaria.game.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.FeedAdsInfo;
import com.weltaria.ad.FeedAdsType;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedAdsCommonFun {

    private static Object lock = new Object();

    /**
     * Each field is copied only when its key is present. View entries are taken only if they are
     * of the expected widget type; otherwise the field keeps its default. The "type" entry is cast
     * directly, so a value of another class throws ClassCastException.
     */
    public static FeedAdsGameInfo feedMap2Obj(GameAdsBtnType type, HashMap<String, Object> maps,
                                              int index, AdsManagerTemplate srcMgr) {
        FeedAdsGameInfo info = new FeedAdsGameInfo();
        info.gameAdsBtnType = type;
        info.index = index;
        if (maps.containsKey("type")) {
            info.type = (FeedAdsType) maps.get("type");
        }
        if (maps.containsKey("icon_url")) {
            info.icon_url = TypeUtil.ObjectToString(maps.get("icon_url"));
        }
        if (maps.containsKey("img_url")) {
            info.img_url = TypeUtil.ObjectToString(maps.get("img_url"));
        }
        if (maps.containsKey("title")) {
            info.title = TypeUtil.ObjectToString(maps.get("title"));
        }
        if (maps.containsKey("sub_title")) {
            info.sub_title = TypeUtil.ObjectToString(maps.get("sub_title"));
        }

        if (maps.containsKey("parent_view")) {
            Object view = maps.get("parent_view");
            if (view != null && view instanceof ViewGroup) {
                info.parent_view = (ViewGroup) view;
            }
        }
        if (maps.containsKey("active_view")) {
            Object view = maps.get("active_view");
            if (view != null && view instanceof ImageView) {
                info.active_view = (ImageView) view;
            }
        }
        if (maps.containsKey("media_view")) {
            Object view = maps.get("media_view");
            if (view != null && view instanceof FrameLayout) {
                info.media_view = (FrameLayout) view;
            }
        }
        if (maps.containsKey("img_view")) {
            Object view = maps.get("img_view");
            if (view != null && view instanceof ImageView) {
                info.img_view = (ImageView) view;
            }
        }
        if (maps.containsKey("icon_view")) {
            Object view = maps.get("icon_view");
            if (view != null && view instanceof ImageView) {
                info.icon_view = (ImageView) view;
            }
        }
        if (maps.containsKey("title_view")) {
            Object view = maps.get("title_view");
            if (view != null && view instanceof TextView) {
                info.title_view = (TextView) view;
            }
        }
        if (maps.containsKey("subtitle_view")) {
            Object view = maps.get("subtitle_view");
            if (view != null && view instanceof TextView) {
                info.subtitle_view = (TextView) view;
            }
        }
        if (maps.containsKey("text_view")) {
            Object view = maps.get("text_view");
            if (view != null && view instanceof TextView) {
                info.text_view = (TextView) view;
            }
        }
        // A missing "company" key leaves the field at its default, while a present key is
        // converted through ObjectToString.
        if (maps.containsKey("company")) {
            Object view = maps.get("company");
            info.company = TypeUtil.ObjectToString(view);
        }
        info.manager = srcMgr;
        return info;
    }

    public static final String TAG = "Feed to Game";

    /**
     * Deletes depth first: files in this directory go, subdirectories are emptied recursively, and
     * then the directory itself is deleted, which File.delete only does once it is empty.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists()) // 判断是否存在
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                UserApp.LogD(TAG, "初始化之前删除图片:" + file.getName());
                file.delete();
            } else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    //分析URL字符串 拿到后缀
    public static String parseSuffix(String url) {
        String type = ".jpg";
        String typeStr = "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc";
        Pattern p = Pattern.compile("[\\.](" + typeStr + ")");
        Matcher m = p.matcher(url);
        while (m.find()) {
            type = m.group();
        }
        if (TextUtils.isEmpty(type)) {
            type = ".jpg";
        }
        // The file name hashes the whole URL, so two URLs differing only in query text get
        // different names but can share the same extension.
        return hashKeyForDisk(url) + type;
    }

    //使用MD5算法对传入的key计算摘要并返回。
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            // The bytes come from the platform default charset. If MD5 is unavailable, the
            // fallback is String.hashCode in decimal, which can be negative, such as "-1234".
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    //将字节数组转换成字符串
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 becomes "ff" rather than "ffffffff".
            // Byte 10 gives "a", padded to "0a", so each byte contributes exactly two characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so calling this twice on the same bitmap is
        // harmless.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void addFeedAdsGameInfo(List<FeedAdsGameInfo> datas, FeedAdsGameInfo info) {
        //对datas 去重 保留旧值
        ArrayList<FeedAdsGameInfo> listTemp = new ArrayList<>(Arrays.asList(new FeedAdsGameInfo[datas.size()]));
        Collections.copy(listTemp, datas);

        boolean equalFeedTag = false;
        for (Iterator<FeedAdsGameInfo> iterator = listTemp.iterator(); iterator.hasNext(); ) {
            FeedAdsGameInfo gameInfo = iterator.next();
            // Duplicates are judged by FeedAdsGameInfo.equals. An equal entry already in datas is
            // kept, and the new one is discarded.
            if (info.equals(gameInfo)) {
                equalFeedTag = true;
                UserApp.LogD(TAG, String.format("两个相等的广告:\n(1).%s\n(2).%s",
                        info.toString(), gameInfo.toString()));
                break;
            }
        }
        if (!equalFeedTag) {
            datas.add(info);
        }
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // External cache is used when storage is mounted or not removable. getExternalCacheDir can
        // return null, and the resulting exception drops to internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            try {
                cachePath = context.getExternalCacheDir().getPath();
            } catch (Exception e) {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        File rlt = new File(cachePath + File.separator + uniqueName);
        // mkdir creates only the final folder level under the chosen cache path.
        if (!rlt.exists()) rlt.mkdir();
        return rlt;
    }

    /**
     * HashSet.add returns false for an element equal to one already seen, so the first occurrence
     * wins and order is kept; for example, [A,B,A,C] becomes [A,B,C].
     */
    public static List<FeedAdsInfo> removeDuplicateWithOrder(List<FeedAdsInfo> list) {
        Set<FeedAdsInfo> set = new HashSet<FeedAdsInfo>();
        List<FeedAdsInfo> newList = new ArrayList<FeedAdsInfo>();
        for (Iterator<FeedAdsInfo> iter = list.iterator(); iter.hasNext(); ) {
            FeedAdsInfo element = iter.next();
            if (set.add(element)) {
                newList.add(element);
            }
        }
        return newList;
    }
}
