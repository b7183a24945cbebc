package cn.calsania.vspace.bean.response;

/**
 * 社区信息
 */
public class UgcInfo {
}
