// Stand-in for the plug-in loader (a host program, not served by any registry): an installed plug-in
package com.qihoo360.replugin.model;

public class PluginInfo {

    private final int version;
    private final int highInterfaceApi;
    private final int lowInterfaceApi;

    public PluginInfo(int version, int highInterfaceApi, int lowInterfaceApi) {
        this.version = version;
        this.highInterfaceApi = highInterfaceApi;
        this.lowInterfaceApi = lowInterfaceApi;
    }

    public int getVersion() {
        return version;
    }

    public int getHighInterfaceApi() {
        return highInterfaceApi;
    }

    public int getLowInterfaceApi() {
        return lowInterfaceApi;
    }
}
