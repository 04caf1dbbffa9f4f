/*
 * Exposes rebate fund-pool account operations as a service: occupying, releasing, using, adjusting
 * and issuing balances, and querying accounts for other bills. The single-purpose methods hand
 * their records straight to RebateAccountPoolHelper, while the batch entry points validate the
 * records, row-lock the affected accounts and calculate them inside one database transaction.
 * Record lists that mix update types are grouped by type and each group is sent to the matching
 * helper call. Account queries come back either as raw objects or as a JSON envelope whose code
 * field tells success from failure.
 */
package kd.occ.occba.mservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.occ.ocbase.common.constants.DBRouteConst;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.ocbase.common.util.CollectionUtil;
import kd.occ.ocbase.common.util.SysParamsUtil;
import kd.occ.occba.business.helper.RebateAccountHelper;
import kd.occ.occba.business.rebate.RebateAccountPoolHelper;
import kd.occ.occba.business.rebateservice.RebateAccountServiceHelper;
import kd.occ.occba.business.rebateservice.RebateCalculateHelper;
import kd.occ.occba.business.rebateservice.RebateServiceHelper;
import kd.occ.occba.mservice.api.RebateAccountPoolService;

/**
 * @Description 返利资金池接口
 * 
 */
public class RebateAccountPoolServiceImpl implements RebateAccountPoolService {

    private static Log logger = LogFactory.getLog(RebateAccountPoolServiceImpl.class);


    /**
     * 消耗行
     *
     * @param accountRecordList
     *            资金池账户列表
     * @return ServiceResult 结果集
     */
    @Deprecated
    public ServiceResult usebalance(List<AccountRecord> accountRecordList) {
        return RebateAccountPoolHelper.useBalance(accountRecordList);
    }

    /**
     * 服务：余额调整
     * 
     * @param accountRecordList
     *            资金池账户列表
     * @return ServiceResult 结果集
     */
    @Deprecated
    public ServiceResult balanceAdjustment(List<AccountRecord> accountRecordList) {
        return RebateAccountPoolHelper.balanceAdjustment(accountRecordList);
    }

    /**
     * 服务：额度占用
     * 
     * @param accountRecordList
     *            资金池账户列表
     * @return ServiceResult 结果集
     */
    @Deprecated
    public ServiceResult balanceOccupy(List<AccountRecord> accountRecordList) {
        return RebateAccountPoolHelper.balanceOccupy(accountRecordList);
    }

    /**
     * 服务：额度释放
     * 
     * @param accountRecordList
     *            资金池账户列表
     * @return ServiceResult 结果集
     */
    @Deprecated
    public ServiceResult releaseOccupy(List<AccountRecord> accountRecordList) {
        return RebateAccountPoolHelper.releaseOccupy(accountRecordList);
    }

    /**
     * 服务：资金下发
     * 
     * @param accountRecordList
     *            资金池账户列表
     * @return ServiceResult 结果集
     */
    @Deprecated
    public ServiceResult settlementPayment(List<AccountRecord> accountRecordList) {
        return RebateAccountPoolHelper.settlementPayment(accountRecordList);
    }

    /**
     * 服务: 更新资金池账户
     *
     * @param accountRecordList
     *            资金池账户列表
     */
    @Deprecated
    public void updateRebateAccountPool(List<AccountRecord> accountRecordList) {
        // The transaction tag is built from RebateServiceImpl's class name, not this class's name.
        String method = getMethodTag("updateRebateAccountPool");
        try (TXHandle thd = TX.required(method)) {
            // Any failure marks the whole transaction for rollback, so groups that already
            // succeeded are undone as well. The error is rethrown as a KDBizException that carries
            // only the original message.
            try {
                updateRebateAccountPoolByType(accountRecordList);
            } catch (Exception e) {
                thd.markRollback();
                logger.error(e);
                throw new KDBizException(e.getMessage());
            }
        }
    }

    /**
     * 更新资金池账户
     *
     * @param accountRecordList
     *            资金池账户列表
     */
    @Deprecated
    private void updateRebateAccountPoolByType(List<AccountRecord> accountRecordList) {
        // Rejects a null or empty list before any grouping or database work.
        if (CollectionUtils.isEmpty(accountRecordList)) {
            // 资金池账户接口调用失败：入参不允许为空。
            throw new KDBizException(
                ResManager.loadKDString("资金池账户接口调用失败：入参不允许为空。", "RebateAccountPoolServiceImpl_0", "occ-occba-mservice"));
        }
        // Collectors.groupingBy throws a NullPointerException if a record's update type is null.
        // It collects into a HashMap, so the order in which the groups are processed is not
        // defined.
        Map<String, List<AccountRecord>> groupMap =
            accountRecordList.stream().collect(Collectors.groupingBy(AccountRecord::getUpdateType));
        for (Entry<String, List<AccountRecord>> group : groupMap.entrySet()) {
            ServiceResult serviceResult = getRebateAccountPoolResult(group.getValue(), group.getKey());
            // Only code 200 counts as success. The first group with any other code stops the loop,
            // and its error message becomes the exception that makes the caller roll back.
            if (serviceResult.getCode() != 200) {
                throw new KDBizException(serviceResult.getErrorMsg());
            }
        }
    }

