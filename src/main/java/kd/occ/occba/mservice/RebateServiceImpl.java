/*
 * Exposes customer incentive-balance operations (use, freeze or release, balance update,
 * apply-use, queries) by delegating each call to IncentiveServiceHelper or IncentiveBalanceHelper.
 * Write operations build a transaction tag from the class name plus a per-method constant and run
 * the helper inside TX.required. On any exception they mark the transaction for rollback, log the
 * error, and then either return a failed ServiceResult or throw KDBizException. Failed results all
 * come from buildErrorServiceResult, which sets code 500 and success false. The JSON-facing
 * methods convert between JSONObject and AccountRecord or ServiceResult around the typed methods.
 */
package kd.occ.occba.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.config.client.util.StringUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.occba.business.rebate.IncentiveBalanceHelper;
import kd.occ.occba.business.rebate.IncentiveServiceHelper;
import kd.occ.occba.mservice.api.RebateService;

/**
 * 客户激励余额接口实现
 */
@Deprecated
public class RebateServiceImpl implements RebateService {
    /**
     * Shared by all methods to log the caught exception before converting it into an error result
     * or a KDBizException.
     */
    private static Log logger = LogFactory.getLog(RebateServiceImpl.class);

    //批量更新余额请求TAG名称
    private static String batchUpdateBalanceAndOccupyAmount = "batchUpdateBalanceAndOccupyAmount";
    //批量更新余额请求TAG名称4order
    private static String batchUpdateBalanceAndOccupyAmount4Order = "batchUpdateBalanceAndOccupyAmount4Order";
    //单条记录更新余额请求TAG名称
    private static String getUpdateBalanceAndOccupyAmountResult = "getUpdateBalanceAndOccupyAmountResult";
    //更新激励余额请求TAG名称
    private static String updateRebateAccount = "updateRebateAccount";
    //更新激励余额/冻结金额请求TAG名称
    private static String adjustOccupyAmountAndRecord = "adjustOccupyAmountAndRecord";
    //更新激励余额/冻结金额请求TAG名称
    private static String batchUpdateOccupyAmountAndRecord = "batchUpdateOccupyAmountAndRecord";
    //更新激励余额/冻结金额请求TAG名称4order
    private static String batchUpdateOccupyAmountAndRecord4Order = "batchUpdateOccupyAmountAndRecord4Order";
    //批量更新激励金额请求TAG名称
    private static String batchUpdateRebateAccountList = "batchUpdateRebateAccountList";
    //批量更新激励金额申请使用请求TAG名称
    private static String batchUpdateAccountApplyList = "batchUpdateAccountApplyList";

    /**
     * Uses balances for a batch of records in one transaction and returns the helper's per-record
     * results. On failure the whole batch is rolled back and a one-element list holding the error
     * result is returned.
     */
    @Override
    public List<ServiceResult> batchUpdateBalanceAndOccupyAmount(List<AccountRecord> accountRecordList) {
        // Null or empty input returns an empty list without opening a transaction.
        if(CollectionUtils.isEmpty(accountRecordList)){
            return new ArrayList<>(0);
        }
        String tag = getMethodTag(batchUpdateBalanceAndOccupyAmount);
        // Pre-sized list that survives only on the error path, because a throwing helper call
        // never reaches the assignment; the error result is appended to it.
        List<ServiceResult> serviceResultList = new ArrayList<>(accountRecordList.size());
        // TX.required joins the caller's transaction if one exists, so markRollback may also roll
        // back work done by the caller.
        try(TXHandle tx = TX.required(tag)){
            try{
                serviceResultList = IncentiveServiceHelper.useIncentiveBalance(accountRecordList);
            }catch (Exception e){
                tx.markRollback();
                logger.error("调用激励余额使用服务失败：" + e);
                String errorMsg = String.format(ResManager.loadKDString("调用激励余额使用服务失败：%1$s", "RebateServiceImpl_0", "occ-occba-mservice", new Object[0]), e.getMessage());
                serviceResultList.add(buildErrorServiceResult(errorMsg));
            }
        }
        return serviceResultList;
    }

    /**
     * Builds the transaction tag as fully qualified class name, a dot, then the method constant,
     * e.g. "kd.occ.occba.mservice.RebateServiceImpl.updateRebateAccount".
     */
    private String getMethodTag(String methodName){
        return String.format("%s.%s",RebateServiceImpl.class.getName(),methodName);
    }

