/*
 * Holds the server endpoint addresses as public static strings, each built by appending a path to
 * the root address when the class is first loaded.
 */
package com.cynoza.savemoney.config;

/**
 * The url.root property must be set before Url is first used; every other field copies getRoot
 * during class initialization, so reassigning getRoot later leaves them on the old root.
 */
public class Url {
    //服务器地址（系统属性 url.root 可改）
    public static String getRoot = System.getProperty("url.root", "http://203.0.113.10:8088");


    //获取信息
    public static String getInformation = getRoot + "/ballq/user/getInfoByCategory";

    //根据分类条件获取信息
    public static String getInfoByCategory = getRoot + "/ballq/info/getInfoByCategory";

    //    获取视频信息
    public static String getInfoVideo = getRoot + "/ballq/info/getInfoVideo";


    //    获取轮播图
    public static String getBannerAll = getRoot + "/ballq/user/getBannerAll";

    //    获取版本信息
    public static String getVersionById = getRoot + "/ballq/version/getVersionById";


    //    获取信息分类
    public static String getInfoCategory = getRoot + "/ballq/category/getInfoCategory";


    //    用户注册
    public static String register = getRoot + "/ballq/user/register";

    //    发送验证码
    public static String sendSms = getRoot + "/ballq/user/sendSms";

    //获取用户信息
    public static String getUser = getRoot + "/ballq/user/getUser";

    //  保存历史纪录
    public static String saveHistory = getRoot + "/ballq/comment/saveHistory";

    //  通过id查询信息
    public static String getInfoById = getRoot + "/ballq/info/getInfoById";


    /**
     * Path for saving a collection entry, under the same /ballq/comment prefix as the history,
     * like and comment endpoints.
     */
    public static String saveCollection = getRoot + "/ballq/comment/saveCollection";


    //  保存点赞
    public static String saveAssist = getRoot + "/ballq/comment/saveAssist";

    //获取评论
    public static String getCommentByInfo = getRoot + "/ballq/comment/getCommentByInfo";

    //增加评论
    public static String saveComment = getRoot + "/ballq/comment/saveComment";


}
