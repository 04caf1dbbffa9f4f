/*
 * Prepares records for a calculation in three separate steps: filtering out invalid records,
 * answering success without touching accounts when the balance model is on, and loading each
 * record's account. The filter and the success builder append to a result list the caller
 * supplies. The account lookup overwrites each found record's id, so later steps see the resolved
 * id.
 */
package kd.occ.occba.business.rebateservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.ocbase.common.util.CollectionUtil;
import kd.occ.occba.business.rebate.IncentiveBalanceHelper;

/**
 * 返利账户计算参数
 */
public class RebateCalculateHelper {

    /**
     * 取满足计算条件的记录：有金额、类型有效、有账户id或客户；其余记录抛异常或记入失败结果
     */
    public static List<AccountRecord> getCalculateAccountParams(List<AccountRecord> accountRecordList,
        List<ServiceResult> resultList, boolean isThrowException) {
        List<AccountRecord> satisfiedList = new ArrayList<>();
        // Null or empty input gives an empty list and adds no results.
        if (CollectionUtil.isNull(accountRecordList)) {
            return satisfiedList;
        }
        for (AccountRecord accountRecord : accountRecordList) {
            // A record passes with a non-null amount, a known type, and an account id or a
            // customer id above 0; id 0 with customer 0 fails.
            if (accountRecord.getAmount() != null
                && AccountUpdateTypeEnum.getEnumByValue(accountRecord.getUpdateType()) != null
                && (accountRecord.getId() > 0 || accountRecord.getCustomerId() > 0)) {
                satisfiedList.add(accountRecord);
                continue;
            }
            String errorMsg = ResManager.loadKDString("返利账户参数有误：金额、更新类型、账户或客户必填。", "RebateCalculateHelper_0",
                "occ-occba-business");
            if (isThrowException) {
                throw new KDBizException(errorMsg);
            }
            // Only failures are appended here, so positions in resultList do not line up with
            // positions in the input.
            resultList.add(RebateServiceHelper.buildErrorServiceResult(errorMsg));
        }
        return satisfiedList;
    }

    /**
     * 启用余额模型时每条记录返回成功，不更新账户
     */
    public static void buildSuccessServiceResultList(List<AccountRecord> accountRecordList,
        List<ServiceResult> resultList) {
        for (AccountRecord accountRecord : accountRecordList) {
            // Adds one result per record with null data, whatever the record holds.
            resultList.add(RebateServiceHelper.buildSuccessServiceResult(null));
        }
    }

    /**
     * 查询各记录的返利账户，并回写记录的账户id
     */
    public static Map<Long, DynamicObject> getQueryRebateAccountInfoMap(List<AccountRecord> accountRecordList) {
        Map<Long, DynamicObject> accountMap = new HashMap<>();
        for (AccountRecord accountRecord : accountRecordList) {
            DynamicObject account = IncentiveBalanceHelper.queryRebateAccount(accountRecord);
            if (account != null) {
                // A record whose account is not found keeps its id and is left out of the map.
                // Several records for one account share its single entry.
                accountRecord.setId(account.getLong("id"));
                accountMap.put(accountRecord.getId(), account);
            }
        }
        return accountMap;
    }
}
