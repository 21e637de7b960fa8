/*
 * Subclasses WXCallbackActivity with no members, so all of its behavior comes from that base
 * class.
 */
package com.garlero.banma.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
