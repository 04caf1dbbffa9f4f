/*
 * Occupies rebate-account amounts for sale orders by forcing the amountOccupy type onto every
 * record, whatever its own updateType.
 */
package kd.occ.occba.business.helper;

import java.util.List;

import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.occba.business.rebateservice.RebateServiceHelper;

/**
 * 返利账户
 */
public class RebateAccountHelper {

    /**
     * 销售订单占用资金池账户，每条记录一个结果
     */
    public static List<ServiceResult> getSaleOrderAccountOccupyResult(List<AccountRecord> accountRecordList) {
        // false keeps going past failures. Each record gets its own result in input order, and
        // earlier successes stay written.
        return RebateServiceHelper.getCalculateResults(accountRecordList, AccountUpdateTypeEnum.amountOccupy, false);
    }
}
