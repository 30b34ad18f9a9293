/*
 * Orders storage volumes by available bytes, largest first. For example, a volume with 8 GB free
 * sorts before one with 2 GB, and equal sizes tie.
 */
package com.mirevio.pad.vo;

import com.mirevio.pad.util.StorageUtils2;

import java.util.Comparator;

public class SdCardSizeComparator implements Comparator<Object> {

	@Override
	public int compare(Object object1, Object object2) {

		// Both arguments must be StorageUtils2.VolumeInfo, or these casts throw
		// ClassCastException.
		StorageUtils2.VolumeInfo info1 = (StorageUtils2.VolumeInfo) object1;
		StorageUtils2.VolumeInfo info2 = (StorageUtils2.VolumeInfo) object2;

		return (info1.availableBytes < info2.availableBytes) ? 1 : ((info1.availableBytes > info2.availableBytes) ? -1 : 0);
	}
}
