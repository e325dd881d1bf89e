/*
 * Status strings for patch history records; VTinkerManager writes COMPLETE and ERROR.
 */
package com.dorlaria.tinker.util;

public class TinkerConstances {
    public static final String PatchState_PENDING = "PENDING";//待安装
    public static final String PatchState_COMPLETE = "COMPLETE";//安装成功
    public static final String PatchState_ERROR = "ERROR";//安装失败
}
