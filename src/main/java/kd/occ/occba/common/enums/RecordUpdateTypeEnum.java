/*
 * Names the kind of change a flow record logs, one constant for each AccountUpdateTypeEnum name.
 */
package kd.occ.occba.common.enums;

/**
 * 返利流水类型
 */
public enum RecordUpdateTypeEnum {
    balanceAdjust, amountOccupy, amountRelease, useAmount, useAmountRelease, settlementPayment;

    public String getValue() {
        return name();
    }
}
