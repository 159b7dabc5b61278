/*
 * Plain bean describing one process-definition file for listing: name, path, size and image path,
 * all as strings.
 */
package com.jallarex.framework.entity;

/**
 * 流程定义文件
 */
public class ProcessDefinitionFile {

	private String filename;
	private String path;
	/**
	 * Size is text, so any unit or formatting is fixed by whoever sets it.
	 */
	private String size;
	private String imgpath;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
}
