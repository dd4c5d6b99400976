package com.almetec.kdxpefb.module.calling.model;

import com.boblive.host.utils.mode.BaseModel;

/**
 * 插件更新
 */
public class PluginUpdateModel extends BaseModel {
}
