/*
 * Reads the balance-model switch from a JVM system property.
 */
package kd.occ.ocbase.common.util;

/**
 * 系统参数
 */
public class SysParamsUtil {

    /**
     * 是否启用余额模型（系统属性 occba.enablebalmodel）
     */
    public static boolean isEnableBalModel() {
        // Boolean.getBoolean is true only when the property equals "true" ignoring case; unset or
        // any other value gives false.
        return Boolean.getBoolean("occba.enablebalmodel");
    }
}
