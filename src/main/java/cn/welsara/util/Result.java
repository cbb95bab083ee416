/*
 * Builds the uniform JSON reply {code, msg, data} used by the HTTP handlers and the audio
 * forwarder, where code "1" means success and "0" means failure. Each factory fills a fresh
 * instance, serializes it with JSONUtil and logs the text. It then either writes the text to the
 * response with the JSON content type, or, for ok(Object), returns it.
 */
package cn.welsara.util;

import cn.welsara.HuYanBoot;
import cn.hutool.http.ContentType;
import cn.hutool.http.server.HttpServerResponse;
import cn.hutool.json.JSONUtil;

/**
 * 返回统一结果类
 */
public class Result {

    /**
     * The constructor is private, so instances come only from the static factories below.
     */
    private Result() {}

    /**
     * 执行是否成功
     */
    private String code;
    /**
     * 返回信息
     */
    private String msg;
    /**
     * 返回结果
     */
    private Object data;

    public static void ok(HttpServerResponse response) {
        Result result = new Result();
        result.code = "1";
        result.msg = "成功";
        result.data = null;
        String rStr = JSONUtil.toJsonStr(result);
        HuYanBoot.log.info(String.format("返回信息:%s", rStr));
        response.write(rStr, ContentType.JSON.toString());
    }

    /**
     * A String argument binds to this overload rather than ok(Object, response). Text passed this
     * way therefore becomes msg, with null data.
     */
    public static void ok(String msg, HttpServerResponse response) {
        Result result = new Result();
        result.code = "1";
        result.msg = msg;
        result.data = null;
        String rStr = JSONUtil.toJsonStr(result);
        HuYanBoot.log.info(String.format("返回信息:%s", rStr));
        response.write(rStr, ContentType.JSON.toString());
    }

    public static void ok(Object object, HttpServerResponse response) {
        Result result = new Result();
        result.code = "1";
        result.msg = "成功";
        result.data = object;
        String rStr = JSONUtil.toJsonStr(result);
        HuYanBoot.log.info(String.format("返回信息:%s", rStr));
        response.write(rStr, ContentType.JSON.toString());
    }

    /**
     * Returns the JSON instead of writing it, for callers with no HTTP response, such as the audio
     * forwarder.
     */
    public static String ok(Object object) {
        Result result = new Result();
        result.code = "1";
        result.msg = "成功";
        result.data = object;
        String rStr = JSONUtil.toJsonStr(result);
        HuYanBoot.log.info(String.format("返回信息:%s", rStr));
        return rStr;
    }

    public static void err(String msg, HttpServerResponse response) {
        Result result = new Result();
        result.code = "0";
        result.msg = msg;
        result.data = null;
        String rStr = JSONUtil.toJsonStr(result);
        HuYanBoot.log.info(String.format("返回信息:%s", rStr));
        response.write(rStr, ContentType.JSON.toString());
    }

    public static void err(HttpServerResponse response) {
        Result result = new Result();
        result.code = "0";
        result.msg = "失败";
        result.data = null;
        String rStr = JSONUtil.toJsonStr(result);
        HuYanBoot.log.info(String.format("返回信息:%s", rStr));
        response.write(rStr, ContentType.JSON.toString());
    }

    /**
     * These accessors make the private fields readable bean properties, which is how JSONUtil sees
     * them when serializing.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
