/*
 * Seeds two rebate accounts and one balance rule through direct SQL, then calls the pool, rebate
 * and flow-record services once each and prints their answers. AccountTestBase also calls seed
 * before every test, so these rows are the starting data the tests assert against. record builds
 * the AccountRecord that each call passes in. It sets only id, update type, amount and a source
 * bill number, so every account is found by its id. The calls in main run in order against the
 * same rows, so each one sees the effects of the calls before it.
 */
package kd.occ.occba.example;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.db.DB;
import kd.occ.ocbase.common.constants.DBRouteConst;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.occba.mservice.RebateAccountPoolServiceImpl;
import kd.occ.occba.mservice.RebateFlowRecordImpl;
import kd.occ.occba.mservice.RebateServiceImpl;

/**
 * 平台的角色：准备两个返利账户和一个余额规则，创建服务并调用
 */
public class RebateExample {

    /**
     * 账户1（账户类型5，余额100）、账户2（账户类型7，余额50），同组织1、客户2、渠道3、标识A、币别6；余额规则9取账户类型5
     */
    public static void seed() {
        // The placeholders bind FID, FNUMBER, FACCOUNTTYPE, FBALANCE and FAVAILABLEBALANCE. The
        // occupied amount is left to the table default, which the tests expect to be 0.
        String sql = "INSERT INTO T_OCDBD_REBATEACCOUNT (FID, FNUMBER, FORG, FCUSTOMER, FCHANNEL, FTYPE, FACCOUNTTYPE,"
            + " FSETCURRENCY, FBALANCE, FAVAILABLEBALANCE) VALUES (?, ?, 1, 2, 3, 'A', ?, 6, ?, ?)";
        DB.update(DBRouteConst.DRP, sql, new Object[] {1L, "RA-001", 5L, 100, 100});
        DB.update(DBRouteConst.DRP, sql, new Object[] {2L, "RA-002", 7L, 50, 50});
        DB.update(DBRouteConst.DRP, "INSERT INTO T_OCDBD_BALRULE (FID, FACCOUNTTYPE) VALUES (9, 5)", new Object[0]);
    }

    /**
     * Org, customer, channel, account type and currency stay 0, so the account can only be found
     * through id.
     */
    public static AccountRecord record(long id, String updateType, String amount) {
        AccountRecord accountRecord = new AccountRecord();
        accountRecord.setId(id);
        accountRecord.setUpdateType(updateType);
        accountRecord.setAmount(new BigDecimal(amount));
        accountRecord.setSourceBillNo("SO-" + id);
        return accountRecord;
    }

    public static void main(String[] args) {
        seed();
        RebateAccountPoolServiceImpl poolService = new RebateAccountPoolServiceImpl();
        RebateServiceImpl rebateService = new RebateServiceImpl();
        System.out.println("occupy 30 on RA-001: "
            + poolService.getSaleOrderAccountOccupyResult(List.of(record(1, "amountOccupy", "30"))).get(0).toJSONString());
        System.out.println("use 20 of RA-002: "
            + rebateService.batchUpdateAccountApplyList(List.of(record(2, "useAmount", "20"))));
        // The first call occupied 30, so using 100 would leave balance 0 and available 0 − 30 =
        // −30. The negative-amount check therefore rejects this update.
        System.out.println("use 100 of RA-001: "
            + poolService.batchUpdateRebateAccount(List.of(record(1, "useAmount", "100"))).get(0).toJSONString());
        System.out.println("RA-001 info: " + rebateService.getRebateAccountAmountInfo(1, 2, 3, 5, 6));
        System.out.println("channel 3 totals of sign A: " + rebateService.getCollectAccountAmount("3", "A"));
        System.out.println("RA-001 balance: " + new RebateFlowRecordImpl().getAccountAmountById(1));
    }
}
