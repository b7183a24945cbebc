/*
 * Serializable record of one chosen picture, holding its numeric image id and absolute file path,
 * both read-only.
 */
package cn.calsania.vspace.bean;

import java.io.Serializable;

/**
 * 相册中选中的一张图片
 */
public class PhotoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int image_id;
	private String path_absolute;

	public int getImage_id() {
		return image_id;
	}

	public String getPath_absolute() {
		return path_absolute;
	}
}
