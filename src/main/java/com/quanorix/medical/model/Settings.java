/*
 * Holds an issue's display settings: the issue id as an int and the other values as byte codes
 * read from a JSON object by buildItem. Fields that buildItem does not read keep Java's default of
 * 0. The public setters let callers change any code afterwards.
 */
package com.quanorix.medical.model;

import com.google.gson.JsonObject;

public final class Settings
{
    /**
     * Current issue id.
     */
    private int mId;
    /**
     * Table of contents page number.
     */
    private byte mSpisPage;
    /**
     * Swipe type of the page.
     */
    private byte mSwipeType;
    /**
     * Link type.
     */
    private byte mLink;
    /**
     * Price type.
     */
    private byte mPrice;
    /**
     * Audio type.
     */
    private byte mAudio;
    /**
     * Video type.
     */
    private byte mVideo;
    /**
     * Gallery Type.
     */
    private byte mGallery;

    public int getId()
    {
        return this.mId;
    }

    /**
     * Private, so the issue id can only come from buildItem.
     */
    private void setId(int Id)
    {
        this.mId = Id;
    }

    public byte getLink()
    {
        return this.mLink;
    }

    public void setLink(byte Link)
    {
        this.mLink = Link;
    }

    public byte getSwipeType()
    {
        return this.mSwipeType;
    }

    public void setSwipeType(byte SwipeType)
    {
        this.mSwipeType = SwipeType;
    }

    public byte getSpisPage()
    {
        return this.mSpisPage;
    }

    public void setSpisPage(byte SpisPage) { this.mSpisPage = SpisPage; }

    public byte getPrice()
    {
        return this.mPrice;
    }

    public void setPrice(byte Price) { this.mPrice = Price; }

    public byte getAudio()
    {
        return this.mAudio;
    }

    public void setAudio(byte Audio) { this.mAudio = Audio; }

    public byte getVideo()
    {
        return this.mVideo;
    }

    public void setVideo(byte Video) { this.mVideo = Video; }

    public byte getGallery()
    {
        return mGallery;
    }

    public void setGallery(byte Gallery) { this.mGallery = Gallery; }

    /**
     * Reads "issue_id", "spistresci_page", "audio", "video", "gallery" and "link". Each key must
     * be present, or get returns null and the next call throws. The swipe type and price are not
     * read here, so they stay 0 unless set later.
     */
    public static Settings buildItem(JsonObject jsonObject)
    {
        Settings settings = new Settings();
        settings.setId(jsonObject.get("issue_id").getAsInt());
        // For numbers, getAsByte narrows to 8 bits, so codes outside -128 to 127 wrap. For
        // example, a JSON 130 is stored as -126.
        settings.setSpisPage(jsonObject.get("spistresci_page").getAsByte());
        settings.setAudio(jsonObject.get("audio").getAsByte());
        settings.setVideo(jsonObject.get("video").getAsByte());
        settings.setGallery(jsonObject.get("gallery").getAsByte());
        settings.setLink(jsonObject.get("link").getAsByte());
        return settings;
    }
}
