/*
 * Plain data holder for an update check result: version code and name, title and content text, a
 * size, an expected digest, a file name, forcing and tip-frequency flags, and download locations
 * given both as one download_url and as a list of weighted DownloadUrlsDTO entries. Every field is
 * public and also has a getter and setter, so direct field access and the accessors read and write
 * the same state. No setter validates or converts its value.
 */
package com.meizu.gamesdk.update.model;

import java.util.List;

public class VersionInfo {
    public String content;
    public String digest;
    public String download_url;
    /**
     * Null until set; it holds the very list object passed to setDownload_urls, so later changes
     * to that list show through here.
     */
    public List<DownloadUrlsDTO> download_urls;
    public String file_name;
    /**
     * Stored as given; nothing in this class limits forceType or tipFrequency to a range.
     */
    public int forceType;
    public boolean isUpdate;
    public int size;
    public int tipFrequency;
    public String title;
    /**
     * version_code is an int and version_name a String; neither is derived from the other here.
     */
    public int version_code;
    public String version_name;

    /**
     * One download source: a url, a source label and an integer weight, kept exactly as set with
     * no ordering or normalization of weights.
     */
    public static class DownloadUrlsDTO {
        public String source;
        public String url;
        public int weight;

        public String getSource() {
            return source;
        }

        public String getUrl() {
            return url;
        }

        public int getWeight() {
            return weight;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

    }

    public String getContent() {
        return content;
    }

    public String getDigest() {
        return digest;
    }

    public String getDownload_url() {
        return download_url;
    }

    public List<DownloadUrlsDTO> getDownload_urls() {
        return download_urls;
    }

    public String getFile_name() {
        return file_name;
    }

    public int getForceType() {
        return forceType;
    }

    public int getSize() {
        return size;
    }

    public int getTipFrequency() {
        return tipFrequency;
    }

    public String getTitle() {
        return title;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public boolean isIsUpdate() {
        return isUpdate;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setDownload_urls(List<DownloadUrlsDTO> download_urls) {
        this.download_urls = download_urls;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setForceType(int forceType) {
        this.forceType = forceType;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTipFrequency(int tipFrequency) {
        this.tipFrequency = tipFrequency;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }
}