    private String getMethodTag(String methodName) {
        return String.format("%s.%s", RebateServiceImpl.class.getName(), methodName);
    }

    /**
     * 根据类型，执行不同的服务
     *
     * @param accountRecordList
     *            资金池账户数据信息
     * @param accountUpdateType
     *            更新类型
     * @return 服务结果集对象
     */
    @Deprecated
    private ServiceResult getRebateAccountPoolResult(List<AccountRecord> accountRecordList, String accountUpdateType) {
        // Matches the type string without regard to case. A type that matches none of the five
        // named values, including null, falls through to settlementPayment.
        if (AccountUpdateTypeEnum.balanceAdjust.getValue().equalsIgnoreCase(accountUpdateType)) {
            return RebateAccountPoolHelper.balanceAdjustment(accountRecordList);
        } else if (AccountUpdateTypeEnum.amountOccupy.getValue().equalsIgnoreCase(accountUpdateType)) {
            return RebateAccountPoolHelper.balanceOccupy(accountRecordList);
        } else if (AccountUpdateTypeEnum.amountRelease.getValue().equalsIgnoreCase(accountUpdateType)) {
            return RebateAccountPoolHelper.releaseOccupy(accountRecordList);
        } else if (AccountUpdateTypeEnum.useAmount.getValue().equalsIgnoreCase(accountUpdateType)) {
            return RebateAccountPoolHelper.useBalance(accountRecordList);
        } else if (AccountUpdateTypeEnum.useAmountRelease.getValue().equalsIgnoreCase(accountUpdateType)) {
            return RebateAccountPoolHelper.useBalanceRelease(accountRecordList);
        } else {
            return RebateAccountPoolHelper.settlementPayment(accountRecordList);
        }
    }

    @Override
    public List<ServiceResult> batchUpdateRebateAccount(List<AccountRecord> accountRecordList) {
        return batchCalculateRebateAccounts(accountRecordList, false);
    }

    @Override
    public List<ServiceResult> batchUpdateRebateAccountList(List<AccountRecord> accountRecordList) {
        return batchCalculateRebateAccounts(accountRecordList, true);
    }

    /**
     * 批量计算返利账户
     * 
     * @param accountRecordList
     *            返利账户信息列表
     * @param isThrowException
     *            是否抛异常
     * @return 消息列表
     */
    private List<ServiceResult> batchCalculateRebateAccounts(List<AccountRecord> accountRecordList,
        boolean isThrowException) {
        // When the balance model parameter is on, no account is read or changed and every record
        // simply gets a success result.
        if (SysParamsUtil.isEnableBalModel()) {
            return buildSuccessServiceResults(accountRecordList);
        }
        try (TXHandle thd = TX.required()) {
            try {
                // A null input is treated as size zero, giving an empty result list.
                int size = CollectionUtil.isNull(accountRecordList) ? 0 : accountRecordList.size();
                List<ServiceResult> resultList = new ArrayList<>(size);
                // The helper is passed resultList so it can add results of its own, and it returns
                // only the records that qualify for calculation. Their calculation results are
                // appended after the helper's entries.
                List<AccountRecord> satisfiedParamList =
                    RebateCalculateHelper.getCalculateAccountParams(accountRecordList, resultList, isThrowException);
                // Accounts are locked before any calculation, so competing batches wait on the
                // same rows instead of calculating from stale balances.
                batchLockRebateAccounts(satisfiedParamList);
                resultList.addAll(RebateServiceHelper.getCalculateResults(satisfiedParamList, isThrowException));
                return resultList;
            } catch (Exception e) {
                // Marks the transaction for rollback and rethrows the original exception
                // unchanged, so the caller sees the real cause.
                thd.markRollback();
                throw e;
            }
        }
    }

    /**
     * 构建成功消息
     * 
     * @param accountRecordList
     *            返利账户信息列表
     * @return 消息列表
     */
    private List<ServiceResult> buildSuccessServiceResults(List<AccountRecord> accountRecordList) {
        // A null list gives an empty result rather than an exception.
        if (CollectionUtil.isNull(accountRecordList)) {
            return new ArrayList<>(0);
        }
        List<ServiceResult> serviceResultList = new ArrayList<>(accountRecordList.size());
        RebateCalculateHelper.buildSuccessServiceResultList(accountRecordList, serviceResultList);
        return serviceResultList;
    }

