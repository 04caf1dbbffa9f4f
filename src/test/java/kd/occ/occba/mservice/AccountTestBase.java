/*
 * Gives every test the same starting rows. Before each test it empties the account, flow-record
 * and balance-rule tables and reruns RebateExample.seed. assertAccount reloads an account and
 * checks its balance and occupied amount against expected values. It also checks that available
 * equals balance minus occupied.
 */
package kd.occ.occba.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.constants.DBRouteConst;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.occba.example.RebateExample;

/**
 * 每个测试前重置为示例的两个账户（1：余额100，2：余额50）和余额规则9
 */
abstract class AccountTestBase {

    @BeforeEach
    void seed() {
        for (String table : List.of("T_OCDBD_REBATEACCOUNT", "T_OCCBA_FLOWRECORD", "T_OCDBD_BALRULE")) {
            DB.update(DBRouteConst.DRP, "DELETE FROM " + table, new Object[0]);
        }
        RebateExample.seed();
    }

    static void assertAccount(long id, String balance, String occupyAmount) {
        DynamicObject account = BusinessDataServiceHelper.loadSingle(id, "ocdbd_rebateaccount");
        // Expected values are scaled to 2 decimals because BigDecimal.equals compares scale too,
        // so 100 would not equal 100.00.
        assertEquals(new BigDecimal(balance).setScale(2), account.getBigDecimal("balance"));
        assertEquals(new BigDecimal(occupyAmount).setScale(2), account.getBigDecimal("occupyamount"));
        assertEquals(account.getBigDecimal("balance").subtract(account.getBigDecimal("occupyamount")),
            account.getBigDecimal("availablebalance"));
    }

    /**
     * Codes come back in result order, which lets a test compare the whole list at once.
     */
    static List<Integer> codes(List<ServiceResult> results) {
        return results.stream().map(ServiceResult::getCode).collect(Collectors.toList());
    }
}
