/*
 * Plain public-field holder for one app's configuration: a title, a start page, an evn block and a
 * parameter list.
 */
package com.dorlaria.appshop;

import java.util.List;

/**
 * H5 / 混合应用的配置（MP_APP_CONFIG.APP_CONFIG 中的 JSON）
 */
public class H5AppConfig {
    public String title;
    public String indexPage;
    public AppWebEnvCfg evn;
    public List<H5AppParameter> params;
}