    /**
     * Order-flow variant of batchUpdateBalanceAndOccupyAmount: it discards the helper's results
     * and reports failure by throwing, so the caller's own flow is interrupted instead of
     * receiving an error list.
     */
    @Override
    public void batchUpdateBalanceAndOccupyAmount4Order(List<AccountRecord> accountRecordList) {
        if(CollectionUtils.isEmpty(accountRecordList)){
            return;
        }
        String tag = getMethodTag(batchUpdateBalanceAndOccupyAmount4Order);
        try(TXHandle tx = TX.required(tag)){
            try{
                IncentiveServiceHelper.useIncentiveBalance(accountRecordList);
            }catch (Exception e){
                tx.markRollback();
                logger.error("调用激励余额使用服务失败：" + e);
                // The original exception's message is folded into the localized text; the
                // exception itself is not attached as a cause.
                throw new KDBizException(String.format(ResManager.loadKDString("调用激励余额使用服务失败：%1$s", "RebateServiceImpl_0", "occ-occba-mservice", new Object[0]), e.getMessage()));
            }
        }
    }

    /**
     * Single-record form of balance use; unlike the batch methods it has no null guard, so a null
     * record goes straight to the helper.
     */
    @Override
    public ServiceResult getUpdateBalanceAndOccupyAmountResult(AccountRecord accountRecord) {
        String tag = getMethodTag(getUpdateBalanceAndOccupyAmountResult);
        try(TXHandle tx = TX.required(tag)){
            try{
                return IncentiveServiceHelper.useIncentiveBalanceByAccountRecord(accountRecord);
            }catch (Exception e){
                tx.markRollback();
                logger.error("更新激励余额使用服务更新出错：" + e);
                String errorMsg = String.format(ResManager.loadKDString("调用激励余额使用服务失败：%1$s", "RebateServiceImpl_0", "occ-occba-mservice", new Object[0]), e.getMessage());
                return buildErrorServiceResult(errorMsg);
            }
        }
    }

    /**
     * Read-only lookup, so no transaction is opened; failures become an error result rather than
     * an exception.
     */
    @Override
    public ServiceResult getRebateAccountInfo(long orgId, long customerId, long channelId, long accountTypeId, long currencyId) {
        try{
            return IncentiveServiceHelper.getRebateAccountInfo(orgId, customerId, channelId, accountTypeId, currencyId);
        }catch (Exception e){
            logger.error(e);
            return buildErrorServiceResult(String.format(ResManager.loadKDString("激励余额查询服务调用失败：%1$s", "RebateServiceImpl_1", "occ-occba-mservice", new Object[0]), e.getMessage()));
        }
    }

    /**
     * JSON form of getRebateAccountInfo. Any exception from the helper or from toJSONString is
     * caught and returned as the serialized error result.
     */
    @Override
    @Deprecated
    public JSONObject getRebateAccountAmountInfo(long orgId, long customerId, long channelId, long accountTypeId, long currencyId) {
        try{
            ServiceResult serviceResult = IncentiveServiceHelper.getRebateAccountInfo(orgId,customerId,channelId,accountTypeId,currencyId);
            return serviceResult.toJSONString();
        }catch (Exception e){
            logger.error(e);
            return buildErrorResult(String.format(ResManager.loadKDString("激励余额查询服务调用失败：%1$s", "RebateServiceImpl_1", "occ-occba-mservice", new Object[0]), e.getMessage()));
        }
    }

    /**
     * Plain pass-through with no transaction and no exception handling, so helper errors reach the
     * caller unchanged.
     */
    @Override
    public DynamicObject queryRebateAccount(long orgId, long customerId, long channelId, long receiveChannelId, long accountTypeId, long currencyId) {
        return IncentiveBalanceHelper.queryRebateAccount(orgId, customerId, channelId,
                receiveChannelId, accountTypeId, currencyId);
    }

    @Override
    public JSONObject updateRebateAccountBalance(JSONObject accountJson) {
        // fastjson maps the JSON keys onto AccountRecord properties; delegating to the typed
        // method supplies the transaction and error handling.
        AccountRecord accountRecord = JSONObject.toJavaObject(accountJson, AccountRecord.class);
        ServiceResult serviceResult = updateRebateAccount(accountRecord);
        return serviceResult.toJSONString();
    }

