/*
 * Applies a whole list of records with one fixed update type as a unit. Each public method only
 * picks the type. updateAccountPool runs the records through RebateServiceHelper with throwing
 * enabled, inside a TX.required handle. The first failing record therefore aborts the loop, and
 * the handle is marked for rollback. The caller gets one ServiceResult. On success its data is the
 * list of per-record data objects; on failure it has code 500 and the exception message.
 */
package kd.occ.occba.business.rebate;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.occba.business.rebateservice.RebateServiceHelper;

/**
 * 资金池账户操作：一个列表的记录同一事务更新，任一失败则全部回滚
 */
public class RebateAccountPoolHelper {

    public static ServiceResult useBalance(List<AccountRecord> accountRecordList) {
        return updateAccountPool(accountRecordList, AccountUpdateTypeEnum.useAmount);
    }

    public static ServiceResult balanceAdjustment(List<AccountRecord> accountRecordList) {
        return updateAccountPool(accountRecordList, AccountUpdateTypeEnum.balanceAdjust);
    }

    public static ServiceResult balanceOccupy(List<AccountRecord> accountRecordList) {
        return updateAccountPool(accountRecordList, AccountUpdateTypeEnum.amountOccupy);
    }

    public static ServiceResult releaseOccupy(List<AccountRecord> accountRecordList) {
        return updateAccountPool(accountRecordList, AccountUpdateTypeEnum.amountRelease);
    }

    public static ServiceResult settlementPayment(List<AccountRecord> accountRecordList) {
        return updateAccountPool(accountRecordList, AccountUpdateTypeEnum.settlementPayment);
    }

    public static ServiceResult useBalanceRelease(List<AccountRecord> accountRecordList) {
        return updateAccountPool(accountRecordList, AccountUpdateTypeEnum.useAmountRelease);
    }

    private static ServiceResult updateAccountPool(List<AccountRecord> accountRecordList,
        AccountUpdateTypeEnum updateType) {
        try (TXHandle tx = TX.required()) {
            try {
                List<ServiceResult> resultList =
                    RebateServiceHelper.getCalculateResults(accountRecordList, updateType, true);
                return RebateServiceHelper.buildSuccessServiceResult(
                    resultList.stream().map(ServiceResult::getData).collect(Collectors.toList()));
            } catch (Exception e) {
                // Without this, records updated before the failing one would stay written. For
                // example, occupying 30 on account 1 and 60 on account 2 (balance 50) must leave
                // account 1 unchanged.
                tx.markRollback();
                return RebateServiceHelper.buildErrorServiceResult(e.getMessage());
            }
        }
    }
}
