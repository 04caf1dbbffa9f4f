/*
 * Declares writing a flow entry for an account change and reading an account's amount by id.
 * RebateServiceHelper calls updateRebateFlowRecord after each successful account write.
 */
package kd.occ.occba.mservice.api;

import java.math.BigDecimal;

import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.occba.common.enums.RecordUpdateTypeEnum;

/**
 * 记录返利账户操作流水接口
 */
public interface RebateFlowRecord {

    void updateRebateFlowRecord(AccountRecord accountRecord, long accountId, RecordUpdateTypeEnum updateTypeEnum);

    BigDecimal getAccountAmountById(long accountId);
}
