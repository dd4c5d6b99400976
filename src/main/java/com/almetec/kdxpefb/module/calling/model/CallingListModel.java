/*
 * Contract for supplying anchor rows and for receiving load failures with their type and message.
 */
package com.almetec.kdxpefb.module.calling.model;

import com.almetec.kdxpefb.module.calling.data.AnchorData;

import java.util.ArrayList;

public interface CallingListModel {

    ArrayList<AnchorData> getRooms();

    void onLoadFailed(int loadType, String errorMsg);
}
