/*
 * Callbacks for an account dialog: completion with values, Weibo exception, dialog error or
 * cancel.
 */
package com.ellatro.sina;

import android.os.Bundle;

/**
 * 账户操作反馈接口。
 */
public interface WeiboDialogListener {

    public abstract void onComplete(Bundle values);

    public abstract void onWeiboException(WeiboException e);

    public abstract void onError(DialogError e);

    public abstract void onCancel();
}
