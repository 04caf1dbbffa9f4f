/*
 * Declares the rebate-pool service: batch account updates over record lists, sale-order
 * occupation, account lookup for a bill under a balance rule (as objects or JSON), and
 * operation-keyed updates from other bills. Its tests expect batchUpdateRebateAccount to answer
 * every record. They expect batchUpdateRebateAccountList to throw on the first failure and roll
 * back.
 */
package kd.occ.occba.mservice.api;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;

/**
 * 返利资金池接口
 */
public interface RebateAccountPoolService {

    List<ServiceResult> batchUpdateRebateAccount(List<AccountRecord> accountRecordList);

    List<ServiceResult> batchUpdateRebateAccountList(List<AccountRecord> accountRecordList);

    List<ServiceResult> getSaleOrderAccountOccupyResult(List<AccountRecord> accountRecordList);

    DynamicObject[] getRebateAccounts(DynamicObject bill, long balRuleId);

    JSONObject getRebateAccountsJson(DynamicObject bill, long balRuleId);

    List<Map<String, Object>> balanceUpdate(DynamicObject[] bills, String operateKey, Map<String, Object> parameter);
}
