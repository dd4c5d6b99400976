/*
 * Carries one room row that pairs the room with its anchor and spectator, built either from a
 * server JSON object or from a Parcel. parseJson reads each field with opt getters. writeToParcel
 * and the Parcel constructor move the same seventeen fields in one fixed order, which differs from
 * the declaration order. roomName, liveId, defaultSilvers, anchorStatus, spectatorId and
 * secondTime have no getter and are only stored and parcelled.
 */
package com.almetec.kdxpefb.module.calling.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDatingData implements Parcelable {
    /**
     * These defaults apply only to the no-argument constructor, since parsing overwrites every
     * field.
     */
    private long roomId = 0;
    private String roomName = "";

    private int liveId;
    private int defaultSilvers;

    private String anchorId = "";
    private String anchorNickname = "";
    private String anchorAvatar = "";
    private String anchorMiniAvatar = "";
    private int anchorSex = 0;
    private int anchorStatus = 0;

    private String spectatorNickname = "";
    private String spectatorId = "";
    private String spectatorAvatar = "";
    private String spectatorMiniAvatar = "";
    /**
     * The value -1 survives only without parsing, because optInt gives 0 for a missing
     * "spectatorSex" key.
     */
    private int spectatorSex = -1;
    private int secondTime = 0;
    //观众人数
    private int lookers = 0;

    public VideoDatingData() {
    }

    public VideoDatingData(JSONObject jsonObject) throws JSONException {
        parseJson(jsonObject);
    }

    /**
     * Reads must match writeToParcel's sequence exactly, type by type. Swapping two reads silently
     * moves values between fields or reads a long as ints.
     */
    protected VideoDatingData(Parcel in) {
        liveId = in.readInt();
        defaultSilvers = in.readInt();
        roomId = in.readLong();
        roomName = in.readString();
        anchorId = in.readString();
        spectatorId = in.readString();
        anchorNickname = in.readString();
        anchorAvatar = in.readString();
        anchorMiniAvatar = in.readString();
        anchorSex = in.readInt();
        lookers = in.readInt();
        anchorStatus = in.readInt();
        spectatorNickname = in.readString();
        spectatorAvatar = in.readString();
        spectatorMiniAvatar = in.readString();
        spectatorSex = in.readInt();
        secondTime = in.readInt();
    }

    /**
     * Android uses this to rebuild rows, for example when they are put into a Bundle or Intent.
     */
    public static final Creator<VideoDatingData> CREATOR = new Creator<VideoDatingData>() {
        @Override
        public VideoDatingData createFromParcel(Parcel in) {
            return new VideoDatingData(in);
        }

        @Override
        public VideoDatingData[] newArray(int size) {
            return new VideoDatingData[size];
        }
    };

    public String getAnchorNickname() {
        return anchorNickname;
    }

    public String getAnchorAvatar() {
        return anchorAvatar;
    }

    public String getAnchorMiniAvatar() {
        return anchorMiniAvatar;
    }

    public int getAnchorSex() {
        return anchorSex;
    }

    public String getSpectatorNickname() {
        return spectatorNickname;
    }

    public String getSpectatorAvatar() {
        return spectatorAvatar;
    }

    public String getSpectatorMiniAvatar() {
        return spectatorMiniAvatar;
    }

    public int getSpectatorSex() {
        return spectatorSex;
    }

    private void parseJson(JSONObject jsonObject) throws JSONException {
        // The server keys "broadcastRoomId" and "broadcastRoomName" map to roomId and roomName,
        // and the other keys match the field names. A missing key gives 0 or an empty string
        // rather than an exception.
        roomId = jsonObject.optLong("broadcastRoomId");
        anchorId = jsonObject.optString("anchorId");
        liveId = jsonObject.optInt("liveId");
        defaultSilvers = jsonObject.optInt("defaultSilvers");
        spectatorId = jsonObject.optString("spectatorId");

        roomName = jsonObject.optString("broadcastRoomName");
        anchorNickname = jsonObject.optString("anchorNickname");
        anchorAvatar = jsonObject.optString("anchorAvatar");
        anchorMiniAvatar = jsonObject.optString("anchorMiniAvatar");
        anchorSex = jsonObject.optInt("anchorSex");
        lookers = jsonObject.optInt("lookers");
        anchorStatus = jsonObject.optInt("anchorStatus");

        spectatorNickname = jsonObject.optString("spectatorNickname");
        spectatorAvatar = jsonObject.optString("spectatorAvatar");
        spectatorMiniAvatar = jsonObject.optString("spectatorMiniAvatar");
        spectatorSex = jsonObject.optInt("spectatorSex");

        secondTime = jsonObject.optInt("secondTime");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it here and reading it at the same position in the Parcel
        // constructor.
        dest.writeInt(liveId);
        dest.writeInt(defaultSilvers);
        dest.writeLong(roomId);
        dest.writeString(roomName);
        dest.writeString(anchorId);
        dest.writeString(spectatorId);
        dest.writeString(anchorNickname);
        dest.writeString(anchorAvatar);
        dest.writeString(anchorMiniAvatar);
        dest.writeInt(anchorSex);
        dest.writeInt(lookers);
        dest.writeInt(anchorStatus);
        dest.writeString(spectatorNickname);
        dest.writeString(spectatorAvatar);
        dest.writeString(spectatorMiniAvatar);
        dest.writeInt(spectatorSex);
        dest.writeInt(secondTime);
    }

    /**
     * The fragment passes this id to goToRoom and to the room it opens.
     */
    public long getRoomId() {
        return roomId;
    }

    public int getLookers() {
        return lookers;
    }

    public String getAnchorId() {
        return anchorId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }
}
