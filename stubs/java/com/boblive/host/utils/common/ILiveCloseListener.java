// Stand-in for the live plug-in's host SDK (not served by any registry): told when the live screen closes
package com.boblive.host.utils.common;

public interface ILiveCloseListener {
    void onLiveClose();
}
