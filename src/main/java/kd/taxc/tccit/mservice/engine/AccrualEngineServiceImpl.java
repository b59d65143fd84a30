/*
 * Runs one batch job of type "sjjt" for an org and a tax period. generate parses the JSON request
 * and picks a handler from BatchServiceFactory by category and batch type. It then hands control
 * to superGenerate in BatchEngineAbstract. superGenerate calls back createCustomMap with the data
 * returned by the handler's initData, passes that result to createEngineModel, and hands the model
 * to the handler's runTask.
 */
package kd.taxc.tccit.mservice.engine;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.taxc.bdtaxr.common.taxdeclare.engine.EngineModel;
import kd.taxc.bdtaxr.common.vo.AccrualRequest;
import kd.taxc.tccit.business.batch.BatchServiceFactory;
import kd.taxc.tccit.business.batch.IBatchHandler;
import kd.taxc.tccit.business.batch.PolicyService;
import kd.taxc.tccit.mservice.api.EngineService;

/**
 * @description：预提计算引擎
 *
 */
public class AccrualEngineServiceImpl extends BatchEngineAbstract implements EngineService {

    /**
     * The batch type picks the handler, forms part of the lock key, is the fourth argument of the
     * seasonal policy lookup, and is stored as draftpurpose.
     */
    private static final String BATCH_TYPE = "sjjt";

    private static final String ORGLIST = "orglist";

    private static final String DECLARETYPE = "declaretype";

    private static final String DRAFTPURPOSE = "draftpurpose";

    private static final String SKSSQQ = "skssqq";

    private static final String SKSSQZ = "skssqz";

    private static final String ORGID = "orgid";

    @Override
    public String generate(String request) {
        // The request carries the period start and end dates, so the lock key in superGenerate
        // covers the period as well as the org.
        AccrualRequest accrualRequest = SerializationUtils.fromJsonString(request, AccrualRequest.class);
        String orgId = accrualRequest.getOrgId();
        String category = accrualRequest.getCategory();
        Date accrualDate = accrualRequest.getAccrualDate();
        IBatchHandler iBatchHandler = BatchServiceFactory.createHandler(category, BATCH_TYPE);
        // The accrual date is passed on as the execute time that superGenerate gives to initData.
        return super.superGenerate(iBatchHandler, orgId, category,  accrualRequest.getSkssqq(), accrualRequest.getSkssqz(), BATCH_TYPE, accrualDate);
    }

    @Override
    protected Map<String, Object> createCustomMap(String orgId, String category, Map<String, Object> data) {

        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put(ORGID, orgId);
        customParams.put(SKSSQQ, data.get(SKSSQQ));
        customParams.put(SKSSQZ, data.get(SKSSQZ));
        // The org list comes from the period bounds in initData's data, so those values must be
        // Strings or the casts throw ClassCastException.
        List<Object> orgList = PolicyService.getOrgIdsBySeasonalPolicy(orgId, (String) data.get(SKSSQQ), (String) data.get(SKSSQZ), BATCH_TYPE);
        customParams.put(ORGLIST, orgList);
        // The draftpurpose entry is the batch type itself.
        customParams.put(DRAFTPURPOSE, BATCH_TYPE);
        customParams.put("policy", data.get("policy"));
        customParams.put("levytype", data.get("levytype"));

        return customParams;
    }

    @Override
    protected EngineModel createEngineModel(String orgId, String category, Map<String, Object> map) {
        // The period is read back from the map built by createCustomMap, so the skssqq and skssqz
        // keys put there must stay in step with these reads.
        String startDate = (String) map.get(SKSSQQ);
        String endDate = (String) map.get(SKSSQZ);
        EngineModel model = new EngineModel(orgId, startDate, endDate);
        model.setDeclareType(category);
        // Every custom entry (orgid, orglist, policy, levytype and so on) is copied into the
        // model, which is how runTask receives them.
        model.getCustom().putAll(map);
        return model;
    }
}
