/*
 * Finds rebate accounts. queryRebateAccounts selects matching FIDs in ascending order with bound
 * parameters, then loads each as an ocdbd_rebateaccount object. The single-account lookups take
 * the first of those. The AccountRecord lookup prefers the record's id; otherwise it searches by
 * org, customer, channel, account type and currency, with receive channel 0.
 */
package kd.occ.occba.business.rebate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.constants.DBRouteConst;
import kd.occ.ocbase.common.entity.AccountRecord;

/**
 * 激励余额查询
 */
public class IncentiveBalanceHelper {

    /**
     * 按组织、客户、渠道、收货渠道、账户类型、币别查询返利账户
     */
    public static DynamicObject queryRebateAccount(long orgId, long customerId, long channelId, long receiveChannelId,
        long accountTypeId, long currencyId) {
        DynamicObject[] accounts = queryRebateAccounts(
            "FORG=? AND FCUSTOMER=? AND FCHANNEL=? AND FRECEIVECHANNEL=? AND FACCOUNTTYPE=? AND FSETCURRENCY=?", orgId,
            customerId, channelId, receiveChannelId, accountTypeId, currencyId);
        // The ORDER BY makes several matches give the one with the lowest FID; no match gives
        // null.
        return accounts.length == 0 ? null : accounts[0];
    }

    /**
     * 查询记录的返利账户：按id，id为0时按组织、客户、渠道、账户类型、币别
     */
    public static DynamicObject queryRebateAccount(AccountRecord accountRecord) {
        if (accountRecord.getId() > 0) {
            return BusinessDataServiceHelper.loadSingle(accountRecord.getId(), "ocdbd_rebateaccount");
        }
        // Receive channel is fixed to 0, so only accounts whose FRECEIVECHANNEL equals 0 can
        // match.
        return queryRebateAccount(accountRecord.getOrgId(), accountRecord.getCustomerId(), accountRecord.getChannelId(),
            0L, accountRecord.getAccountType(), accountRecord.getCurrencyId());
    }

    /**
     * 按条件查询返利账户
     */
    public static DynamicObject[] queryRebateAccounts(String condition, Object... params) {
        // condition is spliced into the SQL text while params fill its ? marks in order, so their
        // counts must match.
        List<Long> ids = DB.query(DBRouteConst.DRP,
            "SELECT FID FROM T_OCDBD_REBATEACCOUNT WHERE " + condition + " ORDER BY FID", params, rs -> {
                List<Long> idList = new ArrayList<>();
                while (rs.next()) {
                    idList.add(rs.getLong(1));
                }
                return idList;
            });
        return ids.stream().map(id -> BusinessDataServiceHelper.loadSingle(id, "ocdbd_rebateaccount"))
            .toArray(DynamicObject[]::new);
    }
}
