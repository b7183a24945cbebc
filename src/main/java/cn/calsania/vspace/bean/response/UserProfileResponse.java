package cn.calsania.vspace.bean.response;

/**
 * 个人中心信息
 */
public class UserProfileResponse extends AbstractResponse {
}
