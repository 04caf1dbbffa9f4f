/*
 * Lists the kinds of change an account record can request; each value is its own constant name.
 */
package kd.occ.ocbase.common.enums;

/**
 * 资金池账户更新类型
 */
public enum AccountUpdateTypeEnum {
    balanceAdjust, amountOccupy, amountRelease, useAmount, useAmountRelease, settlementPayment;

    public String getValue() {
        return name();
    }

    /**
     * Matching ignores case, so "USEAMOUNT" finds useAmount. A null or unknown name returns null,
     * which callers turn into an error result.
     */
    public static AccountUpdateTypeEnum getEnumByValue(String value) {
        for (AccountUpdateTypeEnum updateType : values()) {
            if (updateType.getValue().equalsIgnoreCase(value)) {
                return updateType;
            }
        }
        return null;
    }
}
