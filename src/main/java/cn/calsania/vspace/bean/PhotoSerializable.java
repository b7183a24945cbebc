/*
 * Serializable wrapper around a list of PhotoInfo, so the whole selection can be passed as one
 * object.
 */
package cn.calsania.vspace.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 选中图片列表
 */
public class PhotoSerializable implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PhotoInfo> list;

	public List<PhotoInfo> getList() {
		return list;
	}
}
