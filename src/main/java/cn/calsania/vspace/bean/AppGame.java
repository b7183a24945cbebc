package cn.calsania.vspace.bean;

/**
 * 应用列表中的一个游戏
 */
public class AppGame {
}
