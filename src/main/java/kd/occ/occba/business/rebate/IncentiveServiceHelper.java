/*
 * Exposes the customer-incentive operations, mostly by fixing an update type and an error policy,
 * then passing records to RebateServiceHelper. Batch methods that pass true stop at the first
 * failing record by throwing. Those that pass false return one result per record.
 * getRebateAccountInfo copies five fields of the account found by org, customer, channel, account
 * type and currency. getCollectAccountAmount sums three amount columns over a channel and account
 * sign in one query.
 */
package kd.occ.occba.business.rebate;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.occ.ocbase.common.constants.DBRouteConst;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.occba.business.rebateservice.RebateServiceHelper;

/**
 * 客户激励余额服务
 */
public class IncentiveServiceHelper {

    /**
     * 按各记录自身类型使用激励余额
     */
    public static List<ServiceResult> useIncentiveBalance(List<AccountRecord> accountRecordList) {
        // A null type makes each record use its own updateType; an unknown one gives an error
        // result for that record only.
        return RebateServiceHelper.getCalculateResults(accountRecordList, false);
    }

    /**
     * An unknown updateType becomes null here, and getCalculateResult answers that with an error
     * result.
     */
    public static ServiceResult useIncentiveBalanceByAccountRecord(AccountRecord accountRecord) {
        return RebateServiceHelper.getCalculateResult(accountRecord,
            AccountUpdateTypeEnum.getEnumByValue(accountRecord.getUpdateType()));
    }

    /**
     * 冻结（金额为负时释放）
     */
    public static ServiceResult adjustOccupyAmountAndRecord(AccountRecord accountRecord) {
        // For example, occupied 30 with amount −10 gives occupied 20 and raises available by 10.
        return RebateServiceHelper.getCalculateResult(accountRecord, AccountUpdateTypeEnum.amountOccupy);
    }

    public static List<ServiceResult> batchUpdateOccupyAmountAndRecord(List<AccountRecord> accountRecordList) {
        return RebateServiceHelper.getCalculateResults(accountRecordList, AccountUpdateTypeEnum.amountOccupy, false);
    }

    /**
     * 调整余额（金额为负时扣减）
     */
    public static ServiceResult updateRebateAccountAmountAndRecord(AccountRecord accountRecord) {
        return RebateServiceHelper.getCalculateResult(accountRecord, AccountUpdateTypeEnum.balanceAdjust);
    }

    /**
     * Results are discarded and any failure throws. Records before the failing one are already
     * written, since no transaction is opened here.
     */
    public static void batchUpdateAccountAmountAndRecord(List<AccountRecord> accountRecordList) {
        RebateServiceHelper.getCalculateResults(accountRecordList, AccountUpdateTypeEnum.balanceAdjust, true);
    }

    /**
     * 申请使用，任一失败抛异常
     */
    public static List<ServiceResult> batchUpdateAccountApplyAndRecord(List<AccountRecord> accountRecordList) {
        return RebateServiceHelper.getCalculateResults(accountRecordList, AccountUpdateTypeEnum.useAmount, true);
    }

    public static ServiceResult getRebateAccountInfo(long orgId, long customerId, long channelId, long accountTypeId,
        long currencyId) {
        // Among several matches with receive channel 0, the account with the lowest FID is used.
        DynamicObject account =
            IncentiveBalanceHelper.queryRebateAccount(orgId, customerId, channelId, 0L, accountTypeId, currencyId);
        if (account == null) {
            return RebateServiceHelper.buildErrorServiceResult(
                ResManager.loadKDString("激励账户不存在。", "IncentiveServiceHelper_0", "occ-occba-business"));
        }
        JSONObject data = new JSONObject();
        // Only these five properties go into data, under the same keys as the account's
        // properties.
        for (String property : new String[] {"id", "number", "balance", "occupyamount", "availablebalance"}) {
            data.put(property, account.get(property));
        }
        return RebateServiceHelper.buildSuccessServiceResult(data);
    }

    /**
     * 汇总渠道某一账户标识的余额、占用金额、可用余额
     */
    public static ServiceResult getCollectAccountAmount(String channelId, String accountSign) {
        // COALESCE makes a channel and sign with no accounts return zeros instead of nulls. With
        // the seeded rows, channel 3 and sign A give a balance of 100 + 50 = 150.
        JSONObject data = DB.query(DBRouteConst.DRP,
            "SELECT COALESCE(SUM(FBALANCE),0), COALESCE(SUM(FOCCUPYAMOUNT),0), COALESCE(SUM(FAVAILABLEBALANCE),0)"
                + " FROM T_OCDBD_REBATEACCOUNT WHERE FCHANNEL=? AND FTYPE=?",
            new Object[] {Long.parseLong(channelId), accountSign}, rs -> {
                // An aggregate without GROUP BY returns exactly one row, so a single next() is
                // enough.
                rs.next();
                JSONObject amounts = new JSONObject();
                amounts.put("balance", rs.getBigDecimal(1));
                amounts.put("occupyamount", rs.getBigDecimal(2));
                amounts.put("availablebalance", rs.getBigDecimal(3));
                return amounts;
            });
        return RebateServiceHelper.buildSuccessServiceResult(data);
    }
}
