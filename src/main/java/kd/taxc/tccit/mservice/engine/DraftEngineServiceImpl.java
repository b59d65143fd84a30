/*
 * Runs a batch job of type "draft" for an org. Unlike the accrual engine, it passes null period
 * dates to superGenerate, so the period comes only from the handler's initData. createCustomMap
 * chooses the org list by category. It adds a fixed draftpurpose, "nssb", and fills four "show"
 * flags from the item-choice entries in the init data. createEngineModel then copies all of these
 * into the model that runTask receives.
 */
package kd.taxc.tccit.mservice.engine;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.taxc.bdtaxr.common.taxdeclare.engine.EngineModel;
import kd.taxc.bdtaxr.common.vo.DraftRequest;
import kd.taxc.tccit.business.batch.BatchServiceFactory;
import kd.taxc.tccit.business.batch.IBatchHandler;
import kd.taxc.tccit.business.batch.PolicyService;
import kd.taxc.tccit.common.constant.DiscountTypeConstant;
import kd.taxc.tccit.mservice.api.EngineService;

/**
 * @description：预申报计算引擎
 *
 */
public class DraftEngineServiceImpl extends BatchEngineAbstract implements EngineService {

    /**
     * The batch type picks the handler and forms part of the lock key. The draftpurpose entry is
     * fixed separately.
     */
    private static final String BATCH_TYPE = "draft";

    private static final String ORGLIST = "orglist";

    private static final String DECLARETYPE = "declaretype";

    private static final String DRAFTPURPOSE = "draftpurpose";

    private static final String SKSSQQ = "skssqq";

    private static final String SKSSQZ = "skssqz";

    private static final String ORGID = "orgid";

    @Override
    public String generate(String request) {
        DraftRequest draftRequest = SerializationUtils.fromJsonString(request, DraftRequest.class);
        String orgId = draftRequest.getOrgId();
        String category = draftRequest.getCategory();
        Date executeTime = draftRequest.getExecuteTime();
        IBatchHandler iBatchHandler = BatchServiceFactory.createHandler(category, BATCH_TYPE);
        // The start and end dates are null here. The period is read later from skssqq and skssqz
        // in initData's map.
        return super.superGenerate(iBatchHandler, orgId, category, null, null, BATCH_TYPE, executeTime);
    }

    @Override
    protected Map<String, Object> createCustomMap(String orgId, String category, Map<String, Object> data) {

        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put(ORGID, orgId);
        customParams.put(SKSSQQ, data.get(SKSSQQ));
        customParams.put(SKSSQZ, data.get(SKSSQZ));
        List<Object> orgList;
        // For "qysdsnb" the org list comes from the year branch flag or the year policy. Every
        // other category uses the seasonal policy lookup, called without a batch type argument.
        if("qysdsnb".equals(category)){
            // The null check comes before the Boolean unboxing, so a missing flag does not throw.
            // A present false still goes to the year policy lookup.
            if(data.get("isYearBranch") != null && (Boolean) data.get("isYearBranch")){
                // The list holds only the request org, as a Long. A non-numeric orgId throws
                // NumberFormatException, which superGenerate turns into a "500" failure.
                orgList =  Lists.newArrayList(Long.parseLong(orgId));
            }else{
                orgList = PolicyService.getOrgIdsByYearPolicy(orgId, (String) data.get(SKSSQQ), (String) data.get(SKSSQZ));
            }
        }else {
            orgList = PolicyService.getOrgIdsBySeasonalPolicy(orgId, (String) data.get(SKSSQQ), (String) data.get(SKSSQZ));
        }
        customParams.put(ORGLIST, orgList);
        // The category is stored as declaretype here and is also set on the model in
        // createEngineModel.
        customParams.put(DECLARETYPE, category);
        customParams.put(DRAFTPURPOSE, "nssb");
        customParams.put("policy", data.get("policy"));
        // isYearBranch is passed on as found, so it can be null.
        customParams.put("isYearBranch", data.get("isYearBranch"));
        customParams.put("levytype", data.get("levytype"));
        // This must run after the other puts. It only adds the four show keys.
        reductionItem(customParams,data);
        return customParams;
    }

    /**
     * 判断是否显示减免项目
     * 不征税、免税、减免税、企业研发费用、高新企业研发费用事件按照规则配置中控制
     */
    private void reductionItem(Map<String,Object> customParams, Map<String, Object> data) {
        // A value of any other type under itemchoiceentity throws ClassCastException.
        DynamicObjectCollection ruleentryentity = (DynamicObjectCollection) data.get("itemchoiceentity");
        // A null or empty collection sets all four flags to the string "false".
        if(CollectionUtils.isEmpty(ruleentryentity)){
            customParams.put("shownontax","false");
            customParams.put("showtreduced","false");
            customParams.put("showincred","false");
            customParams.put("showtechincred","false");
        }else {
            // Each flag needs only one matching entry. Types "1", "2" and "3" are compared as
            // strings on the type field. For example, a single entry with type "2" whose
            // itemchoiceid is in techIds sets showtreduced and showtechincred to "true" and the
            // other two to "false".
            Optional<DynamicObject> type1 = ruleentryentity.stream().filter(e -> "1".equals(e.getString("type"))).findFirst();
            Optional<DynamicObject> type2 = ruleentryentity.stream().filter(e -> "2".equals(e.getString("type"))).findFirst();
            Optional<DynamicObject> type3 = ruleentryentity.stream().filter(e -> "3".equals(e.getString("type"))).findFirst();
            // The fourth flag ignores type. It tests whether itemchoiceid is in
            // DiscountTypeConstant.techIds, so one entry can set both a type flag and this flag.
            Optional<DynamicObject> type4 = ruleentryentity.stream().filter(e -> DiscountTypeConstant.techIds.contains(e.getLong("itemchoiceid"))).findFirst();
            // String.valueOf gives "true" or "false", which match the strings written in the empty
            // branch.
            customParams.put("shownontax",String.valueOf(type1.isPresent()));
            customParams.put("showtreduced",String.valueOf(type2.isPresent()));
            customParams.put("showincred",String.valueOf(type3.isPresent()));
            customParams.put("showtechincred",String.valueOf(type4.isPresent()));
        }
    }

    @Override
    protected EngineModel createEngineModel(String orgId, String category, Map<String, Object> map) {
        String startDate = (String) map.get(SKSSQQ);
        String endDate = (String) map.get(SKSSQZ);
        EngineModel model = new EngineModel(orgId, startDate, endDate);
        model.setDeclareType(category);
        // Copying the custom map is how orglist, declaretype and the show flags reach runTask.
        model.getCustom().putAll(map);
        return model;
    }
}
