package com.dorlaria.plugin.beans.gen;

/**
 * 邮箱绑定结果 (bind 接口返回的 "bind", 只做 Gson 解析)
 */
public class MpMailBind {
}