    @Override
    public JSONObject updateOccupyAmountAndRecord(JSONObject accountJson) {
        // Same conversion as updateRebateAccountBalance, but routed to the freeze/release path.
        AccountRecord accountRecord = JSONObject.toJavaObject(accountJson, AccountRecord.class);
        ServiceResult serviceResult = adjustOccupyAmountAndRecord(accountRecord);
        return serviceResult.toJSONString();
    }

    /**
     * Freezes or releases an amount for one record. A failure rolls back and returns an error
     * result instead of throwing.
     */
    @Override
    public ServiceResult adjustOccupyAmountAndRecord(AccountRecord accountRecord) {
        String tag = getMethodTag(adjustOccupyAmountAndRecord);
        try(TXHandle tx = TX.required(tag)){
            try{
                return IncentiveServiceHelper.adjustOccupyAmountAndRecord(accountRecord);
            }catch(Exception e){
                tx.markRollback();
                logger.error(e);
                return buildErrorServiceResult(String.format(ResManager.loadKDString("调用激励余额冻结/释放服务失败：%1$s", "RebateServiceImpl_2", "occ-occba-mservice", new Object[0]), e.getMessage()));
            }
        }
    }

    /**
     * No empty check is made here, so an empty or null list is passed to the helper as is. On
     * failure the return value is a one-element list with the error result.
     */
    @Override
    public List<ServiceResult> batchUpdateOccupyAmountAndRecord(List<AccountRecord> accountRecordList) {
        List<ServiceResult> serviceResultList = new ArrayList<>(0);
        String tag = getMethodTag(batchUpdateOccupyAmountAndRecord);
        try(TXHandle tx = TX.required(tag)){
            try{
                return IncentiveServiceHelper.batchUpdateOccupyAmountAndRecord(accountRecordList);
            }catch(Exception e){
                tx.markRollback();
                logger.error(e);
                ServiceResult errorResult = buildErrorServiceResult(String.format(ResManager.loadKDString("调用激励余额冻结/释放服务失败：%1$s", "RebateServiceImpl_2", "occ-occba-mservice", new Object[0]), e.getMessage()));
                serviceResultList.add(errorResult);
                return serviceResultList;
            }
        }
    }

    /**
     * Order variant: it ignores the helper's result list and throws KDBizException on failure so
     * the calling order transaction can abort.
     */
    @Override
    public void batchUpdateOccupyAmountAndRecord4Order(List<AccountRecord> accountRecordList) {
        String tag = getMethodTag(batchUpdateOccupyAmountAndRecord4Order);
        try(TXHandle tx = TX.required(tag)){
            try{
                IncentiveServiceHelper.batchUpdateOccupyAmountAndRecord(accountRecordList);
            }catch(Exception e){
                tx.markRollback();
                logger.error(e);
                throw new KDBizException(String.format(ResManager.loadKDString("调用激励余额冻结/释放服务失败：%1$s", "RebateServiceImpl_2", "occ-occba-mservice", new Object[0]), e.getMessage()));
            }
        }
    }

    /**
     * Updates one record's balance and its record entry. This is the shared target of
     * updateRebateAccountBalance and batchUpdateRebateAccount.
     */
    @Override
    public ServiceResult updateRebateAccount(AccountRecord accountRecord) {
        String tag = getMethodTag(updateRebateAccount);
        try(TXHandle tx = TX.required(tag)){
            try{
                return IncentiveServiceHelper.updateRebateAccountAmountAndRecord(accountRecord);
            }catch(Exception e){
                tx.markRollback();
                logger.error(e);
                return buildErrorServiceResult(String.format(ResManager.loadKDString("调用激励余额更新服务失败：%1$s", "RebateServiceImpl_3", "occ-occba-mservice", new Object[0]), e.getMessage()));
            }
        }
    }

    /**
     * The whole list is processed in one transaction, so one failing record rolls back every
     * record and surfaces as KDBizException.
     */
    @Override
    public void batchUpdateRebateAccountList(List<AccountRecord> accountRecordList) {
        if(CollectionUtils.isEmpty(accountRecordList)){
            return;
        }
        String tag = getMethodTag(batchUpdateRebateAccountList);
        try(TXHandle tx = TX.required(tag)){
            try{
                IncentiveServiceHelper.batchUpdateAccountAmountAndRecord(accountRecordList);
            }catch(Exception e){
                tx.markRollback();
                logger.error(e);
                throw new KDBizException(String.format(ResManager.loadKDString("调用激励余额更新服务失败：%1$s", "RebateServiceImpl_3", "occ-occba-mservice", new Object[0]), e.getMessage()));
            }
        }
    }

