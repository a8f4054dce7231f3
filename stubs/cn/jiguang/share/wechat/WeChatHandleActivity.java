/*
 * Stand-in for the share SDK's WeChat callback screen (a service that can't be had here): a plain
 * activity for wxapi.WXEntryActivity to extend.
 */
package cn.jiguang.share.wechat;

import android.app.Activity;

public class WeChatHandleActivity extends Activity {
}
