/*
 * Runs a batch job as a fixed sequence of steps and returns the outcome as an EngineResponse JSON
 * string instead of throwing. A distributed reentrant lock keyed by org, formatted period and
 * batch type surrounds the run. The handler's checkBeforeRun and initData go first, then the
 * subclass hooks createCustomMap and createEngineModel, then runTask. Any exception becomes a
 * failure response with code "500".
 */
package kd.taxc.tccit.mservice.engine;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.taxdeclare.engine.EngineModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.EngineResponse;
import kd.taxc.tccit.business.batch.IBatchHandler;
import kd.taxc.tccit.business.pojo.DataResultVo;

public abstract class BatchEngineAbstract {

    private final static Log LOGGER = LogFactory.getLog(BatchEngineAbstract.class);

    /**
     * The caller's handler must return a Map<String, Object> as the data of a successful initData,
     * because later steps cast it to that type.
     */
    String superGenerate(IBatchHandler iBatchHandler, String orgId, String category, Date startDate, Date endDate, String batchType, Date executeTime) {
        // Two calls with the same org, formatted dates and batch type build the same key and so
        // exclude each other.
        String lockKey = String.format("TCCIT_BATCH_LOCK_-%s-%s-%s-%s", orgId, DateUtils.format(startDate), DateUtils.format(endDate), batchType);
        DLock reentrant = DLock.createReentrant(lockKey, "kd.taxc.tccit.mservice.engine.BatchEngineAbstract.superGenerate");
        try {
            reentrant.fastMode();
            // If tryLock(1000) does not return true, the else branch returns a localized failure
            // with null data and nothing runs.
            boolean locked = reentrant.tryLock(1000);
            if (locked) {
                DataResultVo dataResultVo = iBatchHandler.checkBeforeRun(orgId, category, batchType);
                if (!dataResultVo.getSuccess()) {
                    // A failed pre-check returns only its message, with null data.
                    return SerializationUtils.toJsonString(EngineResponse.fail(dataResultVo.getMessage(), null));
                }
                DataResultVo initData = iBatchHandler.initData(orgId, startDate, endDate, executeTime);
                if (!initData.getSuccess()) {
                    // A failed init returns both the handler's message and its data.
                    return SerializationUtils.toJsonString(EngineResponse.fail(initData.getMessage(), initData.getData()));
                }
                Map<String, Object> data = (Map<String, Object>) initData.getData();
                // The hooks run in this order, and createEngineModel receives the map that
                // createCustomMap returned.
                Map<String, Object> customMap = createCustomMap(orgId, category, data);
                EngineModel engineModel = createEngineModel(orgId, category, customMap);
                iBatchHandler.runTask(engineModel);
                // The success response carries the raw init data, not the custom map. Success is
                // reported once runTask returns without throwing.
                return SerializationUtils.toJsonString(EngineResponse.success(ResManager.loadKDString("任务执行成功。", "BatchEngineAbstract_0", "taxc-tccit-mservice", new Object[0]), data));
            } else {
                return SerializationUtils.toJsonString(EngineResponse.fail(ResManager.loadKDString("任务生成失败，已存在相同任务正在执行。", "BatchEngineAbstract_2", "taxc-tccit-mservice", new Object[0]), null));
            }
        } catch (Exception e) {
            LOGGER.error(e);
            // An exception from any step is logged and turned into a failure with message code
            // "500" that embeds e.getMessage().
            return SerializationUtils.toJsonString(EngineResponse.failByMsgCode(String.format(ResManager.loadKDString("任务执行失败，失败原因：%s。", "BatchEngineAbstract_1", "taxc-tccit-mservice", new Object[0]), e.getMessage()), "500"));
        } finally {
            // unlock runs on every exit path, including the early returns.
            reentrant.unlock();
        }
    }

    /**
     * Receives initData's map and returns the parameters that become the engine model's custom
     * entries.
     */
    protected abstract Map<String, Object> createCustomMap(String orgId, String category, Map<String, Object> data);

    /**
     * Receives the map returned by createCustomMap and builds the model that runTask receives.
     */
    protected abstract EngineModel createEngineModel(String orgId, String category, Map<String, Object> map);
}
