package cn.sharesdk.wechat.friends;

/**
 * Stand-in for ShareSDK's Wechat platform (the share and sign-in service is not part of this
 * project): its name.
 */
public class Wechat {
    public static final String NAME = "Wechat";
}
