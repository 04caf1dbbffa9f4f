/*
 * Drives RebateServiceImpl's use, occupy, apply, balance and lookup operations on accounts 1 and 2
 * and checks the figures each leaves. Every test expects account 1 to start at a balance of 100
 * and account 2 at 50, with nothing occupied. The rollback test confirms this by finding those
 * figures after its failed batches. Some batch methods answer each record with its own code (200
 * or 500) and keep the successful ones. batchUpdateAccountApplyList and
 * batchUpdateRebateAccountList instead throw and undo the whole batch.
 */
package kd.occ.occba.mservice;

import static kd.occ.occba.example.RebateExample.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;

class RebateServiceImplTest extends AccountTestBase {

    private final RebateServiceImpl service = new RebateServiceImpl();

    @Test
    void useIncentiveBalanceByEachRecordsType() {
        List<ServiceResult> results = service
            .batchUpdateBalanceAndOccupyAmount(List.of(record(1, "useAmount", "10"), record(2, "amountOccupy", "60")));
        // Account 2 holds only 50, so occupying 60 is refused with 500, yet the batch still
        // applies the 10 used on account 1.
        assertEquals(List.of(200, 500), codes(results));
        service.batchUpdateBalanceAndOccupyAmount4Order(List.of(record(2, "amountOccupy", "20")));
        assertTrue(service.getUpdateBalanceAndOccupyAmountResult(record(1, "useAmountRelease", "4")).isSuccess());
        // 94 = 100 − 10 used + 4 released; account 2 keeps 50 with the 20 occupied by the order
        // batch, not the refused 60.
        assertAccount(1, "94", "0");
        assertAccount(2, "50", "20");
    }

    @Test
    void rebateAccountInfoByFiveDimensions() {
        ServiceResult info = service.getRebateAccountInfo(1, 2, 3, 7, 6);
        assertEquals("RA-002", ((JSONObject) info.getData()).get("number"));
        // Only the fourth argument, the account type, differs from the call above; with 8 instead
        // of 7 the amount lookup answers 500.
        assertEquals(500, service.getRebateAccountAmountInfo(1, 2, 3, 8, 6).get("code"));
    }

    @Test
    void queryRebateAccountBySixDimensions() {
        assertEquals(1L, service.queryRebateAccount(1, 2, 3, 0, 5, 6).getLong("id"));
        // Only the fourth argument differs: 0 finds account 1, 4 gives null.
        assertNull(service.queryRebateAccount(1, 2, 3, 4, 5, 6));
    }

    @Test
    void updateBalanceBySignedAmount() {
        // Id 0 leaves the account to be found by the five dimensions set below, the same ones that
        // gave RA-002 above; the final figures show they select account 2.
        AccountRecord byDimensions = record(0, null, "-10");
        byDimensions.setOrgId(1);
        byDimensions.setCustomerId(2);
        byDimensions.setChannelId(3);
        byDimensions.setAccountType(7);
        byDimensions.setCurrencyId(6);
        assertTrue(service.updateRebateAccount(byDimensions).isSuccess());
        assertEquals(200, service.updateRebateAccountBalance((JSONObject) JSON.toJSON(record(1, null, "5"))).get("code"));
        service.batchUpdateRebateAccount(List.of(record(1, null, "5")));
        service.batchUpdateRebateAccountList(List.of(record(2, null, "-40")));
        // Account 1 gets +5 twice: 110; account 2 goes 50 − 10 − 40 = 0, so a debit may empty a
        // balance exactly.
        assertAccount(1, "110", "0");
        assertAccount(2, "0", "0");
    }

    @Test
    void occupyAndReleaseBySignedAmount() {
        service.adjustOccupyAmountAndRecord(record(1, null, "30"));
        service.updateOccupyAmountAndRecord((JSONObject) JSON.toJSON(record(1, null, "-10")));
        List<ServiceResult> results =
            service.batchUpdateOccupyAmountAndRecord(List.of(record(2, null, "50"), record(1, null, "-30")));
        // Account 2 can occupy all of its 50, but account 1 has only 30 − 10 = 20 occupied, so
        // releasing 30 is refused.
        assertEquals(List.of(200, 500), codes(results));
        service.batchUpdateOccupyAmountAndRecord4Order(List.of(record(1, null, "5")));
        // Occupying leaves the balance alone: 20 + 5 = 25 occupied on a balance of 100.
        assertAccount(1, "100", "25");
        assertAccount(2, "50", "50");
    }

    @Test
    void applyUseAnswersEachAccount() {
        JSONObject json = service.batchUpdateAccountApplyList(List.of(record(1, null, "30"), record(2, null, "20")));
        assertEquals(2, ((List<?>) json.get("data")).size());
        // A positive apply amount is taken from the balance: 100 − 30 and 50 − 20.
        assertAccount(1, "70", "0");
        assertAccount(2, "30", "0");
    }

    @Test
    void throwingBatchesRollBackAtAFailure() {
        assertThrows(KDBizException.class,
            () -> service.batchUpdateAccountApplyList(List.of(record(1, null, "30"), record(2, null, "60"))));
        assertThrows(KDBizException.class,
            () -> service.batchUpdateRebateAccountList(List.of(record(1, null, "5"), record(2, null, "-60"))));
        // In both batches, 60 exceeds account 2's 50, and account 1's earlier change is undone
        // with it.
        assertAccount(1, "100", "0");
        assertAccount(2, "50", "0");
    }

    @Test
    void collectAccountAmountOfAChannelAndSign() {
        service.adjustOccupyAmountAndRecord(record(2, null, "20"));
        JSONObject data = service.getCollectAccountAmount("3", "A").getJSONObject("data");
        // The channel's balance sums both accounts, 100 + 50; the available figure deducts the 20
        // occupied on account 2.
        assertEquals(new BigDecimal("150.00"), data.getBigDecimal("balance"));
        assertEquals(new BigDecimal("130.00"), data.getBigDecimal("availablebalance"));
        assertEquals(0, service.getCollectAccountAmount("3", "B").getJSONObject("data").getBigDecimal("balance").signum());
        // An empty channel id is refused with a thrown KDBizException rather than an error code.
        assertEquals("参数必填", assertThrows(KDBizException.class, () -> service.getCollectAccountAmount("", "A")).getMessage());
    }
}
