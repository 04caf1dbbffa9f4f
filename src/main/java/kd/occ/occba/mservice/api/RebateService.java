/*
 * Declares the customer-incentive service: batch and single updates of balance and occupied
 * amount, and account reads by org, customer, channel, account type and currency. It also declares
 * JSON-in, JSON-out updates and channel totals by account sign. The methods ending in 4Order, and
 * batchUpdateRebateAccountList, return nothing, so a caller gets no per-record results from them.
 */
package kd.occ.occba.mservice.api;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;

/**
 * 客户激励余额接口
 */
public interface RebateService {

    List<ServiceResult> batchUpdateBalanceAndOccupyAmount(List<AccountRecord> accountRecordList);

    void batchUpdateBalanceAndOccupyAmount4Order(List<AccountRecord> accountRecordList);

    ServiceResult getUpdateBalanceAndOccupyAmountResult(AccountRecord accountRecord);

    ServiceResult getRebateAccountInfo(long orgId, long customerId, long channelId, long accountTypeId, long currencyId);

    JSONObject getRebateAccountAmountInfo(long orgId, long customerId, long channelId, long accountTypeId,
        long currencyId);

    DynamicObject queryRebateAccount(long orgId, long customerId, long channelId, long receiveChannelId,
        long accountTypeId, long currencyId);

    JSONObject updateRebateAccountBalance(JSONObject accountJson);

    JSONObject updateOccupyAmountAndRecord(JSONObject accountJson);

    ServiceResult adjustOccupyAmountAndRecord(AccountRecord accountRecord);

    List<ServiceResult> batchUpdateOccupyAmountAndRecord(List<AccountRecord> accountRecordList);

    void batchUpdateOccupyAmountAndRecord4Order(List<AccountRecord> accountRecordList);

    ServiceResult updateRebateAccount(AccountRecord accountRecord);

    void batchUpdateRebateAccountList(List<AccountRecord> accountRecordList);

    List<ServiceResult> batchUpdateRebateAccount(List<AccountRecord> accountRecordList);

    /**
     * Answers with a single JSONObject rather than a list of results; the example prints it
     * directly.
     */
    JSONObject batchUpdateAccountApplyList(List<AccountRecord> accountRecordList);

    JSONObject getCollectAccountAmount(String channelId, String accountSign);
}
