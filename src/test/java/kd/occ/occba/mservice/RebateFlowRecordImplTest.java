/*
 * Checks that a successful balance update leaves exactly one flow-record row and a refused one
 * leaves none, and reads an account's amount by id.
 */
package kd.occ.occba.mservice;

import static kd.occ.occba.example.RebateExample.record;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.occ.ocbase.common.constants.DBRouteConst;

class RebateFlowRecordImplTest extends AccountTestBase {

    private final RebateFlowRecordImpl flowRecord = new RebateFlowRecordImpl();

    @Test
    void anOperationKeepsItsFlowRecordAndAFailureNone() {
        RebateServiceImpl rebateService = new RebateServiceImpl();
        rebateService.updateRebateAccount(record(1, null, "-10"));
        // The -1000 debit is refused with code 500, and the query below shows it wrote no flow
        // record.
        assertEquals(500, rebateService.updateRebateAccount(record(1, null, "-1000")).getCode());
        List<Object> rows = DB.query(DBRouteConst.DRP,
            "SELECT FSOURCEBILLNO, FBALANCE, FTRANSACTION FROM T_OCCBA_FLOWRECORD", new Object[0], rs -> {
                List<Object> values = new ArrayList<>();
                while (rs.next()) {
                    values.add(List.of(rs.getString(1), rs.getBigDecimal(2), rs.getString(3)));
                }
                return values;
            });
        // The one row carries the balance left by the -10 update, 90.00, at a scale of two places.
        assertEquals(List.of(List.of("SO-1", new BigDecimal("90.00"), "balanceAdjust")), rows);
    }

    @Test
    void accountAmountById() {
        assertEquals(new BigDecimal("50.00"), flowRecord.getAccountAmountById(2));
        // BigDecimal equality compares scale too, so an unknown id must give ZERO itself, not
        // 0.00.
        assertEquals(BigDecimal.ZERO, flowRecord.getAccountAmountById(99));
    }
}
