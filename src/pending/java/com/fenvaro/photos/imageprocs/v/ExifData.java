/*
 * Holds parsed Exif content: up to five image file directories indexed by id, a byte order, an
 * optional thumbnail and a list of raw data blocks. Tags are routed into the directory their own
 * ifd value names, and a directory is created the first time a tag targets it, so callers need not
 * add directories first.
 */
package com.fenvaro.photos.imageprocs.v;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ExifData {
  /**
   * Slot k holds the directory whose id is k; empty slots are null.
   */
  private final ImageFileDirectory[] ifds = new ImageFileDirectory[5];
  private ArrayList<byte[]> dataBlocks = new ArrayList<>();
  private final ByteOrder byteOrder;
  private byte[] thumbnail;

  ExifData(final ByteOrder byteOrder) {
    this.byteOrder = byteOrder;
  }

  protected void addIfd(final ImageFileDirectory ifd) {
    // An id outside 0 to 4 throws ArrayIndexOutOfBoundsException.
    ifds[ifd.getId()] = ifd;
  }

  protected ExifTag addEntry(
          final ExifTag entry) {
    return (entry != null) ? addEntryToIfd(entry, entry.getIfd()) : null;
  }

  protected ExifTag
  addEntryToIfd(final ExifTag entry, final int index) {
    // Null entries and indices rejected by ExifTag.isValidIfd yield null instead of reaching the
    // array.
    if (entry == null || !ExifTag.isValidIfd(index)) {
      return null;
    }
    return getOrCreateIfd(index).setTag(entry);
  }

  protected List<ExifTag> getAllEntries() {
    final List<ExifTag> entries = new ArrayList<>();
    for (final ImageFileDirectory ifd : ifds) {
      if (ifd != null) {
        final ExifTag[] ifdEntries = ifd.getAllTags();
        if (ifdEntries != null) {
          for (final ExifTag entry : ifdEntries) {
            entries.add(entry);
          }
        }
      }
    }
    // Returns null, not an empty list, when no directory holds any tag.
    return entries.size() == 0 ? null : entries;
  }

  protected ByteOrder getByteOrder() {
    return byteOrder;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (obj instanceof ExifData) {
      final ExifData other = (ExifData) obj;
      // Byte order is compared by reference, which works because ByteOrder has only its two shared
      // constants.
      if (other.byteOrder != byteOrder
              || other.dataBlocks.size() != dataBlocks.size()
              || !Arrays.equals(other.thumbnail, thumbnail)) {
        return false;
      }
      for (int k = 0; k < dataBlocks.size(); k++) {
        if (!Arrays.equals(other.dataBlocks.get(k), dataBlocks.get(k))) {
          return false;
        }
      }
      for (int k = 0; k < 5; k++) {
        final ImageFileDirectory ifdA = other.getIfd(k);
        final ImageFileDirectory ifdB = this.getIfd(k);
        // Identical references, including both null, count as equal; otherwise a null on the other
        // side fails and a non-null one decides through its equals.
        if (ifdA != ifdB) {
          if (ifdA == null) {
            return false;
          }
          if (!ifdA.equals(ifdB)) {
            return false;
          }
        }
      }
      return true;
    }
    return false;
  }

  protected byte[] getThumbnail() {
    return thumbnail;
  }

  protected ImageFileDirectory getIfd(final int index) {
    return ExifTag.isValidIfd(index) ? ifds[index] : null;
  }

  /**
   * Unlike getIfd this does not validate the index, so it must be in 0 to 4.
   */
  protected ImageFileDirectory getOrCreateIfd(final int index) {
    ImageFileDirectory ifd = ifds[index];
    if (ifd == null) {
      ifd = new ImageFileDirectory(index);
      ifds[index] = ifd;
    }
    return ifd;
  }

  protected byte[] getDataBlock(final int index) {
    return dataBlocks.get(index);
  }

  protected int getDataBlockCount() {
    return dataBlocks.size();
  }

  protected boolean hasThumbnail() {
    return thumbnail != null;
  }

  protected boolean hasDataBlocks() {
    return dataBlocks.size() != 0;
  }

  /**
   * Removes the tag whose id is value from the directory at index, and does nothing if that
   * directory was never created.
   */
  protected void setIfdShort(final short value, final int index) {
    final ImageFileDirectory ifd = ifds[index];
    if (ifd == null) {
      return;
    }
    ifd.removeTag(value);
  }

  protected void setThumbnail(final byte[] thumbnail) {
    this.thumbnail = thumbnail;
  }

  protected void setDataBlock(final int index, final byte[] value) {
    if (index < dataBlocks.size()) {
      dataBlocks.set(index, value);
    } else {
      // Writing past the end pads with nulls: with one block stored, setDataBlock(3, v) adds nulls
      // at 1 and 2, so getDataBlock can return null.
      for (int k = dataBlocks.size(); k < index; k++) {
        dataBlocks.add(null);
      }
      dataBlocks.add(value);
    }
  }
}
