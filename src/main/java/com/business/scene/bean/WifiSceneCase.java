/*
 * Carries the Wi-Fi scene's strategy between components as a Parcelable. writeToParcel writes the
 * twelve fields in declaration order, and the Parcel constructor reads them back in that same
 * order through the main constructor. Any field added must be added at the same position in the
 * constructor, the reads and the writes.
 */
package com.business.scene.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Wi-Fi scene's strategy (the first entry of "configs" with the answer's group and plan),
 * handed to WifiWellActivity as the "scene" extra.
 */
public class WifiSceneCase implements Parcelable {
    /**
     * The fields are public and can be changed after construction; the parcel carries whatever
     * they hold at the time it is written.
     */
    public int groupId;
    public int planId;
    public int sceneId;
    public int configId;
    /**
     * The switches and the style are kept as text, while the counts and intervals are ints.
     */
    public String sceneSwitch;
    public String adSwitch;
    public String adStyle;
    public int adShowFirst;
    public int adInterval;
    public int adMax;
    public String adId;
    public String adTouchType;

    public WifiSceneCase(int groupId, int planId, int sceneId, int configId, String sceneSwitch,
                         String adSwitch, String adStyle, int adShowFirst, int adInterval, int adMax,
                         String adId, String adTouchType) {
        this.groupId = groupId;
        this.planId = planId;
        this.sceneId = sceneId;
        this.configId = configId;
        this.sceneSwitch = sceneSwitch;
        this.adSwitch = adSwitch;
        this.adStyle = adStyle;
        this.adShowFirst = adShowFirst;
        this.adInterval = adInterval;
        this.adMax = adMax;
        this.adId = adId;
        this.adTouchType = adTouchType;
    }

    protected WifiSceneCase(Parcel in) {
        // Java evaluates arguments left to right, so the reads run in parameter order, which must
        // match the writes below field for field.
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString(),
                in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in declaration order; swapping two writes of the same type would silently swap
        // the values on the reading side.
        dest.writeInt(groupId);
        dest.writeInt(planId);
        dest.writeInt(sceneId);
        dest.writeInt(configId);
        // A null string is written and read back as null.
        dest.writeString(sceneSwitch);
        dest.writeString(adSwitch);
        dest.writeString(adStyle);
        dest.writeInt(adShowFirst);
        dest.writeInt(adInterval);
        dest.writeInt(adMax);
        dest.writeString(adId);
        dest.writeString(adTouchType);
    }

    @Override
    public int describeContents() {
        // Contains no file descriptors.
        return 0;
    }

    /**
     * Used by getParcelableExtra to rebuild the strategy in WifiWellActivity.
     */
    public static final Creator<WifiSceneCase> CREATOR = new Creator<WifiSceneCase>() {
        @Override
        public WifiSceneCase createFromParcel(Parcel in) {
            return new WifiSceneCase(in);
        }

        @Override
        public WifiSceneCase[] newArray(int size) {
            return new WifiSceneCase[size];
        }
    };
}
