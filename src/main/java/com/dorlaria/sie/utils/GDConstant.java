/*
 * Holds one shared constant: a fully qualified fragment class name.
 */
package com.dorlaria.sie.utils;

public class GDConstant {
    public static String TAG_ORG_FRAGMENT_FULL_NAME_GD = "com.dorlaria.sie.fragment.GDTagOrgFragment";
}
