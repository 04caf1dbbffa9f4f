/*
 * Lets other bills change rebate accounts. It checks the operation key, turns each bill into an
 * AccountRecord, and runs all of them with that one type. A failure does not stop the loop. Each
 * bill gets its own result in bill order, returned as the JSON map of its ServiceResult.
 */
package kd.occ.occba.business.rebateservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;

/**
 * 供其他单据调用的余额操作
 */
public class RebateAccountServiceHelper {

    /**
     * 按操作类型更新各单据的返利账户（单据属性：id、billno、org、customer、rebateaccount、amount）
     */
    public static List<Map<String, Object>> balanceUpdate(DynamicObject[] bills, String operateKey,
        Map<String, Object> parameter) {
        AccountUpdateTypeEnum updateType = AccountUpdateTypeEnum.getEnumByValue(operateKey);
        // An unknown key throws before any bill is touched; matching ignores case.
        if (updateType == null) {
            throw new KDBizException(String.format(
                ResManager.loadKDString("不支持的操作类型：%1$s", "RebateAccountServiceHelper_0", "occ-occba-business"),
                operateKey));
        }
        List<AccountRecord> accountRecordList = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            AccountRecord accountRecord = new AccountRecord();
            // If rebateaccount is 0, the lookup falls back to the bill's org and customer plus
            // channel, account type and currency, which stay 0.
            accountRecord.setId(bill.getLong("rebateaccount"));
            accountRecord.setUpdateType(updateType.getValue());
            accountRecord.setAmount(bill.getBigDecimal("amount"));
            accountRecord.setOrgId(bill.getLong("org"));
            accountRecord.setCustomerId(bill.getLong("customer"));
            accountRecord.setSourceBillId(bill.getLong("id"));
            accountRecord.setSourceBillNo((String) bill.get("billno"));
            accountRecordList.add(accountRecord);
        }
        return RebateServiceHelper.getCalculateResults(accountRecordList, updateType, false).stream()
            .<Map<String, Object>>map(ServiceResult::toJSONString).collect(Collectors.toList());
    }
}
