/*
 * One scanned image, holding a file path and a thumbnail id, plus a flag the picker checks for a
 * take-picture entry.
 */
package cn.quavatro.carat.common.crop.entity;

public class PhotoInfo{

	public String path;
	public int thumbnailId;
	public boolean isTakePicture = false;
	
	public PhotoInfo(int thumbnailId, String path) {
		super();
		this.thumbnailId = thumbnailId;
		this.path = path;
	}

	public PhotoInfo() {
		super();
	}
}
