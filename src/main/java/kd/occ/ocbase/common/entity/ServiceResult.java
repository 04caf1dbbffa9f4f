/*
 * Result of one account operation: a status code, a success flag, an error message and a data
 * payload. code starts at 200 and success starts at false. RebateServiceHelper's builders set
 * success true for a good result, and set code 500 plus a message for a failure. A failed result
 * therefore reads false with 500.
 */
package kd.occ.ocbase.common.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 服务结果
 */
public class ServiceResult {

    private int code = 200;

    private boolean success;

    private String errorMsg;

    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Returns the JSONObject itself, not a string; balanceUpdate hands it out as a Map.
     */
    public JSONObject toJSONString() {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("success", success);
        json.put("errorMsg", errorMsg);
        json.put("data", data);
        return json;
    }
}
