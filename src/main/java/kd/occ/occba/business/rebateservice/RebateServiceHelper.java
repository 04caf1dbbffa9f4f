/*
 * Carries out the account change for each record and builds the ServiceResult objects the other
 * helpers return. getCalculateResults walks the records in order and calls getCalculateResult for
 * each. That method finds the account and shifts the balance or the occupied amount by the
 * record's amount. It recomputes available as balance minus occupied, then writes all three plus a
 * flow record, but only if neither occupied nor available goes below 0. The lock helpers take one
 * distributed lock per distinct account id and release them. queryRebateAccount finds a bill's
 * accounts through a balance rule's account type.
 */
package kd.occ.occba.business.rebateservice;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.constants.DBRouteConst;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.occba.business.rebate.IncentiveBalanceHelper;
import kd.occ.occba.common.enums.RecordUpdateTypeEnum;
import kd.occ.occba.mservice.RebateFlowRecordImpl;

/**
 * 返利账户计算
 */
public class RebateServiceHelper {

    private static final String APP = "occ-occba-business";

    /**
     * 按各记录自身的更新类型计算返利账户
     */
    public static List<ServiceResult> getCalculateResults(List<AccountRecord> accountRecordList,
        boolean isThrowException) {
        return getCalculateResults(accountRecordList, null, isThrowException);
    }

    /**
     * 按更新类型计算返利账户，类型为空时取各记录自身的类型
     */
    public static List<ServiceResult> getCalculateResults(List<AccountRecord> accountRecordList,
        AccountUpdateTypeEnum updateType, boolean isThrowException) {
        // When nothing throws, there is one result per record, in input order.
        List<ServiceResult> resultList = new ArrayList<>(accountRecordList.size());
        for (AccountRecord accountRecord : accountRecordList) {
            ServiceResult result = getCalculateResult(accountRecord,
                updateType == null ? AccountUpdateTypeEnum.getEnumByValue(accountRecord.getUpdateType()) : updateType);
            // Throwing stops at the first failure, after earlier records have already been
            // written. Rolling them back is left to the caller, as in RebateAccountPoolHelper.
            if (isThrowException && !result.isSuccess()) {
                throw new KDBizException(result.getErrorMsg());
            }
            resultList.add(result);
        }
        return resultList;
    }

    /**
     * 计算一条记录：更新返利账户的余额、占用金额、可用余额，并记录流水
     */
    public static ServiceResult getCalculateResult(AccountRecord accountRecord, AccountUpdateTypeEnum updateType) {
        if (updateType == null) {
            return buildErrorServiceResult(ResManager.loadKDString("更新类型有误。", "RebateServiceHelper_0", APP));
        }
        DynamicObject account = IncentiveBalanceHelper.queryRebateAccount(accountRecord);
        if (account == null) {
            return buildErrorServiceResult(ResManager.loadKDString("返利账户不存在。", "RebateServiceHelper_1", APP));
        }
        BigDecimal amount = accountRecord.getAmount();
        BigDecimal balance = account.getBigDecimal("balance");
        BigDecimal occupyAmount = account.getBigDecimal("occupyamount");
        // Example on balance 100, occupied 0: useAmount 30 gives balance 70. amountOccupy 30 gives
        // occupied 30 and available 70. amountRelease 10 after that gives occupied 20.
        switch (updateType) {
            case useAmount:
                balance = balance.subtract(amount);
                break;
            case amountOccupy:
                occupyAmount = occupyAmount.add(amount);
                break;
            case amountRelease:
                occupyAmount = occupyAmount.subtract(amount);
                break;
            // balanceAdjust, useAmountRelease and settlementPayment all add the amount to the
            // balance, so 100 with settlementPayment 4 gives 104.
            default:
                balance = balance.add(amount);
        }
        BigDecimal availableBalance = balance.subtract(occupyAmount);
        // The check runs before any write, so a rejected record leaves the account as it was.
        // Balance 50 with useAmount 51 gives available −1 and fails.
        if (occupyAmount.signum() < 0 || availableBalance.signum() < 0) {
            return buildErrorServiceResult(String.format(ResManager.loadKDString("返利账户%1$s的占用金额或可用余额不能小于0。",
                "RebateServiceHelper_2", APP), account.get("number")));
        }
        long accountId = account.getLong("id");
        DB.update(DBRouteConst.DRP,
            "UPDATE T_OCDBD_REBATEACCOUNT SET FBALANCE=?, FOCCUPYAMOUNT=?, FAVAILABLEBALANCE=? WHERE FID=?",
            new Object[] {balance, occupyAmount, availableBalance, accountId});
        // RecordUpdateTypeEnum.valueOf needs a constant with the same name, so both enums must
        // keep matching names or this throws IllegalArgumentException.
        new RebateFlowRecordImpl().updateRebateFlowRecord(accountRecord, accountId,
            RecordUpdateTypeEnum.valueOf(updateType.name()));
        // data reports the values just written, not values read back from the table.
        JSONObject data = new JSONObject();
        data.put("id", accountId);
        data.put("balance", balance);
        data.put("occupyamount", occupyAmount);
        data.put("availablebalance", availableBalance);
        return buildSuccessServiceResult(data);
    }

    public static ServiceResult buildSuccessServiceResult(Object data) {
        ServiceResult serviceResult = new ServiceResult();
        serviceResult.setSuccess(true);
        serviceResult.setData(data);
        return serviceResult;
    }

    /**
     * success keeps its default false, so callers testing isSuccess see a failure.
     */
    public static ServiceResult buildErrorServiceResult(String errorMsg) {
        ServiceResult serviceResult = new ServiceResult();
        serviceResult.setCode(500);
        serviceResult.setErrorMsg(errorMsg);
        return serviceResult;
    }

    /**
     * 按账户id升序锁定返利账户
     */
    public static List<DLock> batchCreateDLockList(List<AccountRecord> accountRecordList) {
        List<DLock> dLockList = new ArrayList<>();
        // Duplicates are dropped and ids sorted so every batch locks accounts in the same
        // ascending order. That keeps two overlapping batches from each holding a lock the other
        // waits for. Records with id 0 share the lock for id 0.
        accountRecordList.stream().map(AccountRecord::getId).distinct().sorted().forEach(id -> {
            DLock dLock = DLock.create("occba_rebateaccount_" + id);
            dLock.lock();
            dLockList.add(dLock);
        });
        return dLockList;
    }

    public static void batchReleaseDLockList(List<DLock> dLockList) {
        // Unlocks in list order; the caller who took the locks calls this once its updates end.
        dLockList.forEach(DLock::unlock);
    }

    /**
     * 按单据的组织、客户和余额规则的账户类型查询返利账户
     */
    public static DynamicObject[] queryRebateAccount(DynamicObject bill, long balRuleId) {
        // An absent rule throws rather than returning an empty array.
        DynamicObject balRule = BusinessDataServiceHelper.loadSingle(balRuleId, "ocdbd_balrule");
        if (balRule == null) {
            throw new KDBizException(ResManager.loadKDString("余额规则不存在。", "RebateServiceHelper_3", APP));
        }
        // Channel and currency are not filtered, so every account matching the org, customer and
        // the rule's account type is returned. For example, org 1, customer 2 and rule 9 (type 5)
        // give only RA-001.
        return IncentiveBalanceHelper.queryRebateAccounts("FORG=? AND FCUSTOMER=? AND FACCOUNTTYPE=?",
            bill.getLong("org"), bill.getLong("customer"), balRule.getLong("accounttype"));
    }
}
