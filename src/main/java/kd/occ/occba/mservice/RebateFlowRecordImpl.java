/*
 * Writes a flow-record entry for a rebate account operation. It copies the identifying fields of
 * an AccountRecord and the operation type into a new occba_flowrecord object, looks up the
 * account's current balance and saves the entry. The balance comes from the stored account at the
 * moment of the call.
 */
package kd.occ.occba.mservice;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.occba.common.enums.RecordUpdateTypeEnum;
import kd.occ.occba.mservice.api.RebateFlowRecord;

/**
 * @Description 记录返利账户操作流水接口(服务)
 * 
 */
public class RebateFlowRecordImpl implements RebateFlowRecord {

    private static Log logger = LogFactory.getLog(RebateFlowRecordImpl.class);

    /**
     * 更新返利流水记录
     *
     * @param accountRecord
     *            资金池账户数据
     * @param accountId
     *            资金池-账户id
     * @param updateTypeEnum
     *            类型
     */
    public void updateRebateFlowRecord(AccountRecord accountRecord, long accountId,
        RecordUpdateTypeEnum updateTypeEnum) {
        // A null record is logged at info level and nothing is saved.
        if (accountRecord == null) {
            logger.info("返利流水信息有误。");
            return;
        }
        DynamicObject rebateRecord = BusinessDataServiceHelper.newDynamicObject("occba_flowrecord");
        // The enum value fills both the billtype field and the transaction field.
        rebateRecord.set("billtype", updateTypeEnum.getValue());
        rebateRecord.set("customer_id", accountRecord.getCustomerId());
        rebateRecord.set("country_id", accountRecord.getCountryId());
        rebateRecord.set("areadept_id", accountRecord.getAreaDeptId());
        rebateRecord.set("office_id", accountRecord.getOfficeId());
        rebateRecord.set("channel_id", accountRecord.getChannelId());
        rebateRecord.set("sourcebillno", accountRecord.getSourceBillNo());
        rebateRecord.set("sourcebillid", accountRecord.getSourceBillId());
        rebateRecord.set("org_id", accountRecord.getOrgId());
        rebateRecord.set("stmcurrency_id", accountRecord.getCurrencyId());
        // The account type, not accountId, is stored in the accout_id field.
        rebateRecord.set("accout_id", accountRecord.getAccountType());
        rebateRecord.set("transaction", updateTypeEnum.getValue());// 动作
        // The balance is read from the saved ocdbd_rebateaccount row, so it reflects only changes
        // already saved when this runs.
        BigDecimal amount = getAccountAmountById(accountId);
        rebateRecord.set("balance", amount);
        SaveServiceHelper.save(new DynamicObject[] {rebateRecord});
    }

    /**
     * 根据账户id获取余额
     *
     * @param accountId
     *            资金池-账户id
     * @return 余额
     */
    public BigDecimal getAccountAmountById(long accountId) {
        DynamicObject account = BusinessDataServiceHelper.loadSingle(accountId, "ocdbd_rebateaccount");
        // A missing account gives a balance of zero instead of an error.
        if (account != null) {
            return account.getBigDecimal("balance");
        } else {
            return BigDecimal.ZERO;
        }
    }
}
