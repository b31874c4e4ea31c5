/*
 * One photo of the long picture. It holds the file path and the text, plus editor state: pan and
 * zoom, an edited snapshot, and a load flag.
 */
package com.evrarel.lonpic.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrarel.lonpic.custom.photo.PhotoInfo;

public class ContentBean implements Parcelable {
    public String imagePath;
    public String descText;
    //PhotoView 的平移缩放状态
    public PhotoInfo info;
    //编辑后的快照
    public Bitmap readOnlyImage;
    public boolean editPhotoLoaded;

    public ContentBean(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the path and the text are written, and they are read back in the same order. info,
        // readOnlyImage and editPhotoLoaded come back as null or false.
        dest.writeString(imagePath);
        dest.writeString(descText);
    }

    public static final Creator<ContentBean> CREATOR = new Creator<ContentBean>() {
        @Override
        public ContentBean createFromParcel(Parcel source) {
            ContentBean bean = new ContentBean(source.readString());
            bean.descText = source.readString();
            return bean;
        }

        @Override
        public ContentBean[] newArray(int size) {
            return new ContentBean[size];
        }
    };
}
