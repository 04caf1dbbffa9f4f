/*
 * Checks the pool service against the seeded accounts (1: balance 100, 2: balance 50, both
 * occupied 0). Per-record batches keep going and report codes in input order. List and pool
 * operations undo everything on a failure, and the balance model answers success without writes.
 * Each update type moves the balance or the occupied amount its own way. Bills find accounts
 * through balance rule 9 or through their rebateaccount field. Each test starts from a fresh seed,
 * so no test depends on another's writes.
 */
package kd.occ.occba.mservice;

import static kd.occ.occba.example.RebateExample.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;

class RebateAccountPoolServiceImplTest extends AccountTestBase {

    private final RebateAccountPoolServiceImpl service = new RebateAccountPoolServiceImpl();

    @Test
    void batchUpdateRebateAccountAnswersEveryRecord() {
        AccountRecord noAmount = record(2, "useAmount", "1");
        noAmount.setAmount(null);
        List<ServiceResult> results = service.batchUpdateRebateAccount(
            List.of(record(2, "useAmount", "51"), noAmount, record(1, "useAmount", "30"), record(1, "transfer", "1")));
        // Account 2 using 51 would leave available −1, and the null amount and the unknown type
        // "transfer" are rejected. Only account 1 using 30 passes, giving balance 70.
        assertEquals(List.of(500, 500, 200, 500), codes(results));
        assertAccount(1, "70", "0");
        assertAccount(2, "50", "0");
    }

    @Test
    void batchUpdateRebateAccountListRollsBackAtAFailure() {
        service.batchUpdateRebateAccountList(List.of(record(1, "amountOccupy", "30")));
        // Account 1 reaches occupied 60 first, then releasing 1 on account 2 would make its
        // occupied −1. The throw undoes the 60 and leaves the earlier 30.
        assertThrows(KDBizException.class, () -> service
            .batchUpdateRebateAccountList(List.of(record(1, "amountOccupy", "30"), record(2, "amountRelease", "1"))));
        assertAccount(1, "100", "30");
        assertAccount(2, "50", "0");
    }

    @Test
    void balanceModelAnswersSuccessAndTouchesNoAccount() {
        // The property is cleared in finally so the switch cannot leak into later tests in the
        // same JVM.
        System.setProperty("occba.enablebalmodel", "true");
        try {
            assertTrue(service.batchUpdateRebateAccountList(List.of(record(1, "useAmount", "300"))).get(0).isSuccess());
        } finally {
            System.clearProperty("occba.enablebalmodel");
        }
        assertAccount(1, "100", "0");
    }

    @Test
    void poolOperationsChangeTheAccountByTheirType() {
        service.usebalance(List.of(record(1, null, "10")));
        service.balanceAdjustment(List.of(record(1, null, "7")));
        service.settlementPayment(List.of(record(1, null, "4")));
        service.balanceOccupy(List.of(record(1, null, "30")));
        assertTrue(service.releaseOccupy(List.of(record(1, null, "10"))).isSuccess());
        service.updateRebateAccountPool(List.of(record(2, "useAmount", "10"), record(2, "useAmountRelease", "3")));
        // Account 1: 100 − 10 + 7 + 4 = 101, occupied 30 − 10 = 20. Account 2: 50 − 10 + 3 = 43.
        assertAccount(1, "101", "20");
        assertAccount(2, "43", "0");
    }

    @Test
    void poolListsApplyAllOrNothing() {
        // Account 2 occupying 60 exceeds its 50, so the whole list returns 500 and account 1's 30
        // is undone.
        ServiceResult result = service.balanceOccupy(List.of(record(1, null, "30"), record(2, null, "60")));
        assertEquals(500, result.getCode());
        // Occupying 50 leaves account 2 with available 0, so using 1 more fails and the occupation
        // is rolled back too.
        assertThrows(KDBizException.class, () -> service
            .updateRebateAccountPool(List.of(record(2, "amountOccupy", "50"), record(2, "useAmount", "1"))));
        assertAccount(1, "100", "0");
        assertAccount(2, "50", "0");
    }

    @Test
    void saleOrderOccupiesEachRecord() {
        List<ServiceResult> results =
            service.getSaleOrderAccountOccupyResult(List.of(record(1, null, "30"), record(2, null, "60")));
        // Unlike the pool lists, the failure on account 2 does not undo the 30 on account 1.
        assertEquals(List.of(200, 500), codes(results));
        assertAccount(1, "100", "30");
        assertAccount(2, "50", "0");
    }

    @Test
    void rebateAccountsOfABillUnderItsBalanceRule() {
        DynamicObject bill = new DynamicObject("sm_salorder");
        bill.set("org", 1L);
        bill.set("customer", 2L);
        // Rule 9 has account type 5, so only account 1 matches for org 1 and customer 2.
        DynamicObject[] accounts = service.getRebateAccounts(bill, 9);
        assertEquals(1, accounts.length);
        assertEquals("RA-001", accounts[0].get("number"));
        JSONObject json = service.getRebateAccountsJson(bill, 9);
        assertEquals("success", json.get("code"));
        assertEquals(1L, json.getJSONArray("data").getJSONObject(0).getLongValue("id"));
        // Rule 99 does not exist. The service is expected to give null and a "fail" code, not an
        // exception.
        assertNull(service.getRebateAccounts(bill, 99));
        assertEquals("fail", service.getRebateAccountsJson(bill, 99).get("code"));
    }

    @Test
    void balanceUpdateOfOtherBills() {
        DynamicObject bill = new DynamicObject("ar_finarbill");
        // No org or customer is set, so the account is found through rebateaccount alone.
        bill.set("rebateaccount", 2L);
        bill.set("amount", new BigDecimal("20"));
        List<Map<String, Object>> results = service.balanceUpdate(new DynamicObject[] {bill}, "useAmount", null);
        assertEquals(200, results.get(0).get("code"));
        // 50 − 20 = 30, with nothing occupied.
        assertAccount(2, "30", "0");
        // An operation key that names no update type throws instead of returning results.
        assertThrows(KDBizException.class, () -> service.balanceUpdate(new DynamicObject[] {bill}, "transfer", null));
    }
}
