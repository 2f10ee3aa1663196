package cn.sharesdk.tencent.qq;

/**
 * Stand-in for ShareSDK's QQ platform (the share and sign-in service is not part of this
 * project): its name.
 */
public class QQ {
    public static final String NAME = "QQ";
}
