package com.milaren.kuaidian.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.lang.reflect.Type;

/***
  * Json转换类
  */
public class JsonUtils {

    /***
     * 对象转Json字符串
     * @param object
     * @return
     */
    public static String objectToJson(Object object) {

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.serializeNulls().create();
        return gson.toJson(object);
    }

    /***
     * 对象转Json字符串
     * @param src
     * @param typeOfSrc
     * @return jsonString;
     */
    public static String objectToJson(Object src, Type typeOfSrc) {

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.serializeNulls().create();
        return gson.toJson(src, typeOfSrc);
    }

    /***
     * 反序列化,将Json字符串转换成对象
     * @param jsonString 字符串
     * @param classOfT    对象的类型
     * @param <T>
     * @return 转换后的对象
     */
    public static <T> T jsonToObject(String jsonString, Class<T> classOfT) {

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.serializeNulls().create();
        return gson.fromJson(jsonString, classOfT);
    }

    /***
     * 反序列化,将Json字符串转换成对象
     * @param jsonString   json字符串
     * @param typeOfSrc 类型
     * @param <T>
     * @return
     */
    public static <T> T jsonToObject(String jsonString, Type typeOfSrc) {

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.serializeNulls().create();
        return gson.fromJson(jsonString, typeOfSrc);
    }

    /***
     * 反序列化,将Json输入流转换成对象
     * @param reader   json输入流
     * @param classOfT 对象的类型
     * @param <T>
     * @return 转换后的对象
     */
    public static <T> T jsonToObject(Reader reader, Class<T> classOfT) {

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.serializeNulls().create();
        return gson.fromJson(reader, classOfT);
    }

    /***
     * 反序列化,将Json输入流转换成对象
     * @param reader   json输入流
     * @param typeOfT 类型
     * @param <T>
     * @return
     */
    public static <T> T jsonToObject(Reader reader, Type typeOfT) {

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.serializeNulls().create();
        return gson.fromJson(reader, typeOfT);
    }

}
