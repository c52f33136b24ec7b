/*
 * Carries one sticker's image file name, its emoji list and a size. It implements Parcelable so it
 * can travel inside an Intent or Bundle. writeToParcel and the Parcel constructor must keep the
 * same field order (name, emojis, size), or reading back would put values into the wrong fields.
 */
package minovan.new_.crearstickers.Dataclasses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WhatsappSticker implements Parcelable {
    public String imageFileName;
    public List<String> emojis;
    public long size;

    /**
     * size stays 0 here until setSize is called.
     */
    public WhatsappSticker(String imageFile, List<String> emojis){
        this.imageFileName = imageFile;
        this.emojis = emojis;
    }

    protected WhatsappSticker(Parcel in) {
        this.imageFileName = in.readString();
        this.emojis = in.createStringArrayList();
        this.size = in.readLong();
    }

    public static final Creator<WhatsappSticker> CREATOR = new Creator<WhatsappSticker>() {
        @Override
        public WhatsappSticker createFromParcel(Parcel in) {
            return new WhatsappSticker(in);
        }

        @Override
        public WhatsappSticker[] newArray(int size) {
            return new WhatsappSticker[size];
        }
    };

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageFileName);
        dest.writeStringList(emojis);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
