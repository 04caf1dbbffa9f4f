/*
 * Holds the database route "drp" that the rebate code's DB.update and DB.query calls run against.
 */
package kd.occ.ocbase.common.constants;

import kd.bos.db.DBRoute;

/**
 * 数据库路由
 */
public class DBRouteConst {

    public static final DBRoute DRP = new DBRoute("drp");
}
