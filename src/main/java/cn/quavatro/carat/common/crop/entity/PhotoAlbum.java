/*
 * One album from the image scan, holding its name, path, count, thumbnail id and photos. Both
 * constructors start photoList empty, and isChosen marks the chooser's selection.
 */
package cn.quavatro.carat.common.crop.entity;

import java.util.ArrayList;

public class PhotoAlbum {

	public String name;
	public String path;
	public int count;
	public int thumbnailId;
	public ArrayList<PhotoInfo> photoList;
	public boolean isChosen = false;
	
	public PhotoAlbum() {
		super();
		photoList = new ArrayList<PhotoInfo>();
	}
	
	public PhotoAlbum(String name) {
		super();
		this.name = name;
		photoList = new ArrayList<PhotoInfo>();
	}
}
