/*
 * Makes tax drafts from an org's rule configuration in three steps that share state on the
 * instance. checkBeforeRun loads the first rule config for the org and declare type and keeps it
 * in ruleConfig, or fails with a message when there is none. initData reads that config, so it
 * must follow a successful check, and returns a map with the tax period and the config's policy,
 * levy type, year-branch flag and item choices. runTask takes the org list and the other run
 * values from the engine model's custom map and, for each org, deletes the matching draft before
 * saving a new one.
 */
package kd.taxc.tccit.business.batch;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.taxdeclare.engine.EngineModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tccit.business.pojo.DataResultVo;

/**
 * @description：按规则配置生成底稿
 *
 */
public class DraftBatchHandler implements IBatchHandler {

    private static final String RULE_CONFIG = "tccit_ruleconfig";

    private static final String DRAFT = "tccit_draft";

    private static final String ORG = "org";

    private static final String ORGLIST = "orglist";

    private static final String DECLARETYPE = "declaretype";

    private static final String DRAFTPURPOSE = "draftpurpose";

    private static final String SKSSQQ = "skssqq";

    private static final String SKSSQZ = "skssqz";

    /**
     * Set once per handler; initData uses it to choose an annual or a quarterly period, while
     * checkBeforeRun filters by its own category argument instead.
     */
    private final String category;

    /**
     * Loaded by checkBeforeRun, which runs before initData; a handler serves one run.
     */
    private DynamicObject ruleConfig;

    public DraftBatchHandler(String category) {
        this.category = category;
    }

    @Override
    public DataResultVo checkBeforeRun(String orgId, String category, String batchType) {
        // Filters by org id and declare type, where the declare type is the category argument, not
        // the field.
        DynamicObject[] ruleConfigs = BusinessDataServiceHelper.load(RULE_CONFIG, new QFilter(ORG, "=", orgId).and(DECLARETYPE, "=", category));
        // With no config the run stops here and ruleConfig keeps its earlier value, so initData is
        // only meant to follow a successful check.
        if (ruleConfigs.length == 0) {
            return new DataResultVo(false, String.format(ResManager.loadKDString("组织%1$s未配置%2$s的规则。", "DraftBatchHandler_0", "taxc-tccit-mservice", new Object[0]), orgId, category), null);
        }
        // When several configs match, only the first one loaded is used.
        ruleConfig = ruleConfigs[0];
        return new DataResultVo(true, null, null);
    }

    @Override
    public DataResultVo initData(String orgId, Date startDate, Date endDate, Date executeTime) {
        Map<String, Object> data = new HashMap<>(8);
        // Explicit dates are used only when both are given; if either is null the period comes
        // from executeTime, which must then be non-null.
        if (startDate != null && endDate != null) {
            data.put(SKSSQQ, DateUtils.format(startDate));
            data.put(SKSSQZ, DateUtils.format(endDate));
        } else {
            // The previous calendar year for the annual category, else the previous quarter.
            LocalDate date = executeTime.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().withDayOfMonth(1);
            // Only qysdsnb counts as annual; any other category, null included, gets a quarter.
            boolean annual = "qysdsnb".equals(category);
            // Quarterly example: executeTime 2026-02-10 gives date 2026-02-01 and quarter start
            // month (2 - 1) / 3 * 3 + 1 = 1, so 2026-01-01 minus three months is 2025-10-01.
            // Annual example: 2026-03-01 gives 2026-01-01 minus a year, 2025-01-01.
            LocalDate start = annual ? date.withMonth(1).minusYears(1) : date.withMonth((date.getMonthValue() - 1) / 3 * 3 + 1).minusMonths(3);
            data.put(SKSSQQ, start.toString());
            // Adding the period length and stepping back one day lands on the period's last day
            // whatever the month lengths, e.g. 2025-10-01 plus 3 months minus 1 day is 2025-12-31;
            // this holds because the start was moved to day 1 above.
            data.put(SKSSQZ, start.plusMonths(annual ? 12 : 3).minusDays(1).toString());
        }
        data.put("policy", ruleConfig.get("policy"));
        data.put("levytype", ruleConfig.get("levytype"));
        data.put("isYearBranch", ruleConfig.getBoolean("isyearbranch"));
        data.put("itemchoiceentity", ruleConfig.getDynamicObjectCollection("itemchoiceentity"));
        return new DataResultVo(true, null, data);
    }

    @Override
    public void runTask(EngineModel engineModel) {
        Map<String, Object> custom = engineModel.getCustom();
        // custom must hold orglist as a List, each element of which becomes one draft's org; a
        // missing list throws a NullPointerException in this loop.
        for (Object org : (List<Object>) custom.get(ORGLIST)) {
            // A rerun replaces the draft of the same org, period, declare type and purpose.
            BusinessDataServiceHelper.delete(DRAFT, new QFilter(ORG, "=", org).and(SKSSQQ, "=", engineModel.getStartDate())
                    .and(SKSSQZ, "=", engineModel.getEndDate()).and(DECLARETYPE, "=", engineModel.getDeclareType())
                    .and(DRAFTPURPOSE, "=", custom.get(DRAFTPURPOSE)));
            // Every custom entry except orglist becomes a field of the draft, so draftpurpose and
            // the other run values reach the draft this way.
            DynamicObject draft = new DynamicObject();
            custom.forEach((key, value) -> {
                if (!ORGLIST.equals(key)) {
                    draft.set(key, value);
                }
            });
            // org and declaretype are set after the copy so they override any custom entries of
            // the same name.
            draft.set(ORG, org);
            draft.set(DECLARETYPE, engineModel.getDeclareType());
            BusinessDataServiceHelper.save(DRAFT, draft);
        }
    }
}
