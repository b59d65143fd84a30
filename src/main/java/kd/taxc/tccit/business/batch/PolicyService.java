/*
 * Lists the orgs a policy run covers: the head org first, then the member org of every policy of
 * the asked kind that belongs to the head org and overlaps the tax period. Seasonal policies are
 * further narrowed by batch type, yearly ones are not.
 */
package kd.taxc.tccit.business.batch;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @description：按政策取总机构及其成员组织
 *
 */
public class PolicyService {

    private static final String POLICY = "tccit_policy";

    private static final String KIND = "kind";

    public static List<Object> getOrgIdsBySeasonalPolicy(String orgId, String skssqq, String skssqz) {
        // Without a batch type, seasonal lookups use the draft batch type.
        return getOrgIdsBySeasonalPolicy(orgId, skssqq, skssqz, "draft");
    }

    public static List<Object> getOrgIdsBySeasonalPolicy(String orgId, String skssqq, String skssqz, String batchType) {
        return getOrgIds(orgId, skssqq, skssqz, new QFilter(KIND, "=", "season").and("batchtype", "=", batchType));
    }

    public static List<Object> getOrgIdsByYearPolicy(String orgId, String skssqq, String skssqz) {
        return getOrgIds(orgId, skssqq, skssqz, new QFilter(KIND, "=", "year"));
    }

    private static List<Object> getOrgIds(String orgId, String skssqq, String skssqz, QFilter filter) {
        List<Object> orgIds = new ArrayList<>();
        // The head org is always included, even when no policy matches; a non-numeric orgId throws
        // NumberFormatException here.
        orgIds.add(Long.parseLong(orgId));
        // Overlap test: a policy from 2025-01-01 to 2025-12-31 matches the period 2025-10-01 to
        // 2025-12-31, but one ending 2025-12-31 does not match 2026-10-01 to 2026-12-31. The
        // filter passed in is extended in place.
        filter.and("org", "=", orgId).and("startdate", "<=", skssqz).and("enddate", ">=", skssqq);
        for (DynamicObject policy : BusinessDataServiceHelper.load(POLICY, filter)) {
            // Members are added as loaded, with no de-duplication, so an org named in two matching
            // policies appears twice.
            orgIds.add(policy.getLong("memberorg"));
        }
        return orgIds;
    }
}
