/*
 * Mutable holder for one reply, with string result and info fields and an untyped rsObj that
 * callers must cast to whatever they expect. GoodsLongClickListener's cancelTruck callback reads
 * only getResult and compares it with "1".
 */
package com.dalrera.dt.pojo;

/**
 * 接口返回结果：result 结果码("1" 成功)，info 提示信息，rsObj 返回数据
 */
public class HttpResult {
    private String result;
    private String info;
    private Object rsObj;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Object getRsObj() {
        return rsObj;
    }

    public void setRsObj(Object rsObj) {
        this.rsObj = rsObj;
    }
}
