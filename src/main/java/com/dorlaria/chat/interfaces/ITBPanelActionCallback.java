/*
 * Receives panel actions as a map; the key names the action and the value carries its data.
 */
package com.dorlaria.chat.interfaces;

import java.util.Map;

/**
 * 面板操作回调：ITB_ACTION_EMOJI_ADD（表情文本）/ ITB_ACTION_EMOJI_DEL
 */
public interface ITBPanelActionCallback {
    void onActionCallback(Map<String, Object> map);
}
