/*
 * Receives the app type whose tile was tapped in the "more" panel.
 */
package com.dorlaria.chat.interfaces;

import com.dorlaria.itb.apptype.ITBImageAppType;

/**
 * 输入栏“更多”面板中的应用类型被点击
 */
public interface IITBActionClickListener {
    void onActionClick(ITBImageAppType appType);
}