    /**
     * 批量锁定资金池账户
     * 
     * @param satisfiedParamList
     *            满足计算条件的资金池账户
     */
    private void batchLockRebateAccounts(List<AccountRecord> satisfiedParamList) {
        // Loads account information for the qualifying records before their rows are locked.
        RebateCalculateHelper.getQueryRebateAccountInfoMap(satisfiedParamList);
        batchUpdateRebateAccounts(satisfiedParamList);
    }

    /**
     * 批量锁定返利账户
     * 
     * @param satisfiedParamList
     *            满足条件的返利账户信息
     */
    private void batchUpdateRebateAccounts(List<AccountRecord> satisfiedParamList) {
        // Sorts in place by ascending id so every batch locks rows in the same order. For example,
        // two batches that both hold ids 7 and 3 each lock 3 first, so neither can hold one row
        // while it waits for the other in reverse.
        satisfiedParamList.sort(new Comparator<AccountRecord>() {
            @Override
            public int compare(AccountRecord o1, AccountRecord o2) {
                if (o1.getId() > o2.getId()) {
                    return 1;
                } else if (o1.getId() == o2.getId()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        StringBuilder updateSql = new StringBuilder();
        // Adding zero leaves the balance unchanged but still takes a row lock that lasts until the
        // enclosing transaction ends.
        updateSql.append("UPDATE T_OCDBD_REBATEACCOUNT SET FBALANCE=FBALANCE+0 WHERE FID=?");
        List<Object[]> paramsList = new ArrayList<>(100);
        for (AccountRecord accountRecord : satisfiedParamList) {
            // Records whose id is zero or negative get no lock statement.
            if (accountRecord.getId() > 0) {
                Object[] paramObj = new Object[1];
                paramObj[0] = accountRecord.getId();
                paramsList.add(paramObj);
            }
        }
        // Skips the database call when no record had a positive id.
        if (CollectionUtil.isNotNull(paramsList)) {
            DB.executeBatch(DBRouteConst.DRP, updateSql.toString(), paramsList);
        }
    }

    /**
     * 按类型获取更新资金池账户处理结果
     *
     * @param accountRecordList
     *            资金池账户数据
     * @param isThrowException
     *            是否抛出异常
     * @return 处理结果
     */
    @Deprecated
    private List<ServiceResult> getUpdateRebateAccountServiceResult(List<AccountRecord> accountRecordList,
        boolean isThrowException) {
        int size = CollectionUtil.isNull(accountRecordList) ? 0 : accountRecordList.size();
        List<ServiceResult> resultList = new ArrayList<>(size);
        List<AccountRecord> satisfiedAccountList =
            RebateCalculateHelper.getCalculateAccountParams(accountRecordList, resultList, isThrowException);
        // Distributed locks are taken before the new transaction starts and are released only in
        // the finally block after the transaction closes, so they cover the whole commit or
        // rollback.
        List<DLock> dLockList = RebateServiceHelper.batchCreateDLockList(satisfiedAccountList);
        TXHandle tx = null;
        try {
            // requiresNew runs this work in its own transaction, separate from any transaction the
            // caller has open.
            tx = TX.requiresNew();
            try {
                Map<String, List<AccountRecord>> groupMap =
                    satisfiedAccountList.stream().collect(Collectors.groupingBy(AccountRecord::getUpdateType));
                for (Entry<String, List<AccountRecord>> group : groupMap.entrySet()) {
                    List<ServiceResult> result =
                        RebateServiceHelper.getCalculateResults(group.getValue(),
                            getAccountUpdateTypeEnum(group.getKey()), isThrowException);
                    if (CollectionUtil.isNotNull(result)) {
                        resultList.addAll(result);
                    }
                }
                return resultList;
            } catch (Exception ex) {
                tx.markRollback();
                logger.error(ex);
                throw new KDBizException(ex.getMessage());
            }
        } catch (Exception ex) {
            throw new KDBizException(ex.getMessage());
        } finally {
            // tx stays null if requiresNew itself failed. The locks are still released in that
            // case.
            if (tx != null) {
                tx.close();
            }
            RebateServiceHelper.batchReleaseDLockList(dLockList);
        }
    }

    /**
     * 获取账户类型枚举
     * 
     * @param accountUpdateType
     *            账户类型
     * @return 枚举
     */
    private AccountUpdateTypeEnum getAccountUpdateTypeEnum(String accountUpdateType) {
        // Maps the type string case-insensitively to its enum constant. Any unmatched value,
        // including null, becomes settlementPayment, as in getRebateAccountPoolResult.
        if (AccountUpdateTypeEnum.balanceAdjust.getValue().equalsIgnoreCase(accountUpdateType)) {
            return AccountUpdateTypeEnum.balanceAdjust;
        } else if (AccountUpdateTypeEnum.amountOccupy.getValue().equalsIgnoreCase(accountUpdateType)) {
            return AccountUpdateTypeEnum.amountOccupy;
        } else if (AccountUpdateTypeEnum.amountRelease.getValue().equalsIgnoreCase(accountUpdateType)) {
            return AccountUpdateTypeEnum.amountRelease;
        } else if (AccountUpdateTypeEnum.useAmount.getValue().equalsIgnoreCase(accountUpdateType)) {
            return AccountUpdateTypeEnum.useAmount;
        } else if (AccountUpdateTypeEnum.useAmountRelease.getValue().equalsIgnoreCase(accountUpdateType)) {
            return AccountUpdateTypeEnum.useAmountRelease;
        } else {
            return AccountUpdateTypeEnum.settlementPayment;
        }
    }

    /**
     * 销售订单 获取资金池账户占用结果
     *
     * @param accountRecordList
     *            资金池账户数据
     * @return 处理结果
     */
    @Override
    public List<ServiceResult> getSaleOrderAccountOccupyResult(List<AccountRecord> accountRecordList) {
        return RebateAccountHelper.getSaleOrderAccountOccupyResult(accountRecordList);
    }

    /*
     * 外部应用单据返回返利账户
     */
    @Override
    public DynamicObject[] getRebateAccounts(DynamicObject bill, long balRuleId) {
        DynamicObject[] rebateAccounts = null;
        // A query failure is only logged, and the caller receives null instead of an exception.
        try {
            rebateAccounts = RebateServiceHelper.queryRebateAccount(bill, balRuleId);
        } catch (Exception ex) {
            logger.error(String.format("查询资金池账户信息方法:getRebateAccounts,查询异常，原因：%s", ex.getMessage()));
        }
        return rebateAccounts;
    }

    /*
     * 外部应用单据返回返利账户（JSON格式）
     */
    @Override
    public JSONObject getRebateAccountsJson(DynamicObject bill, long balRuleId) {
        JSONObject data = new JSONObject();
        // On success the result is {code: "success", data: [...]}, and data is an empty array when
        // no account matches.
        try {
            DynamicObject[] rebateAccounts = RebateServiceHelper.queryRebateAccount(bill, balRuleId);
            JSONArray jsonArray = new JSONArray(0);
            data.put("code", "success");
            if (rebateAccounts != null && rebateAccounts.length > 0) {
                // Each account is copied field by field. Only the thirteen listed properties
                // appear in the JSON.
                for (DynamicObject rebateAccount : rebateAccounts) {
                    JSONObject item = new JSONObject();
                    item.put("id", rebateAccount.get("id"));
                    item.put("number", rebateAccount.get("number"));
                    item.put("org", rebateAccount.get("org"));
                    item.put("customer", rebateAccount.get("customer"));
                    item.put("channel", rebateAccount.get("channel"));
                    item.put("receivechannel", rebateAccount.get("receivechannel"));
                    item.put("type", rebateAccount.get("type"));
                    item.put("accounttype", rebateAccount.get("accounttype"));
                    item.put("setcurrency", rebateAccount.get("setcurrency"));
                    item.put("occupyamount", rebateAccount.get("occupyamount"));
                    item.put("balance", rebateAccount.get("balance"));
                    item.put("availablebalance", rebateAccount.get("availablebalance"));
                    item.put("productline", rebateAccount.get("productline"));
                    jsonArray.add(item);
                }
            }
            data.put("data", jsonArray);
        } catch (Exception ex) {
            logger.error(String.format("查询资金池账户信息方法:getRebateAccounts,查询异常，原因：%s", ex.getMessage()));
            data.put("code", "fail");
            data.put("errorMsg", ex.getMessage());
        }
        return data;
    }

    /**
     * * 供其他单据调用的余额操作接口（占用、释放、消耗、下发、调整）
     * 
     * @param bills
     *            业务单据
     * @param operateKey
     *            操作类型（占用,释放,消耗,下发,调整）
     * @param parameter
     *            高级参数
     * @return 操作结果
     */
    @Override
    public List<Map<String, Object>> balanceUpdate(DynamicObject[] bills, String operateKey,
        Map<String, Object> parameter) {
        return RebateAccountServiceHelper.balanceUpdate(bills, operateKey, parameter);
    }
}
