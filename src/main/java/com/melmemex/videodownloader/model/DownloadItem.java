/*
 * Carries one post's picture or video between the adapters, the download service and its
 * broadcasts. It crosses intents as a Parcelable, so writeToParcel and the Parcel constructor must
 * handle the fields in the same order, since a parcel holds no field names. getDownloadUrl picks
 * which address the downloader fetches, based on fileType.
 */
package com.melmemex.videodownloader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of tbldownloadHistory: one picture or video of a post. status is the isdownloaded
 * column (0 pending, 1 downloaded); selected is the grids' selection state and is not stored.
 */
public class DownloadItem implements Parcelable {

    private String id;
    private String title;
    private String descriptions;
    private String tags;
    private String imageUrl;
    private String videoUrl;
    private String filePath;
    private String fileType;
    private String dates;
    private String instaUrl;
    /**
     * Also overwritten with DownloadInfo's live status while a download runs, for example 3 while
     * downloading, so it can hold values beyond 0 and 1.
     */
    private int status;
    /**
     * Written into parcels too, so a copy sent in an intent keeps its selection mark.
     */
    private boolean selected;

    public DownloadItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field has to be added at the same
     * place in both.
     */
    protected DownloadItem(Parcel in) {
        id = in.readString();
        title = in.readString();
        descriptions = in.readString();
        tags = in.readString();
        imageUrl = in.readString();
        videoUrl = in.readString();
        filePath = in.readString();
        fileType = in.readString();
        dates = in.readString();
        instaUrl = in.readString();
        status = in.readInt();
        // The boolean travels as a single byte, 1 or 0.
        selected = in.readByte() != 0;
    }

    /**
     * getParcelableExtra uses this to rebuild the items that DownloadService and RepostAdapter put
     * into intents.
     */
    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(descriptions);
        dest.writeString(tags);
        dest.writeString(imageUrl);
        dest.writeString(videoUrl);
        dest.writeString(filePath);
        dest.writeString(fileType);
        dest.writeString(dates);
        dest.writeString(instaUrl);
        dest.writeInt(status);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The address the file is fetched from: the video for a video, else the picture.
     */
    public String getDownloadUrl() {
        // The match ignores case, so "Video" also picks videoUrl; a null or any other type picks
        // imageUrl.
        return "video".equalsIgnoreCase(fileType) ? videoUrl : imageUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getDates() {
        return dates;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public String getInstaUrl() {
        return instaUrl;
    }

    public void setInstaUrl(String instaUrl) {
        this.instaUrl = instaUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
