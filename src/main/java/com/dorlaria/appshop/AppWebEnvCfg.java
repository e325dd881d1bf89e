/*
 * Holds the cookie list that H5Activity writes for the page url before loading it.
 */
package com.dorlaria.appshop;

import java.util.List;

/**
 * H5 页面运行环境：要写入的 cookie
 */
public class AppWebEnvCfg {
    public List<AppWebEvnItem> cookies;
}
