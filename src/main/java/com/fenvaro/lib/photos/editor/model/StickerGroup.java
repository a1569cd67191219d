/*
 * Describes one page of a sticker list: the total sticker count, the page index, the page size and
 * the StickerItem objects on that page. Values are stored as given, so nothing ties the list size
 * to the page size or keeps the index within the total.
 */
package com.fenvaro.lib.photos.editor.model;

import java.util.List;

public class StickerGroup {
    private int totalCount;
    private int pageIndex;
    private int pageSize;
    private List<StickerItem> stickers;

    public int getTotalCount() {
        return totalCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<StickerItem> getStickers() {
        return stickers;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSortOrder(int [] ids) {

    }

    public void setStickers(List<StickerItem> stickers) {
        this.stickers = stickers;
    }
}