    /**
     * Loops updateRebateAccount record by record without opening a transaction itself. A failing
     * record yields its own error result and the loop continues, so the output has one result per
     * input, in input order.
     */
    @Override
    public List<ServiceResult> batchUpdateRebateAccount(List<AccountRecord> accountRecordList) {
        List<ServiceResult> serviceResultList = new ArrayList<>(0);
        if(CollectionUtils.isEmpty(accountRecordList)){
            return serviceResultList;
        }

        for(AccountRecord accountRecord : accountRecordList){
            ServiceResult serviceResult = updateRebateAccount(accountRecord);
            serviceResultList.add(serviceResult);
        }
        return serviceResultList;
    }

    /**
     * Wraps buildErrorServiceResult for the methods that return JSON.
     */
    private JSONObject buildErrorResult(String errorMsg){
        ServiceResult serviceResult = buildErrorServiceResult(errorMsg);
        return serviceResult.toJSONString();
    }

    /**
     * The single source of failed results: code 500, success false, and the given message.
     */
    private ServiceResult buildErrorServiceResult(String errorMsg){
        ServiceResult serviceResult = new ServiceResult();
        serviceResult.setCode(500);
        serviceResult.setSuccess(false);
        serviceResult.setErrorMsg(errorMsg);
        return serviceResult;
    }

    /**
     * Applies use requests for a batch in one transaction and returns one JSON result whose data
     * is the list of each helper result's data. For example, helper results carrying d1 and d2
     * give data [d1, d2] with success true.
     */
    @Override
    public JSONObject batchUpdateAccountApplyList(List<AccountRecord> accountRecordList) {
        List<ServiceResult> serviceResultList = new ArrayList<>(0);
        ServiceResult serviceResult = new ServiceResult();
        // Empty input returns a fresh ServiceResult with success and data left unset.
        if(CollectionUtils.isEmpty(accountRecordList)){
            return serviceResult.toJSONString();
        }

        String tag = getMethodTag(batchUpdateAccountApplyList);
        try(TXHandle tx = TX.required(tag)){
            try{
                serviceResultList = IncentiveServiceHelper.batchUpdateAccountApplyAndRecord(accountRecordList);
            }catch(Exception e){
                tx.markRollback();
                logger.error(e);
                // Failure throws rather than returning an error JSON, unlike the other
                // JSON-returning methods.
                throw new KDBizException(String.format(ResManager.loadKDString("调用批量更新资金使用接口服务失败：%1$s", "RebateServiceImpl_4", "occ-occba-mservice", new Object[0]), e.getMessage()));
            }
        }

        // The capacity of 2 is only an initial size; the list grows to match however many results
        // the helper returned.
        List<Object> resultList = new ArrayList<>(2);
        for(ServiceResult result : serviceResultList){
            resultList.add(result.getData());
        }
        serviceResult.setData(resultList);
        serviceResult.setSuccess(Boolean.TRUE);
        return serviceResult.toJSONString();
    }

    /**
     * Sums account amounts for a channel and account sign. Both arguments are required, and every
     * failure is reported by throwing KDBizException.
     */
    @Override
    public JSONObject getCollectAccountAmount(String channelId, String accountSign) {
        // This placeholder is always replaced by the helper's result or abandoned by a throw
        // before it is serialized.
        ServiceResult serviceResult = new ServiceResult();
        // Null and empty strings are both rejected before the helper is called.
        if(StringUtils.isEmpty(channelId) || StringUtils.isEmpty(accountSign)){
            throw new KDBizException(String.format(ResManager.loadKDString("参数必填", "RebateServiceImpl_5", "occ-occba-mservice", new Object[0])));
        }
        try{
            serviceResult = IncentiveServiceHelper.getCollectAccountAmount(channelId, accountSign);
        }catch(Exception e){
            logger.error(e);
            throw new KDBizException(String.format(ResManager.loadKDString("调用资金汇总接口服务失败：%1$s", "RebateServiceImpl_6", "occ-occba-mservice", new Object[0]), e.getMessage()));
        }

        return serviceResult.toJSONString();
    }
}
