/*
 * Plain holder of recording settings that crosses processes as a Parcelable. writeToParcel and the
 * private Parcel constructor handle the same seven fields in the same order, and the two must stay
 * matched when a field is added. CREATOR is the static field Android looks up by name to rebuild
 * the object.
 */
package com.lenovo.recorder.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a client app asks AudioService to record with (see IRecorder.startRecord).
 */
public class RecordConfig implements Parcelable {
    public int sampleRate;
    public int bitRate;
    public int channel;
    public String filePath;
    public int format;
    public int encoder;
    public String mimeType;

    public RecordConfig() {
    }

    private RecordConfig(Parcel in) {
        sampleRate = in.readInt();
        bitRate = in.readInt();
        channel = in.readInt();
        // readString can return null, since writeString also writes null strings.
        filePath = in.readString();
        format = in.readInt();
        encoder = in.readInt();
        mimeType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sampleRate);
        dest.writeInt(bitRate);
        dest.writeInt(channel);
        dest.writeString(filePath);
        dest.writeInt(format);
        dest.writeInt(encoder);
        dest.writeString(mimeType);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<RecordConfig> CREATOR = new Creator<RecordConfig>() {
        @Override
        public RecordConfig createFromParcel(Parcel in) {
            return new RecordConfig(in);
        }

        @Override
        public RecordConfig[] newArray(int size) {
            return new RecordConfig[size];
        }
    };
}
